/*
 * Binds each view of a prospect list row to the matching field of the adapter's ViewHolder, and
 * later clears those fields. bind looks up each id inside source through the ButterKnife Finder,
 * which throws when a view is absent, then casts the view to the declared type of the field it
 * fills. unbind sets the same fields back to null. The ViewHolder constructor reaches this class
 * through ButterKnife.bind, so every id here must exist in the row layout the adapter inflates.
 */
package com.jalbedor.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.jalbedor.R;

/**
 * T is any ViewHolder subtype, so a subclass of the holder is bound by the same code; each field
 * must stay at least package-visible because this class assigns it directly.
 */
public class ProspectListAdapter$ViewHolder$$ViewBinder<T extends ProspectListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated row handed to ButterKnife.bind. The one local view is reused for every
   * lookup, and each pair of lines looks up one id and assigns one field, so pairs do not depend
   * on each other's order.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the exception thrown when the id is missing from source,
    // or when the found view cannot be cast to the field's type, such as a plain View where a
    // CircularImageView is expected.
    view = finder.findRequiredView(source, R.id.imgProfile, "field 'imgProfile'");
    target.imgProfile = finder.castView(view, R.id.imgProfile, "field 'imgProfile'");
    view = finder.findRequiredView(source, R.id.prospectRating, "field 'prospectRating'");
    target.prospectRating = finder.castView(view, R.id.prospectRating, "field 'prospectRating'");
    view = finder.findRequiredView(source, R.id.txtDisplayName, "field 'txtDisplayName'");
    target.txtDisplayName = finder.castView(view, R.id.txtDisplayName, "field 'txtDisplayName'");
    view = finder.findRequiredView(source, R.id.txtGender, "field 'txtGender'");
    target.txtGender = finder.castView(view, R.id.txtGender, "field 'txtGender'");
    view = finder.findRequiredView(source, R.id.txtAge, "field 'txtAge'");
    target.txtAge = finder.castView(view, R.id.txtAge, "field 'txtAge'");
    view = finder.findRequiredView(source, R.id.txtHeight, "field 'txtHeight'");
    target.txtHeight = finder.castView(view, R.id.txtHeight, "field 'txtHeight'");
    view = finder.findRequiredView(source, R.id.txtCountry, "field 'txtCountry'");
    target.txtCountry = finder.castView(view, R.id.txtCountry, "field 'txtCountry'");
    view = finder.findRequiredView(source, R.id.txtlabelMutualFriends, "field 'txtlabelMutualFriends'");
    target.txtlabelMutualFriends = finder.castView(view, R.id.txtlabelMutualFriends, "field 'txtlabelMutualFriends'");
    view = finder.findRequiredView(source, R.id.txtMutualFriendsCount, "field 'txtMutualFriendsCount'");
    target.txtMutualFriendsCount = finder.castView(view, R.id.txtMutualFriendsCount, "field 'txtMutualFriendsCount'");
    // imgJalbeDorNot and imgJalbedor differ in capitalisation in both id and field; each pairing
    // must match the @Bind id declared on the ViewHolder field of the same name.
    view = finder.findRequiredView(source, R.id.imgJalbeDorNot, "field 'imgJalbeDorNot'");
    target.imgJalbeDorNot = finder.castView(view, R.id.imgJalbeDorNot, "field 'imgJalbeDorNot'");
    view = finder.findRequiredView(source, R.id.imgJalbedor, "field 'imgJalbedor'");
    target.imgJalbedor = finder.castView(view, R.id.imgJalbedor, "field 'imgJalbedor'");
    view = finder.findRequiredView(source, R.id.imgIconBlock, "field 'imgIconBlock'");
    target.imgIconBlock = finder.castView(view, R.id.imgIconBlock, "field 'imgIconBlock'");
    // The id is llbtnJalbedor while the field is llbtnJalbeDor; both spellings must stay paired exactly
    // as here.
    view = finder.findRequiredView(source, R.id.llbtnJalbedor, "field 'llbtnJalbeDor'");
    target.llbtnJalbeDor = finder.castView(view, R.id.llbtnJalbedor, "field 'llbtnJalbeDor'");
    view = finder.findRequiredView(source, R.id.llbtnJalbedorNot, "field 'llbtnJalbedorNot'");
    target.llbtnJalbedorNot = finder.castView(view, R.id.llbtnJalbedorNot, "field 'llbtnJalbedorNot'");
    view = finder.findRequiredView(source, R.id.imgIconChat, "field 'imgIconChat'");
    target.imgIconChat = finder.castView(view, R.id.imgIconChat, "field 'imgIconChat'");
    view = finder.findRequiredView(source, R.id.txtRecentUserMessageNum, "field 'txtRecentUserMessageNum'");
    target.txtRecentUserMessageNum = finder.castView(view, R.id.txtRecentUserMessageNum, "field 'txtRecentUserMessageNum'");
    view = finder.findRequiredView(source, R.id.llDetailsChat, "field 'llDetailsChat'");
    target.llDetailsChat = finder.castView(view, R.id.llDetailsChat, "field 'llDetailsChat'");
    view = finder.findRequiredView(source, R.id.llDetails, "field 'llDetails'");
    target.llDetails = finder.castView(view, R.id.llDetails, "field 'llDetails'");
    view = finder.findRequiredView(source, R.id.txtRecentUserName, "field 'txtRecentUserName'");
    target.txtRecentUserName = finder.castView(view, R.id.txtRecentUserName, "field 'txtRecentUserName'");
    view = finder.findRequiredView(source, R.id.txtRecentUserMessage, "field 'txtRecentUserMessage'");
    target.txtRecentUserMessage = finder.castView(view, R.id.txtRecentUserMessage, "field 'txtRecentUserMessage'");
    view = finder.findRequiredView(source, R.id.txtRecentUserTimeNDate, "field 'txtRecentUserTimeNDate'");
    target.txtRecentUserTimeNDate = finder.castView(view, R.id.txtRecentUserTimeNDate, "field 'txtRecentUserTimeNDate'");
  }

  /**
   * Nulls every field that bind assigned, in the same order, so the holder stops referencing the
   * row's views; a field added to bind needs its matching line here too.
   */
  @Override public void unbind(T target) {
    target.imgProfile = null;
    target.prospectRating = null;
    target.txtDisplayName = null;
    target.txtGender = null;
    target.txtAge = null;
    target.txtHeight = null;
    target.txtCountry = null;
    target.txtlabelMutualFriends = null;
    target.txtMutualFriendsCount = null;
    target.imgJalbeDorNot = null;
    target.imgJalbedor = null;
    target.imgIconBlock = null;
    target.llbtnJalbeDor = null;
    target.llbtnJalbedorNot = null;
    target.imgIconChat = null;
    target.txtRecentUserMessageNum = null;
    target.llDetailsChat = null;
    target.llDetails = null;
    target.txtRecentUserName = null;
    target.txtRecentUserMessage = null;
    target.txtRecentUserTimeNDate = null;
  }
}
