/*
 * Loads one page of Daily items. It builds a query URL with the page number as the offset
 * parameter, then parses the reply as a JSON array into a list of Daily models for the listener.
 * Malformed JSON is sent through onException, so the listener sees it on onLoadError just like a
 * transport failure, and server error codes go to onServerError.
 */
package com.rallavik.android.library.request.daily;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.Daily;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListRequest extends ApiTask {

    private FriendListListener listener;

    public FriendListRequest(Context context, int page) {
        QueryBuilder builder = new QueryBuilder(Daily.DailyUrls.getDailiesUrl);
        // The argument is passed unchanged as the offset parameter, so page 3 adds offset with the
        // value 3, and no multiplication by a page size happens here.
        builder.addParam("offset", page);
        initWithBuilder(context, builder.build());
    }

    /**
     * This must be set before the task runs, because the callbacks do not check for null.
     */
    public void setListener(FriendListListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String responseString) {
        try {
            JSONArray jDailies = new JSONArray(responseString);
            // An empty array still reaches onDailiesLoaded as an empty list, never null.
            List<Daily> dailies = new ArrayList<Daily>();
            for (int i = 0; i < jDailies.length(); i++) {
                // getJSONObject throws if an element is not an object, which drops the whole page,
                // so no partial list is delivered.
                JSONObject dData = jDailies.getJSONObject(i);
                Daily daily = new Daily(dData);
                dailies.add(daily);
            }
            listener.onDailiesLoaded(dailies);
        } catch (JSONException e) {
            // A parse failure reuses the exception path and reaches onLoadError carrying the
            // JSONException.
            this.onException(e);
        }
    }

    @Override
    protected void onException(Exception e) {
        listener.onLoadError(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onServerError(errorCode);
    }

    public interface FriendListListener {
        void onDailiesLoaded(List<Daily> dailies);
        void onLoadError(Exception exception);
        void onServerError(ErrorCode errorCode);
    }
}
