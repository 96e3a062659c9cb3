/*
 * Collects a new user's sign-up details, checks them and sends them as a registration request.
 * Views are bound in onCreate before click listeners are attached. The birth-date field opens a
 * date dialog whose result fills both the date field and the age, which validation later reads. On
 * save, checkValidations returns the first failing rule's message and records the field to focus,
 * and only an empty message leads to requestForSignup. The server reply comes back through the
 * IParseListener callbacks under request code 101, where success moves on to the thank-you screen.
 */
package com.jalbedor;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomEditText;
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for sign up
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        IParseListener {

    @Bind(R.id.edtFirstName)
    CustomEditText edtFirstName;

    @Bind(R.id.edtLastName)
    CustomEditText edtLastName;

    @Bind(R.id.edtEmailAddress)
    CustomEditText edtEmailAddress;

    @Bind(R.id.txtGenderMale)
    CustomTextView txtGenderMale;

    @Bind(R.id.chbGender)
    CheckBox chbGender;

    @Bind(R.id.txtGenderFemale)
    CustomTextView txtGenderFemale;

    @Bind(R.id.rlGenderLayout)
    RelativeLayout rlGenderLayout;

    @Bind(R.id.edtPassword)
    CustomEditText edtPassword;

    @Bind(R.id.edtConfirmPassword)
    CustomEditText edtConfirmPassword;

    @Bind(R.id.edtBirthDate)
    CustomEditText edtBirthDate;

    @Bind(R.id.txtTermsNConditions)
    CustomTextView txtTermsNConditions;

    @Bind(R.id.txtSave)
    CustomTextView txtSave;

    @Bind(R.id.edtAge)
    CustomEditText edtAge;


    /**
     * Loaded afresh from the asset fonts on every gender toggle, not once at start-up.
     */
    private Typeface typefaceRegular, typefaceBold;


    private DatePickerDialog datePickerDialog;
    /**
     * Set by checkValidations to the field that failed, so the error dialog's button can return
     * focus there.
     */
    EditText editText;
    /**
     * Age in years from the last picked birth date. It stays 0 until a date is chosen, and
     * validation treats 0 as under 18.
     */
    private int age = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        // Binding must come before initComponents, because the listeners are attached to the bound
        // fields.
        ButterKnife.bind(this);

        initComponents();

        initTopbar("SIGN UP", true);

    }

    private void initComponents() {

        setClickListners();

    }

    private void setClickListners() {

        txtSave.setOnClickListener(this);
        edtBirthDate.setOnClickListener(this);
        txtTermsNConditions.setOnClickListener(this);


        // The check box holds the gender choice, and unchecked is read as male both here and when
        // building the request.
        chbGender.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                typefaceBold = Typeface.createFromAsset(getAssets(),
                        "opensans_bold.ttf");

                typefaceRegular = Typeface.createFromAsset(getAssets(),
                        "opensans_regular.ttf");
                // Checked means female: highlight the selected gender label in bold
                if (isChecked) {

                    txtGenderMale.setTypeface(typefaceRegular);
                    txtGenderFemale.setTypeface(typefaceBold);
                } else {
                    txtGenderMale.setTypeface(typefaceBold);
                    txtGenderFemale.setTypeface(typefaceRegular);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.edtBirthDate:
                // The field shows d/M/yyyy (setDate); the dialog reads MM/dd/yyyy.
                String[] birthDate = edtBirthDate.getText().toString().trim().split("/");
                // Swaps the first two parts so the dialog opens on the current date: a field
                // showing 5/3/2000 (5 March) is passed as 3/5/2000. Text that does not split into
                // exactly three parts is passed as an empty string.
                DialogUtils.showDateDialog(this, birthDate.length == 3 ? birthDate[1] + "/" + birthDate[0] + "/" + birthDate[2] : "", this);
                break;

            case R.id.txtTermsNConditions:
                navigateToTerms();
                break;

            case R.id.txtSave:
                String message = checkValidations();
                // An empty message means every rule passed. Otherwise nothing is sent and the
                // message is shown instead.
                if (TextUtils.isEmpty(message)) {

                    StaticUtils.hideKeyBoard(this);
                    requestForSignup();

                } else {
                    DialogUtils.show_Dialog(this, message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A non-empty message only comes from a branch that also assigns
                            // editText, so the field to focus is set here.
                            editText.requestFocus();

                            StaticUtils.showKeyBoard(SignUpActivity.this);

                        }
                    });
                }
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    /**
     * Rules run in order and stop at the first failure, so the user sees one message at a time,
     * starting from the top of the form. All text is trimmed first, so a password of six spaces
     * counts as blank.
     */
    private String checkValidations() {
        String message = "";
        if (TextUtils.isEmpty(edtFirstName.getText().toString().trim())) {
            message = getString(R.string.msg_blank_first_name);
            editText = edtFirstName;
        } else if (TextUtils.isEmpty(edtLastName.getText().toString().trim())) {
            message = getString(R.string.msg_blank_last_name);
            editText = edtLastName;
        } else if (TextUtils.isEmpty(edtEmailAddress.getText().toString().trim())) {
            message = getString(R.string.msg_blank_email);
            editText = edtEmailAddress;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmailAddress.getText().toString().trim()).matches()) {
            message = getString(R.string.message_invalid_email);
            editText = edtEmailAddress;
        } else if (TextUtils.isEmpty(edtPassword.getText().toString().trim())) {
            message = getString(R.string.msg_blank_pwd);
            editText = edtPassword;
        } else if (edtPassword.getText().toString().trim().length() < 6) {
            message = getString(R.string.message_password_length);
            editText = edtPassword;
        } else if (TextUtils.isEmpty(edtConfirmPassword.getText().toString().trim())) {
            message = getString(R.string.msg_blank_confirm_pwd);
            editText = edtConfirmPassword;
        } else if (!edtPassword.getText().toString().trim().equals(edtConfirmPassword.getText().toString()
                .trim())) {
            message = getString(R.string.message_password_mismatch);
            editText = edtConfirmPassword;
        } else if (TextUtils.isEmpty(edtAge.getText().toString().trim())) {
            message = getString(R.string.msg_blank_age);
            editText = edtAge;
        } else if (age < 18) {
            editText = edtAge;
            if (edtAge.getText().toString().trim().length() > 0) {
                if (Integer.parseInt(edtAge.getText().toString().trim()) < 18) {
                    message = getString(R.string.msg_not_valid_age);
                }
            } else {
                message = getString(R.string.msg_not_valid_age);
            }
        }
        return message;
    }

    private void requestForSignup() {
        try {
            // Without a connection only a toast is shown, and no loading dialog is opened.
            if (StaticUtils.isNetworkAvailable(this)) {
                // The loading dialog stays up until a callback for request 101 hides it.
                showLoadingDialog(getString(R.string.loading), false);

                // The password is sent only in the form returned by encryptPassword, not as typed.
                String encryptPassword = StaticUtils.encryptPassword(edtPassword.getText().toString().trim());

                Bundle mBundle = new Bundle();
                mBundle.putString("first_name", edtFirstName.getText().toString().trim());
                mBundle.putString("last_name", edtLastName.getText().toString().trim());
                mBundle.putString("email_address", edtEmailAddress.getText().toString().trim());
                mBundle.putString("password", encryptPassword);
                mBundle.putString("gender", chbGender.isChecked() ? "Female" : "Male");
                // The gender is stored in the user details before the server answers, so it is
                // kept even if registration fails.
                UserDetails.getInstance(this).setGender(chbGender.isChecked() ? "Female" : "Male");
                // The field holds the day/month/year text written by setDate, passed through
                // serverDateFormate before sending.
                mBundle.putString("birthdate", StaticUtils.serverDateFormate(edtBirthDate.getText()
                        .toString().trim()));
                mBundle.putString("age", edtAge.getText().toString().trim());
                mBundle.putString("device_token", UserDetails.getInstance(this).getDeviceToken());
                mBundle.putString("device_type", "Android");


                JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
                // The bundle is encoded into the registration URL, and 101 is the request code
                // both callbacks switch on.
                mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_REGISTRATION, mBundle),
                        101, this);


            } else {
                StaticUtils.showToast(this, getString(R.string.message_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * call back of Volley response error listener (Handle error, if any occur during web service call)
     *
     * @param error       detailed error message, if any occur during the ws call
     * @param requestCode unique WS request code
     */
    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        // On a network error the loading dialog is hidden, with no message shown to the user.
        switch (requestCode) {
            case 101:
                hideLoadingDialog();
                break;
        }
    }

    /**
     * call back of Volley response listener (Handle success response of ws call)
     *
     * @param response    success response
     * @param requestCode unique WS request code
     */
    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 101:
                parseRegistration(response);
                break;
        }
    }

    private void parseRegistration(JSONObject response) {

        try {
            logE(response.toString());
            // The outcome is read from a settings object. A success value of 1 opens the thank-you
            // screen, 401 goes to kickOutTheUser, and any other value shows the server's message.
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                hideLoadingDialog();
                navigateToThankYou();
            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including a malformed reply, so the loading dialog does not stay
            // open after a response.
            hideLoadingDialog();
        }
    }

    private void navigateToThankYou() {

        Intent intent = new Intent(this, ThankYouActivity.class);
        // The trimmed email is passed to the next screen under the key emailId.
        intent.putExtra("emailId", edtEmailAddress.getText().toString().trim());
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        // Finishing removes the sign-up screen, so Back from the thank-you screen does not return
        // to the form.
        finish();

    }

    private void navigateToTerms() {
        StaticUtils.hideKeyBoard(this);
        Intent intent = new Intent(this, AboutUsActivity.class);
        // The TYPE extra of 1 is read by AboutUsActivity. Unlike navigateToThankYou, this screen
        // is not finished, so Back returns to the filled form.
        intent.putExtra("TYPE", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // DatePicker months are zero-based, so the shown month adds 1: picking 5 March 2000 gives
        // monthOfYear 2 and writes 5/3/2000.
        setDate(dayOfMonth, monthOfYear + 1, year);
        // getAge receives the zero-based month as the picker gave it, not the adjusted one.
        age = StaticUtils.getAge(year, monthOfYear, dayOfMonth);
        // The computed age overwrites whatever was typed in the age field.
        edtAge.setText(String.valueOf(age));
    }

    /**
     * Writes day/month/year without zero padding, the format the birth-date click handler splits
     * on "/".
     */
    private void setDate(int dayOfMonth, int monthOfYear, int year) {
        edtBirthDate.setText(dayOfMonth + "/" + monthOfYear + "/" + year);

    }

}
