/*
 * Screen where a signed-in user enters a verification code or asks for a new one. Tapping the
 * verify or resend view builds a request URL with WSUtils.encodeUrl from the stored user id and
 * access token, and tags it with request code 105 (verify) or 106 (resend). JSONRequestResponse
 * reports back through SuccessResponse or ErrorResponse, which use that code to pick the matching
 * handler. Each parser reads the settings object: success "1" moves on or shows the server
 * message, "401" kicks the user out, and any other value shows the message. The loading dialog
 * opened before each request is closed on every response path for both codes.
 */
package com.jalbedor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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

public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener, IParseListener {

	/**
	 * txtVerifyCode acts as the submit button through its click listener; txtAutoLink is looked up
	 * but gets no listener here.
	 */
	private CustomTextView txtVerifyCode, txtAutoLink;
	private CustomEditText edtVerificationCode;
	private CustomTextView txtSendPin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_verify_code);
		initComponents();
		initTopbar(getString(R.string.validate_verification_code), true);
		// Adds 15dp of left padding, converted to pixels by StaticUtils.dpToPx, to the top-bar
		// title after initTopbar has run.
		txtTitle.setPadding(StaticUtils.dpToPx(this, 15), 0, 0, 0);
	}

	private void initComponents() {
		txtVerifyCode = (CustomTextView) findViewById(R.id.txtVerifyCode);

		txtAutoLink = (CustomTextView) findViewById(R.id.txtAutoLink);
		edtVerificationCode = (CustomEditText) findViewById(R.id.edtVerificationCode);
		txtSendPin = (CustomTextView) findViewById(R.id.txtSendPin);
		setClickListeners();
	}

	private void setClickListeners() {
		txtSendPin.setOnClickListener(this);
		txtVerifyCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Verify needs a non-blank code, and because of the trim, input made only of spaces counts
		// as blank. Ids other than the two registered here go to BaseActivity's onClick.
		switch (view.getId()) {
			case R.id.txtVerifyCode:
				if (!TextUtils.isEmpty(edtVerificationCode.getText().toString().trim())) {
					StaticUtils.hideKeyBoard(this);
					requestVerifyCodeWS();
				} else {
					DialogUtils.show_Dialog(this, getString(R.string.msg_blank_verification_code));
				}
				break;
			case R.id.txtSendPin:
				requestResendCodeWS();
				break;
			default:
				super.onClick(view);
				break;
		}
	}


	/**
	 * Asks the server to send a new code. Request code 106 comes back to SuccessResponse or
	 * ErrorResponse so they choose parseResendPinData. Without a network connection only a toast
	 * appears and no loading dialog opens.
	 */
	private void requestResendCodeWS() {
		try {
			if (StaticUtils.isNetworkAvailable(this)) {

				showLoadingDialog(getString(R.string.message_loading), false);
				Bundle mBundle = new Bundle();
				mBundle.putString("user_id", UserDetails.getInstance(this).getUserId());
				mBundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());

				JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
				mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_RESEND_PIN, mBundle), 106, this);
			} else {
				StaticUtils.showToast(this, getString(R.string.message_internet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the trimmed code with the user id and access token. Request code 105 sends the reply
	 * to parseVerifyCode.
	 */
	private void requestVerifyCodeWS() {
		try {
			if (StaticUtils.isNetworkAvailable(this)) {

				showLoadingDialog(getString(R.string.message_loading), false);
				Bundle mBundle = new Bundle();
				mBundle.putString("user_id", UserDetails.getInstance(this).getUserId());
				mBundle.putString("verification_code", edtVerificationCode.getText().toString().trim());
				mBundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());

				JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
				mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_CONFIRM_REGISTRATION, mBundle), 105, this);
			} else {
				StaticUtils.showToast(this, getString(R.string.message_internet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void navigateToMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
		finish();
	}

	/**
	 * The clear-task flags make AdditionalProfileInfoActivity the root of a fresh task, so Back
	 * cannot return to this screen or any earlier one. finish() also removes this activity.
	 */
	private void navigateToAdditionalInfo() {
		Intent intent = new Intent(this, AdditionalProfileInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
		finish();
	}

	/**
	 * Both request codes get the same generic dialog, and the loading dialog is closed first so it
	 * does not cover the message. Other codes are ignored.
	 */
	@Override
	public void ErrorResponse(VolleyError error, int requestCode) {
		switch (requestCode) {

			case 105:
				hideLoadingDialog();
				DialogUtils.show_Dialog(this, "Something Went Wrong,Please try Again Later");
				break;

			case 106:
				hideLoadingDialog();
				DialogUtils.show_Dialog(this, "Something Went Wrong,Please try Again Later");
				break;
		}

	}

	/**
	 * Chooses the parser by request code. The loading dialog is hidden here and again in each
	 * parser's finally block.
	 */
	@Override
	public void SuccessResponse(JSONObject response, int requestCode) {
		switch (requestCode) {
			case 105:
				hideLoadingDialog();
				parseVerifyCode(response);
				break;
			case 106:
				hideLoadingDialog();
				parseResendPinData(response);
				break;
		}
	}

	/**
	 * Success and ordinary failure both just show the server's message; only 401 is different,
	 * because it kicks the user out. A malformed reply, such as one with no settings object or no
	 * success key, is caught and only logged.
	 */
	private void parseResendPinData(JSONObject response) {
		JSONObject jSetting;
		try {
			logE(response.toString());
			jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
			if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
				DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
			} else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
				kickOutTheUser();
			} else {
				DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			hideLoadingDialog();
		}
	}

	/**
	 * On success the cached user status is set to Active before the app leaves for the
	 * profile-info screen. The finally block hides the loading dialog on every outcome, including
	 * a JSONException.
	 */
	private void parseVerifyCode(JSONObject response) {
		JSONObject jSetting;
		try {
			logE(response.toString());
			jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
			if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
				UserDetails.getInstance(this).setUserStatus("Active");
				hideLoadingDialog();
				navigateToAdditionalInfo();
			} else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
				kickOutTheUser();
			} else {
				DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			hideLoadingDialog();
		}
	}
}
