/*
 * Binds the ten views of EditProfileFragment3's layout to its fields and clears them again.
 * ButterKnife.bind reaches bind from the fragment's onCreateView, and ButterKnife.unbind reaches
 * unbind from onDestroyView, so the fields hold views only between those two calls.
 */
package com.jalbedor.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.R;

public class EditProfileFragment3$$ViewBinder<T extends EditProfileFragment3> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id in the source, the fragment's inflated root view, and then cast
   * to the field's type. findRequiredView throws when the id is missing, and castView throws when
   * the type differs, each with the quoted field name in its message. So a missing or retyped view
   * fails here at bind time rather than on first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgProfilePic1, "field 'imgProfilePic1'");
    target.imgProfilePic1 = finder.castView(view, R.id.imgProfilePic1, "field 'imgProfilePic1'");
    view = finder.findRequiredView(source, R.id.imgProfilePic2, "field 'imgProfilePic2'");
    target.imgProfilePic2 = finder.castView(view, R.id.imgProfilePic2, "field 'imgProfilePic2'");
    view = finder.findRequiredView(source, R.id.imgDelete2, "field 'imgDelete2'");
    target.imgDelete2 = finder.castView(view, R.id.imgDelete2, "field 'imgDelete2'");
    view = finder.findRequiredView(source, R.id.imgProfilePic3, "field 'imgProfilePic3'");
    target.imgProfilePic3 = finder.castView(view, R.id.imgProfilePic3, "field 'imgProfilePic3'");
    view = finder.findRequiredView(source, R.id.imgDelete3, "field 'imgDelete3'");
    target.imgDelete3 = finder.castView(view, R.id.imgDelete3, "field 'imgDelete3'");
    view = finder.findRequiredView(source, R.id.imgProfilePic4, "field 'imgProfilePic4'");
    target.imgProfilePic4 = finder.castView(view, R.id.imgProfilePic4, "field 'imgProfilePic4'");
    view = finder.findRequiredView(source, R.id.imgDelete4, "field 'imgDelete4'");
    target.imgDelete4 = finder.castView(view, R.id.imgDelete4, "field 'imgDelete4'");
    view = finder.findRequiredView(source, R.id.imgProfilePic5, "field 'imgProfilePic5'");
    target.imgProfilePic5 = finder.castView(view, R.id.imgProfilePic5, "field 'imgProfilePic5'");
    view = finder.findRequiredView(source, R.id.imgDelete5, "field 'imgDelete5'");
    target.imgDelete5 = finder.castView(view, R.id.imgDelete5, "field 'imgDelete5'");
    view = finder.findRequiredView(source, R.id.txtEditProfileDone, "field 'txtEditProfileDone'");
    target.txtEditProfileDone = finder.castView(view, R.id.txtEditProfileDone, "field 'txtEditProfileDone'");
  }

  /**
   * Nulls every field that bind set, so the fragment holds no views after its view is destroyed.
   */
  @Override public void unbind(T target) {
    target.imgProfilePic1 = null;
    target.imgProfilePic2 = null;
    target.imgDelete2 = null;
    target.imgProfilePic3 = null;
    target.imgDelete3 = null;
    target.imgProfilePic4 = null;
    target.imgDelete4 = null;
    target.imgProfilePic5 = null;
    target.imgDelete5 = null;
    target.txtEditProfileDone = null;
  }
}
