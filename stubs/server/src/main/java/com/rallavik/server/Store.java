package com.rallavik.server;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.ServerConfig;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.Quote;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.User;
import com.rallavik.api.model.UserSchedule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the app's backend database: everything the backend replacement knows, in memory.
 * Handlers use it only while holding its lock (BackendServer synchronizes on it).
 */
class Store {

    /** A chat: private (two users, a private key), a group's or an activity's. */
    static class ChatRec {
        long id;
        String privateKey = "";
        long groupId;
        long postId;
        String lastMessageSent = "";
        long scheduleOfLastUpdate;
    }

    /** A user's membership of a chat. */
    static class MemberRec {
        long id;
        long chatId;
        long userId;
        boolean admin;
        boolean opened = true;
        boolean notificationEnabled = true;
        long scheduleOfLastUpdate;
    }

    static class MessageRec {
        long id;
        long chatId;
        long senderId;
        String message;
        long timestamp;
        boolean join;
    }

    static class GroupRec {
        long id;
        String name;
        String filepath;
        long chatId;
    }

    static class DailyRec {
        long id;
        String title;
        String message;
        long timestamp;
        int type;
        long actionId;
        String website;
        final Set<Long> openedBy = new HashSet<>();
    }

    static class NoticeRec {
        long id;
        long receiverId;
        long senderId;
        int type;
        long actionId;
        String content;
        long timestamp;
        boolean opened;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, UserSchedule> schedules = new HashMap<>();
    final Map<Long, String> notificationTokens = new HashMap<>();
    final Map<Long, Long> dailiesSeen = new HashMap<>();
    final Map<Long, Boolean> quoteSubscriptions = new HashMap<>();

    final Map<Long, ActivityPost> posts = new LinkedHashMap<>();
    /** Post id to the ids of its viewers, oldest view first. */
    final Map<Long, List<Long>> viewers = new HashMap<>();
    /** "postId:joinerId" to the join's id. */
    final Map<String, Long> joinIds = new HashMap<>();

    final List<Rating> ratings = new ArrayList<>();
    final List<Quote> quotes = new ArrayList<>();
    final List<DailyRec> dailies = new ArrayList<>();
    final List<NoticeRec> notices = new ArrayList<>();

    final Map<Long, ChatRec> chats = new LinkedHashMap<>();
    final List<MemberRec> members = new ArrayList<>();
    final List<MessageRec> messages = new ArrayList<>();
    final Map<Long, GroupRec> groups = new LinkedHashMap<>();

    /** Uploaded photos by file path (what /storage/ serves). */
    final Map<String, byte[]> files = new HashMap<>();

    private long nextId = 1;

