/*
 * Connects ChangePasswordFragment's five view fields to the views with matching ids in its
 * inflated layout, and clears them again. ButterKnife.bind in the fragment's onCreateView leads to
 * bind here, and ButterKnife.unbind in its onDestroyView leads to unbind.
 */
package com.jalbedor.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.R;

public class ChangePasswordFragment$$ViewBinder<T extends com.jalbedor.fragments.ChangePasswordFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the layout lacks an id, naming the quoted field in its message.
   * castView then casts to the field's declared type, so a view of the wrong class fails at bind
   * time rather than at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edtOldPassword, "field 'edtOldPassword'");
    target.edtOldPassword = finder.castView(view, R.id.edtOldPassword, "field 'edtOldPassword'");
    view = finder.findRequiredView(source, R.id.edtNewPassword, "field 'edtNewPassword'");
    target.edtNewPassword = finder.castView(view, R.id.edtNewPassword, "field 'edtNewPassword'");
    view = finder.findRequiredView(source, R.id.edtConfirmPassword, "field 'edtConfirmPassword'");
    target.edtConfirmPassword = finder.castView(view, R.id.edtConfirmPassword, "field 'edtConfirmPassword'");
    view = finder.findRequiredView(source, R.id.txtChangePasswordCancel, "field 'txtChangePasswordCancel'");
    target.txtChangePasswordCancel = finder.castView(view, R.id.txtChangePasswordCancel, "field 'txtChangePasswordCancel'");
    view = finder.findRequiredView(source, R.id.txtChangePasswordUpdate, "field 'txtChangePasswordUpdate'");
    target.txtChangePasswordUpdate = finder.castView(view, R.id.txtChangePasswordUpdate, "field 'txtChangePasswordUpdate'");
  }

  @Override public void unbind(T target) {
    target.edtOldPassword = null;
    target.edtNewPassword = null;
    target.edtConfirmPassword = null;
    target.txtChangePasswordCancel = null;
    target.txtChangePasswordUpdate = null;
  }
}
