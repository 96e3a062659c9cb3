/*
 * Connects the profile activity's view fields to views in its layout and later releases them. bind
 * hands off to the base binder first, then for each of seventeen ids asks the Finder for the view,
 * casts it to the field's type and stores it on the target. unbind does the same hand-off and
 * nulls those seventeen fields. The ids in bind and the fields in unbind must be kept in step when
 * a field is added or removed.
 */
package com.jalbedor;

import android.view.View;

import butterknife.ButterKnife;

/**
 * T is bounded by the activity so its package-private fields can be assigned directly, and
 * extending the base binder chains the base class's own bindings.
 */
public class ProspectProfileActivity$$ViewBinder<T extends com.jalbedor.ProspectProfileActivity> extends com.jalbedor.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so fields declared in the base activity are set before this
    // subclass's fields.
    super.bind(finder, target, source);

    // One local is reused for every lookup; its value only matters between each find and the cast
    // that follows it.
    View view;
    // findRequiredView fails with an error naming the quoted field if the id is absent from
    // source, so every id here must exist in the layout.
    view = finder.findRequiredView(source, R.id.profileImagePager, "field 'profileImagePager'");
    // castView converts the found View to the field's declared type, for example ViewPager for
    // profileImagePager; a mismatch fails with the same field description.
    target.profileImagePager = finder.castView(view, R.id.profileImagePager, "field 'profileImagePager'");
    view = finder.findRequiredView(source, R.id.imagePagerIndicator, "field 'imagePagerIndicator'");
    target.imagePagerIndicator = finder.castView(view, R.id.imagePagerIndicator, "field 'imagePagerIndicator'");
    view = finder.findRequiredView(source, R.id.imgBlockUser, "field 'imgBlockUser'");
    target.imgBlockUser = finder.castView(view, R.id.imgBlockUser, "field 'imgBlockUser'");
    view = finder.findRequiredView(source, R.id.imgRateUser, "field 'imgRateUser'");
    target.imgRateUser = finder.castView(view, R.id.imgRateUser, "field 'imgRateUser'");
    view = finder.findRequiredView(source, R.id.imgReportUser, "field 'imgReportUser'");
    target.imgReportUser = finder.castView(view, R.id.imgReportUser, "field 'imgReportUser'");
    view = finder.findRequiredView(source, R.id.imgJalbeDorNot, "field 'imgJalbeDorNot'");
    target.imgJalbeDorNot = finder.castView(view, R.id.imgJalbeDorNot, "field 'imgJalbeDorNot'");
    view = finder.findRequiredView(source, R.id.imgJalbedor, "field 'imgJalbedor'");
    target.imgJalbedor = finder.castView(view, R.id.imgJalbedor, "field 'imgJalbedor'");
    view = finder.findRequiredView(source, R.id.txtDisplayName, "field 'txtDisplayName'");
    target.txtDisplayName = finder.castView(view, R.id.txtDisplayName, "field 'txtDisplayName'");
    view = finder.findRequiredView(source, R.id.prospectRating, "field 'prospectRating'");
    target.prospectRating = finder.castView(view, R.id.prospectRating, "field 'prospectRating'");
    view = finder.findRequiredView(source, R.id.txtPhysique, "field 'txtPhysique'");
    target.txtPhysique = finder.castView(view, R.id.txtPhysique, "field 'txtPhysique'");
    view = finder.findRequiredView(source, R.id.txtAddress, "field 'txtAddress'");
    target.txtAddress = finder.castView(view, R.id.txtAddress, "field 'txtAddress'");
    view = finder.findRequiredView(source, R.id.txtReligion, "field 'txtReligion'");
    target.txtReligion = finder.castView(view, R.id.txtReligion, "field 'txtReligion'");
    view = finder.findRequiredView(source, R.id.txtCaste, "field 'txtCaste'");
    target.txtCaste = finder.castView(view, R.id.txtCaste, "field 'txtCaste'");
    view = finder.findRequiredView(source, R.id.txtNationality, "field 'txtNationality'");
    target.txtNationality = finder.castView(view, R.id.txtNationality, "field 'txtNationality'");
    view = finder.findRequiredView(source, R.id.txtProfession, "field 'txtProfession'");
    target.txtProfession = finder.castView(view, R.id.txtProfession, "field 'txtProfession'");
    view = finder.findRequiredView(source, R.id.txtInterest, "field 'txtInterest'");
    target.txtInterest = finder.castView(view, R.id.txtInterest, "field 'txtInterest'");
    view = finder.findRequiredView(source, R.id.txtMutualFriends, "field 'txtMutualFriends'");
    target.txtMutualFriends = finder.castView(view, R.id.txtMutualFriends, "field 'txtMutualFriends'");
  }

  @Override public void unbind(T target) {
    // The parent clears its own fields first, matching the order used in bind.
    super.unbind(target);

    // Nulling each field drops the activity's references to the views, so code that reads them
    // after unbind sees null.
    target.profileImagePager = null;
    target.imagePagerIndicator = null;
    target.imgBlockUser = null;
    target.imgRateUser = null;
    target.imgReportUser = null;
    target.imgJalbeDorNot = null;
    target.imgJalbedor = null;
    target.txtDisplayName = null;
    target.prospectRating = null;
    target.txtPhysique = null;
    target.txtAddress = null;
    target.txtReligion = null;
    target.txtCaste = null;
    target.txtNationality = null;
    target.txtProfession = null;
    target.txtInterest = null;
    target.txtMutualFriends = null;
  }
}
