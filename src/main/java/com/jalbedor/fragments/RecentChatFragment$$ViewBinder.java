/*
 * Attaches three required views under a RecentChatFragment root: lvMyChatsList to lvRecentChat,
 * plus edtSearch and txtNoUser. Each is cast to its field's type, and binding fails if any is
 * missing. unbind nulls all three so the fragment drops its view references when the view is
 * destroyed.
 */
package com.jalbedor.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.R;

public class RecentChatFragment$$ViewBinder<T extends RecentChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvMyChatsList, "field 'lvRecentChat'");
    target.lvRecentChat = finder.castView(view, R.id.lvMyChatsList, "field 'lvRecentChat'");
    view = finder.findRequiredView(source, R.id.edtSearch, "field 'edtSearch'");
    target.edtSearch = finder.castView(view, R.id.edtSearch, "field 'edtSearch'");
    view = finder.findRequiredView(source, R.id.txtNoUser, "field 'txtNoUser'");
    target.txtNoUser = finder.castView(view, R.id.txtNoUser, "field 'txtNoUser'");
  }

  @Override public void unbind(T target) {
    target.lvRecentChat = null;
    target.edtSearch = null;
    target.txtNoUser = null;
  }
}
