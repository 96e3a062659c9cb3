/*
 * Asks for a birth date, checks it, and sends it with the stored user details to the login web
 * service, then moves the user on according to the answer. onClick opens the date dialog, whose
 * onDateSet fills the birth fields and isDateSelected. The verify click runs checkValidations and
 * then requestForFacebookLoginWS. The answer comes back through SuccessResponse or ErrorResponse,
 * matched by REQUEST_FACEBOOK_LOGIN, and parseFacebookLoginWsData stores what changed and picks
 * the next screen.
 */
package com.jalbedor;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Birth-date verification for a Facebook user who is neither Active nor inactive. The user picks
 * a birth date (the sign-up date dialog, 18+), the Facebook login is sent again with the stored
 * Facebook details and that date, and the answer is routed as on the login screen: an Active
 * user goes on to Main (or AdditionalProfileInfo while the profile is not completed).
 */
public class BirthdateVerificationActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, IParseListener {

    /**
     * Request code sent with the login call. The callbacks handle only this code and pass any
     * other to BaseActivity.
     */
    private static final int REQUEST_FACEBOOK_LOGIN = 108;

    private CustomTextView txtBirthDate;
    private CustomTextView txtVerifyBirthdate;

    /**
     * Picked birth date; the month is 0-based as DatePicker gives it.
     */
    private int birthYear, birthMonth, birthDay;
    /**
     * The birth fields stay 0 until onDateSet runs, so checkValidations and getDialogDate test
     * this flag before reading them.
     */
    private boolean isDateSelected = false;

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
                // This activity is the dialog's listener, so a picked date arrives in onDateSet.
                DialogUtils.showDateDialog(this, getDialogDate(), this);
                break;
            case R.id.txtVerifyBirthdate:
                // An empty message means every check passed; otherwise the first failure is shown
                // and nothing is sent.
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
        // Only a full value such as 05/03/1990 matches. A shorter one, for example without the
        // year, is not passed to the dialog.
        return fbBirthday.matches("\\d{2}/\\d{2}/\\d{4}") ? fbBirthday : "";
    }

    /**
     * @return the picked date as Facebook gives a birthday, MM/dd/yyyy
     */
    private String formatFacebookDate() {
        // Example: birthMonth 4, birthDay 3 and birthYear 1990 give 05/03/1990. Locale.US keeps
        // the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%02d/%02d/%04d", birthMonth + 1, birthDay, birthYear);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        birthYear = year;
        birthMonth = monthOfYear;
        birthDay = dayOfMonth;
        // Set only here, so the flag never goes back to false; a new pick just overwrites the
        // fields. The shown text puts the day first without padding, unlike formatFacebookDate, so
        // day 3 of month index 4 in 1990 shows 3/5/1990.
        isDateSelected = true;
        // Same form as the sign-up screen: "5/3/1990".
        txtBirthDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
    }

    /**
     * @return the first failed check's message, or "" when the date is picked and 18+
     */
    private String checkValidations() {
        // The age check runs only after a date is picked, and StaticUtils.getAge gets the month
        // 0-based, as stored.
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
            // The picked date is stored in MM/dd/yyyy form before the request goes out. It stays
            // stored even if the call fails or the server refuses it, and getDialogDate can offer
            // it later.
            UserDetails.getInstance(this).setFbBirthday(formatFacebookDate());
            Bundle bundle = new Bundle();
            bundle.putString("facebook_id", UserDetails.getInstance(this).getFacebookId());
            bundle.putString("email_address", "");
            bundle.putString("first_name", UserDetails.getInstance(this).getFirstName());
            bundle.putString("last_name", UserDetails.getInstance(this).getLastName());
            bundle.putString("gender", UserDetails.getInstance(this).getGender());
            bundle.putString("device_type", "Android");
            // birthdate is built from the shown d/M/yyyy text that onDateSet wrote, not from
            // formatFacebookDate.
            bundle.putString("birthdate", StaticUtils.serverDateFormate(txtBirthDate.getText().toString().trim()));
            bundle.putString("device_token", UserDetails.getInstance(this).getDeviceToken());
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            // This activity is passed as the IParseListener, so the answer arrives in
            // SuccessResponse or ErrorResponse with REQUEST_FACEBOOK_LOGIN.
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_FACEBOOK_LOGIN, bundle),
                    REQUEST_FACEBOOK_LOGIN, this);
        } else {
            DialogUtils.show_Dialog(this, getString(R.string.message_internet));
        }
    }

    /**
     * The login or splash screen that opened this one has already stored the user, logged in to
     * the chat server and fetched the dropdown data: only what the answer changes is stored, then
     * an Active user opens Main, or AdditionalProfileInfo while the profile is not completed.
     */
    private void parseFacebookLoginWsData(JSONObject response) {
        try {
            // Hidden before any field is read, so a JSONException further down cannot leave the
            // loading dialog on screen.
            hideLoadingDialog();
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            // A KEY_SUCCESS of 1 means the login went through, 401 goes to kickOutTheUser, and any
            // other value shows the server's message.
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                // Only the first element of the data array is read; an empty array throws and ends
                // in the catch below.
                JSONObject jDataObject = response.getJSONArray(WSUtils.KEY_DATA).getJSONObject(0);
                // Token, status and profile flag are stored before the status is tested, so a user
                // who is not Active still keeps the new values.
                UserDetails.getInstance(this).setAccessToken(jDataObject.getString("accesstoken"));
                UserDetails.getInstance(this).setUserStatus(jDataObject.getString("user_status"));
                UserDetails.getInstance(this).setIsProfileCompleted(jDataObject.getString("is_profile_completed"));
                if (UserDetails.getInstance(this).getUserStatus().equalsIgnoreCase("Active")) {
                    Intent intent;
                    // Only 0 counts as not completed; any other value, an empty one included,
                    // opens Main.
                    if (UserDetails.getInstance(this).getIsProfileCompleted().equalsIgnoreCase("0")) {
                        intent = new Intent(this, AdditionalProfileInfoActivity.class);
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    // finish removes this screen, so going back from the next one does not return
                    // here.
                    finish();
                } else {
                    String message = jSetting.optString(WSUtils.KEY_MESSAGE);
                    DialogUtils.show_Dialog(this, TextUtils.isEmpty(message)
                            ? getString(R.string.message_unauthorized_user) : message);
                }
            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            // A missing key only logs the trace; the dialog is already hidden and the user sees no
            // message.
            e.printStackTrace();
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            case REQUEST_FACEBOOK_LOGIN:
                // No parse step runs on failure, so the loading dialog shown by
                // requestForFacebookLoginWS must be hidden here.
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
            default:
                super.SuccessResponse(response, requestCode);
                break;
        }
    }
}
