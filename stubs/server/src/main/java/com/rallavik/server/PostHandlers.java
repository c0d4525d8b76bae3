package com.rallavik.server;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.NotificationType;
import com.rallavik.api.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's activity ("post") endpoints: save, update, get (records a view),
 * feed, a user's upcoming and previous activities, delete, viewers, joins, and the activity count.
 */
class PostHandlers {

    private final Store store;

    PostHandlers(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
        routes.put("/post/save", this::save);
        routes.put("/post/update", this::update);
        routes.put("/post/get", this::get);
        routes.put("/post/get-posts", this::getPosts);
        routes.put("/post/get-upcoming", this::getUpcoming);
        routes.put("/post/get-previous", this::getPrevious);
        routes.put("/post/delete", this::delete);
        routes.put("/post/get-people-who-viewed", this::getPeopleWhoViewed);
        routes.put("/join", this::join);
        routes.put("/join/cancel", this::cancelJoin);
        routes.put("/group/number-of-activities", this::numberOfActivities);
    }

    /** Multipart "Post" (the activity's JSON) and "photo". */
    private Object save(Request request) {
        User caller = request.caller();
        Map<String, Multipart.Part> parts = request.parts();
        ActivityPost post = postedPost(parts);
        post.setId(store.newId());
        post.setCreatorId(caller.getId());
        post.setActive(true);
        post.setScheduleUpdated(Store.now());
        post.getBuddyIds().clear();
        Multipart.Part photo = parts.get("photo");
        post.setFilepath(photo != null ? store.storeFile(photo.filename, photo.data) : "");
        store.posts.put(post.getId(), post);
        store.postChat(post);
        return store.postJson(post);
    }

    /** Multipart "Post" (with its id) and an optional new "photo"; only its creator may. */
    private Object update(Request request) {
        User caller = request.caller();
        Map<String, Multipart.Part> parts = request.parts();
        ActivityPost posted = postedPost(parts);
        ActivityPost post = store.post(posted.getId());
        if (post.getCreatorId() != caller.getId()) {
            throw new ApiException(ErrorCode.AUTHENTICATION_IS_NOT_VALID);
        }
        post.setTitle(posted.getTitle());
        post.setPlace(posted.getPlace());
        post.setAddress(posted.getAddress());
        post.setLatitude(posted.getLatitude());
        post.setLongitude(posted.getLongitude());
        post.setCategory(posted.getCategory());
        post.setStartSchedule(posted.getStartSchedule());
        post.setEndSchedule(posted.getEndSchedule());
        post.setDetails(posted.getDetails());
        post.setGroupId(posted.getGroupId());
        post.setScheduleUpdated(Store.now());
        Multipart.Part photo = parts.get("photo");
        if (photo != null) {
            post.setFilepath(store.storeFile(photo.filename, photo.data));
        }
        return store.postJson(post);
    }

