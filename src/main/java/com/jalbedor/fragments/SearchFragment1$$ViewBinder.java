/*
 * Connects SearchFragment1's widget fields to the views of an inflated layout, and releases them
 * again. bind looks up each view by resource id in the given source through the ButterKnife
 * Finder, casts it to the field's declared type and stores it on the target. unbind sets each of
 * the same fifteen fields back to null. bind must run before the fragment touches any of these
 * fields, and unbind runs once the fragment's view is gone.
 */
package com.jalbedor.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.R;

public class SearchFragment1$$ViewBinder<T extends com.jalbedor.fragments.SearchFragment1> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the source, and the description string names
   * the Java field in the message. The single view local is reused for every lookup, and each
   * castView call checks the found view against the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtGenderMale, "field 'txtGenderMale'");
    target.txtGenderMale = finder.castView(view, R.id.txtGenderMale, "field 'txtGenderMale'");
    view = finder.findRequiredView(source, R.id.chbGender, "field 'chbGender'");
    target.chbGender = finder.castView(view, R.id.chbGender, "field 'chbGender'");
    view = finder.findRequiredView(source, R.id.txtGenderFemale, "field 'txtGenderFemale'");
    target.txtGenderFemale = finder.castView(view, R.id.txtGenderFemale, "field 'txtGenderFemale'");
    view = finder.findRequiredView(source, R.id.seekBarAge, "field 'seekBarAge'");
    target.seekBarAge = finder.castView(view, R.id.seekBarAge, "field 'seekBarAge'");
    view = finder.findRequiredView(source, R.id.seekBarHeight, "field 'seekBarHeight'");
    target.seekBarHeight = finder.castView(view, R.id.seekBarHeight, "field 'seekBarHeight'");
    view = finder.findRequiredView(source, R.id.txtCountry, "field 'txtCountry'");
    target.txtCountry = finder.castView(view, R.id.txtCountry, "field 'txtCountry'");
    view = finder.findRequiredView(source, R.id.txtState, "field 'txtState'");
    target.txtState = finder.castView(view, R.id.txtState, "field 'txtState'");
    view = finder.findRequiredView(source, R.id.txtCity, "field 'txtCity'");
    target.txtCity = finder.castView(view, R.id.txtCity, "field 'txtCity'");
    view = finder.findRequiredView(source, R.id.txtSavePreferenceNSearch1, "field 'txtSavePreferenceNSearch1'");
    target.txtSavePreferenceNSearch1 = finder.castView(view, R.id.txtSavePreferenceNSearch1, "field 'txtSavePreferenceNSearch1'");
    view = finder.findRequiredView(source, R.id.txtSearchNow1, "field 'txtSearchNow1'");
    target.txtSearchNow1 = finder.castView(view, R.id.txtSearchNow1, "field 'txtSearchNow1'");
    view = finder.findRequiredView(source, R.id.txtNext, "field 'txtNext'");
    target.txtNext = finder.castView(view, R.id.txtNext, "field 'txtNext'");
    // The resource id lay_bottom1 and the field name layBottom1 differ, so renaming either one
    // means changing both this pair of lines and the matching @Bind annotation.
    view = finder.findRequiredView(source, R.id.lay_bottom1, "field 'layBottom1'");
    target.layBottom1 = finder.castView(view, R.id.lay_bottom1, "field 'layBottom1'");
    view = finder.findRequiredView(source, R.id.txtNext1, "field 'txtNext1'");
    target.txtNext1 = finder.castView(view, R.id.txtNext1, "field 'txtNext1'");
    view = finder.findRequiredView(source, R.id.txtSkip, "field 'txtSkip'");
    target.txtSkip = finder.castView(view, R.id.txtSkip, "field 'txtSkip'");
    view = finder.findRequiredView(source, R.id.lay_bottom2, "field 'layBottom2'");
    target.layBottom2 = finder.castView(view, R.id.lay_bottom2, "field 'layBottom2'");
  }

  /**
   * After this runs, any fragment code that reads these fields gets null, so nothing may use the
   * widgets between unbind and the next bind.
   */
  @Override public void unbind(T target) {
    target.txtGenderMale = null;
    target.chbGender = null;
    target.txtGenderFemale = null;
    target.seekBarAge = null;
    target.seekBarHeight = null;
    target.txtCountry = null;
    target.txtState = null;
    target.txtCity = null;
    target.txtSavePreferenceNSearch1 = null;
    target.txtSearchNow1 = null;
    target.txtNext = null;
    target.layBottom1 = null;
    target.txtNext1 = null;
    target.txtSkip = null;
    target.layBottom2 = null;
  }
}
