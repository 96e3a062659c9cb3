/*
 * Attaches the fragment's nine view fields to views in its inflated layout, and detaches them
 * again. bind looks up each id in the source, casts the view to the field's type and stores it on
 * the target. unbind sets the same fields back to null. ButterKnife.bind and ButterKnife.unbind
 * route to these two methods.
 */
package com.jalbedor.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.R;

public class EditProfileFragment1$$ViewBinder<T extends EditProfileFragment1> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edtDisplayName, "field 'edtDisplayName'");
    target.edtDisplayName = finder.castView(view, R.id.edtDisplayName, "field 'edtDisplayName'");
    view = finder.findRequiredView(source, R.id.chbDisplayName, "field 'chbDisplayName'");
    target.chbDisplayName = finder.castView(view, R.id.chbDisplayName, "field 'chbDisplayName'");
    view = finder.findRequiredView(source, R.id.txtCountry, "field 'txtCountry'");
    target.txtCountry = finder.castView(view, R.id.txtCountry, "field 'txtCountry'");
    view = finder.findRequiredView(source, R.id.txtState, "field 'txtState'");
    target.txtState = finder.castView(view, R.id.txtState, "field 'txtState'");
    view = finder.findRequiredView(source, R.id.txtCity, "field 'txtCity'");
    target.txtCity = finder.castView(view, R.id.txtCity, "field 'txtCity'");
    view = finder.findRequiredView(source, R.id.txtReligion, "field 'txtReligion'");
    target.txtReligion = finder.castView(view, R.id.txtReligion, "field 'txtReligion'");
    view = finder.findRequiredView(source, R.id.seekBarHeight, "field 'seekBarHeight'");
    target.seekBarHeight = finder.castView(view, R.id.seekBarHeight, "field 'seekBarHeight'");
    view = finder.findRequiredView(source, R.id.txtEdtProfile1Save, "field 'txtEdtProfile1Save'");
    target.txtEdtProfile1Save = finder.castView(view, R.id.txtEdtProfile1Save, "field 'txtEdtProfile1Save'");
    view = finder.findRequiredView(source, R.id.txtEdtProfile1Next, "field 'txtEdtProfile1Next'");
    target.txtEdtProfile1Next = finder.castView(view, R.id.txtEdtProfile1Next, "field 'txtEdtProfile1Next'");
  }

  /**
   * Clearing every bound field stops the fragment from holding views after its view hierarchy is
   * gone.
   */
  @Override public void unbind(T target) {
    target.edtDisplayName = null;
    target.chbDisplayName = null;
    target.txtCountry = null;
    target.txtState = null;
    target.txtCity = null;
    target.txtReligion = null;
    target.seekBarHeight = null;
    target.txtEdtProfile1Save = null;
    target.txtEdtProfile1Next = null;
  }
}
