/*
 * Builds and shows the app's modal dialogs: a styled alert with an optional cancel button, a date
 * picker, a camera or gallery chooser, a multi-select list and a filtered drop-down list. Every
 * show_Dialog overload passes its arguments on to the seven-argument version, filling in a null
 * title, the label "Cancel" and null callbacks where they are left out. The custom dialogs take
 * their width from StaticUtils.SCREEN_WIDTH, and DropDownDialog also takes its height from
 * SCREEN_HEIGHT, so those values must be set before any call. Button handlers dismiss their dialog
 * first and then call the caller's listener. The date dialog stores each parsed date in a static
 * field that all calls share.
 */
package com.jalbedor.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalbedor.R;
import com.jalbedor.adapters.DropDownAdapter;
import com.jalbedor.interfaces.IOnItemSelectNew;
import com.jalbedor.models.DropDownItem;
import com.jalbedor.utils.views.CustomEditText;
import com.jalbedor.utils.views.CustomTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DialogUtils
{
	/**
	 * Holds the date most recently parsed by showDateDialog; because it is static, every call
	 * shares it.
	 */
	private static Date updatedDate;

	/**
	 * Shortest form: message only, with the app name as title, only the OK button and no callback.
	 */
	public static void show_Dialog(Context context, String message)
	{
		show_Dialog(context, null, message, false, null, null);
	}

	public static void show_Dialog(Context context, String message, View.OnClickListener onOkClick)
	{
		show_Dialog(context, null, message, false, onOkClick, null);
	}

	public static void show_Dialog_withTitle(Context context, String title, String message)
	{
		show_Dialog(context, title, message, false, null, null);
	}

	public static void show_Dialog(Context context, String message,
	                               boolean isCancelVisible, View.OnClickListener onOkClick)
	{
		show_Dialog(context, null, message, isCancelVisible, onOkClick, null);
	}

	/**
	 * Supplies "Cancel" as the cancel label and passes everything else on to the full overload.
	 */
	public static void show_Dialog(Context context, final String title, String message,
	                               boolean isCancelVisible, final View.OnClickListener onOkClick, final View.OnClickListener onCancelClick)
	{

		show_Dialog(context, title, message, isCancelVisible, "Cancel", onOkClick, onCancelClick);
	}

	/**
	 * Builds the alert from R.layout.dialog_alert, and every shorter overload ends here. The
	 * dialog can't be closed by back or by an outside touch, so only OK or Cancel closes it. Each
	 * button dismisses the dialog and then calls its listener if one was given.
	 */
	public static void show_Dialog(Context context, final String title, String message,
	                               boolean isCancelVisible, String cancelButtonName, final View.OnClickListener onOkClick, final View.OnClickListener onCancelClick)
	{
		final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_alert);
		dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width that takes effect is five-sixths of StaticUtils.SCREEN_WIDTH, using integer
		// division: for 1080 px, 1080 - 1080 / 6 = 1080 - 180 = 900 px. The height wraps the
		// content.
		lp.width = StaticUtils.SCREEN_WIDTH - (StaticUtils.SCREEN_WIDTH / 6);
		window.setAttributes(lp);

		CustomTextView txtTitle = (CustomTextView) dialog.findViewById(R.id.txtTitle);
		CustomTextView txtOk = (CustomTextView) dialog.findViewById(R.id.txtOk);
		CustomTextView txtCancel = (CustomTextView) dialog.findViewById(R.id.txtCancel);
		// A null label keeps whatever text the layout gives txtCancel.
		if (cancelButtonName != null)
			txtCancel.setText(cancelButtonName);
		CustomTextView txtMessage = (CustomTextView) dialog.findViewById(R.id.txtMessage);

		// A null title falls back to the app_name string resource; an empty string is shown as
		// given.
		if (title != null)
			txtTitle.setText(title);
		else
			txtTitle.setText(context.getString(R.string.app_name));

		txtMessage.setText(message);
		// GONE takes the Cancel button out of the layout rather than leaving a blank space.
		if (isCancelVisible)
			txtCancel.setVisibility(View.VISIBLE);
		else
			txtCancel.setVisibility(View.GONE);
		txtOk.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (onOkClick != null)
					onOkClick.onClick(v);

			}
		});

		txtCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (onCancelClick != null)
					onCancelClick.onClick(v);
			}
		});
		dialog.show();
	}

	/**
	 * Opens a DatePickerDialog that starts on today and caps the latest selectable day at the same
	 * month and day 18 years back. When selectedDate is given, it moves the picker to that date.
	 * The chosen date reaches the caller only through dateSetListener.
	 */
	public static void showDateDialog(Context context, String selectedDate, final DatePickerDialog.OnDateSetListener dateSetListener)
	{
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		Calendar changeYear = Calendar.getInstance();
		// Calendar is lenient by default, so on a leap day the date 18 years back rolls over to
		// March 1 if that year has no February 29.
		changeYear.set(currentYear - 18, currentMonth, currentDay);

		DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, currentYear, currentMonth, currentDay);
		datePickerDialog.getDatePicker().setMaxDate(changeYear.getTimeInMillis());

		// selectedDate must be month/day/four-digit year in US form. Other text throws
		// ParseException, which is caught and printed.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

		// A null or empty selectedDate skips the whole block and leaves the picker on today.
		if (!TextUtils.isEmpty(selectedDate))
		{
			try
			{
				updatedDate = dateFormatter.parse(selectedDate);
				Log.e("date", updatedDate.toString());
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			// The parsed date is split into month, year and day strings and rebuilt in a Calendar.
			// The month has 1 subtracted because Calendar months count from 0, so "07" becomes 6.
			String intMonth = (String) DateFormat.format("MM", updatedDate);
			String year = (String) DateFormat.format("yyyy", updatedDate);
			String day = (String) DateFormat.format("dd", updatedDate);
			Calendar calender_update = Calendar.getInstance();
			calender_update.set(Integer.parseInt(year), Integer.parseInt(intMonth) - 1, (Integer.parseInt(day)));

			datePickerDialog.getDatePicker().updateDate(calender_update.get(Calendar.YEAR), calender_update.get(Calendar.MONTH), calender_update.get(Calendar.DAY_OF_MONTH));
		}
		datePickerDialog.show();
	}

	/**
	 * Shows a cancellable chooser with camera, gallery and cancel entries. Camera and gallery taps
	 * dismiss the dialog and then call the matching listener when it is non-null. Cancel, back or
	 * an outside touch only close it.
	 */
	public static void showCameraDialog(Context context, View.OnClickListener OnCameraClicked, View.OnClickListener OnGallayClicked)
	{
		final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_image_upload);
		dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = StaticUtils.SCREEN_WIDTH - (StaticUtils.SCREEN_WIDTH / 6);
		window.setAttributes(lp);


		CustomTextView txtCamera = (CustomTextView) dialog.findViewById(R.id.txtCamera);
		CustomTextView txtGallery = (CustomTextView) dialog.findViewById(R.id.txtGallery);
		CustomTextView txtCancel = (CustomTextView) dialog.findViewById(R.id.txtCancel);

		txtCamera.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (OnCameraClicked != null)
					OnCameraClicked.onClick(v);
			}
		});

		txtGallery.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (OnGallayClicked != null)
					OnGallayClicked.onClick(v);
			}
		});

		txtCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Shows a multi-choice list over dropDownItemList and returns selectedList at once, before the
	 * user has tapped anything. The returned list starts with the items already flagged
	 * isSelected, and each tap then changes it in place, so the caller should read it from
	 * OnOkClicked. Cancel only dismisses, and taps made before it stay in both the list and the
	 * items' flags.
	 */
	public static ArrayList<DropDownItem> dialogMultiSelect(Context context, String title, final ArrayList<DropDownItem> dropDownItemList, View.OnClickListener OnOkClicked)
	{
		final ArrayList<DropDownItem> selectedList = new ArrayList<>();
		for (int i = 0; i < dropDownItemList.size(); i++)
		{
			if (dropDownItemList.get(i).isSelected)
				selectedList.add(dropDownItemList.get(i));
		}
		final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_drop_down);
		dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		// Only the width is set here; the height stays as copied from the window's attributes.
		lp.width = StaticUtils.SCREEN_WIDTH - (StaticUtils.SCREEN_WIDTH / 6);
		window.setAttributes(lp);

		ListView dropDownListView = (ListView) dialog.findViewById(R.id.lvDropDown);
		CustomTextView txtDropDownTitle = (CustomTextView) dialog.findViewById(R.id.txtDropDownTitle);
		CustomTextView txtOk = (CustomTextView) dialog.findViewById(R.id.txtOk);
		CustomTextView txtCancel = (CustomTextView) dialog.findViewById(R.id.txtCancel);

		txtDropDownTitle.setText(title);

		final DropDownAdapter adapter = new DropDownAdapter(context, dropDownItemList, false);
		dropDownListView.setAdapter(adapter);
		dropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Each tap toggles three things: the shared item's isSelected flag, the selected
				// state of the row's imgItem, and whether the item is in selectedList. remove
				// takes out the first element equal to the item.
				if (!dropDownItemList.get(i).isSelected)
				{
					view.findViewById(R.id.imgItem).setSelected(true);
					dropDownItemList.get(i).isSelected = true;
					selectedList.add(dropDownItemList.get(i));
				} else
				{
					view.findViewById(R.id.imgItem).setSelected(false);
					dropDownItemList.get(i).isSelected = false;
					selectedList.remove(dropDownItemList.get(i));
				}
			}
		});

		txtOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (OnOkClicked != null)
					OnOkClicked.onClick(v);
			}
		});
		txtCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.show();
		return selectedList;

	}

	/**
	 * Shows a list (searchable when isSingleSelect) only when topSelectedItem is non-null. Request
	 * codes 1, 4, 5, 6 and 7 list every item. Code 2 keeps items matching topSelectedItem.countryId,
	 * and code 3 keeps items matching its stateId. A blank id lists everything. Any other code
	 * leaves the list empty. The dialog is shown only when the list has at least one item.
	 */
	public static void DropDownDialog(Context context, String title, ArrayList<DropDownItem> mainArrayList, final DropDownItem topSelectedItem, final int requestCode, final IOnItemSelectNew iOnItemSelect, boolean isSingleSelect)
	{
		// Back and an outside touch close this dialog without calling iOnItemSelect.
		final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isSingleSelect)
			dialog.setContentView(R.layout.dialog_drop_down_single);
		else
			dialog.setContentView(R.layout.dialog_drop_down);


		// Shallow copy: the filters below never change mainArrayList itself, but the item objects
		// are shared with it.
		final ArrayList<DropDownItem> arrayList = new ArrayList<>(mainArrayList);

		dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
		dialog.getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = StaticUtils.SCREEN_WIDTH - (StaticUtils.SCREEN_WIDTH / 6);
		// The window is five-sixths of the screen wide and four-fifths high. On a 1920 px tall
		// screen the height is 1920 - 384 = 1536 px.
		lp.height = StaticUtils.SCREEN_HEIGHT - (StaticUtils.SCREEN_HEIGHT / 5);
		window.setAttributes(lp);

		ListView dropDownListView = (ListView) dialog.findViewById(R.id.lvDropDown);
		ArrayList<DropDownItem> finalArrayList = new ArrayList<>();
		CustomTextView dialogTitle = (CustomTextView) dialog.findViewById(R.id.txtDropDownTitle);
		dialogTitle.setText(title);
		final CustomEditText edtSearch = (CustomEditText) dialog.findViewById(R.id.edtSearch);
		if (topSelectedItem != null)
		{
			// States are filtered by the selected country, cities by the selected state
			if (requestCode == 1 || requestCode == 4 || requestCode == 5||requestCode == 6||requestCode == 7)
				finalArrayList.addAll(arrayList);
			else if (requestCode == 2)
			{
				if (!TextUtils.isEmpty(topSelectedItem.countryId))
				{
					for (int i = 0; i < arrayList.size(); i++)
					{
						DropDownItem tempItem = arrayList.get(i);
						// equals is called on the selected item's id, so an item whose countryId
						// is null is skipped rather than throwing.
						if (topSelectedItem.countryId.equals(tempItem.countryId))
							finalArrayList.add(tempItem);
					}
				} else
				{
					finalArrayList = arrayList;
				}
			} else if (requestCode == 3)
			{
				if (!TextUtils.isEmpty(topSelectedItem.stateId))
				{
					for (int i = 0; i < arrayList.size(); i++)
					{
						DropDownItem tempItem = arrayList.get(i);
						// Same matching as the country filter, keyed on stateId instead.
						if (topSelectedItem.stateId.equals(tempItem.stateId))
							finalArrayList.add(tempItem);
					}
				} else
				{
					finalArrayList = arrayList;
				}
			}

			final DropDownAdapter adapter = new DropDownAdapter(context, finalArrayList, true);
			dropDownListView.setAdapter(adapter);
			final ArrayList<DropDownItem> finalList = finalArrayList;
			// Only the single-select layout has the search field.
			if (edtSearch != null)
				edtSearch.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						// The trimmed search text goes to the adapter's onTextChange on every
						// change; the filtering itself lives in DropDownAdapter.
						adapter.onTextChange(s.toString().trim());
					}

					@Override
					public void afterTextChanged(Editable s)
					{

					}
				});

			dropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// With no iOnItemSelect, a tap does nothing and the dialog stays open.
					if (iOnItemSelect != null)
					{
						// The item is fetched from the adapter by position rather than from
						// finalArrayList, so the adapter decides which item a position maps to.
						iOnItemSelect.onItemSelectCallBack((DropDownItem) adapter.getItem(position), requestCode);
						dialog.dismiss();
					}
				}
			});

			// finalList and finalArrayList refer to the same list here, so both branches test one
			// condition: a non-empty list.
			if ((requestCode == 2 || requestCode == 3) && finalList.size() > 0)
				dialog.show();
			else if (finalArrayList.size() >= 1)
				dialog.show();
		}

	}

}
