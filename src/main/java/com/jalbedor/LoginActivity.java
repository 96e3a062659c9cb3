/*
 * Drives both sign-in paths and then prepares the session before moving to the next screen. Email
 * login validates the fields, calls the sign-in service and stores the returned profile. Facebook
 * login runs the SDK login, reads the profile over the Graph API, fetches the picture and friend
 * list, calls the Facebook-login service and uploads the friend ids. Both paths meet in
 * requestForGetData, which starts the XMPP chat login and the data download side by side; a
 * successful chat login then pages through the chat users. Every web reply arrives through
 * SuccessResponse or ErrorResponse keyed by request code, and setUpFlow navigates once all three
 * completion flags are set.
 */
package com.jalbedor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalbedor.dbutils.DbHelper;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.models.ChatUser;
import com.jalbedor.models.Prospects;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomEditText;
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;
import com.jalbedor.xmpp.XMPPConfig;
import com.jalbedor.xmpp.XmppAuthentication;
import com.jalbedor.xmpp.interfaces.XmppResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity class for login page.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, IParseListener {

    /**
     * Request codes tag each web call so the single pair of IParseListener callbacks can route the
     * reply; they must stay distinct from one another.
     */
    private static final int REQUEST_LOGIN = 102;
    private static final int REQUEST_FORGOT_PASSWORD = 103;
    private static final int REQUEST_FACEBOOK_LOGIN = 108;
    private static final int REQUEST_FACEBOOK_IMAGE = 109;
    private static final int REQUEST_GET_DATA = 116;
    private static final int REQUEST_FACEBOOK_FRIENDS = 123;
    private static final int REQUEST_GET_CHAT_USERS = 124;
    /**
     * Static so the static forgot-password dialog can hand its email field over;
     * requestForForgotPassword reads it after the dialog has been dismissed.
     */
    static CustomEditText edtEmail;
    @Bind(R.id.edtEmailAddress)
    CustomEditText edtEmailAddress;
    @Bind(R.id.edtPassword)
    CustomEditText edtPassword;
    @Bind(R.id.checkboxRememberMe)
    CheckBox checkboxRememberMe;
    @Bind(R.id.txtForgotPassword)
    CustomTextView txtForgotPassword;
    @Bind(R.id.txtQuickSignup)
    CustomTextView txtQuickSignup;
    @Bind(R.id.txtLogin)
    CustomTextView txtLogin;
    @Bind(R.id.imgFbLogin)
    ImageView imgFbLogin;
    /**
     * Receives the SDK login result; onActivityResult must forward to it or the registered
     * Facebook callback never runs.
     */
    private CallbackManager callbackManager;
    private Typeface typefaceLight;
    /**
     * Completion flags read together by setUpFlow. The XMPP flag starts true, but
     * initializeChatConnection clears it before connecting; the other two are set by the data and
     * chat-user replies.
     */
    private boolean isXMPPConnectionDone = true, isGetDataDone = false, isUserDataDone = false;
    /**
     * Facebook profile values filled from the Graph reply and sent later by
     * requestForFacebookLoginWS; birthday and email stay null when the Graph reply lacks them.
     */
    private String fb_id, fb_firstName, fb_lastName, fb_email, fb_gender, fb_birthday, fb_image;
    /**
     * Starts empty and is replaced by the Graph friends reply; requestForSaveFriendList uses
     * whatever it holds when the Facebook-login reply arrives.
     */
    private JSONArray friendListArray;
    /**
     * pageIndex is the next chat-user page, starting at 1; count is the server's total of chat
     * users; loginAttempt counts XMPP connection tries for the three-attempt limit.
     */
    private int pageIndex = 1, count = 0, loginAttempt = 0;
    private AccessToken accessToken;
    /**
     * Collects chat users across pages until their number reaches count, then is written to the
     * local database.
     */
    ArrayList<Prospects> chatUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come before initComponents, which uses the bound fields straight away.
        ButterKnife.bind(this);

        initComponents();

        // Runtime permissions are requested only above Lollipop MR1, and both are requested
        // together if either one is denied.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ActivityCompat.
                checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_DENIED)) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.GET_ACCOUNTS}, 102);
        }
    }

    /**
     * Initializing components
     */
    private void initComponents() {

        callbackManager = CallbackManager.Factory.create();

        // The font is loaded from assets on each creation and applied to the checkbox alone.
        typefaceLight = Typeface.createFromAsset(getAssets(), "opensans_light.ttf");
        checkboxRememberMe.setTypeface(typefaceLight);

        friendListArray = new JSONArray();

        // A non-empty stored email means Remember me was ticked at the last validation, so both
        // fields are refilled and the box is ticked. checkValidations clears the stored values
        // otherwise.
        if (UserDetails.getInstance(this).getEmailId().length() > 0) {
            checkboxRememberMe.setChecked(true);
            edtEmailAddress.setText(UserDetails.getInstance(this).getEmailId());
            edtPassword.setText(UserDetails.getInstance(this).getPassword());
        }

        setClickListeners();
    }

    /**
     * Setting click listeners
     */
    private void setClickListeners() {
        txtForgotPassword.setOnClickListener(this);
        txtLogin.setOnClickListener(this);
        txtQuickSignup.setOnClickListener(this);
        imgFbLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; network availability is checked before the Facebook
        // login and inside requestForLoginWS.
        switch (v.getId()) {
            case R.id.txtForgotPassword:

                // This listener runs only after the dialog has checked the email and dismissed
                // itself.
                showForgotPasswordDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StaticUtils.hideKeyBoard(LoginActivity.this);
                        requestForForgotPassword();
                    }
                });
                break;

            case R.id.imgFbLogin:
                // The callback is registered on every tap, before the login starts, so the result
                // that arrives through onActivityResult has a receiver.
                setFacebookCallback();
                if (StaticUtils.isNetworkAvailable(this)) {
                    // The requested read permissions cover the friends, birthday and email data
                    // that the Graph profile and friend-list requests read later.
                    LoginManager.getInstance().logInWithReadPermissions(
                            this,
                            Arrays.asList("public_profile", "read_custom_friendlists", "user_friends",
                                    "user_birthday", "email", "user_location"));
                } else {
                    DialogUtils.show_Dialog(this, getString(R.string.message_internet));
                }
                break;
            case R.id.txtQuickSignup:
                navigateToSignUpActivity();
                break;
            case R.id.txtLogin:
                // An empty message means every check passed. Otherwise the message for the first
                // rule that failed is shown and no request is sent.
                String message = checkValidations();
                if (TextUtils.isEmpty(message)) {
                    StaticUtils.hideKeyBoard(this);
                    requestForLoginWS();
                } else {
                    DialogUtils.show_Dialog(this, null, message, false, null, null);
                }
                break;
        }
    }

    /**
     * Show dialog for Forgot Password
     *
     * @param context       context
     * @param onSubmitClick Dialog OkClick Listener
     */
    private static void showForgotPasswordDialog(final Context context, final View.OnClickListener onSubmitClick) {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        // The dialog cannot be cancelled by back or an outside touch; it closes through the close
        // icon or a valid submit.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_forgot_passwor);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
        // The soft keyboard opens together with the dialog for entering the email.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Overwrites the MATCH_PARENT width set just above, making the dialog seven eighths of the
        // screen width: 1080 px gives 1080 - 135 = 945 px.
        lp.width = StaticUtils.SCREEN_WIDTH - (StaticUtils.SCREEN_WIDTH / 8);
        window.setAttributes(lp);

        CustomTextView txtSubmit = (CustomTextView) dialog.findViewById(R.id.txtSubmit);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        edtEmail = (CustomEditText) dialog.findViewById(R.id.edtForgotPassEmail);

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or malformed address keeps the dialog open and shows a message over it;
                // a valid address dismisses it and then calls onSubmitClick.
                if (TextUtils.isEmpty(edtEmail.getText().toString().trim())) {
                    DialogUtils.show_Dialog(context, context.getString(R.string.message_empty_field));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString().trim()).matches()) {
                    DialogUtils.show_Dialog(context, context.getString(R.string.message_invalid_email));
                } else {
                    dialog.dismiss();
                    if (onSubmitClick != null) {
                        onSubmitClick.onClick(v);
                    }
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Register Facebook Callback for Login.
     */
    private void setFacebookCallback() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                logE("FBSuccess");
                // The token is kept for the Graph profile request; the friend-list request reads
                // the SDK's current token instead.
                accessToken = loginResult.getAccessToken();
                getUserDataThroughGraphAPI();
            }

            @Override
            public void onCancel() {
                logE("FBCancel");
            }

            @Override
            public void onError(FacebookException e) {
                logE("FBError");
                e.printStackTrace();
            }
        });
    }

    /**
     * Get User data through graph API
     */
    private void getUserDataThroughGraphAPI() {
        try {
            // This loading dialog stays up across the whole Facebook chain and is hidden by a
            // failure along the way or by setUpFlow.
            showLoadingDialog(getString(R.string.loading), false);
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonobject, GraphResponse response) {
                    Profile.getCurrentProfile();
                    if (jsonobject != null) {
                        try {
                            logE(jsonobject.toString());
                            logE(response.toString());
                            // id, gender and both names are required, because a missing one throws
                            // JSONException, which hides the dialog and ends the flow; birthday
                            // and email are read only when present.
                            fb_id = jsonobject.getString("id");
                            fb_gender = jsonobject.getString("gender");
                            fb_firstName = jsonobject.getString("first_name");
                            fb_lastName = jsonobject.getString("last_name");
                            if (jsonobject.has("birthday")) {
                                fb_birthday = jsonobject.getString("birthday");
                                UserDetails.getInstance(LoginActivity.this).setFbBirthday(fb_birthday);
                            }
                            if (jsonobject.has("email")) {
                                fb_email = jsonobject.getString("email");
                            }

                            // The picture and friend requests run side by side. The picture reply
                            // carries the login on, while the friend reply only refills
                            // friendListArray.
                            requestForFaceBookProfileImageWS();
                            requestFacebookFriendList();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                        }
                    } else {
                        hideLoadingDialog();
                    }
                }
            });
            Bundle parameters = new Bundle();
            // The parser reads id, gender, names, birthday and email from the fields listed here.
            parameters.putString("fields", "id,name,first_name,last_name,link,email,gender,birthday,location");
            request.setParameters(parameters);
            request.executeAsync();

        } catch (Exception e) {
            // A failure while building or sending the request hides the dialog, so the screen
            // becomes usable again.
            hideLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Request Facebook friend list.
     */
    private void requestFacebookFriendList() {

        /* make the API call */
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        /* handle the result */
                        logE("Facebook response", response.toString());
                        try {
                            // A reply without a JSON body leaves the previous array in place,
                            // which is empty at first.
                            if (response.getJSONObject() != null) {
                                friendListArray = response.getJSONObject().getJSONArray("data");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Check validations on fields.
     *
     * @return response
     */
    private String checkValidations() {
        // Checks run in order and stop at the first failure: blank email, invalid email, blank
        // password, then a trimmed password under six characters. For example, "abc12" fails and
        // "abc123" passes.
        String message = "";
        if (TextUtils.isEmpty(edtEmailAddress.getText().toString().trim())) {
            message = getString(R.string.msg_blank_email);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmailAddress.getText().
                toString().trim()).matches()) {
            message = getString(R.string.message_invalid_email);
        } else if (TextUtils.isEmpty(edtPassword.getText().toString().trim())) {
            message = getString(R.string.msg_blank_pwd);
        } else if (edtPassword.getText().toString().trim().length() < 6) {
            message = getString(R.string.message_password_length);
        }

        // Runs whether validation passed or not. A ticked box stores the trimmed email and
        // password, an unticked one clears them, and this drives the prefill in initComponents.
        if (checkboxRememberMe.isChecked()) {
            UserDetails.getInstance(this).setEmailId(edtEmailAddress.getText().toString().trim());
            UserDetails.getInstance(this).setPassword(edtPassword.getText().toString().trim());
        } else {
            UserDetails.getInstance(this).setEmailId("");
            UserDetails.getInstance(this).setPassword("");
        }
        return message;
    }

    /**
     * Method to navigate to BirthDateVerificationActivity.
     */
    private void navigateToBirthDateVerificationActivity() {
        Intent mIntent = new Intent(this, BirthdateVerificationActivity.class);
        startActivity(mIntent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        // Finishing takes the login screen off the back stack; the sign-up and verify-code moves
        // leave it in place, so back returns here.
        finish();
    }

    /**
     * Method to navigate to Signup Activity.
     */
    private void navigateToSignUpActivity() {
        Intent signUp = new Intent(this, SignUpActivity.class);
        startActivity(signUp);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Method to navigate to Verify Code Screen.
     */
    private void navigateToVerifyCode() {
        // The fields are cleared because this activity stays open beneath the verification screen.
        edtEmailAddress.setText("");
        edtPassword.setText("");
        Intent signUp = new Intent(this, VerifyCodeActivity.class);
        startActivity(signUp);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Method to navigate to Main Activity.
     */
    private void navigateToMainActivity() {
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    /**
     * Method to navigate to Additional Profile Information Activity.
     */
    private void navigateToAdditionalProfile() {
        Intent mIntent = new Intent(this, AdditionalProfileInfoActivity.class);
        startActivity(mIntent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    @Override
    public void ErrorResponse(VolleyError error, int request_code) {
        switch (request_code) {
            case REQUEST_FORGOT_PASSWORD:
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, "Something Went Wrong,Please try Again Later");
                break;

            case REQUEST_LOGIN:
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, "Something Went Wrong,Please try Again Later");
                break;

            case REQUEST_FACEBOOK_LOGIN:
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, "Something Went Wrong,Please try Again Later");
                break;

            case REQUEST_FACEBOOK_IMAGE:
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, "Something Went Wrong,Please try Again Later");
                break;

            case REQUEST_FACEBOOK_FRIENDS:
                requestForGetData();
                break;

            case REQUEST_GET_CHAT_USERS:
                isUserDataDone = true;
                setUpFlow();
                break;

            default:
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, "Something Went Wrong,Please try Again Later");
                break;
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int request_code) {
        switch (request_code) {
            case REQUEST_FORGOT_PASSWORD:
                hideLoadingDialog();
                parseForgotPasswordData(response);
                break;

            case REQUEST_FACEBOOK_IMAGE:
                parseFacebookImageData(response);
                break;

            case REQUEST_LOGIN:
                parseLoginWsData(response);
                break;

            case REQUEST_FACEBOOK_LOGIN:
                parseFacebookLoginWsData(response);
                break;

            case REQUEST_FACEBOOK_FRIENDS:
                parseFacebookFriends(response);
                break;

            case REQUEST_GET_DATA:
                parseGetData(response);
                break;

            case REQUEST_GET_CHAT_USERS:
                parseGetChatUsersWsData(response);
                break;
        }
    }

    /**
     * A malformed reply ends the flow with the dialog hidden and no message shown.
     */
    private void parseFacebookFriends(JSONObject response) {
        try {
            logE(response.toString());
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                requestForGetData();
            } else {
                // As when the request fails: the login goes on, and Splash sends the friends again.
                requestForGetData();
            }
        } catch (Exception e) {
            hideLoadingDialog();
        }
    }

    /**
     * Request for forgot password
     **/

    private void requestForForgotPassword() {
        try {
            if (StaticUtils.isNetworkAvailable(this)) {
                showLoadingDialog(getString(R.string.message_loading), false);
                Bundle mBundle = new Bundle();
                // Reads the static field set by showForgotPasswordDialog; the dialog is already
                // gone, but its field still holds the text.
                mBundle.putString("email_address", edtEmail.getText().toString().trim());
                JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
                mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(
                        WSUtils.WS_FORGOT_PASSWORD, mBundle), REQUEST_FORGOT_PASSWORD, this);
            } else {
                StaticUtils.showToast(this, getString(R.string.message_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse forgot password Information.
     *
     * @param response response
     */
    private void parseForgotPasswordData(JSONObject response) {
        try {
            logE(response.toString());
            JSONObject jSetting = response.
                    getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                // Success and failure both show the server's message, and the finally block hides
                // the loading dialog in every case.
                DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
            } else {
                DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }

        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    /**
     * Request For login
     */
    private void requestForLoginWS() {
        StaticUtils.hideKeyBoard(this);
        if (StaticUtils.isNetworkAvailable(this)) {
            // The loading dialog stays up through the data download and chat setup until setUpFlow
            // or a failure hides it.
            showLoadingDialog(getString(R.string.message_loading), false);
            Bundle mBundle = new Bundle();
            mBundle.putString("email_address", edtEmailAddress.getText().toString().trim());
            mBundle.putString("device_token", UserDetails.getInstance(this).getDeviceToken());
            mBundle.putString("device_type", "Android");
            // The trimmed password is passed through StaticUtils.encryptPassword before it is
            // added to the request, along with the stored device token and a fixed device type.
            mBundle.putString("password", StaticUtils.encryptPassword(edtPassword.getText().toString().trim()));
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(
                    WSUtils.WS_SIGN_IN, mBundle), REQUEST_LOGIN, this);
        } else {
            DialogUtils.show_Dialog(this, getString(R.string.message_internet));
        }
    }

    /**
     * Parse login data
     *
     * @param response response
     */
    private void parseLoginWsData(JSONObject response) {
        try {
            JSONObject jSetting = response.
                    getJSONObject(WSUtils.KEY_SETTINGS);
            // A settings success value of "1" means the sign-in was accepted; any other value
            // shows the server's message and stops.
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                JSONArray jData = response.getJSONArray(WSUtils.KEY_DATA);
                if (jData != null && jData.length() != 0) {
                    JSONObject jDataObject = jData.getJSONObject(0);
                    // Only the first data entry is used, and every key read here is required: a
                    // missing one throws, hides the dialog and ends the flow.
                    UserDetails.getInstance(this).setUserId(jDataObject.getString("user_id"));
                    UserDetails.getInstance(this).
                            setSubscriptionExpiry(jDataObject.getString("subscription_expiry"));
                    UserDetails.getInstance(this).setFirstName(jDataObject.getString("first_name"));
                    UserDetails.getInstance(this).setLastName(jDataObject.getString("last_name"));
                    // An empty chat_id falls back to the prefix plus the user id, so user id 42
                    // gives JALBEDOR42.
                    if (jDataObject.getString("chat_id").length() > 0) {
                        UserDetails.getInstance(this).setUserJabberId(jDataObject.getString("chat_id"));
                    } else {
                        UserDetails.getInstance(this).setUserJabberId("JALBEDOR" + UserDetails.getInstance(this).getUserId());
                    }
                    UserDetails.getInstance(this).setJabberPassword("123123");
                    UserDetails.getInstance(this).setSmackResource("jalbedor");
                    UserDetails.getInstance(this).
                            setAccessToken(jDataObject.getString("accesstoken"));
                    UserDetails.getInstance(this).setPushNotificationOn(jDataObject.
                            getString("push_notification_status").equalsIgnoreCase("Yes"));
                    UserDetails.getInstance(this).setDisplayName(jDataObject.getString("display_name"));
                    UserDetails.getInstance(this).setProfileImage(jDataObject.getString("profile_image"));
                    UserDetails.getInstance(this).setUserStatus(jDataObject.getString("user_status"));
                    UserDetails.getInstance(this).setIsProfileCompleted(jDataObject.getString("is_profile_completed"));
                    // Marks an email login, so setUpFlow takes the email branch, which also
                    // handles Pending users.
                    UserDetails.getInstance(this).setIsFacebookLogin(false);
                }
                // Also reached when data is empty, in which case the user values already stored
                // are used.
                requestForGetData();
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
     * Request for facebook login web service
     */
    private void requestForFacebookLoginWS() {
        StaticUtils.hideKeyBoard(this);
        if (StaticUtils.isNetworkAvailable(this)) {
            // No loading dialog is opened here because the one shown for the Graph request is
            // still up.
            Bundle bundle = new Bundle();
            bundle.putString("facebook_id", fb_id);
            bundle.putString("email_address", fb_email);
            bundle.putString("first_name", fb_firstName);
            bundle.putString("last_name", fb_lastName);
            bundle.putString("gender", fb_gender);
            bundle.putString("device_type", "Android");
            // Gender and the Facebook id are stored locally before the reply comes back, so they
            // remain even if the call fails.
            UserDetails.getInstance(this).setGender(fb_gender);
            // The Graph birthday is converted by StaticUtils.serverDateFormate using the
            // MM/dd/yyyy pattern before it is sent.
            bundle.putString("birthdate", StaticUtils.serverDateFormate(fb_birthday, "MM/dd/yyyy"));
            bundle.putString("device_token", UserDetails.getInstance(this).getDeviceToken());
            UserDetails.getInstance(this).setFacebookId(fb_id);
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_FACEBOOK_LOGIN, bundle),
                    REQUEST_FACEBOOK_LOGIN, this);
        } else {
            DialogUtils.show_Dialog(this, getString(R.string.message_internet));
        }
    }

    /**
     * Parse Facebook login data
     *
     * @param response response
     */
    private void parseFacebookLoginWsData(JSONObject response) {
        try {
            JSONObject jSetting = response.
                    getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                JSONArray jData = response.getJSONArray(WSUtils.KEY_DATA);
                if (jData != null && jData.length() != 0) {
                    JSONObject jDataObject = jData.getJSONObject(0);
                    UserDetails.getInstance(this).setUserId(jDataObject.getString("user_id"));
                    UserDetails.getInstance(this).
                            setSubscriptionExpiry(jDataObject.getString("subscription_expiry"));
                    UserDetails.getInstance(this).setFirstName(jDataObject.getString("first_name"));
                    UserDetails.getInstance(this).setLastName(jDataObject.getString("last_name"));

                    if (jDataObject.getString("chat_id").length() > 0) {
                        UserDetails.getInstance(this).setUserJabberId(jDataObject.getString("chat_id"));
                    } else {
                        // The fallback jabber id takes user_id from this reply rather than from
                        // the stored value, although the two match after the line above.
                        UserDetails.getInstance(this).setUserJabberId("JALBEDOR" + jDataObject.getString("user_id"));
                    }
                    UserDetails.getInstance(this).setJabberPassword("123123");
                    UserDetails.getInstance(this).setSmackResource("jalbedor");
                    UserDetails.getInstance(this).
                            setAccessToken(jDataObject.getString("accesstoken"));
                    UserDetails.getInstance(this).setPushNotificationOn(jDataObject.
                            getString("push_notification_status").equalsIgnoreCase("Yes"));
                    if (jDataObject.getString("display_name").length() > 0) {
                        UserDetails.getInstance(this).setDisplayName(jDataObject.getString("display_name"));
                    } else {
                        UserDetails.getInstance(this).setDisplayName("");
                    }
                    UserDetails.getInstance(this).setProfileImage(jDataObject.getString("profile_image"));
                    UserDetails.getInstance(this).setUserStatus(jDataObject.getString("user_status"));
                    UserDetails.getInstance(this).setIsProfileCompleted(jDataObject.getString("is_profile_completed"));
                    // Marks the Facebook branch of setUpFlow, where any status other than Active
                    // goes to birthdate verification.
                    UserDetails.getInstance(this).setIsFacebookLogin(true);
                }
                // The friend ids are uploaded next, and the friends reply then moves on to the
                // data download.
                requestForSaveFriendList();
            } else {
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        }
    }

    private void requestForSaveFriendList() {
        // Joins the friend ids with commas and drops the trailing one, so ids 11 and 22 give
        // "11,22". An empty array sends an empty string, and an entry whose id cannot be read is
        // skipped.
        StringBuilder facebookIds = new StringBuilder("");
        if (friendListArray.length() > 0) {
            for (int i = 0; i < friendListArray.length(); i++) {
                try {
                    facebookIds.append(friendListArray.getJSONObject(i).getString("id") + ",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            facebookIds.deleteCharAt(facebookIds.length() - 1);
        }
        Bundle mBundle = new Bundle();
        mBundle.putString("user_id", UserDetails.getInstance(this).getUserId());
        mBundle.putString("facebook_ids", facebookIds.toString());
        mBundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());
        JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
        mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(
                WSUtils.WS_FACEBOOK_FRIENDS, mBundle), REQUEST_FACEBOOK_FRIENDS, this);
    }

    /**
     * Method for web service to get Facebook Image.
     */
    private void requestForFaceBookProfileImageWS() {
        Bundle mBundle = new Bundle();
        // With redirect set to false, the Graph picture endpoint returns JSON describing the image
        // instead of redirecting to it, which is what parseFacebookImageData expects.
        mBundle.putString("type", "large");
        mBundle.putString("redirect", "false");
        mBundle.putString("width", "800");
        mBundle.putString("height", "800");
        JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
        // The base URL comes from the jalbedor.fb.graph.url system property, falling back to the
        // public Graph host, and the Facebook id is placed before the picture path.
        mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(
                System.getProperty("jalbedor.fb.graph.url", "http://graph.facebook.com/") + fb_id + "/picture?", mBundle),
                REQUEST_FACEBOOK_IMAGE, this);
    }

    /**
     * Parse Facebook Profile Image data
     *
     * @param response response
     */
    private void parseFacebookImageData(JSONObject response) {
        try {
            // data is read as a string and parsed again as JSON to reach url, which goes through
            // encodeUrl with no parameters before it is saved as the profile image.
            fb_image = WSUtils.encodeUrl(new JSONObject(response.
                    getString(WSUtils.KEY_DATA)).getString("url"), null);
            UserDetails.getInstance(this).setProfileImage(fb_image);
            logE("Image Url", fb_image);
            // The picture reply, not the Graph profile, starts the Facebook-login call, so a
            // failed picture request stops the whole Facebook flow.
            requestForFacebookLoginWS();
        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the SDK so the callback registered in setFacebookCallback receives
        // it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Add current user in local chat database
     */
    private void addUserInDB() {
        // Uses the values the login parser has just stored; the jabber id is lower-cased and the
        // user is saved with status available.
        ChatUser chatUser = new ChatUser(
                UserDetails.getInstance(this).getUserId(),
                UserDetails.getInstance(this).getUserJabberId().
                        toLowerCase(),
                UserDetails.getInstance(this).getDisplayName(),
                UserDetails.getInstance(this).getProfileImage(),
                "available");
        new DbHelper(this).addChatUser(chatUser);
    }

    /**
     * Initialize chat connection with the XMPP server, retrying up to three attempts
     */
    private void initializeChatConnection() {
        // Counts this attempt before connecting; the counter is reset after a success or after the
        // third failure.
        loginAttempt++;
        logE("smack_resource", "" + UserDetails.getInstance(this).getSmackResource());
        // Clearing the flag holds setUpFlow back until the connection succeeds or the retries run
        // out.
        isXMPPConnectionDone = false;
        if (!TextUtils.isEmpty(UserDetails.getInstance(this).getUserJabberId())) {
            XmppAuthentication.getInstance(this).connectAndLoginInBackground(
                    UserDetails.getInstance(this).getUserJabberId(),
                    UserDetails.getInstance(this).getJabberPassword(),
                    XMPPConfig.server,
                    XMPPConfig.port,
                    UserDetails.getInstance(this).getSmackResource(), new XmppResponse() {
                        @Override
                        public void onSuccess() {
                            // The result is handled on the UI thread, where the flags, counters
                            // and views are changed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    XMPPConnection con = XmppAuthentication.
                                            getInstance(LoginActivity.this).getConnection();
                                    logE("connection.getServiceName()", con.getServiceName());
                                    logE("connection.getHost()", con.getHost());
                                    logE("connection.getStreamId()", con.getStreamId());
                                    logE("connection.getUser()", con.getUser());
                                    logE("connection.getPort()", con.getPort() + "");
                                    isXMPPConnectionDone = true;
                                    // A new login starts its attempts and its chat user pages anew.
                                    loginAttempt = 0;
                                    pageIndex = 1;
                                    chatUsers = new ArrayList<>();
                                    // Chat users are fetched only after the connection has
                                    // succeeded, starting again from page 1 with an empty list.
                                    requestForChatUsersWS();
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e, final int ErrorCode) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The first and second failures retry after 1000 ms. The third
                                    // gives up, shows a toast and marks both the connection and
                                    // the chat users done, so the login still finishes without
                                    // chat data.
                                    if (loginAttempt == 3) {
                                        loginAttempt = 0;
                                        StaticUtils.showToast(LoginActivity.this,
                                                getString(R.string.unable_to_create_xmpp_connection));
                                        isXMPPConnectionDone = true;
                                        isUserDataDone = true;
                                        setUpFlow();
                                    } else {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                initializeChatConnection();
                                            }
                                        }, 1000);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Request For getEntireUpdate
     **/

    private void requestForGetData() {
        // The local chat user is added and the connection started before the data request, so all
        // of them proceed while the download is pending; without a network none of them starts.
        if (StaticUtils.isNetworkAvailable(this)) {
            addUserInDB();
            initializeChatConnection();
            Bundle bundle = new Bundle();
            bundle.putString("user_id", UserDetails.getInstance(this).getUserId());
            bundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());
            JSONRequestResponse jsonRequestResponse = new JSONRequestResponse();
            jsonRequestResponse.getResponseObject(WSUtils.encodeUrl(
                    WSUtils.WS_GET_DATA,
                    bundle), REQUEST_GET_DATA, this);
        } else {
            DialogUtils.show_Dialog(this, getString(R.string.message_internet));
        }
    }

    /**
     * Parse get Entire Data
     *
     * @param response response
     */

    private void parseGetData(JSONObject response) {
        try {
            logE(response.toString());
            JSONObject settingsObject = new JSONObject(response.getString(WSUtils.KEY_SETTINGS));
            if (settingsObject.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                // Records when the data was downloaded and stores the whole data object as a
                // string through setDropDownData.
                UserDetails.getInstance(getApplicationContext()).setUpdateTime(Calendar.getInstance().getTimeInMillis());
                JSONObject dataObject = response.getJSONObject("data");
                UserDetails.getInstance(getApplicationContext()).setDropDownData(dataObject.toString());
                isGetDataDone = true;
                setUpFlow();
            } else {
                // A reply that is not a success hides the dialog without a message, and
                // isGetDataDone stays false, so setUpFlow does not navigate for this login.
                hideLoadingDialog();
            }
        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Request for List Of Chat User
     **/
    private void requestForChatUsersWS() {
        if (StaticUtils.isNetworkAvailable(this)) {
            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(this).getUserId());
            // The page number starts at 1 and goes up by one for each reply while more users
            // remain.
            mBundle.putString("page_index", pageIndex + "");
            mBundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(
                    WSUtils.WS_GET_CHAT_USERS, mBundle), REQUEST_GET_CHAT_USERS, this);
        } else {
            DialogUtils.show_Dialog(this, getString(R.string.message_internet));
        }
    }

    private void parseGetChatUsersWsData(JSONObject response) {
        try {
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                logE(response.toString());
                JSONArray jDataArray = response.getJSONArray(WSUtils.KEY_DATA);

                if (jDataArray != null && jDataArray.length() != 0) {
                    for (int i = 0; i < jDataArray.length(); i++) {
                        Prospects prospects = new Prospects(jDataArray.getJSONObject(i));
                        chatUsers.add(prospects);
                    }
                    // count is the server's total, and pages keep coming until the collected list
                    // reaches it. For example, a total of 45 with 20 users per page takes pages 1,
                    // 2 and 3, giving 20, 40 and then 45 users.
                    count = Integer.parseInt(jSetting.getString("count"));
                    if (chatUsers.size() < count) {
                        pageIndex++;
                        requestForChatUsersWS();
                    } else {
                        // The database write runs on a background thread, so setUpFlow and the
                        // navigation go ahead without waiting for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new DbHelper(LoginActivity.this).addChatUsers(chatUsers);
                            }
                        }).start();
                        isUserDataDone = true;
                        setUpFlow();
                    }
                } else {
                    // An empty page or a failed reply ends the paging and counts the chat users as
                    // done with whatever has been collected.
                    isUserDataDone = true;
                    setUpFlow();
                }
            } else {
                isUserDataDone = true;
                setUpFlow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Change the UI according to Branch flow
     */
    private void setUpFlow() {
        // Called after each completion. Only when all three flags are set does it reset them, so a
        // later duplicate completion cannot navigate again, and then it picks the next screen.
        if (isXMPPConnectionDone && isGetDataDone && isUserDataDone) {
            isXMPPConnectionDone = false;
            isGetDataDone = false;
            isUserDataDone = false;
            hideLoadingDialog();
            // Facebook users who are Active go to the additional profile screen when
            // is_profile_completed is "0" and to the main screen otherwise; any other status goes
            // to birthdate verification.
            if (UserDetails.getInstance(this).getIsFacebookLogin()) {
                if (UserDetails.getInstance(this).getUserStatus().equalsIgnoreCase("Active")) {
                    if (UserDetails.getInstance(this).getIsProfileCompleted().equalsIgnoreCase("0")) {
                        navigateToAdditionalProfile();
                    } else {
                        navigateToMainActivity();
                    }
                } else {
                    navigateToBirthDateVerificationActivity();
                }
            } else {
                // Email users who are Active follow the same profile check, Pending users go to
                // code verification, and any other status stays here with an unauthorized message.
                if (UserDetails.getInstance(this).getUserStatus().equalsIgnoreCase("Active")) {
                    if (UserDetails.getInstance(this).getIsProfileCompleted().equalsIgnoreCase("0")) {
                        navigateToAdditionalProfile();
                    } else {
                        navigateToMainActivity();
                    }
                } else {
                    if (UserDetails.getInstance(this).getUserStatus().equalsIgnoreCase("Pending")) {
                        navigateToVerifyCode();
                    } else {
                        DialogUtils.show_Dialog(this, getString(R.string.message_unauthorized_user));
                    }
                }
            }
        }
    }
}
