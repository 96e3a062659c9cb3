/*
 * Hosts a paged additional-profile form and sends what it collects to the edit-profile web
 * service. On creation a background thread turns cached dropdown JSON into DropDownItem lists
 * stored on GlobalContext, while the main thread sets the top bar and a view pager whose adapter
 * is given this class's simple name. Form values go in the public bundle and image files in the
 * public uploadImg map; requestForAdditionalProfileWS adds the user's id and token and posts them
 * as request 104. Success marks the profile completed, deletes the gallery folder and, after the
 * user confirms, saves the display name and opens SearchActivity.
 */
package com.jalbedor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.adapters.EditProfilePagerAdapter;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.models.DropDownItem;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CirclePageIndicator;
import com.jalbedor.utils.views.CustomViewPager;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalProfileInfoActivity extends BaseActivity implements IParseListener {

    @Bind(R.id.viewPager)
    public CustomViewPager viewPager;
    @Bind(R.id.circlePageIndicator)
    CirclePageIndicator circlePageIndicator;
    /**
     * String keys map to files to attach to the profile request; when the map is non-empty they
     * are sent as attachments with a longer timeout.
     */
    public HashMap<String, File> uploadImg = new HashMap<>();
    private EditProfilePagerAdapter adapter;
    /**
     * Filled by the background thread in setDropdownLists and published on GlobalContext; a list
     * stays null here when its JSON array is empty.
     */
    private ArrayList<DropDownItem> countryList, stateList, cityList, religionList, castList, professionList, interestList, nationalityList;
    /**
     * Request parameters for the edit-profile call; created in initComponents, it also holds
     * display_name, which is read back when the request is sent.
     */
    public Bundle bundle;
    /**
     * Copied from the bundle at request time and saved to UserDetails only after the success
     * dialog is confirmed.
     */
    String displayName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_profile_info);
        ButterKnife.bind(this);

        initComponents();
    }

    private void initComponents() {
        bundle = new Bundle();
        // Starts the dropdown parsing on its own thread and returns at once, so the lists may not
        // be ready yet when the pager is set up.
        setDropdownLists();
        initTopbar(getString(R.string.addtional_profile_info), false);
        setUpViewPager();
   }

    @Override
    protected void onResume() {
        super.onResume();
        // Portrait orientation is requested again on every resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setUpViewPager() {
        adapter = new EditProfilePagerAdapter(getSupportFragmentManager(), getClass().getSimpleName());
        viewPager.setAdapter(adapter);
        // Keeps 3 pages on each side of the current page in memory rather than letting the pager
        // destroy them, so their fragments stay in place while the user pages.
        viewPager.setOffscreenPageLimit(3);
        circlePageIndicator.setViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while the page at index 2 is showing, and then to the
        // fragment at index 2 of the fragment manager's list; on other pages they go no further
        // than the super call.
        if (viewPager.getCurrentItem() == 2) {
            Fragment fragment = getSupportFragmentManager().getFragments().get(2);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void requestForAdditionalProfileWS() {
        if (StaticUtils.isNetworkAvailable(this)) {
            showLoadingDialog(getString(R.string.loading), false);
            // User id and access token go into the same bundle as the form fields, so encodeUrl
            // receives them all together.
            bundle.putString("user_id", UserDetails.getInstance(this).getUserId());
            bundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());
            // Read before sending so the success dialog can save it; Bundle.getString gives null
            // if no display_name was put.
            displayName = bundle.getString("display_name");
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            // Attachments and the 120000 timeout are only set when at least one image was added;
            // otherwise the request uses the helper's defaults.
            if (uploadImg.size() > 0) {
                mJsonRequestResponse.setAttachFileList(uploadImg);
                mJsonRequestResponse.setTimeOut(120000);
            }
            // Request code 104 tags this call so SuccessResponse and ErrorResponse can route its
            // reply.
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_EDIT_PROFILE, bundle),
                    104, this);
        } else {
            StaticUtils.showToast(this, getString(R.string.message_internet));
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        // Only request 104 is handled; its failure just hides the loading dialog and leaves the
        // form as it was.
        switch (requestCode) {
            case 104:
                hideLoadingDialog();
                break;
        }

    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {

        switch (requestCode) {
            case 104:
                parseAdditionalProfileData(response);
                break;

        }
    }

    private void setDropdownLists() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing list key or malformed cached JSON throws JSONException, which
                    // stops parsing at that point; lists built before it stay set.
                    JSONObject dropDownObject = new JSONObject(UserDetails.getInstance(AdditionalProfileInfoActivity.this).getDropDownData());

                    //Setting CountryList
                    JSONArray countryArray = dropDownObject.getJSONArray("country_list");
                    // Each block follows the same pattern: an empty array leaves the list and its
                    // GlobalContext field untouched, otherwise every element is parsed into a new
                    // DropDownItem by the list-specific method and the whole list replaces the
                    // GlobalContext one.
                    if (countryArray.length() > 0) {
                        countryList = new ArrayList<>();
                        for (int i = 0; i < countryArray.length(); i++) {
                            DropDownItem dropDownItem = new DropDownItem();
                            dropDownItem.parseCountryList(countryArray.getJSONObject(i));
                            countryList.add(dropDownItem);
                        }
                        GlobalContext.getInstance().countryList = countryList;
                    }

                    //Setting StateList
                    JSONArray stateArray = dropDownObject.getJSONArray("state_list");
                    if (stateArray.length() > 0) {
                        stateList = new ArrayList<>();
                        for (int i = 0; i < stateArray.length(); i++) {
                            DropDownItem dropDownItem = new DropDownItem();
                            dropDownItem.parseStateList(stateArray.getJSONObject(i));
                            stateList.add(dropDownItem);
                        }
                        GlobalContext.getInstance().stateList = stateList;
                    }

                    //Setting CityList
                    JSONArray cityArray = dropDownObject.getJSONArray("city_list");
                    if (cityArray.length() > 0) {
                        cityList = new ArrayList<>();
                        for (int i = 0; i < cityArray.length(); i++) {
                            DropDownItem dropDownItem = new DropDownItem();
                            dropDownItem.parseCityList(cityArray.getJSONObject(i));
                            cityList.add(dropDownItem);
                        }
                        GlobalContext.getInstance().cityList = cityList;
                    }

                    //Setting ProfessionList
                    JSONArray professionArray = dropDownObject.getJSONArray("profession_list");
                    if (professionArray.length() > 0) {
                        professionList = new ArrayList<>();
                        for (int i = 0; i < professionArray.length(); i++) {
                            DropDownItem dropDownItem = new DropDownItem();
                            dropDownItem.parseProfessionList(professionArray.getJSONObject(i));
                            professionList.add(dropDownItem);
                        }
                        GlobalContext.getInstance().professionList = professionList;
                    }

                    //Setting ReligionList
                    JSONArray religionArray = dropDownObject.getJSONArray("religion_list");
                    if (religionArray.length() > 0) {
                        religionList = new ArrayList<>();
                        for (int i = 0; i < religionArray.length(); i++) {
                            DropDownItem dropDownItem = new DropDownItem();
                            dropDownItem.parseReligionLIst(religionArray.getJSONObject(i));
                            religionList.add(dropDownItem);
                        }
                        GlobalContext.getInstance().religionList = religionList;
                    }

                    //Setting CastList
                    JSONArray castArray = dropDownObject.getJSONArray("cast_list");
                    if (castArray.length() > 0) {
                        castList = new ArrayList<>();
                        for (int i = 0; i < castArray.length(); i++) {
                            DropDownItem dropDownItem = new DropDownItem();
                            dropDownItem.parseCastList(castArray.getJSONObject(i));
                            castList.add(dropDownItem);
                        }
                        GlobalContext.getInstance().castList = castList;
                    }

                    //Setting InterestList
                    JSONArray interestArray = dropDownObject.getJSONArray("interest_list");
                    if (interestArray.length() > 0) {
                        interestList = new ArrayList<>();
                        for (int i = 0; i < interestArray.length(); i++) {
                            DropDownItem dropDownItem = new DropDownItem();
                            dropDownItem.parseInterestList(interestArray.getJSONObject(i));
                            interestList.add(dropDownItem);
                        }
                        GlobalContext.getInstance().interestList = interestList;
                    }

                    //Setting NationalityList
                    JSONArray nationalityArray = dropDownObject.getJSONArray("nationality_list");
                    if (nationalityArray.length() > 0) {
                        nationalityList = new ArrayList<>();
                        for (int i = 0; i < nationalityArray.length(); i++) {
                            DropDownItem dropDownItem = new DropDownItem();
                            dropDownItem.parseNationalityList(nationalityArray.getJSONObject(i));
                            nationalityList.add(dropDownItem);
                        }
                        GlobalContext.getInstance().nationalityList = nationalityList;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void parseAdditionalProfileData(JSONObject response) {
        try {
            logE(response.toString());
            // As in the other screens, settings is a string that is parsed again as a JSON object
            // holding the success flag and message.
            JSONObject object = new JSONObject(response.getString(WSUtils.KEY_SETTINGS));
            if (object.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

                UserDetails.getInstance(AdditionalProfileInfoActivity.this).setIsProfileCompleted("1");
                // The gallery folder is deleted only after the server reports success.
                StaticUtils.deleteDirectory(AdditionalProfileInfoActivity.this, new File(StaticUtils.GALLERY_FOLDER_PATH));
                DialogUtils.show_Dialog(this, getString(R.string.addtional_profile_details_entered_successfully), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Navigation runs first and finishes this activity, but the rest of this
                        // click handler still runs, storing the display name and flag afterward.
                        navigateToPreference();
                        UserDetails.getInstance(AdditionalProfileInfoActivity.this).setDisplayName(displayName);
                        UserDetails.getInstance(AdditionalProfileInfoActivity.this).setIsProfileCompleted("1");
                    }
                });
            } else if (object.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                // A 401 code ends the session through the base class instead of showing a message.
                kickOutTheUser();
            } else {
                hideLoadingDialog();
                // Any other code shows the server's message and leaves the user on the form.
                DialogUtils.show_Dialog(this, object.getString(WSUtils.KEY_MESSAGE));
            }

        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();

        } finally {
            // The finally block hides the loading dialog on every path, including success, where
            // the confirmation dialog is shown.
            hideLoadingDialog();
        }

    }

    private void navigateToPreference() {
        Intent i = new Intent(AdditionalProfileInfoActivity.this, SearchActivity.class);
        i.putExtra("isFrom", this.getClass().getSimpleName());
        startActivity(i);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        // finish removes this activity from the back stack, so going back from SearchActivity does
        // not return to the form.
        finish();
    }
}
