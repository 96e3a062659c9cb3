/*
 * Builds the first page of a two-page search preference screen hosted by SearchActivity, with a
 * gender switch, age and height range bars, and country, state and city pickers. When the view is
 * created it binds the widgets, picks a bottom button bar from the "isFrom" argument, fills the
 * widgets from values held on the activity or from defaults, and wires the listeners. Picks from
 * the drop-down dialog come back through onItemSelectCallBack into the selected items.
 * sendSavedData1 copies the widget state into the activity's shared data bundle before a search
 * request or page change, and whenever the pager shows page index 1. The fragment and activity
 * share genderValue and data, so the activity reads what this page wrote.
 */
package com.jalbedor.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalbedor.AdditionalProfileInfoActivity;
import com.jalbedor.GlobalContext;
import com.jalbedor.MainActivity;
import com.jalbedor.ProspectListActivity;
import com.jalbedor.R;
import com.jalbedor.SearchActivity;
import com.jalbedor.interfaces.IOnItemSelectNew;
import com.jalbedor.models.DropDownItem;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.RangeSeekBar;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomTextView;

import java.util.ArrayList;

public class SearchFragment1 extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, IOnItemSelectNew {
    private View view;
    private SearchActivity searchActivity;
    /**
     * Each selection starts as a fresh DropDownItem rather than null, so sendSavedData1 can read
     * its ids before the user picks anything.
     */
    private DropDownItem selectedState, selectedCity, selectedCountry;
    private ArrayList<String> arrayListCountry, arrayListState, arrayListCity;
    private View.OnClickListener cityOk, stateOk, countryOk;
    private Typeface typefaceBold, typefaceRegular;
    /**
     * Read from the "isFrom" argument and compared with the simple class names of MainActivity and
     * AdditionalProfileInfoActivity to choose the bottom bar.
     */
    private String isFrom;
    SearchFragment2 searchFragment2;
    /**
     * Registered on the activity's ViewPager in initComponents, so a swipe saves this page's
     * values just as the Next buttons do.
     */
    public ViewPager.OnPageChangeListener onPageChangeListener;
    @Bind(R.id.txtSavePreferenceNSearch1)
    CustomTextView txtSavePreferenceNSearch1;
    @Bind(R.id.txtSearchNow1)
    CustomTextView txtSearchNow1;
    @Bind(R.id.txtNext)
    CustomTextView txtNext;
    @Bind(R.id.txtGenderMale)
    CustomTextView txtGenderMale;
    @Bind(R.id.chbGender)
    CheckBox chbGender;
    @Bind(R.id.txtGenderFemale)
    CustomTextView txtGenderFemale;
    @Bind(R.id.seekBarAge)
    RangeSeekBar seekBarAge;
    @Bind(R.id.seekBarHeight)
    RangeSeekBar seekBarHeight;
    @Bind(R.id.txtCountry)
    CustomTextView txtCountry;
    @Bind(R.id.txtState)
    CustomTextView txtState;
    @Bind(R.id.txtCity)
    CustomTextView txtCity;

