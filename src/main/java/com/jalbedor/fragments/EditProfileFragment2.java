/*
 * Second page of profile editing, which collects caste, nationality, profession, interests, phone
 * number and weight. It runs either under AdditionalProfileInfoActivity during onboarding or
 * inside EditProfileMainFragment's pager for My Profile. onCreateView binds the views, and
 * initComponents works out the host from the isFrom argument. In My Profile it also pre-fills the
 * page from the parent's userData and watches the parent pager. Single-choice dialogs report back
 * through onItemSelectCallBack by request code, and the interest dialog reports back through
 * interestOk. sendProfile2Data writes the current choices into the host's shared Bundle, either on
 * Next or when the parent pager reaches index 2.
 */
package com.jalbedor.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
 * Serves as the click listener for the four pickers and the Next view, and as the result listener
 * for the caste, nationality and profession dialogs.
 */
public class EditProfileFragment2 extends BaseFragment implements View.OnClickListener, IOnItemSelectNew {


    @Bind(R.id.txtCaste)
    CustomTextView txtCaste;
    @Bind(R.id.txtNationality)
    CustomTextView txtNationality;
    @Bind(R.id.seekBarWeight)
    RangeSeekBar seekBarWeight;
    @Bind(R.id.txtProfession)
    CustomTextView txtProfession;
    @Bind(R.id.txtInterest)
    CustomTextView txtInterest;
    @Bind(R.id.edtPhoneNumber)
    CustomEditText edtPhoneNumber;
    private GlobalContext globalContext;
    /**
     * These start as empty DropDownItem objects, so sendProfile2Data can read their id fields even
     * when the user picked nothing.
     */
    private DropDownItem selectedCaste, selectedNationality, selectedProfession;
    /**
     * selectedInterestIds is the comma-joined id list sent to the host; selectedInterestNames only
     * feeds the interest label.
     */
    private StringBuilder selectedInterestIds, selectedInterestNames;
    private ArrayList<DropDownItem> arrayListProfession, arrayListInterest;
    /** Empty unless the arguments name a host: the no-argument getInstance means My Profile. */
    private String isFrom = "";
    /**
     * Only one of these two is assigned in initComponents, depending on isFrom. onClick treats a
     * non-null editProfileMainFragment as meaning My Profile.
     */
    private AdditionalProfileInfoActivity additionalProfileInfoActivity;
    private EditProfileMainFragment editProfileMainFragment;
    private UserData userData;
    private View.OnClickListener interestOk;
    /**
     * True while the weight bar has not yet been switched to the 30 to 120 range; the first drag
     * or a stored weight clears it.
     */
    private boolean showNA = true;
    private View view;


    public static EditProfileFragment2 getInstance() {
        return new EditProfileFragment2();
    }

