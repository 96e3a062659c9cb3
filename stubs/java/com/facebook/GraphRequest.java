/*
 * Stand-in for the Facebook Android SDK's GraphRequest (not the real SDK): answers "/me" and
 * "/me/friends" from the account named by the "jalbedor.fb.account" setting (see StandInAccount),
 * shaped like the Graph answers, and calls back on the main looper like the real asynchronous
 * call. The access token must be the current one's account, else the answer is an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A read of the stand-in Graph.
 */
public class GraphRequest {

    /**
     * Account keys a "/me" answer may hold besides "name", which is built from the names.
     */
    private static final String[] ME_KEYS = {"id", "email", "first_name", "last_name", "gender", "birthday"};

    /**
     * Callback of a request.
     */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * Callback of a "/me" request, given the answer's JSON object (null on error).
     */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * httpMethod is ignored, so every request is answered as a read.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    /**
     * Request for the signed-in user's "/me" object.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /**
     * Answers the request on the main looper.
     */
    public void executeAsync() {
        // Returns nothing, where the SDK's executeAsync returns its GraphRequestAsyncTask.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return error("An active access token must be used to query information about the current user.");
        }
        JSONObject account;
        try {
            account = StandInAccount.get();
        } catch (FacebookException e) {
            return error(e.getMessage());
        }
        // Instead of having the server validate the token, only its user id is compared with the
        // configured account's id.
        if (account == null || !account.optString("id").equals(accessToken.getUserId())) {
            return error("Error validating access token: the account of this token is not signed in.");
        }
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+|/+$", "");
        try {
            if (path.equals("me")) {
                return new GraphResponse(meObject(account), null);
            } else if (path.equals("me/friends")) {
                return new GraphResponse(friendsObject(account), null);
            }
        } catch (JSONException e) {
            return error(e.getMessage());
        }
        // Any other path, including ones the Graph API would serve, gives an error.
        return error("Unsupported path: " + graphPath);
    }

    /**
     * The "/me" object: the requested "fields" the account has ("id" always); without "fields"
     * only id and name, as the Graph answers.
     */
    private JSONObject meObject(JSONObject account) throws JSONException {
        String fields = parameters.getString("fields");
        String wanted = "," + (fields == null ? "id,name" : fields.replace(" ", "")) + ",";
        JSONObject me = new JSONObject();
        me.put("id", account.getString("id"));
        for (String key : ME_KEYS) {
            if (wanted.contains("," + key + ",") && account.has(key)) {
                me.put(key, account.getString(key));
            }
        }
        if (wanted.contains(",name,")) {
            me.put("name", (account.optString("first_name") + " " + account.optString("last_name")).trim());
        }
        return me;
    }

    /**
     * The "/me/friends" object: {"data":[{"id":..}, ..], "summary":{"total_count":n}}.
     */
    private JSONObject friendsObject(JSONObject account) throws JSONException {
        // Lists every configured friend without paging, whereas the Graph lists only friends who
        // also use the app and pages them.
        JSONArray friends = account.optJSONArray("friends");
        JSONArray data = new JSONArray();
        if (friends != null) {
            for (int i = 0; i < friends.length(); i++) {
                Object friend = friends.get(i);
                if (friend instanceof JSONObject) {
                    data.put(friend);
                } else {
                    data.put(new JSONObject().put("id", String.valueOf(friend)));
                }
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("data", data);
        answer.put("summary", new JSONObject().put("total_count", data.length()));
        return answer;
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}
