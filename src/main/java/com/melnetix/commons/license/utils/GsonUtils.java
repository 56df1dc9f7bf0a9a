/*
 * Converts objects to and from JSON with a lenient Gson that is built fresh on every call, so no
 * Gson instance is shared between calls.
 */
package com.melnetix.commons.license.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    private static Gson createGson() {
        return new GsonBuilder().setLenient().create();
    }

    public static String toJsonString(Object object) {
        return createGson().toJson(object);
    }

    public static Object fromJsonString(String jsonString, Class clazz) {
        return createGson().fromJson(jsonString, clazz);
    }
}
