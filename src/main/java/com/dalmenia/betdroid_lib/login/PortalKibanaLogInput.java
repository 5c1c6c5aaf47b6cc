/*
 * Builds one JSON log object key by key. Each setter stores its value under a fixed key, setting a
 * key again overwrites the earlier value, and toString serializes the current object.
 */
package com.dalmenia.betdroid_lib.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log entry for the log sink; toString() gives its JSON payload.
 */
public class PortalKibanaLogInput {

    private JSONObject json = new JSONObject();

    public void setSource(String source) {
        put("source", source);
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setType(String type) {
        put("type", type);
    }

    public void setSourceURL(String sourceURL) {
        put("sourceURL", sourceURL);
    }

    public void setFileName(String fileName) {
        put("fileName", fileName);
    }

    public void setArgument(String argument) {
        put("argument", argument);
    }

    public void setMessage(String message) {
        put("message", message);
    }

    public void setDescription(String description) {
        put("description", description);
    }

    /**
     * JSONObject.put with a null value removes the key, so passing null drops that field from the
     * output. The checked JSONException is caught and printed, so setters never throw it.
     */
    private void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
