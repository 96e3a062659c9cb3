/*
 * Lists subscription packages for sale, with each row showing a name, duration and price plus a
 * buy button. The buy button reports its row to a single listener supplied by the caller. Rows are
 * reused through a ViewHolder kept in the view tag, and getList exposes the same list the adapter
 * reads.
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
import com.jalbedor.utils.views.CustomTextView;

import java.util.ArrayList;

public class SubscriptionPackageAdapter extends BaseAdapter {


    private final LayoutInflater inflater;

    private final Context context;
    private final ArrayList<Subscription> subscriptionPackageList;

    /**
     * This listener may be null, in which case taps on the buy button do nothing.
     */
    private View.OnClickListener onBuyClicked;

    public SubscriptionPackageAdapter(Context context, ArrayList<Subscription> subscriptionPackageList, View.OnClickListener onBuyClicked) {
        this.subscriptionPackageList = subscriptionPackageList;
        this.context = context;
        this.onBuyClicked = onBuyClicked;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        return subscriptionPackageList.size();
    }

    @Override
    public Object getItem(int position) {
        return subscriptionPackageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_package_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        final Subscription subscription = subscriptionPackageList.get(position);

        viewHolder.txtSubscriptionName.setText(subscription.strPackageName);
        viewHolder.txtDuration.setText(subscription.strPackageDuration);
        // The price is padded with one space on each side, so currency "$" and price "5" display
        // as " $5 ".
        viewHolder.txtPrice.setText(" " + subscription.strCurrency + subscription.strPackagePrice + " ");

        // A new listener is attached on every bind so that a recycled row reports its current
        // position, not the position it was first built for.
        viewHolder.txtBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBuyClicked != null) {
                    // The position is stored in the clicked view's tag as an Integer, so the
                    // shared listener can read it back and look up the row, for example with
                    // getList().get(position).
                    v.setTag(position);
                    onBuyClicked.onClick(v);
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the adapter's own list rather than a copy, so any change made through it alters what
     * the list shows.
     */
    public ArrayList<Subscription> getList() {
        return subscriptionPackageList;
    }

    static class ViewHolder {

        @Bind(R.id.txtSubscriptionName)
        CustomTextView txtSubscriptionName;
        @Bind(R.id.txtPrice)
        CustomTextView txtPrice;
        @Bind(R.id.txtDuration)
        CustomTextView txtDuration;
        @Bind(R.id.txtDurationValue)
        CustomTextView txtDurationValue;
        @Bind(R.id.txtBuy)
        CustomTextView txtBuy;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
