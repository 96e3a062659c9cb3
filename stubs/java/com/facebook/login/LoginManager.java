/*
 * Stand-in for the Facebook Android SDK's LoginManager (not the real SDK): signs in the account
 * named by the Java system property "jalbedor.fb.account" (a JSON object, see
 * com.facebook.StandInAccount) without any UI, calling the registered FacebookCallback on the
 * main looper: onSuccess with a new AccessToken when the account is set, onCancel when it is
 * not, onError when the setting is malformed.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.StandInAccount;

import java.util.Collection;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Signs the stand-in Facebook account in and out.
 */
public class LoginManager {

    private static final String TAG = "FacebookStandIn";

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.SSO_WITH_FALLBACK;
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Remembers how sign-in would be shown; the stand-in has no UI to choose.
     */
    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    /**
     * Sets the callback of the next sign-in, replacing an earlier one.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        // Unlike the Facebook SDK, the callback is only kept in this field and is not registered
        // with the CallbackManager, so it is called without any onActivityResult forwarding.
        this.callback = callback;
    }

    /**
     * Signs in the configured account with the given read permissions and reports to the
     * registered callback on the main looper.
     */
    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        // Unlike the Facebook SDK, which starts its login activity or web dialog and rejects
        // publish permissions in a read request, nothing is shown or checked here, and the token
        // gets exactly the requested permissions.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        final FacebookCallback<LoginResult> loginCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject account;
                try {
                    account = StandInAccount.get();
                } catch (FacebookException e) {
                    Log.w(TAG, "Sign-in failed (" + loginBehavior + "): " + e.getMessage());
                    if (loginCallback != null) {
                        loginCallback.onError(e);
                    }
                    return;
                }
                if (account == null) {
                    Log.i(TAG, "No account set in " + StandInAccount.PROPERTY + ": sign-in cancelled");
                    if (loginCallback != null) {
                        loginCallback.onCancel();
                    }
                    return;
                }
                String userId = account.optString("id");
                AccessToken accessToken = new AccessToken("standin-" + UUID.randomUUID().toString(),
                        userId, permissions);
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(userId, (account.optString("first_name") + " "
                        + account.optString("last_name")).trim()));
                Log.i(TAG, "Signed in Facebook account " + userId);
                if (loginCallback != null) {
                    loginCallback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    /**
     * Signs out: clears the current token and profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
