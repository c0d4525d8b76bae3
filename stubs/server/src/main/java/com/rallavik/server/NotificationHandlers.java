package com.rallavik.server;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's notification, push token and daily message endpoints.
 */
class NotificationHandlers {

    private final Store store;

    NotificationHandlers(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
        routes.put("/notification/get-notifications", this::getNotifications);
        routes.put("/notification/opened", this::opened);
        routes.put("/notification/set-token", this::setToken);
        routes.put("/notification/delete-key", this::deleteKey);
        routes.put("/daily/get-number", this::getDailyNumber);
        routes.put("/daily/get-dailies", this::getDailies);
        routes.put("/daily/opened-dailies", this::openedDailies);
        routes.put("/daily/opened", this::openedDaily);
    }

    /** The caller's notifications (NotificationDetails) newest first, 10 a page. */
    private Object getNotifications(Request request) {
        long callerId = request.caller().getId();
        List<Store.NoticeRec> notices = new ArrayList<>();
        for (Store.NoticeRec notice : store.notices) {
            if (notice.receiverId == callerId) {
                notices.add(0, notice);
            }
        }
        List<Store.NoticeRec> page = Pages.page(notices, request.offset(), 10);
        if (page.isEmpty()) {
            throw new ApiException(ErrorCode.NO_MORE_NOTIFICATIONS);
        }
        JSONArray array = new JSONArray();
        for (Store.NoticeRec notice : page) {
            array.put(store.noticeJson(notice));
        }
        return array;
    }

    /** The body is the notification's id. */
    private Object opened(Request request) {
        long callerId = request.caller().getId();
        long id = request.idBody();
        for (Store.NoticeRec notice : store.notices) {
            if (notice.id == id && notice.receiverId == callerId) {
                notice.opened = true;
                return store.noticeJson(notice);
            }
        }
        throw new ApiException(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
    }

    /** NotificationToken: the caller's push token. */
    private Object setToken(Request request) {
        User caller = request.caller();
        String token = request.json().optString("notification_token");
        store.notificationTokens.put(caller.getId(), token);
        JSONObject json = new JSONObject();
        json.put("id", caller.getId());
        json.put("user_id", caller.getId());
        json.put("notification_token", token);
        return json;
    }

    /** Drops the caller's push token (log out). */
    private Object deleteKey(Request request) {
        long callerId = request.caller().getId();
        store.notificationTokens.remove(callerId);
        JSONObject json = new JSONObject();
        json.put("user_id", callerId);
        return json;
    }

    /** DailyNumber: dailies newer than the caller's last opening of the dailies. */
    private Object getDailyNumber(Request request) {
        long callerId = request.caller().getId();
        Long seen = store.dailiesSeen.get(callerId);
        int number = 0;
        for (Store.DailyRec daily : store.dailies) {
            if (seen == null || daily.timestamp > seen) {
                number++;
            }
        }
        JSONObject json = new JSONObject();
        json.put("number", number);
        return json;
    }

    /** Dailies newest first (equal times in file order), 10 a page. */
    private Object getDailies(Request request) {
        long callerId = request.caller().getId();
        List<Store.DailyRec> dailies = new ArrayList<>(store.dailies);
        dailies.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        List<Store.DailyRec> page = Pages.page(dailies, request.offset(), 10);
        if (page.isEmpty()) {
            throw new ApiException(ErrorCode.NO_MORE_DAILIES);
        }
        JSONArray array = new JSONArray();
        for (Store.DailyRec daily : page) {
            array.put(Store.dailyJson(daily, callerId));
        }
        return array;
    }

    /** The caller opened the dailies: the daily number starts over. */
    private Object openedDailies(Request request) {
        long callerId = request.caller().getId();
        store.dailiesSeen.put(callerId, Store.now());
        JSONObject json = new JSONObject();
        json.put("number", 0);
        return json;
    }

    /** The body is the daily's id. */
    private Object openedDaily(Request request) {
        long callerId = request.caller().getId();
        long id = request.idBody();
        for (Store.DailyRec daily : store.dailies) {
            if (daily.id == id) {
                daily.openedBy.add(callerId);
                return Store.dailyJson(daily, callerId);
            }
        }
        throw new ApiException(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
    }
}
