/*
 * Shows the first page of profile editing: display name, country, state, city, religion and
 * height. The page sits in one of two hosts' pagers, AdditionalProfileInfoActivity or
 * EditProfileMainFragment, and the "isFrom" argument chooses which. onCreateView binds the views,
 * and initComponents fills defaults and hooks a page listener that copies the form into the host's
 * bundle whenever page 1 is selected. In the edit host it also preloads the parent's userData.
 * Location and religion clicks open drop-down dialogs whose picks return through
 * onItemSelectCallBack. In the onboarding host, swiping stays disabled until a name, country and
 * religion are all present.
 */
package com.jalbedor.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalbedor.AdditionalProfileInfoActivity;
import com.jalbedor.GlobalContext;
import com.jalbedor.R;
import com.jalbedor.interfaces.IOnItemSelectNew;
import com.jalbedor.models.DropDownItem;
import com.jalbedor.models.UserData;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.RangeSeekBar;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomEditText;
import com.jalbedor.utils.views.CustomTextView;

import java.util.ArrayList;

/**
 * This Fragment will be used for showing the first screen of Edit Profile.
 */

public class EditProfileFragment1 extends BaseFragment implements View.OnClickListener,
        IOnItemSelectNew {

    @Bind(R.id.edtDisplayName)
    public CustomEditText edtDisplayName;

    @Bind(R.id.chbDisplayName)
    public CheckBox chbDisplayName;

    @Bind(R.id.txtCountry)
    CustomTextView txtCountry;

    @Bind(R.id.txtState)
    CustomTextView txtState;

    @Bind(R.id.txtCity)
    CustomTextView txtCity;

    @Bind(R.id.txtReligion)
    public CustomTextView txtReligion;

    @Bind(R.id.seekBarHeight)
    RangeSeekBar seekBarHeight;

    @Bind(R.id.txtEdtProfile1Save)
    CustomTextView txtEdtProfile1Save;

    @Bind(R.id.txtEdtProfile1Next)
    CustomTextView txtEdtProfile1Next;

    /**
     * Start as empty DropDownItems in initComponents, so sendProfile1Data can read their ids
     * before anything is picked; a country pick replaces state and city with fresh empty items.
     */
    public DropDownItem selectedCountryItem, selectedStateItem, selectedCityItem, selectedReligionItem;

    private EditProfileMainFragment editProfileMainFragment;
    private AdditionalProfileInfoActivity additionalProfileInfoActivity;
    private GlobalContext globalContext;
    private UserData userData;
    private ArrayList<String> arrayListCountry;
    private ArrayList<String> arrayListState;
    private ArrayList<String> arrayListCity;
    private ArrayList<String> arrayListReligion;
    private ArrayList<DropDownItem> dropDownItems;
    /**
     * Simple class name of the host as passed to getInstance; every host-specific branch compares
     * against AdditionalProfileInfoActivity's simple name.
     */
    private String isFrom;
    private View view;
    /**
     * Cached so the checkbox can rebuild the default display name without asking UserDetails
     * again.
     */
    private String firstName;
    private String lastName;
    private Typeface typefaceLight;


    /**
     * Passing AdditionalProfileInfoActivity.class.getSimpleName() selects the onboarding path. Any
     * other string selects the edit path, which casts the parent fragment to
     * EditProfileMainFragment.
     */
    public static EditProfileFragment1 getInstance(String isFrom) {
        Bundle args = new Bundle();
        args.putString("isFrom", isFrom);
        EditProfileFragment1 fragment = new EditProfileFragment1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_editprofile1, null);
        // Binding has to come before initComponents, which reads every bound view.
        ButterKnife.bind(this, view);
        initComponents();
        return view;
    }

    private void initComponents() {

        // For setting minimum thumb height.
        seekBarHeight.setSelectedMaxValue(seekBarHeight.getAbsoluteMinValue());

        // The light typeface is loaded from assets on each view creation and applied only to the
        // checkbox.
        typefaceLight = Typeface.createFromAsset(getActivity().getAssets(),
                "opensans_light.ttf");

        chbDisplayName.setTypeface(typefaceLight);
        globalContext = GlobalContext.getInstance();
        // Empty items rather than null, so the itemName and id reads in the callback, the watcher
        // and sendProfile1Data have an object before any pick.
        selectedCityItem = new DropDownItem();
        selectedCountryItem = new DropDownItem();
        selectedStateItem = new DropDownItem();
        selectedReligionItem = new DropDownItem();

        if (getArguments() != null) {
            isFrom = getArguments().getString("isFrom");
        }

        // Onboarding host: no Save button, and pager swiping starts disabled; onItemSelectCallBack
        // and the name watcher turn it back on.
        if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {

            txtEdtProfile1Save.setVisibility(View.GONE);
            additionalProfileInfoActivity = (AdditionalProfileInfoActivity) getActivity();
            additionalProfileInfoActivity.viewPager.setPagingEnabled(false);
            additionalProfileInfoActivity.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Selecting page 1 means leaving this page, so the form is copied to the host
                    // bundle however the move happens, swipe or button.
                    if (position == 1)
                        sendProfile1Data();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            txtEdtProfile1Save.setVisibility(View.VISIBLE);
            // Edit host: the parent must be an EditProfileMainFragment, or this cast throws
            // ClassCastException.
            editProfileMainFragment = (EditProfileMainFragment) getParentFragment();
            editProfileMainFragment.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 1)
                        sendProfile1Data();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // The name field starts non-editable; only unchecking chbDisplayName unlocks it.
        edtDisplayName.setFocusable(false);
        edtDisplayName.setFocusableInTouchMode(false);
        edtDisplayName.setClickable(false);


        arrayListCountry = new ArrayList<>();
        arrayListState = new ArrayList<>();
        arrayListCity = new ArrayList<>();
        arrayListReligion = new ArrayList<>();

        firstName = UserDetails.getInstance(getActivity()).getFirstName();
        lastName = UserDetails.getInstance(getActivity()).getLastName();

        // The default name is the first name plus the last name's initial: first "A" and last "Bc"
        // give "A B". An empty or null last name gives the first name alone.
        if (TextUtils.isEmpty(lastName)) {
            edtDisplayName.setText(firstName);
        } else {
            edtDisplayName.setText(firstName + " " + lastName.charAt(0));
        }

        setClickListeners();
        // Attached after the default text is set, so that initial setText does not run the paging
        // check.
        edtDisplayName.addTextChangedListener(displayNameChangeListener);

        // Edit path loads the stored profile. Onboarding only chooses the female thumb when
        // UserDetails reports "Female" in any case; otherwise the default thumb stays.
        if (!isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
            setEditProfile1Data();
        } else {
            if (UserDetails.getInstance(getActivity()).getGender().equalsIgnoreCase("Female")) {
                seekBarHeight.setThumbImage(R.drawable.slider_pointer_female);
                seekBarHeight.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());
            }
        }
    }

    /**
     * For setting EditProfile Data
     */
    public void setEditProfile1Data() {

        // Reads userData from the parent fragment, so this works only in the edit host.
        userData = ((EditProfileMainFragment) getParentFragment()).userData;

        // An id of "0" means unset and leaves the placeholder text. Any other id is mapped back to
        // a drop-down item through GlobalContext for its display name.
        if (!userData.countryId.equalsIgnoreCase("0")) {
            selectedCountryItem = globalContext.getCountryDropdown(userData.countryId);
            txtCountry.setText(selectedCountryItem.itemName);
        }

        if (!userData.stateId.equalsIgnoreCase("0")) {
            selectedStateItem = globalContext.getStateDropdown(userData.stateId);
            txtState.setText(selectedStateItem.itemName);
        }

        if (!userData.cityId.equalsIgnoreCase("0")) {
            selectedCityItem = globalContext.getCityDropdown(userData.cityId);
            txtCity.setText(selectedCityItem.itemName);
        }

        if (!userData.religionId.equalsIgnoreCase("0")) {
            selectedReligionItem = globalContext.getReligionDropdown(userData.religionId);
            txtReligion.setText(selectedReligionItem.itemName);
        }

        // A stored display name replaces the first-name-plus-initial default set in
        // initComponents.
        if (!TextUtils.isEmpty(userData.displayName))
            edtDisplayName.setText(userData.displayName);


        if (!TextUtils.isEmpty(userData.gender)) {

            // "MALE" in any case gets the default thumb, and any other non-empty gender gets the
            // female one. An empty gender leaves the thumb as is.
            if (userData.gender.equalsIgnoreCase("MALE")) {
                seekBarHeight.setThumbImage(R.drawable.slider_pointer);
                seekBarHeight.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());
            } else {
                seekBarHeight.setThumbImage(R.drawable.slider_pointer_female);
                seekBarHeight.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());
            }
        }

        // A height of 0 counts as unset and keeps the minimum chosen at the start of
        // initComponents.
        if (userData.height != 0)
            seekBarHeight.setSelectedMaxValue(userData.height);
    }

    /**
     * For setting the click listeners
     */
    private void setClickListeners() {
        txtCountry.setOnClickListener(this);
        txtState.setOnClickListener(this);
        txtCity.setOnClickListener(this);
        txtReligion.setOnClickListener(this);
        txtEdtProfile1Save.setOnClickListener(this);
        txtEdtProfile1Next.setOnClickListener(this);
        chbDisplayName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chbDisplayName:
                // Checking restores the default name and locks the field. Unchecking only unlocks
                // it and keeps whatever text is there.
                if (chbDisplayName.isChecked()) {
                    if (TextUtils.isEmpty(lastName)) {
                        edtDisplayName.setText(firstName);
                    } else {
                        edtDisplayName.setText(firstName + " " + lastName.charAt(0));
                    }
                    edtDisplayName.setFocusable(false);
                    edtDisplayName.setFocusableInTouchMode(false);
                    edtDisplayName.setClickable(false);
                } else {
                    edtDisplayName.setFocusable(true);
                    edtDisplayName.setFocusableInTouchMode(true);
                    edtDisplayName.setClickable(true);
                }
                break;
            case R.id.txtCountry:

                // Country is offered with an empty DropDownItem as the parent item. Type 1 tags
                // the callback so onItemSelectCallBack knows which field to fill.
                DialogUtils.DropDownDialog(getActivity(),
                        "Country", GlobalContext.getInstance().countryList,
                        new DropDownItem(), 1, this, true);

                break;

            case R.id.txtState:
                // State opens only once a country is shown, and passes the picked country as the
                // parent item with type 2.
                if (txtCountry.getText().toString().trim().length() > 0)
                    DialogUtils.DropDownDialog(getActivity(),
                            "State", GlobalContext.getInstance().stateList,
                            selectedCountryItem, 2, this, true);
                else {

                    // Each host builds the message from its own context: the activity in
                    // onboarding, the parent fragment in edit.
                    if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                        DialogUtils.show_Dialog(additionalProfileInfoActivity,
                                additionalProfileInfoActivity.getString(R.string.please_select_country));
                    } else {
                        DialogUtils.show_Dialog(getActivity(),
                                editProfileMainFragment.getString(R.string.please_select_country));
                    }
                }
                break;
            case R.id.txtCity:
                // City needs a state shown first, and passes the picked state with type 3.
                if (txtState.getText().toString().trim().length() > 0)
                    DialogUtils.DropDownDialog(getActivity(),
                            "City", GlobalContext.getInstance().cityList,
                            selectedStateItem, 3, this, true);
                else {
                    if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                        DialogUtils.show_Dialog(additionalProfileInfoActivity,
                                additionalProfileInfoActivity.getString(R.string.please_select_state));
                    } else {
                        DialogUtils.show_Dialog(getActivity(),
                                editProfileMainFragment.getString(R.string.please_select_state));
                    }
                }
                break;
            case R.id.txtReligion:

                // A copy, so the removal below leaves the shared religionList intact.
                dropDownItems = new ArrayList<>();
                dropDownItems.addAll(GlobalContext.getInstance().religionList);
                // My Profile's list comes from MainActivity with "Any" first: the dialog offers it
                // without. Onboarding's list has no "Any".
                if (editProfileMainFragment != null) dropDownItems.remove(0);
                // Type 4 routes the pick to the religion branch of onItemSelectCallBack.
                DialogUtils.DropDownDialog(getActivity(),
                        "Religion", dropDownItems, new DropDownItem(), 4, this, true);

                break;
            case R.id.txtEdtProfile1Save:

                // Saves before switching, although selecting page 1 also triggers sendProfile1Data
                // through the page listener.
                sendProfile1Data();

                if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                    ((AdditionalProfileInfoActivity) getActivity()).viewPager.setCurrentItem(1);
                } else {
                    editProfileMainFragment.changePage(1);
                    editProfileMainFragment.changePage(1);
                }

                break;
            case R.id.txtEdtProfile1Next:

                // Onboarding checks a trimmed name, then country text, then religion text, and
                // shows only the first missing one. The edit host checks only an untrimmed name,
                // so a name of spaces passes there but not here.
                if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                    if (TextUtils.isEmpty(edtDisplayName.getText().toString().trim())) {
                        DialogUtils.show_Dialog(getActivity(),
                                getActivity().getString(R.string.enter_profile_name));
                    } else if (TextUtils.isEmpty(txtCountry.getText())) {
                        DialogUtils.show_Dialog(getActivity(),
                                getActivity().getString(R.string.please_select_country));
                    } else if (TextUtils.isEmpty(txtReligion.getText())) {
                        DialogUtils.show_Dialog(getActivity(),
                                getActivity().getString(R.string.please_select_religion));
                    } else {
                        ((AdditionalProfileInfoActivity) getActivity()).viewPager.setCurrentItem(1);
                        sendProfile1Data();
                    }
                } else {
                    if (TextUtils.isEmpty(edtDisplayName.getText())) {
                        DialogUtils.show_Dialog(getActivity(),
                                getActivity().getString(R.string.enter_profile_name));
                    } else {
                        editProfileMainFragment.changePage(1);
                        sendProfile1Data();
                    }
                }

                break;
        }
    }

    // Method to send profile1 data
    public void sendProfile1Data() {
        // bundle belongs to the hosting AdditionalProfileInfoActivity or to EditProfileMainFragment
        Bundle bundle;
        // The target bundle is owned by the host, and each call overwrites the same six keys, so
        // the latest call wins.
        if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName()))
            bundle = additionalProfileInfoActivity.bundle;
        else
            bundle = editProfileMainFragment.bundle;

        bundle.putString("display_name", edtDisplayName.getText().toString());
        // Fields never picked contribute the ids of the empty DropDownItems made in
        // initComponents, or the items reset after a country or state change.
        bundle.putString("country_id", selectedCountryItem.countryId);
        bundle.putString("state_id", selectedStateItem.stateId);
        bundle.putString("city_id", selectedCityItem.cityId);
        bundle.putString("religion_id", selectedReligionItem.religionId);
        // Height is stored as the text form of the seek bar's selected maximum.
        bundle.putString("height", String.valueOf(seekBarHeight.getSelectedMaxValue()));
    }

    /**
     * Returns an empty string when valid, otherwise the same generic message for the first
     * failure. Here country and religion count as missing when their text still equals the
     * "select" placeholder strings.
     */
    private String checkValidations() {
        String errorMessage = "";

        if (TextUtils.isEmpty(edtDisplayName.getText().toString().trim())) {
            errorMessage = getString(R.string.message_empty_field);
        } else if (TextUtils.equals(txtCountry.getText(), getString(R.string.select_country))) {
            errorMessage = getString(R.string.message_empty_field);
        } else if (TextUtils.equals(txtReligion.getText(), getString(R.string.select_religion))) {
            errorMessage = getString(R.string.message_empty_field);
        }

        return errorMessage;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Triggers the generated binder's unbind, which nulls every bound view field.
        ButterKnife.unbind(this);
    }

    @Override
    public void onItemSelectCallBack(DropDownItem dropDownItem, int type) {

        // type matches the number each dialog was opened with. A country pick clears both the
        // state and city items and texts, since they belonged to the old country.
        if (type == 1) {
            selectedCountryItem = dropDownItem;
            txtCountry.setText(dropDownItem.itemName);
            selectedStateItem = new DropDownItem();
            selectedCityItem = new DropDownItem();

            txtState.setText("");
            txtCity.setText("");
        } else if (type == 2) {
            // A state pick clears only the city, while a city pick clears nothing.
            selectedStateItem = dropDownItem;
            txtState.setText(dropDownItem.itemName);
            selectedCityItem = new DropDownItem();

            txtCity.setText("");
        } else if (type == 3) {
            selectedCityItem = dropDownItem;
            txtCity.setText(dropDownItem.itemName);
        } else if (type == 4) {
            selectedReligionItem = dropDownItem;
            txtReligion.setText(dropDownItem.itemName);
            // Only a religion pick re-evaluates swiping in onboarding. A country pick does not, so
            // choosing the country last leaves paging as it was.
            if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {

                // An empty itemName on the selected items means that field was never picked.
                if (!TextUtils.isEmpty(edtDisplayName.getText().toString()) && !TextUtils.isEmpty(selectedReligionItem.itemName) && !TextUtils.isEmpty(selectedCountryItem.itemName))
                    additionalProfileInfoActivity.viewPager.setPagingEnabled(true);
                else
                    additionalProfileInfoActivity.viewPager.setPagingEnabled(false);

            }
        }
    }

    // textwatcher for display name change
    TextWatcher displayNameChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs its check only in onboarding. s.length() counts spaces, so a name of spaces
            // enables swiping once country and religion are picked, even though Next would reject
            // it.
            if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                if (s.length() > 0 && !TextUtils.isEmpty(selectedReligionItem.itemName) &&
                        !TextUtils.isEmpty(selectedCountryItem.itemName))
                    additionalProfileInfoActivity.viewPager.setPagingEnabled(true);
                else
                    additionalProfileInfoActivity.viewPager.setPagingEnabled(false);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
