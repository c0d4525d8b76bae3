/*
 * Stand-in for the Facebook SDK's GraphRequest, only its "me" request: it answers, on the main
 * looper, with the identity of the token's user (the current Profile of that id): "id",
 * "first_name", "last_name" and "name". Like Graph, it gives only the fields listed in the
 * "fields" parameter, or "id" and "name" when none are listed.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject object = buildMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }

    private JSONObject buildMe() {
        String userId = accessToken.getUserId();
        JSONObject identity = new JSONObject();
        identity.put("id", userId);
        Profile profile = Profile.getCurrentProfile();
        if (profile != null && userId != null && userId.equals(profile.getId())) {
            identity.put("first_name", profile.getFirstName());
            identity.put("last_name", profile.getLastName());
            identity.put("name", profile.getName());
        }

        String fields = parameters.getString("fields");
        String[] names = fields != null ? fields.split(",") : new String[]{"id", "name"};
        JSONObject object = new JSONObject();
        for (String name : names) {
            Object value = identity.opt(name.trim());
            if (value != null) {
                object.put(name.trim(), value);
            }
        }
        return object;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
