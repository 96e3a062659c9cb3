/*
 * Builds the web API's endpoint addresses by adding fixed path names to a base address read from a
 * system property when the class loads. It also names the keys of the JSON answer envelope.
 * encodeUrl turns a Bundle into a URL-encoded query string added to one of these addresses.
 */
package com.jalbedor.wsutils;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Web service addresses and the keys of the answer envelope
 * {"settings":{"success":..., "message":...}, "data":...}.
 * The base address is a setting: the system property "jalbedor.api.url".
 */
public class WSUtils {

    /**
     * Base address of the web API, always ending with "/".
     */
    public static final String BASE_URL = System.getProperty("jalbedor.api.url", "http://127.0.0.1:8080/ws/");

    /**
     * Keys of the answer envelope.
     */
    public static final String KEY_SETTINGS = "settings";
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DATA = "data";

    /**
     * Account
     */
    public static final String WS_REGISTRATION = BASE_URL + "registration";
    /**
     * Every endpoint is BASE_URL plus a path with no leading slash, fixed when the class loads.
     * Changing the property afterwards does not move them.
     */
    public static final String WS_SIGN_IN = BASE_URL + "sign_in";
    public static final String WS_CONFIRM_REGISTRATION = BASE_URL + "confirm_registration";
    public static final String WS_RESEND_PIN = BASE_URL + "resend_pin";
    public static final String WS_FORGOT_PASSWORD = BASE_URL + "forgot_password";
    public static final String WS_FACEBOOK_LOGIN = BASE_URL + "facebook_login";
    public static final String WS_FACEBOOK_FRIENDS = BASE_URL + "facebook_friends";
    public static final String WS_CHANGE_PASSWORD = BASE_URL + "change_password";
    public static final String WS_DELETE_USER = BASE_URL + "delete_user";
    public static final String WS_LOGOUT = BASE_URL + "logout";
    public static final String WS_PUSH_NOTIFICATION = BASE_URL + "push_notification";

    /**
     * Profile and dropdown data
     */
    public static final String WS_GET_DATA = BASE_URL + "get_data";
    public static final String WS_USER_PROFILE_N_PREFERENCE = BASE_URL + "user_profile_n_preference";
    public static final String WS_EDIT_PROFILE = BASE_URL + "edit_profile";
    public static final String WS_IMAGE_DELETE = BASE_URL + "image_delete";
    public static final String WS_STATIC_PAGES = BASE_URL + "static_pages";

    /**
     * Search and prospects
     */
    public static final String WS_SEARCH_SAVE_PREFERENCE = BASE_URL + "search_save_preference";
    public static final String WS_LIKE_DISLIKE = BASE_URL + "like_dislike";
    public static final String WS_BLOCK_UNBLOCK = BASE_URL + "block_unblock";
    public static final String WS_RATE_USER = BASE_URL + "rate_user";
    public static final String WS_REPORT_USER = BASE_URL + "report_user";
    public static final String WS_MY_USERS = BASE_URL + "my_users";
    public static final String WS_PROSPECT_DETAILS = BASE_URL + "prospect_details";

    /**
     * Chat
     */
    public static final String WS_GET_CHAT_USERS = BASE_URL + "get_chat_users";
    public static final String WS_ACTIVE_CHAT = BASE_URL + "active_chat";
    public static final String WS_SEND_PUSH_NOTIFICATION = BASE_URL + "send_push_notification";

    /**
     * Subscriptions
     */
    public static final String WS_SUBSCRIPTION_HISTORY = BASE_URL + "subscription_history";
    public static final String WS_SUBSCRIPTION_PACKAGES = BASE_URL + "subscription_packages";
    public static final String WS_BUY_SUBSCRIPTION = BASE_URL + "buy_subscription";

    /**
     * Appends the bundle to the url as a URL-encoded query string "k1=v1&k2=v2". A url that
     * already ends with "?" or "&" gets no extra separator, a url that already holds a "?" gets
     * "&", any other gets "?". A null or empty bundle returns the url unchanged; a null value is
     * sent as an empty value.
     */
    public static String encodeUrl(String url, Bundle params) {
        // The url is returned as given when there are no params, so a null url with an empty
        // bundle returns null.
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        // Pairs come out in the Bundle's key-set order, which is not fixed.
        for (String key : params.keySet()) {
            // A null key is skipped before any separator is written, so it leaves no stray "&".
            if (key == null) {
                continue;
            }
            Object value = params.get(key);
            if (query.length() > 0) {
                query.append('&');
            }
            // Values go through String.valueOf and URL encoding. For example, the int 5 becomes
            // "5", and "a b" becomes "a+b".
            query.append(encode(key)).append('=').append(encode(value == null ? "" : String.valueOf(value)));
        }
        if (url == null) {
            url = "";
        }
        // For example, with query "a=1": "x?" gives "x?a=1", "x?b=2" gives "x?b=2&a=1", and "x"
        // gives "x?a=1".
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        } else if (url.contains("?")) {
            return url + "&" + query;
        }
        return url + "?" + query;
    }

    private static String encode(String text) {
        try {
            // The encoding is named by its charset string, which forces the checked exception
            // caught below.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
