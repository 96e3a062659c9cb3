/*
 * Fills the five text fields of a SubscriptionListAdapter.ViewHolder from a row view and clears
 * them again. bind must run before any of the holder's fields are read, and after unbind every
 * field is null again.
 */
package com.jalbedor.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.R;
import com.jalbedor.utils.views.CustomTextView;

public class SubscriptionListAdapter$ViewHolder$$ViewBinder<T extends SubscriptionListAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws an error naming the quoted field when the id is missing from the
        // row, so the inflated layout must contain all five ids. castView then casts the found
        // view to the field's CustomTextView type.
        view = finder.findRequiredView(source, R.id.txtSubscriptionName, "field 'txtSubscriptionName'");
        target.txtSubscriptionName = finder.castView(view, R.id.txtSubscriptionName, "field 'txtSubscriptionName'");
        view = finder.findRequiredView(source, R.id.txtDurationValue, "field 'txtDurationValue'");
        target.txtDurationValue = finder.castView(view, R.id.txtDurationValue, "field 'txtDurationValue'");
        view = finder.findRequiredView(source, R.id.txtPurchasedDateValue, "field 'txtPurchasedDateValue'");
        target.txtPurchasedDateValue = finder.castView(view, R.id.txtPurchasedDateValue, "field 'txtPurchasedDateValue'");
        view = finder.findRequiredView(source, R.id.txtExpiryDateValue, "field 'txtExpiryDateValue'");
        target.txtExpiryDateValue = finder.castView(view, R.id.txtExpiryDateValue, "field 'txtExpiryDateValue'");
        view = finder.findRequiredView(source, R.id.txtPrice, "field 'txtPrice'");
        target.txtPrice = finder.castView(view, R.id.txtPrice, "field 'txtPrice'");
    }

    /**
     * Dropping these references lets the row's views be released even while the holder object is
     * still reachable.
     */
    @Override public void unbind(T target) {
        target.txtSubscriptionName = null;
        target.txtDurationValue = null;
        target.txtPurchasedDateValue = null;
        target.txtExpiryDateValue = null;
        target.txtPrice = null;
    }
}
