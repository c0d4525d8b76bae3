package com.rallavik.server;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's chat, message, chat member and group endpoints.
 */
class ChatHandlers {

    private final Store store;

    ChatHandlers(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
        routes.put("/chat/get", this::get);
        routes.put("/chat/get-chats", this::getChats);
        routes.put("/chat/get-private-chat", this::getPrivateChat);
        routes.put("/chat/get-group-chat", this::getGroupChat);
        routes.put("/chat/get-post-chat", this::getPostChat);
        routes.put("/chat/join", this::join);
        routes.put("/chat/opened", this::opened);
        routes.put("/chat/send-message-and-create-chat", this::sendMessageAndCreateChat);
        routes.put("/message/get", this::getMessage);
        routes.put("/message/get-messages", this::getMessages);
        routes.put("/message/send", this::sendMessage);
        routes.put("/chat-user/enable-notification", this::enableNotification);
        routes.put("/chat-user/disable-notification", this::disableNotification);
        routes.put("/group/create", this::createGroup);
    }

    /** {Chat, ChatUser?: the caller's membership}. */
    private JSONObject chatAnswer(Store.ChatRec chat, long callerId) {
        JSONObject json = new JSONObject();
        json.put("Chat", store.chatJson(chat, callerId));
        Store.MemberRec member = store.member(chat.id, callerId);
        if (member != null) {
            json.put("ChatUser", Store.memberJson(member));
        }
        return json;
    }

    private Object get(Request request) {
        long callerId = request.caller().getId();
        return chatAnswer(store.chat(request.longParam("id")), callerId);
    }

    /** The caller's chats, latest update first, 10 a page, each with its "users". */
    private Object getChats(Request request) {
        long callerId = request.caller().getId();
        List<Store.ChatRec> chats = new ArrayList<>();
        for (Store.MemberRec member : store.members) {
            if (member.userId == callerId) {
                chats.add(store.chats.get(member.chatId));
            }
        }
        chats.sort((a, b) -> Long.compare(b.scheduleOfLastUpdate, a.scheduleOfLastUpdate));
        List<Store.ChatRec> page = Pages.page(chats, request.offset(), 10);
        if (page.isEmpty()) {
            throw new ApiException(ErrorCode.NO_MORE_CHATS);
        }
        JSONArray array = new JSONArray();
        for (Store.ChatRec chat : page) {
            JSONObject json = store.chatJson(chat, callerId);
            // a private chat lists both members, other chats the members besides the caller
            JSONArray users = new JSONArray();
            for (long userId : store.memberIds(chat.id)) {
                if (!chat.privateKey.isEmpty() || userId != callerId) {
                    users.put(store.users.get(userId).toJson());
                }
            }
            json.put("users", users);
            array.put(json);
        }
        return array;
    }

    /**
     * The private chat of user_one_id and user_two_id: {Chat, ChatUser, User: the other one}. When
     * there is none yet, add_recipient=true creates it; otherwise only User is answered.
     */
    private Object getPrivateChat(Request request) {
        long callerId = request.caller().getId();
        long userOneId = request.longParam("user_one_id");
        long userTwoId = request.longParam("user_two_id");
        User other = store.user(userOneId != callerId ? userOneId : userTwoId);
        Store.ChatRec chat = store.privateChat(callerId, other.getId());
        if (chat == null && Boolean.parseBoolean(request.param("add_recipient"))) {
            chat = store.createPrivateChat(callerId, other.getId());
        }
        JSONObject json = chat != null ? chatAnswer(chat, callerId) : new JSONObject();
        json.put("User", other.toJson());
        return json;
    }

    /** {Chat, Group, ChatUser?, joined}. */
    private Object getGroupChat(Request request) {
        long callerId = request.caller().getId();
        Store.GroupRec group = store.groups.get(request.longParam("group_id"));
        if (group == null) {
            throw new ApiException(ErrorCode.LINK_IS_NO_LONGER_VALID);
        }
        JSONObject json = chatAnswer(store.chat(group.chatId), callerId);
        json.put("Group", Store.groupJson(group));
        json.put("joined", store.member(group.chatId, callerId) != null);
        return json;
    }

    private Object getPostChat(Request request) {
        long callerId = request.caller().getId();
        ActivityPost post = store.post(request.longParam("post_id"));
        return chatAnswer(store.postChat(post), callerId);
    }

    /**
     * The caller joins the chat of the posted {ChatUser, Group}: {ChatMessage: the join notice,
     * ChatUser}.
     */
    private Object join(Request request) {
        User caller = request.caller();
        JSONObject posted = request.json();
        long chatId = posted.getJSONObject("ChatUser").optLong("chat_id");
        JSONObject group = posted.optJSONObject("Group");
        if (chatId == 0 && group != null && store.groups.containsKey(group.optLong("id"))) {
            chatId = store.groups.get(group.optLong("id")).chatId;
        }
        store.chat(chatId);
        Store.MemberRec member = store.addMember(chatId, caller.getId(), false);
        Store.MessageRec message = store.addMessage(chatId, caller.getId(),
                store.fullName(caller) + " joined the chat", true);
        JSONObject json = new JSONObject();
        json.put("ChatMessage", Store.messageJson(message));
        json.put("ChatUser", Store.memberJson(member));
        return json;
    }

