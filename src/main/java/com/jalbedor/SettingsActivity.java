/*
 * Settings screen where the signed-in user toggles push notifications, shares an invitation, opens
 * information pages, composes an email, logs out or deletes the account. Every bound view reports
 * clicks to onClick, which either starts an intent or sends a web-service request through
 * JSONRequestResponse tagged with a request code. Replies come back to SuccessResponse or
 * ErrorResponse, which route on that code (113 push toggle, 125 delete, 128 logout) to a parser.
 * Logout and confirmed deletion end in the same local sign-out: Facebook logout when used,
 * database close, XMPP logout, clearing stored user details and opening the login screen.
 */
package com.jalbedor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.jalbedor.dbutils.DbHelper;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;
import com.jalbedor.xmpp.XmppAuthentication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the click listener and the IParseListener for all three requests it sends,
 * so the request codes must stay distinct for replies to reach the right parser.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, IParseListener {

    /**
     * Its checked state mirrors the stored push preference and is reset to that preference
     * whenever a toggle request cannot be sent, fails or is refused.
     */
    @Bind(R.id.chbPushNotification)
    CheckBox chbPushNotification;

    @Bind(R.id.txtInviteUsers)
    CustomTextView txtInviteUsers;

    @Bind(R.id.txtAboutUs)
    CustomTextView txtAboutUs;

    @Bind(R.id.txtContactUs)
    CustomTextView txtContactUs;

    @Bind(R.id.txtTermsAndConditions)
    CustomTextView txtTermsAndConditions;

    @Bind(R.id.txtHowItWorks)
    CustomTextView txtHowItWorks;

    @Bind(R.id.txtSettinsLogout)
    CustomTextView txtSettinsLogout;

    @Bind(R.id.txtDeleteAccount)
    CustomTextView txtDeleteAccount;

    /**
     * Runs the local sign-out without any server call; it is attached to the dialog shown after
     * the server accepts an account deletion.
     */
    private View.OnClickListener okClick;
    /**
     * Confirmation handler for the logout dialog: it only sends the request, and the actual
     * sign-out waits for the server's reply in parseLogoutWsData.
     */
    private View.OnClickListener logoutClick;
    private String playStoreLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must follow setContentView so the ids are found in that layout, and must precede
        // initComponents, which uses the bound views.
        ButterKnife.bind(this);

        initComponents();

        initTopbar(getString(R.string.settings), true, true, false, false, false, false, false);
    }

    private void initComponents() {
        okClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The Facebook session is ended only for users who signed in that way.
                if (UserDetails.getInstance(SettingsActivity.this).getIsFacebookLogin()) {
                    LoginManager.getInstance().logOut();
                }
                DbHelper helper = new DbHelper(SettingsActivity.this);
                helper.closeDb();
                XmppAuthentication.getInstance(SettingsActivity.this).logout();
                // Sessions end before stored details are wiped, and the login screen opens last.
                UserDetails.getInstance(SettingsActivity.this).clearAll(SettingsActivity.this);
                navigateToLoginScreen();
            }
        };
        logoutClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                requestForLogoutWS();
            }
        };
        // The initial checkbox state comes from the locally stored preference, not from the
        // server.
        if (UserDetails.getInstance(this).isPushNotificationOn()) {
            chbPushNotification.setChecked(true);
            chbPushNotification.setSelected(true);
        } else {
            chbPushNotification.setChecked(false);
            chbPushNotification.setSelected(true);
        }
        setClickListeners();
    }

    @Override
    public void requestForLogoutWS() {
        try {
            if (StaticUtils.isNetworkAvailable(SettingsActivity.this)) {
                showLoadingDialog(getString(R.string.message_loading), false);
                Bundle mBundle = new Bundle();
                mBundle.putString("user_id", UserDetails.getInstance(SettingsActivity.this).getUserId());
                mBundle.putString("accesstoken", UserDetails.getInstance(SettingsActivity.this).getAccessToken());
                JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
                mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_LOGOUT, mBundle),
                        128, this);
            } else {
                StaticUtils.showToast(this, getString(R.string.message_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickListeners() {
        chbPushNotification.setOnClickListener(this);
        txtInviteUsers.setOnClickListener(this);
        txtAboutUs.setOnClickListener(this);
        txtContactUs.setOnClickListener(this);
        txtTermsAndConditions.setOnClickListener(this);
        txtHowItWorks.setOnClickListener(this);
        txtSettinsLogout.setOnClickListener(this);
        txtDeleteAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; ids not handled here go to BaseActivity's onClick.
        switch (v.getId()) {
            case R.id.chbPushNotification:
                // A CheckBox has already toggled when its click listener runs, so isChecked is the
                // requested new state: tapping an unchecked box sends "Yes".
                requestForPushNotificationWS(chbPushNotification.isChecked() ? "Yes" : "No");
                break;
            case R.id.txtInviteUsers:
                sendInvitation();
                break;
            case R.id.txtAboutUs:
                // The TYPE extra picks the page AboutUsActivity opens: 0 for about us, 1 for terms
                // and conditions, 2 for how it works.
                navigateToAboutUsActivity(0);
                break;
            case R.id.txtContactUs:
                sendEmail();
                break;
            case R.id.txtTermsAndConditions:
                navigateToAboutUsActivity(1);
                break;
            case R.id.txtHowItWorks:
                navigateToAboutUsActivity(2);
                break;
            case R.id.txtSettinsLogout:
                // Logout is confirmed in a dialog first; logoutClick then sends the request.
                DialogUtils.show_Dialog(SettingsActivity.this, null,
                        getString(R.string.message_logout), true, logoutClick,
                        null);
                break;
            case R.id.txtDeleteAccount:
                // Deletion is confirmed with an inline listener. Only after the server accepts it
                // does okClick sign the user out locally.
                DialogUtils.show_Dialog(SettingsActivity.this, null,
                        getString(R.string.message_delete_account), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestForDeleteUser();
                            }
                        },
                        null);

                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Sends the delete request under code 125. Without a network connection it returns without any
     * dialog or toast.
     */
    private void requestForDeleteUser() {
        if (StaticUtils.isNetworkAvailable(this)) {
            showLoadingDialog(getString(R.string.loading), false);
            Bundle bundle = new Bundle();
            bundle.putString("user_id", UserDetails.getInstance(this).getUserId());
            bundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());
            JSONRequestResponse jsonRequestResponse = new JSONRequestResponse();
            jsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_DELETE_USER, bundle), 125, this);
        }
    }

    /**
     * The message/rfc822 type narrows the chooser to apps that accept email messages; the extras
     * prefill recipient, subject and body.
     */
    private void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                ""
        });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    /**
     * Shares a fixed invitation text containing the app's store link through any app that accepts
     * plain text.
     */
    private void sendInvitation() {
        String shareBody = "Check out JalbeDor for your Smartphone. Download it today from https://play.google.com/store/apps/details?id=com.jalbedor";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Invite via"));
    }

    private void navigateToAboutUsActivity(int TYPE) {
        Intent mIntent = new Intent(this, AboutUsActivity.class);
        mIntent.putExtra("TYPE", TYPE);
        startActivity(mIntent);
        // overridePendingTransition must follow startActivity for the slide animation to apply to
        // this transition.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * value is "Yes" or "No" as built in onClick. Offline, the checkbox is put back to the stored
     * preference because its toggle has already happened.
     */
    private void requestForPushNotificationWS(String value) {

        if (StaticUtils.isNetworkAvailable(this)) {
            showLoadingDialog(getString(R.string.loading), false);
            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(this).getUserId());
            mBundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());
            mBundle.putString("set_value", value);
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_PUSH_NOTIFICATION, mBundle),
                    113, this);
        } else {
            chbPushNotification.setChecked(UserDetails.getInstance(this).isPushNotificationOn());
            StaticUtils.showToast(this, getString(R.string.message_internet));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            case 113:
                hideLoadingDialog();
                chbPushNotification.setChecked(UserDetails.getInstance(this).isPushNotificationOn());
                break;
            case 128:
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, "Something Went Wrong,Please try Again Later");
                break;
            default:
                hideLoadingDialog();
                break;
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        hideLoadingDialog();
        switch (requestCode) {
            case 113:
                parsePushNotificationData(response);
                break;
            case 125:
                parseDeleteUser(response);
                break;
            case 128:
                parseLogoutWsData(response);
                break;
        }
    }

    /**
     * Success needs a settings object whose success field equals "1", compared case-insensitively.
     * Only then does the full sign-out run, which also cancels shown notifications, unlike
     * okClick. Any other value shows the server's message and keeps the session. A missing key
     * lands in the catch, and finally hides the dialog in every case.
     */
    private void parseLogoutWsData(JSONObject response) {
        try {
            logE(response.toString());
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                if (UserDetails.getInstance(SettingsActivity.this).getIsFacebookLogin()) {
                    LoginManager.getInstance().logOut();
                }
                DbHelper helper = new DbHelper(SettingsActivity.this);
                helper.closeDb();
                XmppAuthentication.getInstance(SettingsActivity.this).logout();
                UserDetails.getInstance(SettingsActivity.this).clearAll(SettingsActivity.this);
                clearNotifications();
                navigateToLoginScreen();
            } else {
                DialogUtils.show_Dialog(SettingsActivity.this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    private void clearNotifications() {
        NotificationManager nMgr = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app currently shows.
        nMgr.cancelAll();
    }

    /**
     * settings is read as a string and parsed again, which accepts a nested object as well as a
     * JSON-encoded string. On success the server's message is shown with okClick, so dismissing it
     * signs the user out locally. On failure only the message is shown.
     */
    private void parseDeleteUser(JSONObject response) {

        try {
            logE(response.toString());
            JSONObject settingsObject = new JSONObject(response.getString(WSUtils.KEY_SETTINGS));
            if (settingsObject.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                DialogUtils.show_Dialog(this, settingsObject.getString(WSUtils.KEY_MESSAGE), okClick);
            } else {
                DialogUtils.show_Dialog(this, settingsObject.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (Exception e) {
        }
    }

    /**
     * A success of "1" stores the checkbox's current state as the preference, e.g. a checked box
     * gives the "turned on" toast and true. "401" hands over to kickOutTheUser. Any other value
     * restores the checkbox from the preference and shows the server's message. finally always
     * hides the loading dialog.
     */
    private void parsePushNotificationData(JSONObject response) {
        try {
            logE(response.toString());
            JSONObject settingsObject = new JSONObject(response.getString(WSUtils.KEY_SETTINGS));
            if (settingsObject.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                if (chbPushNotification.isChecked()) {
                    StaticUtils.showToast(SettingsActivity.this, "Push Notification turned on.");
                    UserDetails.getInstance(SettingsActivity.this).setPushNotificationOn(true);
                } else {
                    StaticUtils.showToast(SettingsActivity.this, "Push Notification turned off.");
                    UserDetails.getInstance(SettingsActivity.this).setPushNotificationOn(false);
                }
            } else if (settingsObject.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                chbPushNotification.setChecked(UserDetails.getInstance(this).isPushNotificationOn());
                DialogUtils.show_Dialog(this, settingsObject.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }
}
