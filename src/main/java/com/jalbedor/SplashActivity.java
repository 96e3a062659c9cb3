/*
 * Decides, after a two-second splash, which screen the app opens, and prepares background services
 * along the way. onCreate sets up libraries and registers with Google Cloud Messaging when no
 * token is stored for the current app version. It then starts the splash timer and, for a
 * signed-in user, the chat connection. The timer and the chat check each set a flag and call
 * setUpFlow, which routes only once both flags are set, so whichever finishes second triggers the
 * navigation. Server replies arrive through SuccessResponse and are told apart by request code:
 * 116 for stored data, 123 for saving Facebook friends.
 */
package com.jalbedor;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.splunk.mint.Mint;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;
import com.jalbedor.xmpp.XMPPConnectionAndChatService;
import com.jalbedor.xmpp.XMPPConfig;
import com.jalbedor.xmpp.XmppAuthentication;
import com.jalbedor.xmpp.interfaces.XmppResponse;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements IParseListener {
    /**
     * Failed GCM registration attempts; registerInBackground stops retrying when this reaches 3.
     */
    private int count = 0;
    /**
     * GCM token, read from UserDetails or set by the background registration; an empty value
     * starts a new registration.
     */
    private String registerId;
    private GoogleCloudMessaging gcm;
    /* Time of splash-screen , how much time splash-screen will be shown. */
    private static int SPLASH_TIMEOUT = 2000;
    /**
     * Friends returned by the Graph API, read by requestForSaveFriendList once the request
     * completes.
     */
    private JSONArray friendListArray;
    /**
     * Set once the chat step has finished, whether it connected, failed or was skipped; setUpFlow
     * clears it again after routing.
     */
    private boolean isXMPPConnectionDone = false;
    /**
     * Set when the splash delay has run for a signed-in user; it is the other half of setUpFlow's
     * gate.
     */
    private boolean DELAYDONE = false;
    /**
     * Runs the splash delay; emptied when the user presses back, so a splash the user left opens
     * no screen.
     */
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        GlobalContext.initImageLoader(SplashActivity.this);
        Mint.initAndStartSession(SplashActivity.this, "YOUR_MINT_API_KEY");
        //Display screen height and width
        StaticUtils.setWindowDimensions(this);

        // The Facebook SDK is initialized before anything reads AccessToken; SSO_WITH_FALLBACK
        // makes login try single sign-on first and fall back to a dialog.
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.SSO_WITH_FALLBACK);
        // Check device for Play Services APK.
        if (checkPlayServices()) {
            // A missing token, or one stored under another app version, starts asynchronous
            // registration, and the splash does not wait for it.
            gcm = GoogleCloudMessaging.getInstance(this);
            registerId = getRegistrationId();
            if (registerId.isEmpty()) {
                registerInBackground();
            }
        }

        // The timer starts for every user, but the chat check only for a signed-in one, since
        // users without an id go to login when the timer fires.
        checkCondition();
        if (UserDetails.getInstance(SplashActivity.this).getUserId().length() > 0) {
            checkChatConnection();
        }
    }

    @Override
    public void onBackPressed() {
        splashHandler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    /**
     * Logs a Base64 SHA-1 digest of each signing certificate of this package; a missing package or
     * algorithm is silently ignored.
     */
    private void hashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                logE("HashKey", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Check condition of splash time completion
     */
    private void checkCondition() {
        // After SPLASH_TIMEOUT, a signed-in user refreshes stored data if it is more than a day
        // old and then marks the delay done; anyone else goes to login.
        splashHandler.postDelayed(new Runnable() {

            public void run() {
                if (UserDetails.getInstance(SplashActivity.this).getUserId().length() > 0) {

                    long timeDiff = Calendar.getInstance().getTimeInMillis() - UserDetails.getInstance(getApplicationContext()).getUpdateTime();
                    // 86,400,000 ms is one day: data saved 25 hours ago gives 90,000,000 and
                    // triggers a refresh, while the splash routes on without waiting for the
                    // reply.
                    if (timeDiff > 60 * 60 * 1000 * 24L) {    // if greater than Day
                        requestForGetData();
                    }
                    DELAYDONE = true;
                    setUpFlow();
                } else {
                    navigateToLoginActivity();
                }
            }
        }, SPLASH_TIMEOUT);
    }

    /**
     * This method will handle the flow of execution
     * It will be called from 2 point,
     * One is : When Delay is Done.
     * Two : When XMPP connection is created.
     */
    private void setUpFlow() {
        // Both flags are needed, and clearing them here stops a later call from navigating a
        // second time.
        if (isXMPPConnectionDone && DELAYDONE) {
            isXMPPConnectionDone = false;
            DELAYDONE = false;
            if (UserDetails.getInstance(SplashActivity.this).getIsFacebookLogin()) {
                // The friend upload is sent without waiting; routing below happens at once based
                // on the stored status.
                if (StaticUtils.isNetworkAvailable(SplashActivity.this)) {
                    requestFacebookFriendList();
                }
                // Status is matched ignoring case; a profile-completed value of "0" sends an
                // active user to finish their profile first.
                if (UserDetails.getInstance(SplashActivity.this).getUserStatus().equalsIgnoreCase("Active")) {
                    if (UserDetails.getInstance(SplashActivity.this).getIsProfileCompleted().equalsIgnoreCase("0"))
                        navigateToAdditionalProfile();
                    else
                        navigateToMainActivity();
                } else if (UserDetails.getInstance(SplashActivity.this).getUserStatus().equalsIgnoreCase("inactive")) {
                    navigateToLoginActivity();
                } else {
                    // Any Facebook user status other than active or inactive leads to birthdate
                    // verification.
                    navigateToBirthDateVerificationActivity();
                }
            } else if (UserDetails.getInstance(SplashActivity.this).getUserStatus().equalsIgnoreCase("Active")) {

                if (UserDetails.getInstance(SplashActivity.this).getIsProfileCompleted().equalsIgnoreCase("0"))
                    navigateToAdditionalProfile();
                else
                    navigateToMainActivity();
            } else {
                // Users without Facebook login who are not active go back to login.
                navigateToLoginActivity();
            }
        }
    }

    /**
     * Each navigate method starts its screen with a slide-left transition and finishes the splash,
     * so back does not return to it.
     */
    private void navigateToBirthDateVerificationActivity() {
        Intent intent = new Intent(SplashActivity.this, BirthdateVerificationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    private void navigateToVerifyCode() {
        Intent intent = new Intent(SplashActivity.this, VerifyCodeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    private void navigateToMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    private void navigateToLoginActivity() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    private void navigateToAdditionalProfile() {
        Intent intent = new Intent(this, AdditionalProfileInfoActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    /**
     * Check the device for PlayServices and get RegistrationId
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // 9000 is the request code for the resolution dialog; an unrecoverable error closes the
        // activity, and either failure skips GCM setup.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }


    private void registerInBackground() {
        // Registers on a background thread, then on the UI thread stores a non-empty token with
        // the current app version; a failure starts a new task.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
                    }
                    registerId = gcm.register(getString(R.string.gcm_id));
                    msg = "Device registered, registration ID=" + registerId;

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // When register throws, registerId keeps its earlier empty value, so the attempt
                // counts as a failure.
                if (registerId != null && registerId.length() > 0) {
                    storeRegistrationId(registerId);
                    logE("GCMKey", registerId);
                } else {
                    // Retry registration a limited number of times
                    count++;
                    // count goes 1, 2, 3 over successive failures, so there are at most three
                    // attempts: the first plus two retries.
                    if (count != 3)
                        registerInBackground();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Gets the current registration id for application on GCM service.
     * <p/>
     * If result is empty, the registration has failed.
     *
     * @return registration id, or empty string if the registration is not
     * complete.
     */
    private String getRegistrationId() {
        String registrationId = UserDetails.getInstance(this).getDeviceToken();
        if (registrationId.isEmpty()) {
            return "";
        }
        // A registration id stored by another app version is not reused.
        int registeredVersion = UserDetails.getInstance(this).getAppVersion();
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    private void storeRegistrationId(String regId) {
        // The app version is saved with the token so getRegistrationId can reject the token after
        // an update.
        int appVersion = getAppVersion();
        UserDetails.getInstance(this).setDeviceToken(regId);
        UserDetails.getInstance(this).setAppVersion(appVersion);
    }

    private int getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            // Registration ids are tied to versionCode, not to the version name.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void requestForGetData() {
        //Request for GetData
        if (StaticUtils.isNetworkAvailable(SplashActivity.this)) {
            // Sends user id and access token under request code 116; parseGetData handles the
            // reply. Offline, only the dialog shows and the splash still routes.
            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(this).getUserId());
            mBundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());

            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_GET_DATA, mBundle), 116, this);

        } else {
            DialogUtils.show_Dialog(SplashActivity.this, getString(R.string.message_internet));
        }
    }

    private void parseGetData(JSONObject response) {
        try {
            logE(response.toString());
            // The settings value is read as text and parsed into its own object before the success
            // code is checked.
            JSONObject mJsonObject = new JSONObject(response.getString(WSUtils.KEY_SETTINGS));
            if (mJsonObject.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                // The refresh time is stored only on success "1", so a failed reply leaves the
                // one-day check to fire again on the next launch.
                UserDetails.getInstance(SplashActivity.this).setUpdateTime(Calendar.getInstance().getTimeInMillis());
                //Parse data object
                JSONObject mJsonObjectData = response.getJSONObject("data");

                // The whole data object is kept as one string in UserDetails.
                UserDetails.getInstance(getApplicationContext()).setDropDownData(mJsonObjectData.toString());
            } else if (mJsonObject.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {

    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        // Codes match those passed to getResponseObject by requestForGetData and
        // requestForSaveFriendList.
        switch (requestCode) {
            case 116:
                parseGetData(response);
                break;
            case 123:
                parseFacebookFriends(response);
                break;
            default:
                break;
        }
    }

    /**
     * This method will connect the user with chat server
     */
    private void checkChatConnection() {
        // Only an active user with a Jabber id is connected; every other case, and each result the
        // callback reports, marks the chat step done so setUpFlow is not left waiting.
        if (UserDetails.getInstance(SplashActivity.this).getUserStatus().equalsIgnoreCase("Active")) {
            if (!TextUtils.isEmpty(UserDetails.getInstance(SplashActivity.this).getUserJabberId())) {
                // An already authenticated connection is reused without starting the chat service
                // again.
                if (XmppAuthentication.getInstance(SplashActivity.this).getConnection() != null && XmppAuthentication.getInstance(SplashActivity.this).getConnection().isAuthenticated()) {
                    isXMPPConnectionDone = true;
                    setUpFlow();
                } else {
                    XmppAuthentication.getInstance(SplashActivity.this).connectAndLoginInBackground(UserDetails.getInstance(SplashActivity.this).getUserJabberId(), UserDetails.getInstance(SplashActivity.this).getJabberPassword(), XMPPConfig.server, XMPPConfig.port, UserDetails.getInstance(SplashActivity.this).getSmackResource(), new XmppResponse() {
                        @Override
                        public void onSuccess() {
                            // The chat service starts only after a successful login.
                            startService(new Intent(getApplicationContext(), XMPPConnectionAndChatService.class));
                            isXMPPConnectionDone = true;
                            setUpFlow();
                        }

                        @Override
                        public void onError(Exception e, int ErrorCode) {
                            // A failed connection still lets the user past the splash, after a
                            // toast on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    StaticUtils.showToast(SplashActivity.this, getString(R.string.unable_to_create_xmpp_connection));
                                    isXMPPConnectionDone = true;
                                    setUpFlow();
                                }
                            });

                        }
                    });
                }
            } else {
                isXMPPConnectionDone = true;
                setUpFlow();
            }
        } else {
            isXMPPConnectionDone = true;
            setUpFlow();
        }
    }

    /**
     * Calling save facebook friends WebService
     */
    private void requestForSaveFriendList() {
        // Joins the friend ids with commas for the upload sent under code 123.
        StringBuilder facebookIds = new StringBuilder("");
        if (friendListArray.length() > 0) {
            for (int i = 0; i < friendListArray.length(); i++) {
                try {
                    facebookIds.append(friendListArray.getJSONObject(i).getString("id") + ",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Drops the trailing comma, e.g. ids 11 and 22 give "11,22,", then "11,22"; an empty
            // array sends an empty string.
            facebookIds.deleteCharAt(facebookIds.length() - 1);
        }
        Bundle mBundle = new Bundle();
        mBundle.putString("user_id", UserDetails.getInstance(this).getUserId());
        mBundle.putString("facebook_ids", facebookIds.toString());
        mBundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());

        JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
        mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_FACEBOOK_FRIENDS, mBundle), 123, this);
    }

    private void parseFacebookFriends(JSONObject response) {
        try {
            logE(response.toString());

            // Here settings is read as a nested object rather than parsed from text.
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);

            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                logE("Friend List saved");
            }

        } catch (Exception e) {
            hideLoadingDialog();
        }
    }


    private void requestFacebookFriendList() {
        // Fetches the signed-in user's friends with the current Facebook token; a reply without
        // error has its data array passed on to be saved.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        logE("Facebook response", response.toString());
                        if (response != null) {
                            try {
                                if (response.getError() == null) {

                                    friendListArray = response.getJSONObject().getJSONArray("data");
                                    if (friendListArray != null) {
                                        requestForSaveFriendList();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
        ).executeAsync();
    }
}
