/*
 * Stand-in for the Facebook Android SDK (not the real SDK): the account the stand-in signs in.
 * The account is named by the Java system property "jalbedor.fb.account", holding a JSON object
 * such as {"id":"10001","email":"a@example.com","first_name":"Ann","last_name":"Lee",
 * "gender":"female","birthday":"03/15/1990","friends":["10002","10003"]}.
 * "id" is required; "birthday" (MM/dd/yyyy) and "email" may be left out, as Facebook leaves
 * them out when the user does not share them. "friends" holds Facebook ids (or {"id","name"}
 * objects).
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the stand-in Facebook account from its setting.
 */
public final class StandInAccount {

    /**
     * Name of the system property that holds the account as a JSON object.
     */
    public static final String PROPERTY = "jalbedor.fb.account";

    private StandInAccount() {
    }

    /**
     * Returns the configured account, or null when the setting is unset or blank.
     *
     * @throws FacebookException when the setting is not a JSON object with an "id"
     */
    public static JSONObject get() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            JSONObject account = new JSONObject(value.trim());
            if (account.optString("id").length() == 0) {
                throw new FacebookException("Setting " + PROPERTY + " has no \"id\"");
            }
            return account;
        } catch (JSONException e) {
            throw new FacebookException("Setting " + PROPERTY + " is not a JSON object: " + e.getMessage());
        }
    }
}
