package com.jalbedor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalbedor.dbutils.DbHelper;
import com.jalbedor.models.ChatMessage;
import com.jalbedor.models.DropDownItem;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen with six navigation tiles and an unread-chat badge. On create it parses the stored
 * dropdown data into the GlobalContext lists.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Member Fields
     */

    @Bind(R.id.llSearch) LinearLayout llSearch;
    @Bind(R.id.llUsers) LinearLayout llUsers;
    @Bind(R.id.llChats) LinearLayout llChats;
    @Bind(R.id.llSettings) LinearLayout llSettings;
    @Bind(R.id.llMyProfile) LinearLayout llMyProfile;
    @Bind(R.id.llHistory) LinearLayout llHistory;
    @Bind(R.id.txtBadge) CustomTextView txtBadge;

    /**
     * These are the same list objects that are handed to GlobalContext, not copies.
     */
    private ArrayList<DropDownItem> countryList, stateList, cityList, professionList, religionList, castList, interestList, nationalityList;
    private DbHelper dbHelper;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        dbHelper = new DbHelper(MainActivity.this);

        // Runs before binding and list parsing, so a launch from a push has the loader and window
        // size set up first.
        getIntentData();

        // Binding must come before initComponents and the first onResume, because both dereference
        // the bound views.
        ButterKnife.bind(this);

        initComponents();

        initTopbar(getString(R.string.app_name), false, false, true, false, true, false, false);

        // Runtime permissions exist only from API 23, which is also the level requestPermissions
        // needs. Both permissions are requested if either is denied, and 106 comes back as the
        // request code in the result callback.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.GET_ACCOUNTS}, 106);
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // Refreshing on every resume makes the badge reflect chats read on other screens.
        setChatCount();
    }

    /**
     * Shows the unread count from the local database and hides the badge at zero. If anything
     * throws, the badge keeps its previous state.
     */
    private void setChatCount() {
        try {
            int count = dbHelper.getAllUnreadCount();

            if(count > 0) {
                txtBadge.setVisibility(View.VISIBLE);
                txtBadge.setText(String.valueOf(count));
            } else {
                txtBadge.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getIntentData() {
        // Only the presence of the extra matters; its value is never read.
        if(getIntent().hasExtra("isFromPush")) {
            // We have initialized configuration for every class if the control flow comes from push notification

            GlobalContext.initImageLoader(MainActivity.this);

            StaticUtils.setWindowDimensions(MainActivity.this);
        }
    }

    /**
     * Initializes all required components
     */
    private void initComponents() {

        setClickListeners();

        // The finally block hides the dialog shown inside setDropdownLists even when parsing
        // throws. Lists after the failing key are left as they were.
        try {
            setDropdownLists();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }

    }

    /**
     * Sets clickListeners
     */
    private void setClickListeners() {
        llMyProfile.setOnClickListener(this);
        llHistory.setOnClickListener(this);
        llChats.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        llUsers.setOnClickListener(this);
    }

    /**
     * Click Implementations
     */

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llSearch:
                navigateToSearch();
                break;

            case R.id.llUsers:
                navigateToMyUsers();
                break;

            case R.id.llChats:
                navigateToMyChats();
                break;

            case R.id.llSettings:
                navigateToSettings();
                break;

            case R.id.llMyProfile:
                navigateToMyProfile();
                break;

            case R.id.llHistory:
                navigateToSubscriptionHistory();
                break;

            // Ids not handled here, such as top bar views, go to BaseActivity.
            default:
                super.onClick(view);
                break;
        }
    }

    private void navigateToMyChats() {
        Intent myChatsIntent = new Intent(MainActivity.this, MyChatsActivity.class);
        startActivity(myChatsIntent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Moves control to {@link SearchActivity}
     */
    private void navigateToSearch() {
        Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
        // SearchActivity receives "MainActivity" under "isFrom".
        searchIntent.putExtra("isFrom", getClass().getSimpleName());
        startActivity(searchIntent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Moves control to {@link SubscriptionListActivity}
     */
    private void navigateToSubscriptionHistory() {
        Intent subscriptionHistoryIntent = new Intent(MainActivity.this, SubscriptionListActivity.class);
        startActivity(subscriptionHistoryIntent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Moves control to {@link MyUsersActivity}
     */
    private void navigateToMyUsers() {
        Intent usersIntent = new Intent(MainActivity.this, MyUsersActivity.class);
        startActivity(usersIntent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Moves control to {@link MyProfileActivity}
     */
    private void navigateToMyProfile() {
        Intent myProfileIntent = new Intent(MainActivity.this, MyProfileActivity.class);
        startActivity(myProfileIntent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Moves to {@link SettingsActivity}
     */
    private void navigateToSettings() {
        Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(settingsIntent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Every key is required, because getJSONArray throws when a key is missing or is not an array,
     * and that aborts the remaining lists. An empty array leaves its GlobalContext list unchanged,
     * either null or the previous value.
     */
    private void setDropdownLists() throws JSONException {
        showLoadingDialog(getString(R.string.loading), false);

        JSONObject dataObject = new JSONObject(UserDetails.getInstance(MainActivity.this).getDropDownData());

        JSONArray countryArray = dataObject.getJSONArray("country_list");
        if (countryArray.length() > 0) {
            countryList = new ArrayList<>();
            for (int i = 0; i < countryArray.length(); i++) {
                DropDownItem dropDownItem = new DropDownItem();
                dropDownItem.parseCountryList(countryArray.getJSONObject(i));
                countryList.add(dropDownItem);
            }
            GlobalContext.getInstance().countryList = countryList;
        }

        JSONArray stateArray = dataObject.getJSONArray("state_list");
        if (stateArray.length() > 0) {
            stateList = new ArrayList<>();
            for (int i = 0; i < stateArray.length(); i++) {
                DropDownItem dropDownItem = new DropDownItem();
                dropDownItem.parseStateList(stateArray.getJSONObject(i));
                stateList.add(dropDownItem);
            }
            GlobalContext.getInstance().stateList = stateList;
        }

        JSONArray cityArray = dataObject.getJSONArray("city_list");
        if (cityArray.length() > 0) {
            cityList = new ArrayList<>();
            for (int i = 0; i < cityArray.length(); i++) {
                DropDownItem dropDownItem = new DropDownItem();
                dropDownItem.parseCityList(cityArray.getJSONObject(i));
                cityList.add(dropDownItem);
            }
            GlobalContext.getInstance().cityList = cityList;
        }

        JSONArray professionArray = dataObject.getJSONArray("profession_list");
        if (professionArray.length() > 0) {
            professionList = new ArrayList<>();
            // The "Any" entry with an empty id goes to index 0, so the list is one longer than the
            // array. With 12 professions there are 13 items, and server item i sits at index i +
            // 1.
            DropDownItem dropDownItemInitial = new DropDownItem();
            dropDownItemInitial.professionId = "";
            dropDownItemInitial.itemName = "Any";
            professionList.add(0, dropDownItemInitial);
            for (int i = 0; i < professionArray.length(); i++) {
                DropDownItem dropDownItem = new DropDownItem();
                dropDownItem.parseProfessionList(professionArray.getJSONObject(i));
                professionList.add(dropDownItem);
            }
            GlobalContext.getInstance().professionList = professionList;
        }

        JSONArray religionArray = dataObject.getJSONArray("religion_list");
        if (religionArray.length() > 0) {
            religionList = new ArrayList<>();
            DropDownItem dropDownItemReligion = new DropDownItem();
            dropDownItemReligion.religionId = "";
            dropDownItemReligion.itemName = "Any";
            religionList.add(0, dropDownItemReligion);
            for (int i = 0; i < religionArray.length(); i++) {
                DropDownItem dropDownItem = new DropDownItem();
                dropDownItem.parseReligionLIst(religionArray.getJSONObject(i));
                religionList.add(dropDownItem);
            }
            GlobalContext.getInstance().religionList = religionList;
        }

        JSONArray castArray = dataObject.getJSONArray("cast_list");
        if (castArray.length() > 0) {
            castList = new ArrayList<>();
            DropDownItem dropDownItemCast = new DropDownItem();
            dropDownItemCast.castId = "";
            dropDownItemCast.itemName = "Any";
            castList.add(0, dropDownItemCast);
            for (int i = 0; i < castArray.length(); i++) {
                DropDownItem dropDownItem = new DropDownItem();
                dropDownItem.parseCastList(castArray.getJSONObject(i));
                castList.add(dropDownItem);
            }
            GlobalContext.getInstance().castList = castList;
        }



        JSONArray interestArray = dataObject.getJSONArray("interest_list");
        if (interestArray.length() > 0) {
            interestList = new ArrayList<>();
            DropDownItem dropDownItemInterest = new DropDownItem();
            dropDownItemInterest.interestId = "";
            dropDownItemInterest.itemName = "Any";
            interestList.add(0, dropDownItemInterest);
            for (int i = 0; i < interestArray.length(); i++) {
                DropDownItem dropDownItem = new DropDownItem();
                dropDownItem.parseInterestList(interestArray.getJSONObject(i));
                interestList.add(dropDownItem);
            }
            GlobalContext.getInstance().interestList = interestList;
        }

        JSONArray nationalityArray = dataObject.getJSONArray("nationality_list");
        if (nationalityArray.length() > 0) {
            nationalityList = new ArrayList<>();
            DropDownItem dropDownItemNationality = new DropDownItem();
            dropDownItemNationality.nationalityId = "";
            dropDownItemNationality.itemName = "Any";
            nationalityList.add(0, dropDownItemNationality);
            for (int i = 0; i < nationalityArray.length(); i++) {
                DropDownItem dropDownItem = new DropDownItem();
                dropDownItem.parseNationalityList(nationalityArray.getJSONObject(i));
                nationalityList.add(dropDownItem);
            }
            GlobalContext.getInstance().nationalityList = nationalityList;
        }

    }

    /**
     * Refreshes the badge on the UI thread, since views may only be touched there.
     */
    @Override public synchronized void onChatReceived(ChatMessage chatMessage) {
        super.onChatReceived(chatMessage);

        runOnUiThread(new Runnable() {
            @Override public void run() {
                setChatCount();
            }
        });
    }
}
