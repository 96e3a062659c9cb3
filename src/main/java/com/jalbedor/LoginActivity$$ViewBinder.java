/*
 * Binds LoginActivity's annotated view fields to their views in the inflated layout, and later
 * releases them, on top of the base activity's binder. bind looks up each required view by id in
 * the given source, casts it to the field's declared type and assigns it to the target. unbind
 * clears the same fields. The base binder runs first in both directions, so its own bindings exist
 * before these are made.
 */
package com.jalbedor;

import android.view.View;

import butterknife.ButterKnife;

public class LoginActivity$$ViewBinder<T extends com.jalbedor.LoginActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Each lookup throws if the id is missing from the layout, and the quoted field name is the
    // description used in that error. A layout that lacks any of these seven ids therefore fails
    // at bind time.
    view = finder.findRequiredView(source, R.id.edtEmailAddress, "field 'edtEmailAddress'");
    target.edtEmailAddress = finder.castView(view, R.id.edtEmailAddress, "field 'edtEmailAddress'");
    view = finder.findRequiredView(source, R.id.edtPassword, "field 'edtPassword'");
    target.edtPassword = finder.castView(view, R.id.edtPassword, "field 'edtPassword'");
    view = finder.findRequiredView(source, R.id.checkboxRememberMe, "field 'checkboxRememberMe'");
    target.checkboxRememberMe = finder.castView(view, R.id.checkboxRememberMe, "field 'checkboxRememberMe'");
    view = finder.findRequiredView(source, R.id.txtForgotPassword, "field 'txtForgotPassword'");
    target.txtForgotPassword = finder.castView(view, R.id.txtForgotPassword, "field 'txtForgotPassword'");
    view = finder.findRequiredView(source, R.id.txtQuickSignup, "field 'txtQuickSignup'");
    target.txtQuickSignup = finder.castView(view, R.id.txtQuickSignup, "field 'txtQuickSignup'");
    view = finder.findRequiredView(source, R.id.txtLogin, "field 'txtLogin'");
    target.txtLogin = finder.castView(view, R.id.txtLogin, "field 'txtLogin'");
    view = finder.findRequiredView(source, R.id.imgFbLogin, "field 'imgFbLogin'");
    target.imgFbLogin = finder.castView(view, R.id.imgFbLogin, "field 'imgFbLogin'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Nulling the fields drops the target's references to the views once it is unbound.
    target.edtEmailAddress = null;
    target.edtPassword = null;
    target.checkboxRememberMe = null;
    target.txtForgotPassword = null;
    target.txtQuickSignup = null;
    target.txtLogin = null;
    target.imgFbLogin = null;
  }
}
