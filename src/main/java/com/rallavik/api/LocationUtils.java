package com.rallavik.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.rallavik.api.model.SearchResult;

/**
 * Reads the location list: {"country": name, "provinces": [{id, name, "cities": [{id, name}]}]}.
 * Ids are unique over provinces and cities together.
 */
public class LocationUtils {

    public static String getCountry(JSONObject data) {
        return data.getString("country");
    }

    /**
     * Provinces with rank 0, each followed by its cities with rank 1.
     */
    public static List<SearchResult> listLocations(JSONObject data) {
        List<SearchResult> locations = new ArrayList<>();
        JSONArray provinces = data.getJSONArray("provinces");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject province = provinces.getJSONObject(i);
            locations.add(new SearchResult(province, 0));
            JSONArray cities = province.getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                locations.add(new SearchResult(cities.getJSONObject(j), 1));
            }
        }
        return locations;
    }

    /**
     * null when no province or city has that id.
     */
    public static SearchResult findLocationById(JSONObject data, long id) {
        for (SearchResult location : listLocations(data)) {
            if (location.getId() == id) {
                return location;
            }
        }
        return null;
    }
}
