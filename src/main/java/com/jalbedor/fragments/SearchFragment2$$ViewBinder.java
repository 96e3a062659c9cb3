/*
 * Wires the twelve views of SearchFragment2's layout into its fields, then clears them again. bind
 * looks up each view by resource id in source through the finder, casts it to the field's declared
 * type and stores it on target. unbind sets the same fields back to null, so it has to list every
 * field that bind fills. Each quoted "field '...'" string is passed with its lookup as a
 * description for the finder's error messages.
 */
package com.jalbedor.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.R;

public class SearchFragment2$$ViewBinder<T extends SearchFragment2> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair reuses the local view: findRequiredView fails if the id is absent from source, and
   * castView converts the view to the field's type. For example, R.id.seekBarWeight yields the
   * RangeSeekBar stored in target.seekBarWeight. The order of the pairs does not matter, since
   * each field is independent.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtReligion, "field 'txtReligion'");
    target.txtReligion = finder.castView(view, R.id.txtReligion, "field 'txtReligion'");
    view = finder.findRequiredView(source, R.id.txtCaste, "field 'txtCaste'");
    target.txtCaste = finder.castView(view, R.id.txtCaste, "field 'txtCaste'");
    view = finder.findRequiredView(source, R.id.seekBarWeight, "field 'seekBarWeight'");
    target.seekBarWeight = finder.castView(view, R.id.seekBarWeight, "field 'seekBarWeight'");
    view = finder.findRequiredView(source, R.id.txtNationality, "field 'txtNationality'");
    target.txtNationality = finder.castView(view, R.id.txtNationality, "field 'txtNationality'");
    view = finder.findRequiredView(source, R.id.txtProfession, "field 'txtProfession'");
    target.txtProfession = finder.castView(view, R.id.txtProfession, "field 'txtProfession'");
    view = finder.findRequiredView(source, R.id.txtInterest, "field 'txtInterest'");
    target.txtInterest = finder.castView(view, R.id.txtInterest, "field 'txtInterest'");
    view = finder.findRequiredView(source, R.id.txtSavePreferenceNSearch2, "field 'txtSavePreferenceNSearch2'");
    target.txtSavePreferenceNSearch2 = finder.castView(view, R.id.txtSavePreferenceNSearch2, "field 'txtSavePreferenceNSearch2'");
    view = finder.findRequiredView(source, R.id.txtSearch2, "field 'txtSearch2'");
    target.txtSearch2 = finder.castView(view, R.id.txtSearch2, "field 'txtSearch2'");
    // The layout ids lay_bottom and lay_bottom1 map to the camel-cased fields layBottom and
    // layBottom1, and the description string names the field, not the id.
    view = finder.findRequiredView(source, R.id.lay_bottom, "field 'layBottom'");
    target.layBottom = finder.castView(view, R.id.lay_bottom, "field 'layBottom'");
    view = finder.findRequiredView(source, R.id.txtSavePreference, "field 'txtSavePreference'");
    target.txtSavePreference = finder.castView(view, R.id.txtSavePreference, "field 'txtSavePreference'");
    view = finder.findRequiredView(source, R.id.txtSkip, "field 'txtSkip'");
    target.txtSkip = finder.castView(view, R.id.txtSkip, "field 'txtSkip'");
    view = finder.findRequiredView(source, R.id.lay_bottom1, "field 'layBottom1'");
    target.layBottom1 = finder.castView(view, R.id.lay_bottom1, "field 'layBottom1'");
  }

  /**
   * ButterKnife.unbind in the fragment's onDestroyView reaches this, so target stops holding views
   * of the discarded layout.
   */
  @Override public void unbind(T target) {
    target.txtReligion = null;
    target.txtCaste = null;
    target.seekBarWeight = null;
    target.txtNationality = null;
    target.txtProfession = null;
    target.txtInterest = null;
    target.txtSavePreferenceNSearch2 = null;
    target.txtSearch2 = null;
    target.layBottom = null;
    target.txtSavePreference = null;
    target.txtSkip = null;
    target.layBottom1 = null;
  }
}
