/*
 * Backs a drop-down list of DropDownItem rows, drawing either a text-only row or a text row with a
 * selection image, depending on isSingleSelect. The constructor keeps the caller's list as the
 * live list and copies its contents into copyList. onTextChange rebuilds the live list from that
 * copy and notifies the view, while getCount, getItem and getView all read the live list. Because
 * the live list is the same object the caller passed in, filtering changes the caller's list as
 * well.
 */
package com.jalbedor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalbedor.R;
import com.jalbedor.models.DropDownItem;
import com.jalbedor.utils.views.CustomTextView;

import java.util.ArrayList;
import java.util.Locale;

public class DropDownAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<DropDownItem> dropDownItemsList;
    Context mContext;
    private final boolean isSingleSelect;
    /**
     * Copy of every item taken at construction; each search filters from it, so items dropped by
     * one query come back in the next.
     */
    private ArrayList<DropDownItem> copyList;

    public DropDownAdapter(final Context context, final ArrayList<DropDownItem> dropDownList, boolean isSingleSelect) {
        mContext = context;
        dropDownItemsList = dropDownList;
        this.isSingleSelect = isSingleSelect;
        copyList = new ArrayList<>();
        copyList.addAll(dropDownList);
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        int size = 0;
        // A null or empty list reports zero rows, so the drop-down shows empty instead of failing.
        if (dropDownItemsList != null && dropDownItemsList.size() > 0) {
            size = dropDownItemsList.size();
        }
        return size;
    }

    /**
     * Case-insensitive substring match on itemName: with items "Cairo", "Cardiff" and "Oslo", the
     * text "car" keeps only "Cardiff", and blank or all-space text restores every item. Returns
     * the live list after notifying.
     */
    public ArrayList<DropDownItem> onTextChange(String charText) {
        dropDownItemsList.clear();
        if (copyList == null) {
            return null;
        }
        if (charText.trim().isEmpty()) {
            dropDownItemsList.addAll(copyList);
        } else {
            for (DropDownItem item : copyList) {
                if (item.itemName
                        .toLowerCase(new Locale(charText))
                        .contains(
                                charText.toLowerCase(new Locale(charText)))) {
                    dropDownItemsList.add(item);
                }
            }

        }

        notifyDataSetChanged();
        return dropDownItemsList;

    }

    @Override
    public Object getItem(int position) {
        return dropDownItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // The layout is picked only when a row is first inflated and recycled rows keep
            // theirs, which works because isSingleSelect is fixed for the adapter's life.
            if (isSingleSelect) {
                view = inflater.inflate(R.layout.item_single_select, null);
                viewHolder.txtItem = (CustomTextView) view.findViewById(R.id.txtItem);
                view.setTag(viewHolder);
            } else {
                view = inflater.inflate(R.layout.item_multi_select, null);
                viewHolder.txtItem = (CustomTextView) view.findViewById(R.id.txtItem);
                viewHolder.imgItem = (ImageView) view.findViewById(R.id.imgItem);
                view.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final DropDownItem item = dropDownItemsList.get(position);
        if (isSingleSelect) {
            viewHolder.txtItem.setText(item.itemName);
        } else {
            viewHolder.txtItem.setText(item.itemName);

            // The image's selected state mirrors item.isSelected on every bind, so recycled rows
            // never keep another item's state.
            viewHolder.imgItem.setSelected(item.isSelected);
        }

        return view;
    }

    private class ViewHolder {

        public CustomTextView txtItem;
        public ImageView imgItem;
    }
}
