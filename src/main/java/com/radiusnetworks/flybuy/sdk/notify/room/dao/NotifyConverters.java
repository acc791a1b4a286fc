/*
 * Converts between objects and JSON with one shared Gson instance for the DAOs in this package.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.radiusnetworks.flybuy.sdk.notify.model.CampaignContent;

import java.util.Map;

/** Campaign content and event params to and from their JSON columns. */
final class NotifyConverters {
    private static final Gson GSON = new Gson();

    private NotifyConverters() {}

    static String toJson(Object value) {
        return GSON.toJson(value);
    }

    static CampaignContent toContent(String json) {
        return GSON.fromJson(json, CampaignContent.class);
    }

    static Map<String, String> toParams(String json) {
        // The anonymous TypeToken subclass keeps the generic Map<String, String> type, which a
        // plain Class literal cannot carry.
        return GSON.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
    }
}
