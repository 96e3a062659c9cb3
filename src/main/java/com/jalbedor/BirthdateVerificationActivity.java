package com.jalbedor;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.dbutils.DbHelper;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.models.ChatUser;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;
import com.jalbedor.xmpp.XMPPConfig;
import com.jalbedor.xmpp.XmppAuthentication;
import com.jalbedor.xmpp.interfaces.XmppResponse;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Birth-date verification for a Facebook user who is neither Active nor inactive. The user picks
 * a birth date (the sign-up date dialog, 18+), the Facebook login is sent again with the stored
 * Facebook details and that date, and the answer is routed as on the login screen: an Active
 * user gets the dropdown data and the chat connection, then Main (or AdditionalProfileInfo while
 * the profile is not completed).
 */
public class BirthdateVerificationActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, IParseListener {

    private static final int REQUEST_FACEBOOK_LOGIN = 108;
    private static final int REQUEST_GET_DATA = 116;

    private CustomTextView txtBirthDate;
    private CustomTextView txtVerifyBirthdate;

    /**
     * Picked birth date; the month is 0-based as DatePicker gives it.
     */
    private int birthYear, birthMonth, birthDay;
    private boolean isDateSelected = false;

    /**
     * Both must be true before setUpFlow navigates; either may finish first.
     */
    private boolean isXMPPConnectionDone = false, isGetDataDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthdate_verification);
        // Binds the message banner views of BaseActivity.
        ButterKnife.bind(this);

        initTopbar(getString(R.string.birthdate_verification_title), false, true);
        initComponents();
    }

    private void initComponents() {
        txtBirthDate = (CustomTextView) findViewById(R.id.txtBirthDate);
        txtVerifyBirthdate = (CustomTextView) findViewById(R.id.txtVerifyBirthdate);

        txtBirthDate.setOnClickListener(this);
        txtVerifyBirthdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtBirthDate:
                DialogUtils.showDateDialog(this, getDialogDate(), this);
                break;
            case R.id.txtVerifyBirthdate:
                String message = checkValidations();
                if (TextUtils.isEmpty(message)) {
                    requestForFacebookLoginWS();
                } else {
                    DialogUtils.show_Dialog(this, message);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Date the dialog opens on, in its MM/dd/yyyy form: the picked date, else the Facebook
     * birthday when it is a full date, else none (today).
     */
    private String getDialogDate() {
        if (isDateSelected) {
            return formatFacebookDate();
        }
        String fbBirthday = UserDetails.getInstance(this).getFbBirthday();
        return fbBirthday.matches("\\d{2}/\\d{2}/\\d{4}") ? fbBirthday : "";
    }

    /**
     * @return the picked date as Facebook gives a birthday, MM/dd/yyyy
     */
    private String formatFacebookDate() {
        return String.format(Locale.US, "%02d/%02d/%04d", birthMonth + 1, birthDay, birthYear);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        birthYear = year;
        birthMonth = monthOfYear;
        birthDay = dayOfMonth;
        isDateSelected = true;
        // Same form as the sign-up screen: "5/3/1990".
        txtBirthDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
    }

    /**
     * @return the first failed check's message, or "" when the date is picked and 18+
     */
    private String checkValidations() {
        if (!isDateSelected) {
            return getString(R.string.birthdate_verification_blank);
        } else if (StaticUtils.getAge(birthYear, birthMonth, birthDay) < 18) {
            return getString(R.string.msg_not_valid_age);
        }
        return "";
    }

    /**
     * Sends the Facebook login again with the stored Facebook details and the picked birth date.
     * The Facebook email is not stored, so it goes empty: the server knows the user by facebook_id.
     */
    private void requestForFacebookLoginWS() {
        if (StaticUtils.isNetworkAvailable(this)) {
            showLoadingDialog(getString(R.string.message_loading), false);
            UserDetails.getInstance(this).setFbBirthday(formatFacebookDate());
            Bundle bundle = new Bundle();
            bundle.putString("facebook_id", UserDetails.getInstance(this).getFacebookId());
            bundle.putString("email_address", "");
            bundle.putString("first_name", UserDetails.getInstance(this).getFirstName());
            bundle.putString("last_name", UserDetails.getInstance(this).getLastName());
            bundle.putString("gender", UserDetails.getInstance(this).getGender());
            bundle.putString("device_type", "Android");
            bundle.putString("birthdate", StaticUtils.serverDateFormate(txtBirthDate.getText().toString().trim()));
            bundle.putString("device_token", UserDetails.getInstance(this).getDeviceToken());
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_FACEBOOK_LOGIN, bundle),
                    REQUEST_FACEBOOK_LOGIN, this);
        } else {
            DialogUtils.show_Dialog(this, getString(R.string.message_internet));
        }
    }

    /**
     * Stores the user object as the login screen does, then continues for an Active user or
     * tells the user why not.
     */
    private void parseFacebookLoginWsData(JSONObject response) {
        try {
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                JSONArray jData = response.getJSONArray(WSUtils.KEY_DATA);
                if (jData != null && jData.length() != 0) {
                    JSONObject jDataObject = jData.getJSONObject(0);
                    UserDetails userDetails = UserDetails.getInstance(this);
                    userDetails.setUserId(jDataObject.getString("user_id"));
                    userDetails.setSubscriptionExpiry(jDataObject.getString("subscription_expiry"));
                    userDetails.setFirstName(jDataObject.getString("first_name"));
                    userDetails.setLastName(jDataObject.getString("last_name"));
                    if (jDataObject.getString("chat_id").length() > 0) {
                        userDetails.setUserJabberId(jDataObject.getString("chat_id"));
                    } else {
                        userDetails.setUserJabberId("JALBEDOR" + jDataObject.getString("user_id"));
                    }
                    userDetails.setJabberPassword("123123");
                    userDetails.setSmackResource("jalbedor");
                    userDetails.setAccessToken(jDataObject.getString("accesstoken"));
                    userDetails.setPushNotificationOn(jDataObject.
                            getString("push_notification_status").equalsIgnoreCase("Yes"));
                    userDetails.setDisplayName(jDataObject.getString("display_name"));
                    userDetails.setProfileImage(jDataObject.getString("profile_image"));
                    userDetails.setUserStatus(jDataObject.getString("user_status"));
                    userDetails.setIsProfileCompleted(jDataObject.getString("is_profile_completed"));
                    userDetails.setIsFacebookLogin(true);
                }
                if (UserDetails.getInstance(this).getUserStatus().equalsIgnoreCase("Active")) {
                    addUserInDB();
                    initializeChatConnection();
                    requestForGetData();
                } else {
                    hideLoadingDialog();
                    String message = jSetting.optString(WSUtils.KEY_MESSAGE);
                    DialogUtils.show_Dialog(this, TextUtils.isEmpty(message)
                            ? getString(R.string.message_unauthorized_user) : message);
                }
            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                hideLoadingDialog();
                kickOutTheUser();
            } else {
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Add current user in local chat database
     */
    private void addUserInDB() {
        ChatUser chatUser = new ChatUser(
                UserDetails.getInstance(this).getUserId(),
                UserDetails.getInstance(this).getUserJabberId().toLowerCase(),
                UserDetails.getInstance(this).getDisplayName(),
                UserDetails.getInstance(this).getProfileImage(),
                "available");
        new DbHelper(this).addChatUser(chatUser);
    }

    /**
     * Logs in to the chat server (which also starts the chat service); a failure is reported and
     * the flow goes on without chat, as on the splash screen.
     */
    private void initializeChatConnection() {
        if (XmppAuthentication.getInstance(this).getConnection() != null
                && XmppAuthentication.getInstance(this).getConnection().isAuthenticated()) {
            isXMPPConnectionDone = true;
            setUpFlow();
            return;
        }
        XmppAuthentication.getInstance(this).connectAndLoginInBackground(
                UserDetails.getInstance(this).getUserJabberId(),
                UserDetails.getInstance(this).getJabberPassword(),
                XMPPConfig.server,
                XMPPConfig.port,
                UserDetails.getInstance(this).getSmackResource(), new XmppResponse() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isXMPPConnectionDone = true;
                                setUpFlow();
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e, int ErrorCode) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StaticUtils.showToast(BirthdateVerificationActivity.this,
                                        getString(R.string.unable_to_create_xmpp_connection));
                                isXMPPConnectionDone = true;
                                setUpFlow();
                            }
                        });
                    }
                });
    }

    /**
     * Request the dropdown data (countries, religions, ...) the next screens need.
     */
    private void requestForGetData() {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", UserDetails.getInstance(this).getUserId());
        bundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse();
        jsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_GET_DATA, bundle),
                REQUEST_GET_DATA, this);
    }

    private void parseGetData(JSONObject response) {
        try {
            JSONObject settingsObject = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (settingsObject.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                UserDetails.getInstance(this).setUpdateTime(Calendar.getInstance().getTimeInMillis());
                UserDetails.getInstance(this).setDropDownData(response.getJSONObject(WSUtils.KEY_DATA).toString());
                isGetDataDone = true;
                setUpFlow();
            } else if (settingsObject.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                hideLoadingDialog();
                kickOutTheUser();
            } else {
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, settingsObject.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Once the chat connection and the dropdown data are done, opens Main, or
     * AdditionalProfileInfo while the profile is not completed.
     */
    private void setUpFlow() {
        if (isXMPPConnectionDone && isGetDataDone) {
            isXMPPConnectionDone = false;
            isGetDataDone = false;
            hideLoadingDialog();
            Intent intent;
            if (UserDetails.getInstance(this).getIsProfileCompleted().equalsIgnoreCase("0")) {
                intent = new Intent(this, AdditionalProfileInfoActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            finish();
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            case REQUEST_FACEBOOK_LOGIN:
            case REQUEST_GET_DATA:
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, getString(R.string.message_something_wrong));
                break;
            default:
                super.ErrorResponse(error, requestCode);
                break;
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        switch (requestCode) {
            case REQUEST_FACEBOOK_LOGIN:
                parseFacebookLoginWsData(response);
                break;
            case REQUEST_GET_DATA:
                parseGetData(response);
                break;
            default:
                super.SuccessResponse(response, requestCode);
                break;
        }
    }
}
