package com.jalbedor;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the two tab titles on top of BaseActivity's fields.
 */
public class MyChatsActivity$$ViewBinder<T extends MyChatsActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Both ids are required, and a missing one throws during bind.
    view = finder.findRequiredView(source, R.id.txtTopleftTitle, "field 'txtTopleftTitle'");
    target.txtTopleftTitle = finder.castView(view, R.id.txtTopleftTitle, "field 'txtTopleftTitle'");
    view = finder.findRequiredView(source, R.id.txtToprightTitle, "field 'txtToprightTitle'");
    target.txtToprightTitle = finder.castView(view, R.id.txtToprightTitle, "field 'txtToprightTitle'");
  }

  /**
   * Clears the tab references after super clears the base fields.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.txtTopleftTitle = null;
    target.txtToprightTitle = null;
  }
}
