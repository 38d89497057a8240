/*
 * Wraps a card's JSONObject and hands out copies. toJsonObj reparses the stored object's text, so
 * callers can change the result without touching the wrapped object.
 */
package com.vivo.vipc.producer.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON content of a card.
 */
public class NuwaJsonContent {
    private final JSONObject json;

    public NuwaJsonContent(JSONObject json) {
        this.json = json;
    }

    public static NuwaJsonContent staticFrom(JSONObject json) {
        return new NuwaJsonContent(json);
    }

    public JSONObject toJsonObj() throws JSONException {
        return new JSONObject(json.toString());
    }
}