    @Bind(R.id.lay_bottom1)
    LinearLayout layBottom1;
    @Bind(R.id.txtNext1)
    CustomTextView txtNext1;
    @Bind(R.id.txtSkip)
    CustomTextView txtSkip;
    @Bind(R.id.lay_bottom2)
    LinearLayout layBottom2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search1, null);
        // Binding has to come before initComponents, because that method reads and styles the
        // bound widgets.
        ButterKnife.bind(this, view);
        initComponents();
        return view;
    }

    private void initComponents() {
        // The host must be a SearchActivity; any other activity makes this cast throw
        // ClassCastException.
        searchActivity = (SearchActivity) getActivity();
        selectedState = new DropDownItem();
        selectedCity = new DropDownItem();
        selectedCountry = new DropDownItem();
        typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "opensans_bold.ttf");
        typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "opensans_regular.ttf");
        if (getArguments() != null) {
            isFrom = getArguments().getString("isFrom");
        }
        // From MainActivity the save/search/next bar (layBottom1) shows and the thumbs follow the
        // activity's genderValue. From AdditionalProfileInfoActivity the next/skip bar
        // (layBottom2) shows. Any other value leaves both bars as the layout declares them.
        if (isFrom.equalsIgnoreCase(MainActivity.class.getSimpleName())) {
            layBottom1.setVisibility(View.VISIBLE);
            layBottom2.setVisibility(View.GONE);
            setSeekBarThumb();
        } else if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
            layBottom1.setVisibility(View.GONE);
            layBottom2.setVisibility(View.VISIBLE);
            // A user stored as MALE, in any letter case, gets the female label in bold, female
            // thumbs and an unchecked box; any other stored gender gets the male styling and a
            // checked box.
            if (UserDetails.getInstance(searchActivity).getGender().equalsIgnoreCase("MALE")) {
                txtGenderMale.setTypeface(typefaceRegular);
                txtGenderFemale.setTypeface(typefaceBold);
                chbGender.setChecked(false);
                seekBarAge.setThumbImage(R.drawable.slider_pointer_female);
                seekBarHeight.setThumbImage(R.drawable.slider_pointer_female);
                seekBarHeight.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());
                seekBarAge.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());
            } else {
                txtGenderMale.setTypeface(typefaceBold);
                txtGenderFemale.setTypeface(typefaceRegular);
                chbGender.setChecked(true);
                seekBarAge.setThumbImage(R.drawable.slider_pointer);
                seekBarHeight.setThumbImage(R.drawable.slider_pointer);
                seekBarHeight.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());
                seekBarAge.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());
            }
        }

        arrayListCountry = new ArrayList<>();
        arrayListState = new ArrayList<>();
        arrayListCity = new ArrayList<>();
        // Listeners are set before setData on purpose: setData's chbGender.setChecked calls
        // onCheckedChanged when the checked state actually changes, which brings genderValue,
        // typefaces and thumbs into line with the activity's stored gender.
        setClickListeners();
        setData();

         onPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // store this page's selections once the second page is shown
                if (position == 1) {
                    sendSavedData1();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        searchActivity.viewPager.addOnPageChangeListener(onPageChangeListener);


    }

    /**
     * Fills the widgets from the activity's string fields, treating empty or "0" as unset. Both
     * ends of a range must be set, or the defaults apply: from_height "160" with to_height "180"
     * gives 160 to 180, but from_height "0" gives 150 to 200 whatever to_height holds. Age
     * defaults to 18 to 45. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException. An empty gender leaves the box alone, "MALE" unchecks it, and any
     * other text checks it.
     */
    public void setData() {
        if (!TextUtils.isEmpty(searchActivity.from_height) && !TextUtils.isEmpty(searchActivity.to_height) && !searchActivity.from_height.equalsIgnoreCase("0") && !searchActivity.to_height.equalsIgnoreCase("0")) {
            seekBarHeight.setSelectedMinValue(Integer.parseInt(searchActivity.from_height));
            seekBarHeight.setSelectedMaxValue(Integer.parseInt(searchActivity.to_height));
        } else {
            seekBarHeight.setSelectedMinValue(150);
            seekBarHeight.setSelectedMaxValue(200);
        }
        if (!TextUtils.isEmpty(searchActivity.from_age) && !TextUtils.isEmpty(searchActivity.to_age) && !searchActivity.from_age.equalsIgnoreCase("0") && !searchActivity.to_age.equalsIgnoreCase("0")) {
            seekBarAge.setSelectedMinValue(Integer.parseInt(searchActivity.from_age));
            seekBarAge.setSelectedMaxValue(Integer.parseInt(searchActivity.to_age));
        } else {
            seekBarAge.setSelectedMinValue(18);
            seekBarAge.setSelectedMaxValue(45);
        }
        if (!TextUtils.isEmpty(searchActivity.gender)) {
            if (searchActivity.gender.equalsIgnoreCase("MALE")) {
                chbGender.setChecked(false);
            } else {
                chbGender.setChecked(true);
            }
        }
        if (!TextUtils.isEmpty(searchActivity.country_id) && !searchActivity.country_id.equalsIgnoreCase("0")) {
            // The id is looked up in GlobalContext; the item's name is shown, and the item is kept
            // so the state picker receives it as the parent.
            txtCountry.setText(GlobalContext.getInstance().getCountryDropdown(searchActivity.country_id).itemName);
            selectedCountry = GlobalContext.getInstance().getCountryDropdown(searchActivity.country_id);
        }

        if (!TextUtils.isEmpty(searchActivity.state_id) && !searchActivity.state_id.equalsIgnoreCase("0")) {
            txtState.setText(GlobalContext.getInstance().getStateDropdown(searchActivity.state_id).itemName);
            selectedState = GlobalContext.getInstance().getStateDropdown(searchActivity.state_id);
        }


        if (!TextUtils.isEmpty(searchActivity.city_id) && !searchActivity.city_id.equalsIgnoreCase("0")) {
            txtCity.setText(GlobalContext.getInstance().getCityDropdown(searchActivity.city_id).itemName);
            selectedCity = GlobalContext.getInstance().getCityDropdown(searchActivity.city_id);
        }
    }

    /**
     * genderValue 1 means male thumbs and 0 means female thumbs; any other value leaves the thumbs
     * unchanged.
     */
    private void setSeekBarThumb() {
        if (searchActivity.genderValue == 1) {
            seekBarAge.setThumbImage(R.drawable.slider_pointer);
            seekBarHeight.setThumbImage(R.drawable.slider_pointer);
            seekBarHeight.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());
            seekBarAge.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());

        } else if (searchActivity.genderValue == 0) {
            seekBarAge.setThumbImage(R.drawable.slider_pointer_female);
            seekBarHeight.setThumbImage(R.drawable.slider_pointer_female);
            seekBarHeight.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());
            seekBarAge.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());

        }
    }

    /**
     * Every widget shares this fragment as its listener, and onClick tells them apart by view id.
     */
    private void setClickListeners() {
        chbGender.setOnCheckedChangeListener(this);
        txtCountry.setOnClickListener(this);
        txtState.setOnClickListener(this);
        txtCity.setOnClickListener(this);
        txtSavePreferenceNSearch1.setOnClickListener(this);
        txtSearchNow1.setOnClickListener(this);
        txtNext.setOnClickListener(this);
        txtSkip.setOnClickListener(this);
        txtNext1.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with ButterKnife.bind in onCreateView, so the widget fields are null after the
        // view is destroyed.
        ButterKnife.unbind(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            searchActivity.genderValue = 0;
            txtGenderMale.setTypeface(typefaceRegular);
            txtGenderFemale.setTypeface(typefaceBold);
            seekBarAge.setThumbImage(R.drawable.slider_pointer_female);
            seekBarHeight.setThumbImage(R.drawable.slider_pointer_female);
            seekBarAge.setSelectedMaxValue(seekBarAge.getSelectedMaxValue());
            seekBarHeight.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());

        } else {
            searchActivity.genderValue = 1;
            txtGenderMale.setTypeface(typefaceBold);
            txtGenderFemale.setTypeface(typefaceRegular);
            seekBarAge.setThumbImage(R.drawable.slider_pointer);
            seekBarHeight.setThumbImage(R.drawable.slider_pointer);
            seekBarAge.setSelectedMaxValue(seekBarAge.getSelectedMaxValue());
            seekBarHeight.setSelectedMaxValue(seekBarHeight.getSelectedMaxValue());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtCountry:
                // The request codes 1, 2 and 3 tell onItemSelectCallBack which field to update.
                // The fourth argument is the current parent selection: an empty item for
                // countries, the country for states, the state for cities.
                DialogUtils.DropDownDialog(getActivity(), "Country", GlobalContext.getInstance().countryList, new DropDownItem(), 1, this, true);
                break;
            case R.id.txtState:
                DialogUtils.DropDownDialog(getActivity(), "State", GlobalContext.getInstance().stateList, selectedCountry, 2, this, true);
                break;
            case R.id.txtCity:
                DialogUtils.DropDownDialog(getActivity(), "City", GlobalContext.getInstance().cityList, selectedState, 3, this, true);
                break;
            case R.id.txtSavePreferenceNSearch1:
                sendSavedData1();
                // Save-and-search and search-now differ only in the first argument, 1 here and 0
                // below. Both save this page's values first so the request sees them.
                searchActivity.requestSearchPreferenceWS(1, 1, 1);
                break;
            case R.id.txtSearchNow1:
                sendSavedData1();
                searchActivity.requestSearchPreferenceWS(0, 1, 1);
                break;
            case R.id.txtNext:
                sendSavedData1();
                // Both Next buttons pass txtNext and page index 1, and both save the values before
                // switching.
                searchActivity.changePage(txtNext, 1);
                break;
            case R.id.txtSkip:
                // Skip stores nothing; it opens MainActivity and finishes the host activity.
                navigateToMainActivity();
                break;
            case R.id.txtNext1:
                sendSavedData1();
                searchActivity.changePage(txtNext, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Writes every value as a string into the activity's shared data bundle; each key is
     * overwritten, so repeated calls just refresh it. Gender is "FEMALE" when the box is checked,
     * otherwise "MALE". If nothing was picked, or a selection was cleared by a parent change, the
     * ids come from a fresh DropDownItem.
     */
    public void sendSavedData1() {
        searchActivity.data.putString("gender", chbGender.isChecked() ? "FEMALE" : "MALE");
        searchActivity.data.putString("from_age", String.valueOf(seekBarAge.getSelectedMinValue()));
        searchActivity.data.putString("to_age", String.valueOf(seekBarAge.getSelectedMaxValue()));
        searchActivity.data.putString("city_id", (selectedCity.cityId));
        searchActivity.data.putString("state_id", selectedState.stateId);
        searchActivity.data.putString("country_id", selectedCountry.countryId);

        searchActivity.data.putString("from_height", String.valueOf(seekBarHeight.getSelectedMinValue()));
        searchActivity.data.putString("to_height", String.valueOf(seekBarHeight.getSelectedMaxValue()));

    }

    private void navigateToProspectList() {
        Intent intent = new Intent(getActivity(), ProspectListActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void navigateToMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        getActivity().finish();
    }

    /**
     * Creates the fragment with the "isFrom" argument that initComponents needs. The value must be
     * non-null, since initComponents calls equalsIgnoreCase on it, and is expected to be the
     * simple name of MainActivity or AdditionalProfileInfoActivity.
     */
    public static SearchFragment1 getInstance(String isFrom) {
        SearchFragment1 fragment = new SearchFragment1();
        Bundle args = new Bundle();
        args.putString("isFrom", isFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemSelectCallBack(DropDownItem selectedItem, int requestCode) {
        switch (requestCode) {
            case 1:
                txtCountry.setText(selectedItem.itemName);
                selectedCountry = selectedItem;
                //on country change, reset state and city
                txtState.setText("");
                selectedState = new DropDownItem();
                txtCity.setText("");
                selectedCity = new DropDownItem();
                break;
            // A new state makes any earlier city invalid, so the city text and selection are
            // reset.
            case 2:
                txtState.setText(selectedItem.itemName);
                selectedState = selectedItem;
                txtCity.setText("");
                selectedCity = new DropDownItem();
                break;
            case 3:
                txtCity.setText(selectedItem.itemName);
                selectedCity = selectedItem;
                break;
            default:
                break;
        }
    }
}
