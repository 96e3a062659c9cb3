/*
 * Hosts a search-preference pager and makes two web-service calls whose replies return through
 * SuccessResponse and ErrorResponse, told apart by request code. Opened from the main screen, it
 * first fetches the user's saved preference (code 110), copies its first entry into the public
 * fields, and only then builds the pager. Opened from the profile-info screen, it builds the pager
 * at once. requestSearchPreferenceWS sends the shared data bundle (code 107). That reply fills the
 * prospect list, then either returns to the main screen or opens the prospect list with that list,
 * the count and the same bundle. Every parse path ends by hiding the loading dialog.
 */
package com.jalbedor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.adapters.SearchPagerAdapter;
import com.jalbedor.fragments.SearchFragment2;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.models.Prospects;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CirclePageIndicator;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements ViewPager.OnPageChangeListener, IParseListener {
    public ViewPager viewPager;
    public ArrayList<String> imagesArray;
    public SearchPagerAdapter adapter;
    @Bind(R.id.circlePageIndicator)
    CirclePageIndicator circlePageIndicator;
    /**
     * Defaults to the main-screen simple name, so a launch without extras takes the
     * saved-preference path.
     */
    private String isFrom = MainActivity.class.getSimpleName();

    //Search Preference Data
    public String gender, caste_id, city_id, state_id, country_id, profession_id, nationality_id, religion_id, interest_id, from_age, to_age, from_height, to_height, from_weight, to_weight;
    /**
     * 1 when gender is MALE in any letter case, otherwise 0.
     */
    public int genderValue;
    /**
     * Request parameters shared with requestSearchPreferenceWS and forwarded whole to the prospect
     * list screen.
     */
    public Bundle data;
    SearchFragment2 searchFragment2;
    private ArrayList<Prospects> prospectsArrayList;
    private Prospects prospectsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);
        // Binding must come before initComponents, because setUpViewPager hands the pager to the
        // bound indicator field.
        ButterKnife.bind(this);
        initComponents();
    }

    private void initComponents() {
        data = new Bundle();
        if (getIntent().getExtras() != null)
            isFrom = getIntent().getStringExtra("isFrom");

        prospectsArrayList = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // An isFrom value matching neither branch sets no top bar and leaves the pager without an
        // adapter.
        if (isFrom.equalsIgnoreCase(MainActivity.class.getSimpleName())) {
            initTopbar(getString(R.string.search), false, true, false, false, false, false, false);
            // The pager is built later, in parseSavedDataWsData or the offline branch, once the
            // saved values are known.
            requestSavedPreferencesDataWS();
        } else if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
            initTopbar(getString(R.string.select_preference), false);
            setUpViewPager();
        }
    }

    private void setUpViewPager() {
        adapter = new SearchPagerAdapter(getSupportFragmentManager(), isFrom);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        circlePageIndicator.setViewPager(viewPager);
    }

    /**
     * The view argument is unused; the move to the given position is animated.
     */
    public void changePage(View view, int position) {
        if (viewPager != null)
            viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while page 1 shows, and they go to whichever fragment sits at
        // index 1 of the manager's fragment list.
        if (viewPager.getCurrentItem() == 1) {
            getSupportFragmentManager().getFragments().get(1).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Screens opened from the profile-info flow keep the title set in initComponents;
        // otherwise page 0 gets the full search top bar and later pages get the two-argument
        // variant.
        if (!isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {

            if (position == 0)
                initTopbar(getString(R.string.search), false, true, false, false, false, false, false);
            else
                initTopbar(getString(R.string.search), true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {

        // Back on the second page returns to the first with animation instead of leaving the
        // screen.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0, true);
        } else {
            super.onBackPressed();
        }
    }

    public void requestSearchPreferenceWS(int isSave, int isSearch, int pageIndex) {
        try {
            if (StaticUtils.isNetworkAvailable(this)) {
                // Clearing first keeps results of an earlier search out of the new list.
                prospectsArrayList.clear();

                showLoadingDialog(getString(R.string.loading), false);
                // Writes into the shared data bundle, so keys already placed there are sent along
                // and later forwarded to the prospect list.
                data.putString("user_id", UserDetails.getInstance(this).getUserId());
                // Integers become strings by concatenation, e.g. isSave 1 gives "1".
                data.putString("issave", isSave + "");
                data.putString("issearch", isSearch + "");
                data.putString("page_index", "1");
                data.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());


                JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
                // WSUtils.encodeUrl builds the request from the endpoint and bundle; the reply
                // returns through this activity's listener methods with code 107.
                mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_SEARCH_SAVE_PREFERENCE, data), 107, this);

            } else {
                StaticUtils.showToast(this, getString(R.string.message_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        // Both known codes close the loading dialog and show the same generic message; other codes
        // are ignored.
        switch (requestCode) {
            case 107:
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, "Something Went Wrong,Please try Again Later");
                break;
            case 110:
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, "Something Went Wrong,Please try Again Later");
                break;
            default:
                break;
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        // Code 107 hides the dialog before parsing; code 110 leaves that to the parser's finally
        // block.
        switch (requestCode) {
            case 107:
                hideLoadingDialog();
                parseSearchWsData(response);
                break;
            case 110:
                if (requestCode == 110) {
                    parseSavedDataWsData(response);
                }
                break;
            default:
                break;
        }
    }

    private void parseSearchWsData(JSONObject response) {
        try {
            logE(response.toString());
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            // Status arrives as a string in the settings object: "1" means success, "401" ends the
            // session through kickOutTheUser, and anything else shows the server's message.
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                JSONArray jDataArray = response.getJSONArray(WSUtils.KEY_DATA);
                // An empty data array still leads to navigation, with an empty prospect list.
                if (jDataArray != null && jDataArray.length() != 0) {

                    for (int i = 0; i < jDataArray.length(); i++) {
                        JSONObject jDataObject = jDataArray.getJSONObject(i);
                        prospectsModel = new Prospects(jDataObject);
                        prospectsArrayList.add(prospectsModel);
                    }

                }
                // The profile-info flow goes back to the main screen; otherwise the settings count
                // string is parsed, e.g. "25" becomes 25, and passed on.
                if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName()))
                    navigateToMainActivity();
                else
                    navigateToProspectsListActivity(Integer.parseInt(jSetting.getString("count")));

            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        } finally {
            // The dialog is hidden whichever branch ran, including after navigation has started.
            hideLoadingDialog();
        }
    }

    private void navigateToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // This screen is not finished here, so it stays on the back stack beneath the main screen.
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void navigateToProspectsListActivity(int count) {
        Intent intent = new Intent(this, ProspectListActivity.class);
        // An ArrayList goes in through the Serializable overload, so every Prospects element must
        // be serializable when the intent is delivered.
        intent.putExtra("prospectsArrayList", prospectsArrayList);
        intent.putExtra("count", count);
        // The request bundle travels on with the same keys that were sent to the service.
        intent.putExtra("data", data);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    public void requestSavedPreferencesDataWS() {
        try {
            if (StaticUtils.isNetworkAvailable(this)) {
                prospectsArrayList.clear();

                showLoadingDialog(getString(R.string.loading), false);
                // A fresh bundle carries only the user id and token, leaving the shared data
                // bundle untouched.
                Bundle b = new Bundle();
                b.putString("user_id", UserDetails.getInstance(this).getUserId());
                b.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());

                JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
                mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_USER_PROFILE_N_PREFERENCE, b), 110, this);

            } else {
                // Offline, the pager is still built, with every preference field left null.
                setUpViewPager();
                StaticUtils.showToast(this, getString(R.string.message_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseSavedDataWsData(JSONObject response) {
        try {
            logE(response.toString());
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

                JSONObject jDataObject = response.getJSONObject(WSUtils.KEY_DATA);
                JSONArray prefArray = jDataObject.getJSONArray("preference_data");
                // Only the first preference entry is read. With none saved (an empty array) the
                // pager is built with every preference field left null, as when offline.
                if (prefArray.length() == 0) {
                    setUpViewPager();
                    return;
                }
                JSONObject jPrefObject = prefArray.getJSONObject(0);

                // A missing key makes getString throw; the catch then hides the dialog and the
                // pager is never built.
                gender = jPrefObject.getString("gender");
                if (gender.equalsIgnoreCase("MALE"))
                    genderValue = 1;
                else
                    genderValue = 0;
                from_age = jPrefObject.getString("from_age");
                to_age = jPrefObject.getString("to_age");
                from_height = jPrefObject.getString("from_height");
                to_height = jPrefObject.getString("to_height");
                from_weight = jPrefObject.getString("from_weight");
                to_weight = jPrefObject.getString("to_weight");
                nationality_id = jPrefObject.getString("nationality_id");
                religion_id = jPrefObject.getString("religion_id");
                caste_id = jPrefObject.getString("caste_id");
                interest_id = jPrefObject.getString("interest_id");
                profession_id = jPrefObject.getString("profession_id");
                country_id = jPrefObject.getString("country_id");
                state_id = jPrefObject.getString("state_id");
                city_id = jPrefObject.getString("city_id");

                // Built only after every field above has been assigned.
                setUpViewPager();

            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

}
