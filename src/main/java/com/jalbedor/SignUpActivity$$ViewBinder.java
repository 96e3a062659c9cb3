/*
 * Fills the sign-up screen's view fields from a view source and clears them again. bind first lets
 * the parent binder handle the base activity's fields, then looks up each of the thirteen views by
 * its resource id and casts it to the field's declared type. unbind reverses both steps, parent
 * first, so the activity holds no view references afterwards.
 */
package com.jalbedor;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class SignUpActivity$$ViewBinder<T extends com.jalbedor.SignUpActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent call comes first so the shared base-activity views are bound before this screen's
    // own.
    super.bind(finder, target, source);

    // One reused local holds each looked-up view just long enough to be cast into its field.
    View view;
    // A required lookup fails at once if the layout has no view with this id, and the quoted text
    // names the field in that failure message.
    view = finder.findRequiredView(source, R.id.edtFirstName, "field 'edtFirstName'");
    // The cast targets the field's declared type, so a layout that changes this view's class makes
    // binding fail here rather than at first use.
    target.edtFirstName = finder.castView(view, R.id.edtFirstName, "field 'edtFirstName'");
    view = finder.findRequiredView(source, R.id.edtLastName, "field 'edtLastName'");
    target.edtLastName = finder.castView(view, R.id.edtLastName, "field 'edtLastName'");
    view = finder.findRequiredView(source, R.id.edtEmailAddress, "field 'edtEmailAddress'");
    target.edtEmailAddress = finder.castView(view, R.id.edtEmailAddress, "field 'edtEmailAddress'");
    view = finder.findRequiredView(source, R.id.txtGenderMale, "field 'txtGenderMale'");
    target.txtGenderMale = finder.castView(view, R.id.txtGenderMale, "field 'txtGenderMale'");
    view = finder.findRequiredView(source, R.id.chbGender, "field 'chbGender'");
    target.chbGender = finder.castView(view, R.id.chbGender, "field 'chbGender'");
    view = finder.findRequiredView(source, R.id.txtGenderFemale, "field 'txtGenderFemale'");
    target.txtGenderFemale = finder.castView(view, R.id.txtGenderFemale, "field 'txtGenderFemale'");
    view = finder.findRequiredView(source, R.id.rlGenderLayout, "field 'rlGenderLayout'");
    target.rlGenderLayout = finder.castView(view, R.id.rlGenderLayout, "field 'rlGenderLayout'");
    view = finder.findRequiredView(source, R.id.edtPassword, "field 'edtPassword'");
    target.edtPassword = finder.castView(view, R.id.edtPassword, "field 'edtPassword'");
    view = finder.findRequiredView(source, R.id.edtConfirmPassword, "field 'edtConfirmPassword'");
    target.edtConfirmPassword = finder.castView(view, R.id.edtConfirmPassword, "field 'edtConfirmPassword'");
    view = finder.findRequiredView(source, R.id.edtBirthDate, "field 'edtBirthDate'");
    target.edtBirthDate = finder.castView(view, R.id.edtBirthDate, "field 'edtBirthDate'");
    view = finder.findRequiredView(source, R.id.txtTermsNConditions, "field 'txtTermsNConditions'");
    target.txtTermsNConditions = finder.castView(view, R.id.txtTermsNConditions, "field 'txtTermsNConditions'");
    view = finder.findRequiredView(source, R.id.txtSave, "field 'txtSave'");
    target.txtSave = finder.castView(view, R.id.txtSave, "field 'txtSave'");
    view = finder.findRequiredView(source, R.id.edtAge, "field 'edtAge'");
    target.edtAge = finder.castView(view, R.id.edtAge, "field 'edtAge'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Nulling every field lets the released views be collected, and any access after unbind gets
    // null.
    target.edtFirstName = null;
    target.edtLastName = null;
    target.edtEmailAddress = null;
    target.txtGenderMale = null;
    target.chbGender = null;
    target.txtGenderFemale = null;
    target.rlGenderLayout = null;
    target.edtPassword = null;
    target.edtConfirmPassword = null;
    target.edtBirthDate = null;
    target.txtTermsNConditions = null;
    target.txtSave = null;
    target.edtAge = null;
  }
}
