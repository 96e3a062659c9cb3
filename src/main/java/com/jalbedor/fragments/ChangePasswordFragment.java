/*
 * Shows a form for changing the signed-in user's password and sends it to the server. Pressing
 * update runs checkValidations, and an empty result means the input passed, so
 * requestForChangePasswordWS sends the request. Its answer comes back through SuccessResponse or
 * ErrorResponse under request code 111. On success the new password is stored in UserDetails and
 * the server's message is shown. Cancel is handed to the host, which must be a MyProfileActivity.
 */
package com.jalbedor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.MyProfileActivity;
import com.jalbedor.R;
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

public class ChangePasswordFragment extends BaseFragment implements OnClickListener, IParseListener {

    private View view;

    @Bind(R.id.edtOldPassword)
    CustomEditText edtOldPassword;
    @Bind(R.id.edtNewPassword)
    CustomEditText edtNewPassword;
    @Bind(R.id.edtConfirmPassword)
    CustomEditText edtConfirmPassword;

    @Bind(R.id.txtChangePasswordCancel)
    CustomTextView txtChangePasswordCancel;
    @Bind(R.id.txtChangePasswordUpdate)
    CustomTextView txtChangePasswordUpdate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout attributes on the root of
        // fragment_changepassword are not resolved against container. Binding must come before
        // initComponents, which uses the bound views.
        view = inflater.inflate(R.layout.fragment_changepassword, null);
        ButterKnife.bind(this, view);
        initComponents();
        return view;

    }

    private void initComponents() {
        // The title comes from change_password, and of the six flags only the second, home, is
        // true.
        initTopbar(getResources().getString(R.string.change_password), false, true, false, false, false, false);
        setClickListeners();
    }

    private void setClickListeners() {
        txtChangePasswordCancel.setOnClickListener(this);
        txtChangePasswordUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.txtChangePasswordCancel:
                ((MyProfileActivity) getActivity()).onClick(txtChangePasswordCancel);
                break;
            case R.id.txtChangePasswordUpdate:
                String message = checkValidations();
                if (TextUtils.isEmpty(message)) {
                    requestForChangePasswordWS();
                } else
                    DialogUtils.show_Dialog(getActivity(), null, message, false, null, null);
                break;


        }

    }

    private void requestForChangePasswordWS() {
        if (StaticUtils.isNetworkAvailable(getActivity())) {
            showLoadingDialog(getString(R.string.message_loading), false);

            Bundle mBundle = new Bundle();
            // The request carries the user id and access token from UserDetails plus both
            // passwords, trimmed and passed through StaticUtils.encryptPassword. The confirmation
            // field is not sent, because checkValidations already compared it.
            mBundle.putString("user_id", UserDetails.getInstance(getActivity()).getUserId());
            mBundle.putString("accesstoken", UserDetails.getInstance(getActivity()).getAccessToken());
            mBundle.putString("old_password", StaticUtils.encryptPassword(edtOldPassword.getText().toString().trim()));
            mBundle.putString("new_password", StaticUtils.encryptPassword(edtNewPassword.getText().toString().trim()));
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_CHANGE_PASSWORD, mBundle), 111, ChangePasswordFragment.this);
        } else {
            StaticUtils.showToast(getActivity(), getString(R.string.message_internet));
        }
    }

    /**
     * Checks run in order and the first failure's text is returned, or an empty string when all
     * pass. Example: old "abc123", new "abcdef" and confirm "abcdeg" are all non-empty and 6 long
     * after trimming, so only the last test fails and password_not_matched is returned. A new
     * value of " 12345 " trims to 5 characters and gives message_password_length.
     */
    private String checkValidations() {
        String message = "";
        if (TextUtils.isEmpty(edtOldPassword.getText().toString().trim()) ||
                TextUtils.isEmpty(edtNewPassword.getText().toString().trim()) ||
                TextUtils.isEmpty(edtConfirmPassword.getText().toString().trim()))
            message = getString(R.string.message_empty_field);

        else if (edtOldPassword.getText().toString().trim().length() < 6 ||
                edtNewPassword.getText().toString().trim().length() < 6 ||
                edtConfirmPassword.getText().toString().trim().length() < 6)
            message = getString(R.string.message_password_length);
        else if (!edtNewPassword.getText().toString().trim().equals(edtConfirmPassword.getText().toString().trim())) {
            message = getString(R.string.password_not_matched);
        }
        return message;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);

    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            case 111:
                hideLoadingDialog();
                if (getView() != null)
                    DialogUtils.show_Dialog(getActivity(), "Something Went Wrong,Please try Again Later");
                break;

            default:
                break;
        }

    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 111:
                hideLoadingDialog();
                // A screen that went while the request ran has its views unbound and no activity.
                if (getView() != null)
                    parseChangePasswordWsData(response);
                break;

        }

    }

    private void parseChangePasswordWsData(JSONObject response) {

        try {
            logE(response.toString());
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            // KEY_SUCCESS is compared as text: "1" means the password changed, "401" ends the
            // session through the host's kickOutTheUser, and any other value shows the server's
            // message.
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                // The stored value is the trimmed new password as typed, not the encrypted form
                // sent to the server.
                UserDetails.getInstance(getActivity()).setPassword(edtNewPassword.getText().toString().trim());
                DialogUtils.show_Dialog(getActivity(), jSetting.getString(WSUtils.KEY_MESSAGE));
            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {

                ((MyProfileActivity) getActivity()).kickOutTheUser();
            } else {
                DialogUtils.show_Dialog(getActivity(), jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            // A malformed answer only prints its stack trace and shows no dialog, but finally
            // still hides the loading dialog.
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }
}
