/*
 * Binds the two tab-title views of MyProfileActivity. bind first runs the BaseActivity binding,
 * then looks up each view by id as a required view and casts it into the matching target field.
 * unbind clears both fields after the parent unbinds.
 */
package com.jalbedor;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.utils.views.CustomTextView;

public class MyProfileActivity$$ViewBinder<T extends MyProfileActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.txtTopleftTitle, "field 'txtTopleftTitle'");
    target.txtTopleftTitle = finder.castView(view, R.id.txtTopleftTitle, "field 'txtTopleftTitle'");
    view = finder.findRequiredView(source, R.id.txtToprightTitle, "field 'txtToprightTitle'");
    target.txtToprightTitle = finder.castView(view, R.id.txtToprightTitle, "field 'txtToprightTitle'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.txtTopleftTitle = null;
    target.txtToprightTitle = null;
  }
}
