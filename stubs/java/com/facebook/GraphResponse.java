/*
 * Stand-in for the Facebook Android SDK's GraphResponse (not the real SDK): the answer the
 * stand-in GraphRequest builds from the account named by the "jalbedor.fb.account" setting.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * Answer of a stand-in Graph request: a JSON object, or an error.
 */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    /**
     * Holds only an object or an error, without the SDK's raw text, JSON array or connection.
     */
    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /**
     * The answer's JSON object, or null when the request failed.
     */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * Why the request failed, or null when it succeeded.
     */
    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + jsonObject + ", error: " + error + "}";
    }
}
