package com.rallavik.android.adapters.location;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Reads the location list the app ships in its assets: a country name and its provinces, each
 * with its cities. LocationUtils reads the result.
 */
public class LocationData {

    private static final String FILE_NAME = "locations.json";

    public static JSONObject load(Context context) {
        try (InputStream input = context.getAssets().open(FILE_NAME)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return new JSONObject(output.toString("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + FILE_NAME, e);
        }
    }
}
