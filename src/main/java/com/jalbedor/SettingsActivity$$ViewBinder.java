/*
 * Binds the eight views of the settings screen into fields of a SettingsActivity and releases them
 * again. The parent binder runs first for the BaseActivity fields. bind then looks up each id in
 * the source, casts the found view to the field's declared type and stores it. unbind nulls the
 * same set of fields, so the activity keeps no view references once its screen is gone.
 */
package com.jalbedor;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.jalbedor.utils.views.CustomTextView;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> extends
    BaseActivity$$ViewBinder<T> {
  /**
   * The super call comes first so inherited fields are set before this class fills its own. When
   * the activity calls ButterKnife.bind(this), the source searched is the activity itself.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error naming the field when the id is missing from the
    // current layout, so every id below must exist in the layout set before binding. castView then
    // checks that the view matches the field type, e.g. CheckBox for chbPushNotification.
    view = finder.findRequiredView(source, R.id.chbPushNotification, "field 'chbPushNotification'");
    target.chbPushNotification = finder.castView(view, R.id.chbPushNotification, "field 'chbPushNotification'");
    view = finder.findRequiredView(source, R.id.txtInviteUsers, "field 'txtInviteUsers'");
    target.txtInviteUsers = finder.castView(view, R.id.txtInviteUsers, "field 'txtInviteUsers'");
    view = finder.findRequiredView(source, R.id.txtAboutUs, "field 'txtAboutUs'");
    target.txtAboutUs = finder.castView(view, R.id.txtAboutUs, "field 'txtAboutUs'");
    view = finder.findRequiredView(source, R.id.txtContactUs, "field 'txtContactUs'");
    target.txtContactUs = finder.castView(view, R.id.txtContactUs, "field 'txtContactUs'");
    view = finder.findRequiredView(source, R.id.txtTermsAndConditions, "field 'txtTermsAndConditions'");
    target.txtTermsAndConditions = finder.castView(view, R.id.txtTermsAndConditions, "field 'txtTermsAndConditions'");
    view = finder.findRequiredView(source, R.id.txtHowItWorks, "field 'txtHowItWorks'");
    target.txtHowItWorks = finder.castView(view, R.id.txtHowItWorks, "field 'txtHowItWorks'");
    view = finder.findRequiredView(source, R.id.txtSettinsLogout, "field 'txtSettinsLogout'");
    target.txtSettinsLogout = finder.castView(view, R.id.txtSettinsLogout, "field 'txtSettinsLogout'");
    view = finder.findRequiredView(source, R.id.txtDeleteAccount, "field 'txtDeleteAccount'");
    target.txtDeleteAccount = finder.castView(view, R.id.txtDeleteAccount, "field 'txtDeleteAccount'");
  }

  /**
   * Clears the parent's bindings and then every field that bind assigned; calling it before bind
   * only writes nulls.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.chbPushNotification = null;
    target.txtInviteUsers = null;
    target.txtAboutUs = null;
    target.txtContactUs = null;
    target.txtTermsAndConditions = null;
    target.txtHowItWorks = null;
    target.txtSettinsLogout = null;
    target.txtDeleteAccount = null;
  }
}
