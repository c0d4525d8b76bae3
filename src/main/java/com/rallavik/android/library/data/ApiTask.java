package com.rallavik.android.library.data;

import android.content.Context;
import android.os.AsyncTask;

import com.rallavik.android.library.AppInfo;
import com.rallavik.api.ErrorCode;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every request: one OkHttp call run in the background, with the session's user id and the
 * app's version code as headers. The outcome reaches exactly one of the callbacks on the main
 * thread: a 2xx answer's body goes to onSuccess, any other answer's {"error_code": n} to onError,
 * and an I/O failure to onException.
 */
public abstract class ApiTask extends AsyncTask<Void, Void, Void> {

    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private Context context;
    private Request.Builder builder;
    // The outcome, set in the background and read in onPostExecute.
    private boolean successful;
    private String responseBody;
    private IOException exception;

    public ApiTask() {
    }

    /**
     * POSTs body as text to url.
     */
    public ApiTask(Context context, String url, String body) {
        this.context = context;
        this.builder = new Request.Builder().url(url).post(RequestBody.create(TEXT, body));
    }

    /**
     * GETs url.
     */
    protected void initWithUrl(Context context, String url) {
        this.context = context;
        this.builder = new Request.Builder().url(url);
    }

    /**
     * GETs url.
     */
    protected void initWithBuilder(Context context, String url) {
        initWithUrl(context, url);
    }

    /**
     * Sends a request the caller prepared, such as a multipart POST.
     */
    protected void initWithBuilder(Context context, Request.Builder builder) {
        this.context = context;
        this.builder = builder;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        builder.header("X-User-Id", String.valueOf(UserSession.getInstance(context).getId()));
        builder.header("X-App-Version", String.valueOf(AppInfo.getVersionCode(context)));
        try (Response response = client.newCall(builder.build()).execute()) {
            successful = response.isSuccessful();
            responseBody = response.body().string();
        } catch (IOException e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        UserSession session = UserSession.getInstance(context);
        if (exception != null) {
            onException(exception);
        } else if (successful) {
            if (session.isUpdateRequired()) {
                session.setUpdateRequired(false);
            }
            onSuccess(responseBody);
        } else {
            ErrorCode errorCode = parseErrorCode(responseBody);
            if (errorCode == ErrorCode.UPDATE_REQUIRED) {
                session.setUpdateRequired(true);
            }
            onError(errorCode);
        }
    }

    private static ErrorCode parseErrorCode(String body) {
        try {
            return ErrorCode.fromCode(new JSONObject(body).getInt("error_code"));
        } catch (JSONException e) {
            return ErrorCode.OOPS_THERES_SOMETHING_WRONG;
        }
    }

    protected abstract void onSuccess(String response);

    protected abstract void onException(Exception e);

    protected abstract void onError(ErrorCode errorCode);
}
