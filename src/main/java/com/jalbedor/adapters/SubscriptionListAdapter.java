/*
 * Shows purchased subscriptions as a list, one row per Subscription in the list handed to the
 * constructor. The adapter reads that list directly on every call rather than copying it. getView
 * inflates a row once, stores its bound ViewHolder in the view tag, and reuses that holder
 * whenever the list hands back a recycled row.
 */
package com.jalbedor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalbedor.R;
import com.jalbedor.models.Subscription;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.views.CustomTextView;

import java.util.ArrayList;

public class SubscriptionListAdapter extends BaseAdapter {


    private final LayoutInflater inflater;

    private Context context;
    private final ArrayList<Subscription> subscriptionArrayList;

    public SubscriptionListAdapter(Context context, ArrayList<Subscription> subscriptionArrayList) {
        this.subscriptionArrayList = subscriptionArrayList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        return subscriptionArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return subscriptionArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so an id refers to the same subscription only while
        // the list order stays unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no recycled row is available. Otherwise the tag set when the row was
        // first inflated already holds its holder, which avoids repeating the view lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.item_subscription_history, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }

        viewHolder.txtSubscriptionName.setText(subscriptionArrayList.get(i).strPackageName);
        viewHolder.txtDurationValue.setText(subscriptionArrayList.get(i).strPackageDuration);

        viewHolder.txtPurchasedDateValue.setText(StaticUtils.getDisplayDateInSubs(subscriptionArrayList.get(i).strPurchasedDate));
        viewHolder.txtExpiryDateValue.setText(StaticUtils.getDisplayDateInSubs(subscriptionArrayList.get(i).strExpireDate));
        // Currency and price are joined with no space between them, so currency "$" and price
        // "9.99" display as "$9.99".
        viewHolder.txtPrice.setText(subscriptionArrayList.get(i).strCurrency + subscriptionArrayList.get(i).strPackagePrice);

        // Both branches set the selection, because a recycled row keeps the selected state of
        // whichever item it showed before.
        if (subscriptionArrayList.get(i).isSelected) {
            viewHolder.txtPrice.setSelected(true);
        }else{
            viewHolder.txtPrice.setSelected(false);
        }

        return view;
    }
    static class ViewHolder {
        @Bind(R.id.txtSubscriptionName)
        CustomTextView txtSubscriptionName;
        @Bind(R.id.txtDurationValue)
        CustomTextView txtDurationValue;
        @Bind(R.id.txtPurchasedDateValue)
        CustomTextView txtPurchasedDateValue;
        @Bind(R.id.txtExpiryDateValue)
        CustomTextView txtExpiryDateValue;
        @Bind(R.id.txtPrice)
        CustomTextView txtPrice;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
