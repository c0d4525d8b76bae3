package com.rallavik.server;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.NotificationType;
import com.rallavik.api.model.Quote;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's rating and quote endpoints.
 */
class RatingHandlers {

    private final Store store;

    RatingHandlers(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
        routes.put("/rating/rate", this::rate);
        routes.put("/rating/get", this::get);
        routes.put("/rating/get-rating-with-breakdown", this::getWithBreakdown);
        routes.put("/rating/get-ratings", this::getRatings);
        routes.put("/rating/delete", this::delete);
        routes.put("/quotes/get-quotes", this::getQuotes);
        routes.put("/quotes/subscribe", this::subscribe);
        routes.put("/quotes/unsubscribe", this::unsubscribe);
    }

    /** The caller's rating of the posted user: one per rater and user; the user is notified. */
    private Object rate(Request request) {
        User caller = request.caller();
        Rating posted = new Rating(request.json());
        User user = store.user(posted.getUserId());
        Rating rating = store.ratingBy(user.getId(), caller.getId());
        if (rating == null) {
            rating = new Rating();
            rating.setId(store.newId());
            rating.setUserId(user.getId());
            rating.setRaterId(caller.getId());
            store.ratings.add(rating);
        }
        rating.setRating(Math.max(1, Math.min(5, posted.getRating())));
        rating.setComments(posted.getComments());
        rating.setTimestamp(Store.now());
        if (user.getId() != caller.getId()) {
            store.notify(user.getId(), caller.getId(), NotificationType.RATING.getCode(), rating.getId(),
                    "<b>" + Store.html(store.fullName(caller)) + "</b> rated you " + rating.getRating()
                            + (rating.getRating() == 1 ? " star" : " stars"));
        }
        JSONObject json = new JSONObject();
        json.put("UserRatingAverage", store.ratingSummaryJson(user.getId()));
        json.put("UserRating", rating.toJson());
        return json;
    }

    /** {UserRatingAverage, UserRating?: the caller's rating of the user}. */
    private Object get(Request request) {
        User caller = request.caller();
        long userId = store.user(request.longParam("user_id")).getId();
        JSONObject json = new JSONObject();
        json.put("UserRatingAverage", store.ratingSummaryJson(userId));
        Rating mine = store.ratingBy(userId, caller.getId());
        if (mine != null) {
            json.put("UserRating", mine.toJson());
        }
        return json;
    }

    /** {UserRating?: the rater's rating of the user, UserRatingBreakdown: star counts}. */
    private Object getWithBreakdown(Request request) {
        request.caller();
        long userId = store.user(request.longParam("user_id")).getId();
        int[] counts = new int[6];
        for (Rating rating : store.ratings) {
            if (rating.getUserId() == userId) {
                counts[rating.getRating()]++;
            }
        }
        JSONObject breakdown = new JSONObject();
        breakdown.put("one", counts[1]);
        breakdown.put("two", counts[2]);
        breakdown.put("three", counts[3]);
        breakdown.put("four", counts[4]);
        breakdown.put("five", counts[5]);
        JSONObject json = new JSONObject();
        Rating raters = store.ratingBy(userId, request.longParam("rater_id"));
        if (raters != null) {
            json.put("UserRating", raters.toJson());
        }
        json.put("UserRatingBreakdown", breakdown);
        return json;
    }

    /** [{UserRating, User: its rater}] newest first, 10 a page, without the rater_id's own. */
    private Object getRatings(Request request) {
        request.caller();
        long userId = store.user(request.longParam("user_id")).getId();
        long raterId = request.longParam("rater_id");
        List<Rating> ratings = new ArrayList<>();
        for (Rating rating : store.ratings) {
            if (rating.getUserId() == userId && rating.getRaterId() != raterId) {
                ratings.add(rating);
            }
        }
        ratings.sort((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
        JSONArray array = new JSONArray();
        for (Rating rating : Pages.page(ratings, request.offset(), 10)) {
            JSONObject entry = new JSONObject();
            entry.put("UserRating", rating.toJson());
            entry.put("User", store.users.get(rating.getRaterId()).toJson());
            array.put(entry);
        }
        return array;
    }

    /** Deletes the posted rating (its rater or the rated user may) and answers it. */
    private Object delete(Request request) {
        User caller = request.caller();
        long id = request.json().optLong("id");
        for (Rating rating : store.ratings) {
            if (rating.getId() == id) {
                if (rating.getRaterId() != caller.getId() && rating.getUserId() != caller.getId()) {
                    throw new ApiException(ErrorCode.AUTHENTICATION_IS_NOT_VALID);
                }
                store.ratings.remove(rating);
                return rating.toJson();
            }
        }
        throw new ApiException(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
    }

    /** {quotes: newest first, 10 a page, QuoteSubscription: the caller's}. */
    private Object getQuotes(Request request) {
        User caller = request.caller();
        List<Quote> quotes = new ArrayList<>(store.quotes);
        quotes.sort((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
        JSONArray array = new JSONArray();
        for (Quote quote : Pages.page(quotes, request.offset(), 10)) {
            array.put(quote.toJson());
        }
        JSONObject json = new JSONObject();
        json.put("quotes", array);
        json.put("QuoteSubscription", subscriptionJson(caller.getId()));
        return json;
    }

    private Object subscribe(Request request) {
        long callerId = request.caller().getId();
        store.quoteSubscriptions.put(callerId, true);
        return subscriptionJson(callerId);
    }

    private Object unsubscribe(Request request) {
        long callerId = request.caller().getId();
        store.quoteSubscriptions.put(callerId, false);
        return subscriptionJson(callerId);
    }

    /** QuoteSubscription's keys. */
    private JSONObject subscriptionJson(long userId) {
        JSONObject json = new JSONObject();
        json.put("id", userId);
        json.put("user_id", userId);
        json.put("subscribed", Boolean.TRUE.equals(store.quoteSubscriptions.get(userId)));
        return json;
    }
}
