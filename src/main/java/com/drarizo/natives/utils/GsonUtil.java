package com.drarizo.natives.utils;

import com.google.gson.Gson;

import java.util.Map;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * A JSON object as a map; JSON strings stay strings.
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> GsonToMaps(String gsonString) {
        return gson.fromJson(gsonString, Map.class);
    }
}
