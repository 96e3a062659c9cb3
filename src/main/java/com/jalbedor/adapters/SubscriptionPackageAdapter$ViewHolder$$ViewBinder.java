/*
 * Binds the five text fields of a SubscriptionPackageAdapter.ViewHolder to the views in a package
 * row. It unbinds them by setting each field back to null.
 */
package com.jalbedor.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.R;
import com.jalbedor.utils.views.CustomTextView;

public class SubscriptionPackageAdapter$ViewHolder$$ViewBinder<T extends SubscriptionPackageAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup throws an error naming the quoted field if that id is missing from the row,
        // so the layout must contain all five ids. castView casts each found view to the field's
        // CustomTextView type.
        view = finder.findRequiredView(source, R.id.txtSubscriptionName, "field 'txtSubscriptionName'");
        target.txtSubscriptionName = finder.castView(view, R.id.txtSubscriptionName, "field 'txtSubscriptionName'");
        view = finder.findRequiredView(source, R.id.txtDuration, "field 'txtDuration'");
        target.txtDuration = finder.castView(view, R.id.txtDuration, "field 'txtDuration'");
        view = finder.findRequiredView(source, R.id.txtDurationValue, "field 'txtDurationValue'");
        target.txtDurationValue = finder.castView(view, R.id.txtDurationValue, "field 'txtDurationValue'");
        view = finder.findRequiredView(source, R.id.txtBuy, "field 'txtBuy'");
        target.txtBuy = finder.castView(view, R.id.txtBuy, "field 'txtBuy'");
        view = finder.findRequiredView(source, R.id.txtPrice, "field 'txtPrice'");
        target.txtPrice = finder.castView(view, R.id.txtPrice, "field 'txtPrice'");
    }

    /**
     * Once this runs, the holder no longer references the row's views, and reading any of its
     * fields gives null.
     */
    @Override public void unbind(T target) {
        target.txtSubscriptionName = null;
        target.txtDuration = null;
        target.txtDurationValue = null;
        target.txtBuy = null;
        target.txtPrice = null;
    }
}
