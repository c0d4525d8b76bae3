/*
 * Holds one chat parsed from a server JSON object and turns it back into JSON under the same
 * snake_case keys, so a round trip keeps every field except the member list. The string
 * constructor parses the text and delegates to the JSONObject one. The opt getters give defaults
 * for missing keys: 0 for the numbers, an empty string for the texts and false for the flags.
 * ChatUrls collects the chat endpoint addresses, each built from ServerConfig.baseUrl plus a fixed
 * path.
 */
package com.rallavik.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

/**
 * A chat as its viewer sees it: the title, the last message and the viewer's own flags. The
 * members are added by the list request from the "users" beside each chat and are not written by
 * toJson.
 */
public class Chat {

    /**
     * Read from "id" but exposed as getChatId and setChatId rather than getId.
     */
    private long id;
    private String title;
    private String lastMessageSent;
    private long scheduleOfLastUpdate;
    /**
     * An empty string after parsing a chat with no "private_key", which hasPrivateKey treats the
     * same as null.
     */
    private String privateKey;
    private boolean notificationEnabled;
    private boolean opened;
    /**
     * Neither constructor sets this, so it stays null until getMembers first runs.
     */
    private List<User> members;

    public Chat(String jsonString) {
        // new JSONObject throws JSONException on malformed text, before any field is set.
        this(new JSONObject(jsonString));
    }

    public Chat(JSONObject json) {
        setChatId(json.optLong("id"));
        setTitle(json.optString("title"));
        setLastMessageSent(json.optString("last_message_sent"));
        setScheduleOfLastUpdate(json.optLong("schedule_of_last_update"));
        setPrivateKey(json.optString("private_key"));
        setNotificationEnabled(json.optBoolean("notification_enabled"));
        setOpened(json.optBoolean("opened"));
    }

    public long getChatId() {
        return id;
    }

    public void setChatId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLastMessageSent() {
        return lastMessageSent;
    }

    public void setLastMessageSent(String lastMessageSent) {
        this.lastMessageSent = lastMessageSent;
    }

    public long getScheduleOfLastUpdate() {
        return scheduleOfLastUpdate;
    }

    public void setScheduleOfLastUpdate(long scheduleOfLastUpdate) {
        this.scheduleOfLastUpdate = scheduleOfLastUpdate;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Only a private chat between two users has a key.
     */
    public boolean hasPrivateKey() {
        // For example, a group chat parsed without "private_key" holds "", so this returns false.
        return privateKey != null && !privateKey.isEmpty();
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    /**
     * Never returns null.
     */
    public List<User> getMembers() {
        // Lazy creation lets addMember and callers use the list without a null check.
        if (members == null) {
            members = new ArrayList<>();
        }
        return members;
    }

    public void addMember(User user) {
        // No duplicate check is made, so adding the same user twice stores it twice.
        getMembers().add(user);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getChatId());
        // JSONObject.put with a null value removes the key, so a title set to null through the
        // setter is left out of the output.
        json.put("title", getTitle());
        json.put("last_message_sent", getLastMessageSent());
        json.put("schedule_of_last_update", getScheduleOfLastUpdate());
        json.put("private_key", getPrivateKey());
        json.put("notification_enabled", isNotificationEnabled());
        json.put("opened", isOpened());
        return json;
    }

    @Override
    public String toString() {
        // The text is the JSON from toJson, so members never appear in it.
        return toJson().toString();
    }

    public static class ChatUrls {
        /**
         * Static final, so each address is fixed once ChatUrls is initialized.
         */
        public static final String getUrl = ServerConfig.baseUrl + "/chat/get";
        public static final String getChatsUrl = ServerConfig.baseUrl + "/chat/get-chats";
        public static final String getPrivateChatUrl = ServerConfig.baseUrl + "/chat/get-private-chat";
        public static final String getGroupChatUrl = ServerConfig.baseUrl + "/chat/get-group-chat";
        public static final String getPostChatUrl = ServerConfig.baseUrl + "/chat/get-post-chat";
        public static final String joinUrl = ServerConfig.baseUrl + "/chat/join";
        public static final String openedUrl = ServerConfig.baseUrl + "/chat/opened";
        public static final String sendMessageAndCreateChatUrl = ServerConfig.baseUrl + "/chat/send-message-and-create-chat";
    }
}
