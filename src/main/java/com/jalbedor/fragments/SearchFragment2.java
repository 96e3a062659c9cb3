/*
 * Shows the second page of a search-preference form: religion, caste and nationality come from
 * single-choice dialogs, profession and interest from multi-select dialogs, and a weight range
 * from a RangeSeekBar. When the view is created it reads the stored preferences from the hosting
 * SearchActivity's fields and fills the views. When a save or search button is tapped,
 * sendSavedData2 writes the current choices into searchActivity.data, and then
 * searchActivity.requestSearchPreferenceWS is called. The "isFrom" argument set by getInstance
 * decides which of two button bars is shown and whether religion is required.
 */
package com.jalbedor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.jalbedor.utils.views.CustomTextView;

import java.util.ArrayList;

public class SearchFragment2 extends BaseFragment implements OnClickListener,
		IOnItemSelectNew {

	/**
	 * Lists returned by the multi-select dialogs; professionOk and interestOk read them when OK is
	 * tapped.
	 */
	private ArrayList<DropDownItem>		arrayListProfession;
	private ArrayList<DropDownItem>		arrayListInterest;

	@Bind(R.id.txtReligion)
	CustomTextView							txtReligion;
	@Bind(R.id.txtCaste)
	CustomTextView							txtCaste;
	@Bind(R.id.txtNationality)
	CustomTextView							txtNationality;
	@Bind(R.id.txtProfession)
	CustomTextView							txtProfession;
	@Bind(R.id.txtInterest)
	CustomTextView							txtInterest;

	@Bind(R.id.txtSavePreferenceNSearch2)
	CustomTextView							txtSavePreferenceNSearch2;

	@Bind(R.id.txtSearch2)
	CustomTextView							txtSearch2;

	@Bind(R.id.seekBarWeight)
	public RangeSeekBar					seekBarWeight;

	@Bind(R.id.lay_bottom)
	LinearLayout							layBottom;
	@Bind(R.id.txtSavePreference)
	CustomTextView							txtSavePreference;
	@Bind(R.id.txtSkip)
	CustomTextView							txtSkip;

	@Bind(R.id.lay_bottom1)
	LinearLayout							layBottom1;

	private SearchActivity				searchActivity;
	private Bundle							bundle;

	/**
	 * Start as empty placeholder items, and are replaced by the dialog callback or by the stored
	 * ids.
	 */
	private DropDownItem					selectedReligion;
	private DropDownItem					selectedCaste;
	private DropDownItem					selectedNationality;
	/**
	 * The comma-joined ids are sent through searchActivity.data, and the names are only shown in
	 * the text views.
	 */
	private StringBuilder				selectedProfessionNames;
	private StringBuilder				selectedProfessionIds;
	private StringBuilder				selectedInterestIds;
	private StringBuilder				selectedInterestNames;

	private View							view;
	private String							isFrom;
	private OnClickListener				nationalityOk;
	private OnClickListener				casteOk;
	private OnClickListener				religionOk;
	private OnClickListener				interestOk;
	private OnClickListener				professionOk;

	/**
	 * True while no stored weight range has been applied; setDataSearch2 clears it when stored
	 * weights exist, and so does the first slider drag.
	 */
	private boolean						showNA	= true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ButterKnife.bind must run before initComponents, which uses the bound fields straight
		// away.
		view = inflater.inflate(R.layout.fragment_search2, null);
		ButterKnife.bind(this, view);

		initComponents();

		return view;
	}

	private void initComponents() {

		searchActivity = (SearchActivity) getActivity();

		// Placeholders let sendSavedData2 read an id field even when the user picked nothing.
		selectedNationality = new DropDownItem();
		selectedCaste = new DropDownItem();
		selectedReligion = new DropDownItem();

		selectedProfessionNames = new StringBuilder();
		selectedProfessionIds = new StringBuilder();

		selectedInterestIds = new StringBuilder();
		selectedInterestNames = new StringBuilder();

		if (getArguments() != null) {
			isFrom = getArguments().getString("isFrom");
		}

		// A MainActivity caller gets layBottom and a religion hint, and an
		// AdditionalProfileInfoActivity caller gets layBottom1. Any other value leaves both bars
		// as the layout defines them.
		if (isFrom.equalsIgnoreCase(MainActivity.class.getSimpleName())) {
			layBottom.setVisibility(View.VISIBLE);
			layBottom1.setVisibility(View.GONE);

			txtReligion.setHint("SELECT RELIGION");

		} else if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
			layBottom.setVisibility(View.GONE);
			layBottom1.setVisibility(View.VISIBLE);
		}

		// The thumb is chosen before setDataSearch2 applies any stored range.
		setSeekBarThumb();

		arrayListProfession = new ArrayList<>();
		arrayListInterest = new ArrayList<>();

		setDropdownClickListeners();

		if (getArguments() != null) {
			isFrom = getArguments().getString("isFrom");
		}

		setClickListeners();

		setDataSearch2();
	}

	private void setDataSearch2() {

		// The weight counts as unset if either bound is empty or "0". For example, from "50" and
		// to "80" give a range of 30..120 with the thumbs at 50 and 80, and showNA set to false. A
		// non-numeric value would make parseInt throw NumberFormatException.
		if (TextUtils.isEmpty(searchActivity.from_weight) || TextUtils.isEmpty(searchActivity.to_weight)
				|| searchActivity.from_weight.equalsIgnoreCase("0") || searchActivity.to_weight.equalsIgnoreCase("0")) {

			showNA = true;
		} else {

			seekBarWeight.setRangeValues(30, 120);
			seekBarWeight.setSelectedMinValue(Integer.parseInt(searchActivity.from_weight));

			seekBarWeight.setSelectedMaxValue(Integer.parseInt(searchActivity.to_weight));
			showNA = false;
		}

		// An id of "0" is treated like an empty one: the placeholder item stays, and the text view
		// keeps its hint.
		if (!TextUtils.isEmpty(searchActivity.religion_id) && !(searchActivity.religion_id.equalsIgnoreCase("0"))) {
			selectedReligion = GlobalContext.getInstance().getReligionDropdown(searchActivity.religion_id);
			txtReligion.setText(selectedReligion.itemName);
		}
		if (!TextUtils.isEmpty(searchActivity.caste_id) && !(searchActivity.caste_id.equalsIgnoreCase("0"))) {
			selectedCaste = GlobalContext.getInstance().getCasteDropdown(searchActivity.caste_id);
			txtCaste.setText(selectedCaste.itemName);

		}
		if (!TextUtils.isEmpty(searchActivity.nationality_id) && !(searchActivity.nationality_id.equalsIgnoreCase("0"))) {
			selectedNationality = GlobalContext.getInstance().getNationalityDropdown(searchActivity.nationality_id);
			txtNationality.setText(selectedNationality.itemName);
		}
		// The stored ids are kept verbatim, so sendSavedData2 resends them even if the dialog is
		// never opened. For example, "3,7" splits into two lookups, giving "A , B , ", and after
		// the deleteCharAt "A , B  " is shown.
		if (!TextUtils.isEmpty(searchActivity.profession_id) && !(searchActivity.profession_id.equalsIgnoreCase("0"))) {

			selectedProfessionIds = new StringBuilder(searchActivity.profession_id);
			selectedProfessionNames = new StringBuilder("");

			String stprofessions[] = searchActivity.profession_id.split(",");

			for (int i = 0; i < stprofessions.length; i++) {
				selectedProfessionNames.append(GlobalContext.getInstance().getProfessionDropdown(stprofessions[i]).itemName
						+ " , ");
			}

			// drop the comma of the trailing separator
			selectedProfessionNames.deleteCharAt(selectedProfessionNames.length() - 2);

			txtProfession.setText(selectedProfessionNames);
		}

		if (!TextUtils.isEmpty(searchActivity.interest_id) && !(searchActivity.interest_id.equalsIgnoreCase("0"))) {

			selectedInterestIds = new StringBuilder(searchActivity.interest_id);
			selectedInterestNames = new StringBuilder("");

			String stinterest[] = searchActivity.interest_id.split(",");

			for (int i = 0; i < stinterest.length; i++) {
				// Here the names are joined with ", ", while interestOk joins them with "," only.
				selectedInterestNames.append(GlobalContext.getInstance().getInterestDropdown(stinterest[i]).itemName + ", ");
			}

			// drop the comma of the trailing separator
			selectedInterestNames.deleteCharAt(selectedInterestNames.length() - 2);

			txtInterest.setText(selectedInterestNames);
		}

	}

	private void setDropdownClickListeners() {

		// Both builders are rebuilt on each OK, so they reflect only the current selection. For
		// example, items with professionId 2 and 5 give ids "2,5" and names "X, Y", because a
		// separator is added only when j+1 is not the size. An empty selection shows the prompt
		// string and leaves the ids as "", so an empty list is sent.
		professionOk = new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedProfessionNames = new StringBuilder();
				selectedProfessionIds = new StringBuilder();

				if (arrayListProfession.size() > 0) {

					for (int j = 0; j < arrayListProfession.size(); j++) {
						selectedProfessionIds.append(arrayListProfession.get(j).professionId);
						selectedProfessionNames.append(arrayListProfession.get(j).itemName);
						if (j + 1 != arrayListProfession.size()) {
							selectedProfessionIds.append(",");
							selectedProfessionNames.append(", ");
						}

					}

				} else {

					selectedProfessionNames = new StringBuilder(getString(R.string.select_profession));
					selectedProfessionIds = new StringBuilder("");

				}
				txtProfession.setText(selectedProfessionNames);

			}
		};

		// Same scheme for interests, using interestId and joining the names with "" without a
		// space.
		interestOk = new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedInterestNames = new StringBuilder();
				selectedInterestIds = new StringBuilder();

				if (arrayListInterest.size() > 0) {

					for (int j = 0; j < arrayListInterest.size(); j++) {
						selectedInterestIds.append(arrayListInterest.get(j).interestId);
						selectedInterestNames.append(arrayListInterest.get(j).itemName);
						if (j + 1 != arrayListInterest.size()) {
							selectedInterestIds.append(",");
							selectedInterestNames.append(",");
						}
					}

				} else {

					selectedInterestNames = new StringBuilder(getString(R.string.select_interest));
					selectedInterestIds = new StringBuilder("");
				}
				txtInterest.setText(selectedInterestNames);
			}
		};

	}

	/**
	 * A genderValue of 1 selects the default pointer and 0 the female one; any other value leaves
	 * the thumb image unchanged.
	 */
	private void setSeekBarThumb() {

		if (((SearchActivity) getActivity()).genderValue == 1) {
			seekBarWeight.setThumbImage(R.drawable.slider_pointer);
			seekBarWeight.setSelectedMaxValue(seekBarWeight.getSelectedMaxValue());
		} else if (((SearchActivity) getActivity()).genderValue == 0) {
			seekBarWeight.setThumbImage(R.drawable.slider_pointer_female);
			seekBarWeight.setSelectedMaxValue(seekBarWeight.getSelectedMaxValue());
		}

		// Only the progress callback acts. While showNA is true, the first drag sets the range to
		// 30..120 and clears the flag, so this runs at most once unless showNA is set again.
		seekBarWeight.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {

			}

			@Override
			public void onRangeSeekBarValuesProgress(RangeSeekBar bar, Object minValue, Object maxValue) {
				if (showNA) {
					seekBarWeight.setRangeValues(30, 120);
					showNA = false;
				}

			}
		});

	}

	private void setClickListeners() {

		txtReligion.setOnClickListener(this);
		txtCaste.setOnClickListener(this);
		txtNationality.setOnClickListener(this);
		txtProfession.setOnClickListener(this);
		txtInterest.setOnClickListener(this);
		txtSavePreferenceNSearch2.setOnClickListener(this);
		txtSearch2.setOnClickListener(this);
		txtSavePreference.setOnClickListener(this);
		txtSkip.setOnClickListener(this);
	}

	/**
	 * Callers should create the fragment through this method, because initComponents reads
	 * "isFrom" from the arguments.
	 */
	public static SearchFragment2 getInstance(String isFrom) {
		SearchFragment2 fragment = new SearchFragment2();
		Bundle args = new Bundle();

		args.putString("isFrom", isFrom);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}

	/**
	 * Re-reads genderValue each time the page becomes visible to the user. isVisible() is checked
	 * so that seekBarWeight is touched only while the view exists. Unlike setSeekBarThumb, any
	 * value other than 0 selects the default pointer.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisible() && isVisibleToUser) {

			if (((SearchActivity) getActivity()).genderValue == 0) {
				seekBarWeight.setThumbImage(R.drawable.slider_pointer_female);
				seekBarWeight.setSelectedMaxValue(seekBarWeight.getSelectedMaxValue());
			}

			else {
				seekBarWeight.setThumbImage(R.drawable.slider_pointer);
				seekBarWeight.setSelectedMaxValue(seekBarWeight.getSelectedMaxValue());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.txtReligion:
			// Request codes 4, 5 and 6 come back in onItemSelectCallBack and tell it which field
			// to update.
			DialogUtils.DropDownDialog(getActivity(), "Religion", GlobalContext.getInstance().religionList,
					new DropDownItem(), 4, this, true);
			break;

		case R.id.txtCaste:

			DialogUtils.DropDownDialog(getActivity(), "Caste", GlobalContext.getInstance().castList,
					new DropDownItem(), 5, this, true);

			break;

		case R.id.txtNationality:

			DialogUtils.DropDownDialog(getActivity(), "Nationality", GlobalContext.getInstance().nationalityList,
					new DropDownItem(), 6, this, true);

			break;
		case R.id.txtProfession:

			// A shallow copy: the dialog gets its own ArrayList, but the DropDownItem objects are
			// the same ones held by GlobalContext.
			ArrayList<DropDownItem> newListProfession = new ArrayList<>(GlobalContext.getInstance().professionList);
			// professionOk later builds the ids and names from the list this call returns.
			arrayListProfession = DialogUtils.dialogMultiSelect(getActivity(), "Profession", newListProfession, professionOk);
			break;
		case R.id.txtInterest:

			ArrayList<DropDownItem> newListInterest = new ArrayList<>(GlobalContext.getInstance().interestList);
			arrayListInterest = DialogUtils.dialogMultiSelect(getActivity(), "Interest", newListInterest, interestOk);
			break;

		// Skip opens MainActivity and finishes the host without writing any choices into
		// searchActivity.data.
		case R.id.txtSkip:
			navigateToMainActivity();
			break;

		case R.id.txtSavePreferenceNSearch2:
			sendSavedData2();
			// For an AdditionalProfileInfoActivity caller, religion is required: an empty
			// religionId shows a message and no request is sent. The data has already been written
			// by sendSavedData2 either way.
			if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {

				if (TextUtils.isEmpty(selectedReligion.religionId)) {
					DialogUtils.show_Dialog(getActivity(), getString(R.string.please_select_religion));
				} else {
					searchActivity.requestSearchPreferenceWS(1, 1, 2);
				}

			} else {
				searchActivity.requestSearchPreferenceWS(1, 1, 2);
			}

			break;

		case R.id.txtSearch2:
			sendSavedData2();
			// Differs from the two save buttons only in passing 0 instead of 1 as the first
			// argument.
			searchActivity.requestSearchPreferenceWS(0, 1, 2);
			break;

		case R.id.txtSavePreference:
			sendSavedData2();
			searchActivity.requestSearchPreferenceWS(1, 1, 2);

			break;
		}
	}

	/**
	 * Unlike navigateToMainActivity, this leaves the host activity in place.
	 */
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
	 * Writes every key on each call except the weights. With a selected min of 40 and max of 90,
	 * both weight keys are written. With a min of 29 or a max of 121, neither is, and any earlier
	 * values stay in data.
	 */
	public void sendSavedData2() {

		searchActivity.data.putString("religion_id", selectedReligion.religionId);
		searchActivity.data.putString("caste_id", selectedCaste.castId);

		// weights are only sent when the slider is not at its sentinel values
		if (((Integer) seekBarWeight.getSelectedMinValue() != 29) && (Integer) seekBarWeight.getSelectedMaxValue() != 121) {
			searchActivity.data.putString("to_weight", String.valueOf(seekBarWeight.getSelectedMaxValue()));
			searchActivity.data.putString("from_weight", String.valueOf(seekBarWeight.getSelectedMinValue()));

		}

		searchActivity.data.putString("nationality_id", selectedNationality.nationalityId);
		searchActivity.data.putString("professionids", selectedProfessionIds.toString());
		searchActivity.data.putString("interestids", selectedInterestIds.toString());

	}

	/**
	 * Only codes 4, 5 and 6 are handled, and other codes are ignored. The chosen item replaces the
	 * placeholder, so sendSavedData2 sends its id.
	 */
	@Override
	public void onItemSelectCallBack(DropDownItem selectedItem, int requestCode) {
		switch (requestCode) {

		case 4:
			txtReligion.setText(selectedItem.itemName);
			selectedReligion = selectedItem;
			break;

		case 5:
			txtCaste.setText(selectedItem.itemName);
			selectedCaste = selectedItem;
			break;

		case 6:
			txtNationality.setText(selectedItem.itemName);
			selectedNationality = selectedItem;
			break;

		}
	}
}
