/*
 * Shows the user's editable profile as pages in a ViewPager with a dot indicator, and loads the
 * profile from the server before the pages are built. The view is inflated once and kept in a
 * field. Its creation sends the profile request (code 110); a successful reply stores a UserData,
 * saves the user as a ChatUser in the local database and fills the pager. requestForEditProfileWS
 * sends the public bundle and any files in uploadImg (code 104). On success, a prospect-detail
 * request (code 126) refreshes the stored name and picture, then a dialog closes the activity. All
 * replies come through IParseListener and are routed by request code, and a success value of "401"
 * kicks the user out.
 */
package com.jalbedor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.MyProfileActivity;
import com.jalbedor.R;
import com.jalbedor.adapters.EditProfilePagerAdapter;
import com.jalbedor.dbutils.DbHelper;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.models.ChatUser;
import com.jalbedor.models.UserData;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CirclePageIndicator;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileMainFragment extends BaseFragment implements IParseListener {
    /**
     * Parameters for the edit request, created fresh in initComponents; requestForEditProfileWS
     * adds user_id and accesstoken on top of whatever keys it already holds.
     */
    public Bundle bundle;
    /**
     * Files to attach to the edit request; a non-empty map also raises that request's timeout to
     * 120 seconds.
     */
    public HashMap<String, File> uploadImg = new HashMap<String, File>();
    /**
     * Set only by a successful profile load; stays null after a failed load, a server message or a
     * JSON error.
     */
    public UserData userData;
    /**
     * Looked up with findViewById rather than bound, so ButterKnife.unbind leaves this field set.
     */
    public ViewPager viewPager;
    @Bind(R.id.circlePageIndicator)
    CirclePageIndicator circlePageIndicator;
    private View view;
    private Activity activity;
    private EditProfilePagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating, binding and the profile request run only the first time; later calls return
        // the cached view as it is.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_editprofile_viewpager, null);
            ButterKnife.bind(this, view);

            initComponents();
        }
        return view;
    }

    private void initComponents() {

        bundle = new Bundle();
        activity = getActivity();
        requestForUserProfileDataWS();
        initTopbar(getResources().getString(R.string.my_profile), false, true, false, false, false, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
    }

    private void setUpViewPager() {
        // The view is unbound once destroyed (the screen went while the profile loaded): no pager
        // to fill then.
        if (circlePageIndicator == null) return;
        // Each call builds a new adapter, passing this class's simple name as the second argument.
        adapter = new EditProfilePagerAdapter(getChildFragmentManager(), getClass().getSimpleName());
        viewPager.setAdapter(adapter);

        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // not torn down while the user pages back and forth.
        viewPager.setOffscreenPageLimit(3);


        // Binding the ViewPager to Indicator
        circlePageIndicator.setViewPager(viewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls only circlePageIndicator; the cached view and viewPager stay referenced.
        ButterKnife.unbind(this);
    }

    /**
     * Animated switch to the given page; does nothing until initComponents has found the pager.
     */
    public void changePage(int position) {
        if (viewPager != null)
            viewPager.setCurrentItem(position, true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logE("MainFrag", "OnResult");

        // Results are forwarded by hand only while the third page (index 2) is showing, and only
        // to the fragment at index 2 of the child fragment manager's list.
        if (viewPager.getCurrentItem() == 2) {
            getChildFragmentManager().getFragments().get(2).onActivityResult(requestCode, resultCode, data);
        }


    }


    /****
     * Method will Request to get all profile attribute information.
     *****/

    private void requestForUserProfileDataWS() {

        if (StaticUtils.isNetworkAvailable(activity)) {
            // The dialog is hidden by ErrorResponse or by the finally block in
            // parseUserProfileData.
            showLoadingDialog(getString(R.string.loading), false); // call the
            // loading dialog...

            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(activity).getUserId());
            mBundle.putString("accesstoken", UserDetails.getInstance(activity).getAccessToken());

            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            // Request code 110 sends the reply to parseUserProfileData, or to ErrorResponse on
            // failure; user_id and accesstoken travel in the encoded URL.
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_USER_PROFILE_N_PREFERENCE, mBundle), 110, EditProfileMainFragment.this);
        } else
            //Show message if network not available ...
            StaticUtils.showToast(activity, getString(R.string.message_internet));
    }


    /***
     * Method will request for Edit Profile.
     ***/
    protected void requestForEditProfileWS() {

        if (StaticUtils.isNetworkAvailable(activity)) {

            showLoadingDialog(getString(R.string.loading), false); // call the
            // loading dialog...

            bundle.putString("user_id", UserDetails.getInstance(activity).getUserId());
            bundle.putString("accesstoken", UserDetails.getInstance(activity).getAccessToken());

            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();

            // Attachments and the 120000 ms timeout are set only when there are files; a plain
            // edit keeps the default timeout.
            if (uploadImg.size() > 0) {
                mJsonRequestResponse.setAttachFileList(uploadImg);
                mJsonRequestResponse.setTimeOut(120 * 1000);
            }
            // Code 104 sends the reply to parseEditProfileData; the dialog stays up through the
            // chained prospect request on success.
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_EDIT_PROFILE, bundle), 104, EditProfileMainFragment.this);
        } else
            //Show message if network not available ...
            StaticUtils.showToast(activity, getString(R.string.message_internet));
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {

        // Each of the three known codes only hides the loading dialog; no message is shown to the
        // user.
        switch (requestCode) {
            case 110:
                hideLoadingDialog();
                break;
            case 104:
                hideLoadingDialog();
                break;
            case 126:
                hideLoadingDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        // Request code picks the parser: 110 profile load, 104 edit, 126 prospect detail after an
        // edit; unknown codes are ignored.
        switch (requestCode) {
            case 110:
                parseUserProfileData(response);
                break;
            case 104:
                parseEditProfileData(response);
                break;
            case 126:
                parseProspectDetail(response);
                break;

            default:
                break;
        }
    }


    private void parseUserProfileData(JSONObject response) {
        try {
            logE(response.toString());
            // settings is read as a string and parsed again; success is compared as the string
            // "1", and "401" casts the host to MyProfileActivity to kick the user out.
            JSONObject jSetting = new JSONObject(response.getString(WSUtils.KEY_SETTINGS));
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

                // Data

                JSONObject jData = new JSONObject(response.getString(WSUtils.KEY_DATA));
                userData = new UserData(jData, getActivity());
                updateUserDataInDB();
                // The user row is saved before the pager is built; setUpViewPager returns early if
                // the view has been destroyed meanwhile.
                setUpViewPager();


            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                ((MyProfileActivity) getActivity()).kickOutTheUser();
            } else {
                DialogUtils.show_Dialog(activity, jSetting.getString(WSUtils.KEY_MESSAGE));
                hideLoadingDialog();
                // A server message still builds the pager, just without userData; only a 401 or a
                // JSON error leaves it empty.
                setUpViewPager();
            }
        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        } finally {
            // Runs on every path, so the dialog is hidden even after success or a 401.
            hideLoadingDialog();
        }

    }


    private void parseEditProfileData(JSONObject response) {
        try {
            logE(response.toString());
            JSONObject jSetting = new JSONObject(response.getString(WSUtils.KEY_SETTINGS));
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                // On success the loading dialog is left up: the chained prospect request keeps it
                // showing until parseProspectDetail hides it.
                requestForProspectDetail();
                // Deletes the folder at GALLERY_FOLDER_PATH once the server has accepted the edit.
                StaticUtils.deleteDirectory(getActivity(), new File(StaticUtils.GALLERY_FOLDER_PATH));

            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                ((MyProfileActivity) getActivity()).kickOutTheUser();
            } else {
                // Failure message shown after hiding the dialog so the two don't overlap.
                hideLoadingDialog();
                DialogUtils.show_Dialog(activity, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        }

    }

    /**
     * No network check or new dialog here; it runs only from the edit's success path, while that
     * request's dialog is still showing.
     */
    private void requestForProspectDetail() {

        Bundle mBundle = new Bundle();
        mBundle.putString("user_id", UserDetails.getInstance(activity).getUserId());
        // The user's own jabber id is sent as the prospect, so the reply describes the current
        // user.
        mBundle.putString("prospect_jabber_id", UserDetails.getInstance(activity).getUserJabberId());
        mBundle.putString("accesstoken", UserDetails.getInstance(activity).getAccessToken());

        JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
        mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_PROSPECT_DETAILS, mBundle), 126, EditProfileMainFragment.this);
    }


    private void parseProspectDetail(JSONObject response) {
        try {

            // Unlike the other two parsers, settings is read as a nested object and data as an
            // array whose first element holds the user.
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);

            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

                JSONObject jData = response.getJSONArray(WSUtils.KEY_DATA).getJSONObject(0);

                // UserDetails is updated before updateUserDataInDB, which reads from it, so the
                // saved ChatUser gets the new name and picture.
                UserDetails.getInstance(activity).setDisplayName(jData.getString("display_name")); // Set The Display Name
                UserDetails.getInstance(activity).setProfileImage(jData.getString("prospect_profile_picture")); // Set Profile Picture


                //set the Details in Local DB::


                updateUserDataInDB();

                // Pressing the dialog button finishes the host activity with a left-to-right
                // slide.
                DialogUtils.show_Dialog(activity, activity.getString(R.string.your_profile_updated_successfully), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);

                    }
                });

            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                hideLoadingDialog();
                ((MyProfileActivity) getActivity()).kickOutTheUser();
            } else {
                hideLoadingDialog();
                DialogUtils.show_Dialog(activity, jSetting.getString(WSUtils.KEY_MESSAGE));
            }


        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();

        } finally {
            // Hides the dialog on every path, including success, where the success dialog then
            // stays on screen.
            hideLoadingDialog();
        }


    }


    /**
     * The ChatUser is built wholly from UserDetails, not from userData, with status "available";
     * after parseProspectDetail it carries the refreshed name and picture.
     */
    private void updateUserDataInDB() {
        ChatUser chatUser = new ChatUser(UserDetails.getInstance(activity).getUserId(), UserDetails.getInstance(activity).getUserJabberId(), UserDetails.getInstance(activity).getDisplayName(),
                UserDetails.getInstance(activity).getProfileImage(), "available");
        new DbHelper(activity).addChatUser(chatUser);
    }
}