    /**
     * initComponents compares the stored value with AdditionalProfileInfoActivity's simple class
     * name to choose the host.
     */
    public static EditProfileFragment2 getInstance(String isFrom) {
        Bundle args = new Bundle();
        args.putString("isFrom", isFrom);
        EditProfileFragment2 editProfileFragment2 = new EditProfileFragment2();
        editProfileFragment2.setArguments(args);
        return editProfileFragment2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_editprofile2, null);
        // Binding has to come before initComponents, which reads the bound views at once.
        ButterKnife.bind(this, view);
        initComponents();
        return view;
    }

    private void initComponents() {
        // Starts the weight selection at the bar's lowest value before any stored weight is
        // applied.
        seekBarWeight.setSelectedMaxValue(seekBarWeight.getAbsoluteMinValue());
        globalContext = GlobalContext.getInstance();

        selectedCaste = new DropDownItem();
        selectedNationality = new DropDownItem();
        selectedProfession = new DropDownItem();
        selectedInterestIds = new StringBuilder();
        selectedInterestNames = new StringBuilder();

        if (getArguments() != null) {
            isFrom = getArguments().getString("isFrom");
        }
        if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
            additionalProfileInfoActivity = (AdditionalProfileInfoActivity) getActivity();
        } else {
            editProfileMainFragment = (EditProfileMainFragment) getParentFragment();
        }


        arrayListProfession = new ArrayList<>();
        arrayListInterest = new ArrayList<>();

        // Onboarding has no userData to pre-fill, so only the thumb image is chosen here, from the
        // gender saved in UserDetails.
        if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {

            if (UserDetails.getInstance(getActivity()).getGender().equalsIgnoreCase("Female")) {
                seekBarWeight.setThumbImage(R.drawable.slider_pointer_female);
                // Re-applies the current selection after the thumb image is swapped.
                seekBarWeight.setSelectedMaxValue(seekBarWeight.getSelectedMaxValue());
            }
        } else {
            setEditProfile2Data();


            // Selecting page index 2 of the parent pager runs sendProfile2Data, so swiping past
            // this page saves it just as Next does.
            editProfileMainFragment.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    if (position == 2) {
                        sendProfile2Data();
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        seekBarWeight.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {

            }

            @Override
            public void onRangeSeekBarValuesProgress(RangeSeekBar bar, Object minValue, Object maxValue) {
                // The first drag widens the bar to 30 to 120 once; clearing showNA keeps later
                // drags from resetting the range.
                if (showNA) {
                    seekBarWeight.setRangeValues(30, 120);
                    showNA = false;
                }
            }
        });

        setClickListeners();

        // Runs when the multi-select dialog is confirmed. It rebuilds both strings from
        // arrayListInterest, the list that dialogMultiSelect returned when the dialog opened.
        interestOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Perform multiple selection process
                selectedInterestNames = new StringBuilder();
                selectedInterestIds = new StringBuilder();

                if (arrayListInterest.size() > 0) {
                    for (int j = 0; j < arrayListInterest.size(); j++) {
                        //For all id's
                        selectedInterestIds.append(arrayListInterest.get(j).interestId);
                        //For all name's
                        selectedInterestNames.append(arrayListInterest.get(j).itemName);
                        // Adds a separator only between items, so interests with ids 3 and 8 and
                        // names A and B give "3,8" and "A,B" with no trailing comma.
                        if ((j + 1) != arrayListInterest.size()) {
                            selectedInterestIds.append(",");
                            selectedInterestNames.append(",");
                        }
                    }
                } else {
                    //Empty Interest
                    selectedInterestNames = new StringBuilder(getString(R.string.select_interest));
                    selectedInterestIds = new StringBuilder("");
                }
                txtInterest.setText(selectedInterestNames);
            }
        };
    }

    private void setEditProfile2Data() {
        // Any exception is printed and stops the remaining steps, so the fields after the failing
        // step keep their defaults.
        try {
            userData = ((EditProfileMainFragment) getParentFragment()).userData;

            if (!TextUtils.isEmpty(userData.mobileNum)) {
                edtPhoneNumber.setText(userData.mobileNum);
            }
            // An id of "0" means no stored choice. Any other id is looked up in GlobalContext to
            // get the item whose name is shown and whose id is sent later.
            if (!userData.casteId.equalsIgnoreCase("0")) {
                selectedCaste = globalContext.getCasteDropdown(userData.casteId);
                txtCaste.setText(selectedCaste.itemName);
            }
            if (!userData.nationalityId.equalsIgnoreCase("0")) {
                selectedNationality = globalContext.getNationalityDropdown(userData.nationalityId);
                txtNationality.setText(selectedNationality.itemName);
            }
            if (!userData.proffesionId.equalsIgnoreCase("0")) {
                selectedProfession = globalContext.getProfessionDropdown(userData.proffesionId);
                txtProfession.setText(selectedProfession.itemName);
            }
            if (!TextUtils.isEmpty(userData.userInterest)) {
                // Maps each stored interest id to its name and adds a comma after every name; for
                // example, "3,8" builds "A,B," before the last comma is removed.
                String[] interestArray = userData.userInterest.split(",");

                StringBuilder stringBuilder = new StringBuilder("");
                for (int i = 0; i < interestArray.length; i++) {
                    stringBuilder.append(globalContext.getInterestDropdown(interestArray[i]).itemName);
                    stringBuilder.append(",");
                }
                // Reached only when userInterest is non-empty, so the loop ran at least once and
                // there is a trailing comma to drop.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                txtInterest.setText(stringBuilder);
                // Keeps the stored ids as they are, so saving without reopening the dialog sends
                // the same interests back.
                selectedInterestIds = new StringBuilder(userData.userInterest);
            }

            if (!TextUtils.isEmpty(userData.gender)) {
                // Any gender other than MALE, in any letter case, gets the female thumb.
                if (userData.gender.equalsIgnoreCase("MALE")) {
                    seekBarWeight.setThumbImage(R.drawable.slider_pointer);
                    seekBarWeight.setSelectedMaxValue(seekBarWeight.getSelectedMaxValue());
                } else {
                    seekBarWeight.setThumbImage(R.drawable.slider_pointer_female);
                    seekBarWeight.setSelectedMaxValue(seekBarWeight.getSelectedMaxValue());
                }
            }

            // A weight of 0 counts as unset. A stored weight becomes the selection, the bar
            // switches straight to 30 to 120, and showNA is cleared so the first drag leaves the
            // range alone.
            if (userData.weight != 0) {
                seekBarWeight.setSelectedMaxValue(userData.weight);
                seekBarWeight.setRangeValues(30, 120);
                showNA = false;
            } else {
                showNA = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Bind(R.id.txtEdtProfile2Next)
    public CustomTextView txtEdtProfile2Next;

    private void setClickListeners() {
        txtCaste.setOnClickListener(this);
        txtNationality.setOnClickListener(this);
        txtProfession.setOnClickListener(this);
        txtInterest.setOnClickListener(this);
        txtEdtProfile2Next.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each picker copies the shared GlobalContext list before handing it to the dialog. The
        // request codes 6, 5 and 7 must match the cases in onItemSelectCallBack.
        switch (view.getId()) {
            case R.id.txtCaste:
                // My Profile's lists come from MainActivity with "Any" first: a copy drops it, so
                // the GlobalContext list keeps it. Onboarding's lists have no "Any".
                ArrayList<DropDownItem> castList = new ArrayList<>(GlobalContext.getInstance().castList);
                if (editProfileMainFragment != null) castList.remove(0);
                DialogUtils.DropDownDialog(getActivity(), "Caste", castList, new DropDownItem(), 6, this, true);
                break;
            case R.id.txtNationality:
                ArrayList<DropDownItem> nationalityList = new ArrayList<>(GlobalContext.getInstance().nationalityList);
                if (editProfileMainFragment != null) nationalityList.remove(0);
                DialogUtils.DropDownDialog(getActivity(), "Nationality", nationalityList, new DropDownItem(), 5, this, true);
                break;
            case R.id.txtProfession:
                ArrayList<DropDownItem> professionList = new ArrayList<>(GlobalContext.getInstance().professionList);
                if (editProfileMainFragment != null) professionList.remove(0);
                DialogUtils.DropDownDialog(getActivity(), "Profession", professionList, new DropDownItem(), 7, this, true);
                break;
            case R.id.txtInterest:
                ArrayList<DropDownItem> interestList = new ArrayList<>(GlobalContext.getInstance().interestList);
                if (editProfileMainFragment != null) interestList.remove(0);
                // The returned list is kept so that interestOk can read the user's choices once
                // the dialog is confirmed.
                arrayListInterest = DialogUtils.dialogMultiSelect(getActivity(), "Interest", interestList, interestOk);
                break;
            case R.id.txtEdtProfile2Next:
                // Saves into the host's bundle before moving the pager, so the next page sees this
                // page's values.
                sendProfile2Data();
                if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                    additionalProfileInfoActivity.viewPager.setCurrentItem(2);
                } else {
                    editProfileMainFragment.changePage(2);
                }
                break;
        }
    }

    /**
     * Both hosts receive weight, caste, nationality, profession, interests and phone in their
     * bundle. A selected max of 121 leaves "weight" unwritten.
     */
    private void sendProfile2Data() {
        Bundle bundle;
        // Picks the bundle of whichever host initComponents recorded.
        if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
            bundle = additionalProfileInfoActivity.bundle;
        } else {
            bundle = editProfileMainFragment.bundle;
        }
        // Bundle keys persist, so when weight is skipped, any weight written by an earlier call
        // stays in the bundle.
        if ((int) seekBarWeight.getSelectedMaxValue() != 121) {
            bundle.putString("weight", String.valueOf(seekBarWeight.getSelectedMaxValue()));
        }
        bundle.putString("caste_id", selectedCaste.castId);
        bundle.putString("nationality_id", selectedNationality.nationalityId);
        bundle.putString("profession_id", selectedProfession.professionId.toString());
        bundle.putString("interest_ids", selectedInterestIds.toString());
        // The phone number is read straight from the field, so an empty field sends an empty
        // string.
        bundle.putString("mobilenumber", edtPhoneNumber.getText().toString());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields through the generated ViewBinder once the view hierarchy is
        // gone.
        ButterKnife.unbind(this);
    }

    @Override
    public void onItemSelectCallBack(DropDownItem selectedItem, int requestCode) {
        // Any request code other than 5, 6 or 7 is ignored. The chosen item replaces the stored
        // selection, and its id is read on the next sendProfile2Data.
        switch (requestCode) {
            case 6:
                txtCaste.setText(selectedItem.itemName);
                selectedCaste = selectedItem;
                break;
            case 5:
                txtNationality.setText(selectedItem.itemName);
                selectedNationality = selectedItem;
                break;
            case 7:
                txtProfession.setText(selectedItem.itemName);
                selectedProfession = selectedItem;
                break;
        }
    }


}
