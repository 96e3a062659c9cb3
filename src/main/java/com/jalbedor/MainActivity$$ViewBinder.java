package com.jalbedor;

import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends MainActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws if the id is absent, so activity_main must contain every one of
    // these ids.
    view = finder.findRequiredView(source, R.id.llSearch, "field 'llSearch'");
    target.llSearch = finder.castView(view, R.id.llSearch, "field 'llSearch'");
    view = finder.findRequiredView(source, R.id.llUsers, "field 'llUsers'");
    target.llUsers = finder.castView(view, R.id.llUsers, "field 'llUsers'");
    view = finder.findRequiredView(source, R.id.llChats, "field 'llChats'");
    target.llChats = finder.castView(view, R.id.llChats, "field 'llChats'");
    view = finder.findRequiredView(source, R.id.llSettings, "field 'llSettings'");
    target.llSettings = finder.castView(view, R.id.llSettings, "field 'llSettings'");
    view = finder.findRequiredView(source, R.id.llMyProfile, "field 'llMyProfile'");
    target.llMyProfile = finder.castView(view, R.id.llMyProfile, "field 'llMyProfile'");
    view = finder.findRequiredView(source, R.id.llHistory, "field 'llHistory'");
    target.llHistory = finder.castView(view, R.id.llHistory, "field 'llHistory'");
    view = finder.findRequiredView(source, R.id.txtBadge, "field 'txtBadge'");
    target.txtBadge = finder.castView(view, R.id.txtBadge, "field 'txtBadge'");
  }

  /**
   * Clears the view references after super clears the base fields, so the views can be released.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.llSearch = null;
    target.llUsers = null;
    target.llChats = null;
    target.llSettings = null;
    target.llMyProfile = null;
    target.llHistory = null;
    target.txtBadge = null;
  }
}