    private static ActivityPost postedPost(Map<String, Multipart.Part> parts) {
        Multipart.Part part = parts.get("Post");
        if (part == null) {
            throw new ApiException(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
        }
        return new ActivityPost(new JSONObject(part.text()));
    }

    /** {Post, creator, UserRating, buddies:[User], Group?}; a viewer other than the creator is recorded. */
    private Object get(Request request) {
        User caller = request.caller();
        ActivityPost post = store.post(request.longParam("id"));
        if (caller.getId() != post.getCreatorId()) {
            List<Long> viewers = store.viewersOf(post.getId());
            viewers.remove(Long.valueOf(caller.getId()));
            viewers.add(caller.getId());
        }
        JSONObject json = new JSONObject();
        json.put("Post", store.postJson(post));
        json.put("creator", store.users.get(post.getCreatorId()).toJson());
        json.put("UserRating", store.averageRating(post.getCreatorId()));
        JSONArray buddies = new JSONArray();
        for (long buddyId : post.getBuddyIds()) {
            buddies.put(store.users.get(buddyId).toJson());
        }
        json.put("buddies", buddies);
        Store.GroupRec group = store.groups.get(post.getGroupId());
        if (group != null) {
            json.put("Group", Store.groupJson(group));
        }
        return json;
    }

    /** Activities not yet ended, soonest first, 10 a page. */
    private Object getPosts(Request request) {
        request.caller();
        List<ActivityPost> posts = feed();
        int offset = request.offset();
        List<ActivityPost> page = Pages.page(posts, offset, 10);
        if (page.isEmpty()) {
            throw new ApiException(offset == 0 ? ErrorCode.NO_ACTIVITIES_YET : ErrorCode.NO_MORE_ACTIVITIES);
        }
        return activities(posts.size(), page, offset + page.size());
    }

    /** The user's (created or joined) activities not yet ended, soonest first, 5 a page. */
    private Object getUpcoming(Request request) {
        request.caller();
        List<ActivityPost> posts = usersPosts(request.longParam("user_id"), false);
        List<ActivityPost> page = Pages.page(posts, request.offset(), 5);
        if (page.isEmpty()) {
            throw new ApiException(ErrorCode.NO_UPCOMING_ACTIVITIES);
        }
        return activities(posts.size(), page, request.offset() + page.size());
    }

    /** The user's (created or joined) ended activities, latest first, 5 a page. */
    private Object getPrevious(Request request) {
        request.caller();
        List<ActivityPost> posts = usersPosts(request.longParam("user_id"), true);
        List<ActivityPost> page = Pages.page(posts, request.offset(), 5);
        if (page.isEmpty()) {
            throw new ApiException(ErrorCode.NO_PREVIOUS_ACTIVITIES);
        }
        return activities(posts.size(), page, request.offset() + page.size());
    }

    private static long endOf(ActivityPost post) {
        return post.getEndSchedule() != 0 ? post.getEndSchedule() : post.getStartSchedule();
    }

    private List<ActivityPost> feed() {
        long now = Store.now();
        List<ActivityPost> posts = new ArrayList<>();
        for (ActivityPost post : store.posts.values()) {
            if (post.isActive() && endOf(post) >= now) {
                posts.add(post);
            }
        }
        posts.sort((a, b) -> Long.compare(a.getStartSchedule(), b.getStartSchedule()));
        return posts;
    }

    private List<ActivityPost> usersPosts(long userId, boolean ended) {
        long now = Store.now();
        List<ActivityPost> posts = new ArrayList<>();
        for (ActivityPost post : store.posts.values()) {
            if ((post.getCreatorId() == userId || post.containsBuddyId(userId)) && (endOf(post) < now) == ended) {
                posts.add(post);
            }
        }
        posts.sort((a, b) -> Long.compare(a.getStartSchedule(), b.getStartSchedule()));
        if (ended) {
            Collections.reverse(posts);
        }
        return posts;
    }

    /** {number_of_activities, activities:[{Post, User, UserRating, buddies:[ids]}], offset}. */
    private JSONObject activities(int count, List<ActivityPost> page, int nextOffset) {
        JSONArray array = new JSONArray();
        for (ActivityPost post : page) {
            JSONObject entry = new JSONObject();
            entry.put("Post", store.postJson(post));
            entry.put("User", store.users.get(post.getCreatorId()).toJson());
            entry.put("UserRating", store.averageRating(post.getCreatorId()));
            JSONArray buddies = new JSONArray();
            for (long buddyId : post.getBuddyIds()) {
                buddies.put(buddyId);
            }
            entry.put("buddies", buddies);
            array.put(entry);
        }
        JSONObject json = new JSONObject();
        json.put("number_of_activities", count);
        json.put("activities", array);
        json.put("offset", nextOffset);
        return json;
    }

    /** The body is the post's id; only its creator may. Its chat goes with it. */
    private Object delete(Request request) {
        User caller = request.caller();
        ActivityPost post = store.post(request.idBody());
        if (post.getCreatorId() != caller.getId()) {
            throw new ApiException(ErrorCode.AUTHENTICATION_IS_NOT_VALID);
        }
        long chatId = store.postChat(post).id;
        store.chats.remove(chatId);
        store.members.removeIf(member -> member.chatId == chatId);
        store.messages.removeIf(message -> message.chatId == chatId);
        store.posts.remove(post.getId());
        JSONObject json = new JSONObject();
        json.put("id", post.getId());
        return json;
    }

    /** Viewers, latest view first, 10 a page. */
    private Object getPeopleWhoViewed(Request request) {
        request.caller();
        List<Long> viewers = new ArrayList<>(store.viewersOf(store.post(request.longParam("post_id")).getId()));
        Collections.reverse(viewers);
        JSONArray array = new JSONArray();
        for (long viewerId : Pages.page(viewers, request.offset(), 10)) {
            array.put(store.users.get(viewerId).toJson());
        }
        return array;
    }

    /** The caller joins the posted ActivityJoin's post and its chat; the creator is notified. */
    private Object join(Request request) {
        User caller = request.caller();
        ActivityPost post = store.post(request.json().optLong("post_id"));
        String key = post.getId() + ":" + caller.getId();
        if (post.getCreatorId() != caller.getId() && !post.containsBuddyId(caller.getId())) {
            post.addBuddyId(caller.getId());
            store.joinIds.put(key, store.newId());
            store.addMember(store.postChat(post).id, caller.getId(), false);
            store.notify(post.getCreatorId(), caller.getId(), NotificationType.JOIN.getCode(), post.getId(),
                    "<b>" + Store.html(store.fullName(caller)) + "</b> joined your activity <b>"
                            + Store.html(post.getTitle()) + "</b>");
        }
        return joinJson(store.joinIds.containsKey(key) ? store.joinIds.get(key) : 0L, post, caller);
    }

    /** The caller leaves the posted ActivityJoin's post and its chat. */
    private Object cancelJoin(Request request) {
        User caller = request.caller();
        ActivityPost post = store.post(request.json().optLong("post_id"));
        Long joinId = store.joinIds.remove(post.getId() + ":" + caller.getId());
        if (post.containsBuddyId(caller.getId())) {
            post.removeBuddyId(caller.getId());
            long chatId = store.postChat(post).id;
            store.members.removeIf(member -> member.chatId == chatId && member.userId == caller.getId());
        }
        return joinJson(joinId != null ? joinId : 0L, post, caller);
    }

    /** ActivityJoin's keys. */
    private static JSONObject joinJson(long id, ActivityPost post, User joiner) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("post_id", post.getId());
        json.put("joiner_id", joiner.getId());
        json.put("activity_start_schedule", post.getStartSchedule());
        return json;
    }

    private Object numberOfActivities(Request request) {
        request.caller();
        JSONObject json = new JSONObject();
        json.put("number_of_activities", feed().size());
        return json;
    }
}