    /** The body is the chat's id; the caller has read it. */
    private Object opened(Request request) {
        long callerId = request.caller().getId();
        Store.ChatRec chat = store.chat(request.idBody());
        Store.MemberRec member = store.member(chat.id, callerId);
        if (member != null) {
            member.opened = true;
        }
        return chatAnswer(chat, callerId);
    }

    /**
     * A ChatMessage with user_one_id and user_two_id: sent in their private chat, created when
     * missing. {Chat, ChatUser, ChatMessage}.
     */
    private Object sendMessageAndCreateChat(Request request) {
        long callerId = request.caller().getId();
        JSONObject posted = request.json();
        long userOneId = posted.optLong("user_one_id");
        long userTwoId = posted.optLong("user_two_id");
        User other = store.user(userOneId != callerId ? userOneId : userTwoId);
        Store.ChatRec chat = store.privateChat(callerId, other.getId());
        if (chat == null) {
            chat = store.createPrivateChat(callerId, other.getId());
        }
        Store.MessageRec message = store.addMessage(chat.id, callerId, posted.optString("message"), false);
        JSONObject json = chatAnswer(chat, callerId);
        json.put("ChatMessage", Store.messageJson(message));
        return json;
    }

    /** {ChatMessage, User: its sender}. */
    private Object getMessage(Request request) {
        request.caller();
        long id = request.longParam("id");
        for (Store.MessageRec message : store.messages) {
            if (message.id == id) {
                return messageEntry(message);
            }
        }
        throw new ApiException(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
    }

    private JSONObject messageEntry(Store.MessageRec message) {
        JSONObject json = new JSONObject();
        json.put("ChatMessage", Store.messageJson(message));
        json.put("User", store.users.get(message.senderId).toJson());
        return json;
    }

    /** [{ChatMessage, User}] of the chat, newest first, 10 a page. */
    private Object getMessages(Request request) {
        request.caller();
        long chatId = store.chat(request.longParam("chat_id")).id;
        List<Store.MessageRec> messages = new ArrayList<>();
        for (Store.MessageRec message : store.messages) {
            if (message.chatId == chatId) {
                messages.add(0, message);
            }
        }
        List<Store.MessageRec> page = Pages.page(messages, request.offset(), 10);
        if (page.isEmpty()) {
            throw new ApiException(ErrorCode.NO_MORE_MESSAGES);
        }
        JSONArray array = new JSONArray();
        for (Store.MessageRec message : page) {
            array.put(messageEntry(message));
        }
        return array;
    }

    /** A ChatMessage sent by the caller, who becomes a member if not yet: {ChatMessage, ChatUser}. */
    private Object sendMessage(Request request) {
        long callerId = request.caller().getId();
        JSONObject posted = request.json();
        Store.ChatRec chat = store.chat(posted.optLong("chat_id"));
        Store.MemberRec member = store.addMember(chat.id, callerId, false);
        Store.MessageRec message = store.addMessage(chat.id, callerId, posted.optString("message"), false);
        JSONObject json = new JSONObject();
        json.put("ChatMessage", Store.messageJson(message));
        json.put("ChatUser", Store.memberJson(member));
        return json;
    }

    private Object enableNotification(Request request) {
        return setNotification(request, true);
    }

    private Object disableNotification(Request request) {
        return setNotification(request, false);
    }

    /** The posted ChatUser's chat: the caller's membership with the flag set. */
    private JSONObject setNotification(Request request, boolean enabled) {
        long callerId = request.caller().getId();
        Store.MemberRec member = store.member(request.json().optLong("chat_id"), callerId);
        if (member == null) {
            throw new ApiException(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
        }
        member.notificationEnabled = enabled;
        return Store.memberJson(member);
    }

    /** Multipart "name" and "photo": a Group with its chat, the caller its admin. */
    private Object createGroup(Request request) {
        long callerId = request.caller().getId();
        Map<String, Multipart.Part> parts = request.parts();
        Multipart.Part name = parts.get("name");
        Multipart.Part photo = parts.get("photo");
        if (name == null) {
            throw new ApiException(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
        }
        Store.GroupRec group = new Store.GroupRec();
        group.id = store.newId();
        group.name = name.text();
        group.filepath = photo != null ? store.storeFile(photo.filename, photo.data) : "";
        Store.ChatRec chat = store.newChat();
        chat.groupId = group.id;
        group.chatId = chat.id;
        store.groups.put(group.id, group);
        store.addMember(chat.id, callerId, true);
        return Store.groupJson(group);
    }
}
