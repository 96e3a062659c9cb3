/*
 * Connects SubscriptionListActivity's list view and renew-package text view to the activity's
 * fields, after the base binder has bound its own views. findRequiredView fails with the quoted
 * field name when a view is missing from the layout, and unbind clears both fields.
 */
package com.jalbedor;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.jalbedor.utils.views.CustomTextView;

public class SubscriptionListActivity$$ViewBinder<T extends SubscriptionListActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.listViewSubscription, "field 'listViewSubscription'");
    target.listViewSubscription = finder.castView(view, R.id.listViewSubscription, "field 'listViewSubscription'");
    view = finder.findRequiredView(source, R.id.txtRenewPackage, "field 'txtRenewPackage'");
    target.txtRenewPackage = finder.castView(view, R.id.txtRenewPackage, "field 'txtRenewPackage'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.listViewSubscription = null;
    target.txtRenewPackage = null;
  }
}
