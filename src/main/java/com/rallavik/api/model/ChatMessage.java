package com.rallavik.api.model;

import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

/**
 * A message in a chat. The sender, the sending status and the local timestamp are local only:
 * toJson writes the server's keys alone.
 */
public class ChatMessage {

    private long id;
    private long chatId;
    private long senderId;
    private String message;
    private long timestamp;
    private boolean join;
    private User sender;
    /** null once the message is on the server. */
    private MessageStatus status;
    /** Set by the screen that sends the message, to match the server's copy to the pending one. */
    private long localTimestamp;

    public ChatMessage() {
    }

    public ChatMessage(JSONObject json) {
        setId(json.optLong("id"));
        setChatId(json.optLong("chat_id"));
        setSenderId(json.optLong("sender_id"));
        setMessage(json.optString("message"));
        setTimestamp(json.optLong("timestamp"));
        setJoin(json.optBoolean("is_join"));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A notice that someone joined the chat rather than a message someone wrote.
     */
    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("chat_id", getChatId());
        json.put("sender_id", getSenderId());
        json.put("message", getMessage());
        json.put("timestamp", getTimestamp());
        json.put("is_join", isJoin());
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static class MessageUrls {
        public static final String getMessageUrl = ServerConfig.baseUrl + "/message/get";
        public static final String getMessagesUrl = ServerConfig.baseUrl + "/message/get-messages";
        public static final String sendMessageUrl = ServerConfig.baseUrl + "/message/send";
    }
}
