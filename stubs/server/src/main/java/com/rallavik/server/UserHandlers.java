/*
 * Serves the user routes from the shared in-memory Store: register maps each path to a handler,
 * and each handler reads the posted JSON or parameters and answers with a JSON object or array.
 * Every handler except login and update first calls request.caller(), which gives the calling
 * user; those two find the user by the posted facebook_id or id instead. Login creates a user for
 * a nonzero facebook_id it has not seen, and the opened routes stamp the caller's schedule with
 * Store.now(), which getStatus then compares with notice and chat timestamps.
 */
package com.rallavik.server;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.User;
import com.rallavik.api.model.UserSchedule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's user endpoints: login, profile, location, opened schedules, status
 * counts, new users and search.
 */
class UserHandlers {

    private final Store store;

    UserHandlers(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
        routes.put("/user/login-with-facebook", this::loginWithFacebook);
        routes.put("/user/update", this::update);
        routes.put("/user/get", this::get);
        routes.put("/user/get-new-users", this::getNewUsers);
        routes.put("/user/location/set", this::setLocation);
        routes.put("/user/opened-rallavik", this::openedRallavik);
        routes.put("/user/opened-notifications", this::openedNotifications);
        routes.put("/user/opened-chats", this::openedChats);
        routes.put("/user/get-status", this::getStatus);
        routes.put("/search", this::search);
    }

    /** The user with the posted facebook_id, created on first login. */
    private Object loginWithFacebook(Request request) {
        User posted = new User(request.json());
        if (posted.getFacebookId() == 0) {
            throw new ApiException(ErrorCode.AUTHENTICATION_IS_NOT_VALID);
        }
        for (User user : store.users.values()) {
            if (user.getFacebookId() == posted.getFacebookId()) {
                return user.toJson();
            }
        }
        User user = new User();
        user.setId(store.newId());
        user.setFacebookId(posted.getFacebookId());
        user.setFirstName(posted.getFirstName());
        user.setLastName(posted.getLastName());
        user.setEmail(posted.getEmail());
        user.setGender(posted.getGender());
        user.setEmailVerified(false);
        user.setLocationId(-1L);
        user.setTimestamp(Store.now());
        store.addUser(user);
        return user.toJson();
    }

    /** Updates the posted user (by its id): names, gender, and an e-mail that becomes verified. */
    private Object update(Request request) {
        User posted = new User(request.json());
        User user = store.users.get(posted.getId());
        if (user == null) {
            throw new ApiException(ErrorCode.AUTHENTICATION_IS_NOT_VALID);
        }
        if (!posted.getFirstName().isEmpty()) {
            user.setFirstName(posted.getFirstName());
        }
        if (!posted.getLastName().isEmpty()) {
            user.setLastName(posted.getLastName());
        }
        if (!posted.getGender().isEmpty()) {
            user.setGender(posted.getGender());
        }
        if (!posted.getEmail().isEmpty()) {
            user.setEmail(posted.getEmail());
            user.setEmailVerified(true);
        }
        return user.toJson();
    }

    private Object get(Request request) {
        request.caller();
        return store.user(request.longParam("id")).toJson();
    }

    /** Users newest first, 10 a page. */
    private Object getNewUsers(Request request) {
        request.caller();
        List<User> users = new ArrayList<>(store.users.values());
        users.sort((a, b) -> a.getTimestamp() != b.getTimestamp()
                ? Long.compare(b.getTimestamp(), a.getTimestamp()) : Long.compare(b.getId(), a.getId()));
        JSONArray array = new JSONArray();
        for (User user : Pages.page(users, request.offset(), 10)) {
            array.put(user.toJson());
        }
        return array;
    }

    private Object setLocation(Request request) {
        User caller = request.caller();
        JSONObject posted = request.json();
        caller.setLocationId(posted.optLong("location_id"));
        JSONObject json = new JSONObject();
        json.put("id", caller.getId());
        json.put("user_id", caller.getId());
        json.put("location_id", caller.getLocationId());
        return json;
    }

    private Object openedRallavik(Request request) {
        UserSchedule schedule = store.schedule(request.caller().getId());
        schedule.setOpenedRallavikSchedule(Store.now());
        return schedule.toJson();
    }

    private Object openedNotifications(Request request) {
        UserSchedule schedule = store.schedule(request.caller().getId());
        schedule.setOpenedNotificationSchedule(Store.now());
        return schedule.toJson();
    }

    private Object openedChats(Request request) {
        UserSchedule schedule = store.schedule(request.caller().getId());
        schedule.setOpenedChatSchedule(Store.now());
        return schedule.toJson();
    }

    /**
     * New notifications: the caller's since they last opened the notifications. New chats: the
     * caller's unopened chats updated since they last opened the chats.
     */
    private Object getStatus(Request request) {
        long callerId = request.caller().getId();
        UserSchedule schedule = store.schedule(callerId);
        int notifications = 0;
        for (Store.NoticeRec notice : store.notices) {
            if (notice.receiverId == callerId && notice.timestamp > schedule.getOpenedNotificationSchedule()) {
                notifications++;
            }
        }
        int chats = 0;
        for (Store.MemberRec member : store.members) {
            if (member.userId == callerId && !member.opened
                    && store.chats.get(member.chatId).scheduleOfLastUpdate > schedule.getOpenedChatSchedule()) {
                chats++;
            }
        }
        JSONObject json = new JSONObject();
        json.put("number_of_new_notifications", notifications);
        json.put("number_of_new_chats", chats);
        return json;
    }

    /** Users whose name, without spaces and lowercased, contains the search text. */
    private Object search(Request request) {
        request.caller();
        String search = normalize(request.param("search"));
        JSONArray array = new JSONArray();
        for (User user : store.users.values()) {
            if (normalize(user.getFirstName() + user.getLastName()).contains(search)) {
                array.put(user.toJson());
            }
        }
        return array;
    }

    private static String normalize(String text) {
        return text.replaceAll("\\s+", "").toLowerCase();
    }
}