    long newId() {
        return nextId++;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    Store() {
        User team = new User();
        team.setId(ServerConfig.getProjectNumber());
        team.setFirstName("Rallavik");
        team.setLastName("Team");
        team.setEmail("");
        team.setGender("");
        team.setEmailVerified(true);
        team.setLocationId(-1L);
        team.setTimestamp(now());
        addUser(team);
    }

    void addUser(User user) {
        users.put(user.getId(), user);
        if (user.getId() >= nextId) {
            nextId = user.getId() + 1;
        }
    }

    User user(long id) {
        User user = users.get(id);
        if (user == null) {
            throw new ApiException(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
        }
        return user;
    }

    UserSchedule schedule(long userId) {
        UserSchedule schedule = schedules.get(userId);
        if (schedule == null) {
            schedule = new UserSchedule();
            schedule.setId(userId);
            schedule.setUserId(userId);
            schedules.put(userId, schedule);
        }
        return schedule;
    }

    ActivityPost post(long id) {
        ActivityPost post = posts.get(id);
        if (post == null) {
            throw new ApiException(ErrorCode.LINK_IS_NO_LONGER_VALID);
        }
        return post;
    }

    /** Text made safe inside the HTML of a notification's content. */
    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    String fullName(User user) {
        return user.getFirstName() + " " + user.getLastName();
    }

    /** The post as the app reads it: its creator and view count filled in. */
    JSONObject postJson(ActivityPost post) {
        post.setCreator(users.get(post.getCreatorId()));
        post.setViews(viewersOf(post.getId()).size());
        return post.toJson();
    }

    List<Long> viewersOf(long postId) {
        List<Long> list = viewers.get(postId);
        if (list == null) {
            list = new ArrayList<>();
            viewers.put(postId, list);
        }
        return list;
    }

    double averageRating(long userId) {
        int total = 0;
        int count = 0;
        for (Rating rating : ratings) {
            if (rating.getUserId() == userId) {
                total += rating.getRating();
                count++;
            }
        }
        return count == 0 ? 0d : (double) total / count;
    }

    Rating ratingBy(long userId, long raterId) {
        for (Rating rating : ratings) {
            if (rating.getUserId() == userId && rating.getRaterId() == raterId) {
                return rating;
            }
        }
        return null;
    }

    /** RatingSummary's keys. */
    JSONObject ratingSummaryJson(long userId) {
        JSONObject json = new JSONObject();
        json.put("id", userId);
        json.put("user_id", userId);
        json.put("average_rating", averageRating(userId));
        return json;
    }

    void notify(long receiverId, long senderId, int type, long actionId, String content) {
        NoticeRec notice = new NoticeRec();
        notice.id = newId();
        notice.receiverId = receiverId;
        notice.senderId = senderId;
        notice.type = type;
        notice.actionId = actionId;
        notice.content = content;
        notice.timestamp = now();
        notices.add(notice);
    }

    /** NotificationDetails' keys. */
    JSONObject noticeJson(NoticeRec notice) {
        User sender = users.get(notice.senderId);
        JSONObject json = new JSONObject();
        json.put("notification_id", notice.id);
        json.put("sender_id", notice.senderId);
        json.put("facebook_id", sender != null ? sender.getFacebookId() : 0L);
        json.put("content", notice.content);
        json.put("type", notice.type);
        json.put("action_id", notice.actionId);
        json.put("timestamp", notice.timestamp);
        json.put("opened", notice.opened);
        return json;
    }

    //------------------------------------------------------------------------------
    // chats
    //------------------------------------------------------------------------------

    ChatRec chat(long id) {
        ChatRec chat = chats.get(id);
        if (chat == null) {
            throw new ApiException(ErrorCode.LINK_IS_NO_LONGER_VALID);
        }
        return chat;
    }

    ChatRec newChat() {
        ChatRec chat = new ChatRec();
        chat.id = newId();
        chat.scheduleOfLastUpdate = now();
        chats.put(chat.id, chat);
        return chat;
    }

    MemberRec member(long chatId, long userId) {
        for (MemberRec member : members) {
            if (member.chatId == chatId && member.userId == userId) {
                return member;
            }
        }
        return null;
    }

    /** The user's membership, created when missing. */
    MemberRec addMember(long chatId, long userId, boolean admin) {
        MemberRec member = member(chatId, userId);
        if (member == null) {
            member = new MemberRec();
            member.id = newId();
            member.chatId = chatId;
            member.userId = userId;
            member.admin = admin;
            member.scheduleOfLastUpdate = now();
            members.add(member);
        }
        return member;
    }

    List<Long> memberIds(long chatId) {
        List<Long> ids = new ArrayList<>();
        for (MemberRec member : members) {
            if (member.chatId == chatId) {
                ids.add(member.userId);
            }
        }
        return ids;
    }

    static String privateKey(long userOne, long userTwo) {
        return Math.min(userOne, userTwo) + "_" + Math.max(userOne, userTwo);
    }

    ChatRec privateChat(long userOne, long userTwo) {
        String key = privateKey(userOne, userTwo);
        for (ChatRec chat : chats.values()) {
            if (key.equals(chat.privateKey)) {
                return chat;
            }
        }
        return null;
    }

    ChatRec createPrivateChat(long userOne, long userTwo) {
        ChatRec chat = newChat();
        chat.privateKey = privateKey(userOne, userTwo);
        addMember(chat.id, userOne, false);
        addMember(chat.id, userTwo, false);
        return chat;
    }

    /** The activity's chat, created with its creator (admin) and buddies when missing. */
    ChatRec postChat(ActivityPost post) {
        for (ChatRec chat : chats.values()) {
            if (chat.postId == post.getId()) {
                return chat;
            }
        }
        ChatRec chat = newChat();
        chat.postId = post.getId();
        addMember(chat.id, post.getCreatorId(), true);
        for (long buddyId : post.getBuddyIds()) {
            addMember(chat.id, buddyId, false);
        }
        return chat;
    }

    MessageRec addMessage(long chatId, long senderId, String text, boolean join) {
        MessageRec message = new MessageRec();
        message.id = newId();
        message.chatId = chatId;
        message.senderId = senderId;
        message.message = text;
        message.timestamp = now();
        message.join = join;
        messages.add(message);

        ChatRec chat = chat(chatId);
        chat.lastMessageSent = text;
        chat.scheduleOfLastUpdate = message.timestamp;
        for (MemberRec member : members) {
            if (member.chatId == chatId) {
                member.opened = member.userId == senderId;
                if (member.userId == senderId) {
                    member.scheduleOfLastUpdate = message.timestamp;
                }
            }
        }
        return message;
    }

    /** What the viewer reads as the chat's title: the other member, the group or the activity. */
    String chatTitle(ChatRec chat, long viewerId) {
        if (!chat.privateKey.isEmpty()) {
            for (long userId : memberIds(chat.id)) {
                if (userId != viewerId && users.containsKey(userId)) {
                    return fullName(users.get(userId));
                }
            }
            return "";
        }
        if (chat.groupId != 0 && groups.containsKey(chat.groupId)) {
            return groups.get(chat.groupId).name;
        }
        if (chat.postId != 0 && posts.containsKey(chat.postId)) {
            return posts.get(chat.postId).getTitle();
        }
        return "";
    }

    /** Chat's keys, as seen by the viewer. */
    JSONObject chatJson(ChatRec chat, long viewerId) {
        MemberRec member = member(chat.id, viewerId);
        JSONObject json = new JSONObject();
        json.put("id", chat.id);
        json.put("title", chatTitle(chat, viewerId));
        json.put("last_message_sent", chat.lastMessageSent);
        json.put("schedule_of_last_update", chat.scheduleOfLastUpdate);
        json.put("private_key", chat.privateKey);
        json.put("notification_enabled", member == null || member.notificationEnabled);
        json.put("opened", member == null || member.opened);
        return json;
    }

    /** ChatUser's keys. */
    static JSONObject memberJson(MemberRec member) {
        JSONObject json = new JSONObject();
        json.put("id", member.id);
        json.put("chat_id", member.chatId);
        json.put("user_id", member.userId);
        json.put("is_admin", member.admin);
        json.put("opened", member.opened);
        json.put("notification_enabled", member.notificationEnabled);
        json.put("schedule_of_last_update", member.scheduleOfLastUpdate);
        return json;
    }

    /** ChatMessage's keys. */
    static JSONObject messageJson(MessageRec message) {
        JSONObject json = new JSONObject();
        json.put("id", message.id);
        json.put("chat_id", message.chatId);
        json.put("sender_id", message.senderId);
        json.put("message", message.message);
        json.put("timestamp", message.timestamp);
        json.put("is_join", message.join);
        return json;
    }

    /** Group's keys. */
    static JSONObject groupJson(GroupRec group) {
        JSONObject json = new JSONObject();
        json.put("id", group.id);
        json.put("name", group.name);
        json.put("filepath", group.filepath);
        return json;
    }

    /** Daily's keys, as seen by the viewer. */
    static JSONObject dailyJson(DailyRec daily, long viewerId) {
        JSONObject json = new JSONObject();
        json.put("id", daily.id);
        json.put("title", daily.title);
        json.put("message", daily.message);
        json.put("timestamp", daily.timestamp);
        json.put("opened", daily.openedBy.contains(viewerId));
        json.put("type", daily.type);
        json.put("action_id", daily.actionId);
        json.put("website", daily.website);
        return json;
    }

    /** Stores a photo under a new path and returns that path (served at /storage/path). */
    String storeFile(String filename, byte[] data) {
        String extension = "png";
        if (filename != null && filename.lastIndexOf('.') > filename.lastIndexOf('/')) {
            extension = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
        }
        String path = "photos/" + newId() + "." + extension;
        files.put(path, data);
        return path;
    }

    //------------------------------------------------------------------------------
    // data file
    //------------------------------------------------------------------------------

    /** Loads the data file described in BackendServer. Photo paths are relative to its folder. */
    void load(File file) throws IOException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        File folder = file.getAbsoluteFile().getParentFile();
        long loaded = now();

        JSONArray userArray = data.optJSONArray("users");
        for (int i = 0; userArray != null && i < userArray.length(); i++) {
            JSONObject json = userArray.getJSONObject(i);
            User user = new User(json);
            if (user.getId() == 0) {
                user.setId(newId());
            }
            if (!json.has("timestamp")) {
                user.setTimestamp(loaded);
            }
            addUser(user);
        }

        JSONArray postArray = data.optJSONArray("posts");
        for (int i = 0; postArray != null && i < postArray.length(); i++) {
            JSONObject json = postArray.getJSONObject(i);
            ActivityPost post = new ActivityPost(json);
            if (!users.containsKey(post.getCreatorId())) {
                throw new IOException("post " + i + ": unknown creator_id " + post.getCreatorId());
            }
            post.setId(newId());
            post.setActive(true);
            post.setScheduleUpdated(loaded);
            if (!json.has("start_schedule")) {
                post.setStartSchedule(loaded + (long) (json.optDouble("starts_in_hours", 24) * 3600000L));
            }
            if (!json.has("end_schedule")) {
                post.setEndSchedule(post.getStartSchedule() + (long) (json.optDouble("lasts_hours", 2) * 3600000L));
            }
            String photo = json.optString("photo", "");
            if (!photo.isEmpty()) {
                File photoFile = new File(photo);
                if (!photoFile.isAbsolute()) {
                    photoFile = new File(folder, photo);
                }
                post.setFilepath(storeFile(photo, Files.readAllBytes(photoFile.toPath())));
            }
            for (long buddyId : post.getBuddyIds()) {
                joinIds.put(post.getId() + ":" + buddyId, newId());
            }
            posts.put(post.getId(), post);
            postChat(post);
        }

        JSONArray dailyArray = data.optJSONArray("dailies");
        for (int i = 0; dailyArray != null && i < dailyArray.length(); i++) {
            JSONObject json = dailyArray.getJSONObject(i);
            DailyRec daily = new DailyRec();
            daily.id = newId();
            daily.title = json.optString("title");
            daily.message = json.optString("message");
            daily.timestamp = json.optLong("timestamp", loaded);
            daily.type = json.optInt("type");
            daily.actionId = json.optLong("action_id");
            daily.website = json.optString("website");
            dailies.add(daily);
        }

        JSONArray quoteArray = data.optJSONArray("quotes");
        for (int i = 0; quoteArray != null && i < quoteArray.length(); i++) {
            JSONObject json = quoteArray.getJSONObject(i);
            Quote quote = new Quote(json);
            quote.setId(newId());
            if (!json.has("timestamp")) {
                quote.setTimestamp(loaded);
            }
            quotes.add(quote);
        }
    }
}
