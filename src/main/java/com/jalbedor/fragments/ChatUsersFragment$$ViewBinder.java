/*
 * Looks up the list, the empty-state text and the search box by id in ChatUsersFragment's layout
 * and stores them in its fields. unbind sets them back to null, which the fragment's response
 * callbacks test to tell that its view is gone.
 */
package com.jalbedor.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.R;

public class ChatUsersFragment$$ViewBinder<T extends com.jalbedor.fragments.ChatUsersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvMyChatsList, "field 'lvMyChatsList'");
    target.lvMyChatsList = finder.castView(view, R.id.lvMyChatsList, "field 'lvMyChatsList'");
    view = finder.findRequiredView(source, R.id.txtNoUser, "field 'txtNoUser'");
    target.txtNoUser = finder.castView(view, R.id.txtNoUser, "field 'txtNoUser'");
    view = finder.findRequiredView(source, R.id.edtSearch, "field 'edtSearch'");
    target.edtSearch = finder.castView(view, R.id.edtSearch, "field 'edtSearch'");
  }

  @Override public void unbind(T target) {
    target.lvMyChatsList = null;
    target.txtNoUser = null;
    target.edtSearch = null;
  }
}
