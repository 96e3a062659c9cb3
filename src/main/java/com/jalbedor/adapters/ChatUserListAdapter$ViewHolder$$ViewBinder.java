/*
 * Fills a ChatUserListAdapter.ViewHolder from an inflated chat-user row. bind fetches nine views
 * by id from source (the avatar, the rating bar, six text views and the chat icon), casts each to
 * the declared type of its field and stores it. unbind sets the same nine fields back to null.
 * Every lookup is required: a missing id or a view of another type makes binding fail with a
 * message naming the field, so item_chat_users must define all nine.
 */
package com.jalbedor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import butterknife.ButterKnife;

import com.jalbedor.R;
import com.jalbedor.utils.views.CircularImageView;
import com.jalbedor.utils.views.CustomTextView;

public class ChatUserListAdapter$ViewHolder$$ViewBinder<T extends ChatUserListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs when the ViewHolder constructor calls ButterKnife.bind, which happens only for newly
   * inflated rows; recycled rows keep their holder and skip this step.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgChatUsersDp, "field 'imgChatUsersDp'");
    target.imgChatUsersDp = finder.<CircularImageView>castView(view, R.id.imgChatUsersDp, "field 'imgChatUsersDp'");
    view = finder.findRequiredView(source, R.id.chatUserRating, "field 'chatUserRating'");
    target.chatUserRating = finder.<RatingBar>castView(view, R.id.chatUserRating, "field 'chatUserRating'");
    view = finder.findRequiredView(source, R.id.txtChatUserName, "field 'txtChatUserName'");
    target.txtChatUserName = finder.<CustomTextView>castView(view, R.id.txtChatUserName, "field 'txtChatUserName'");
    view = finder.findRequiredView(source, R.id.txtChatUserGender, "field 'txtChatUserGender'");
    target.txtChatUserGender = finder.<CustomTextView>castView(view, R.id.txtChatUserGender, "field 'txtChatUserGender'");
    view = finder.findRequiredView(source, R.id.txtChatUserAge, "field 'txtChatUserAge'");
    target.txtChatUserAge = finder.<CustomTextView>castView(view, R.id.txtChatUserAge, "field 'txtChatUserAge'");
    view = finder.findRequiredView(source, R.id.txtChatUserHeight, "field 'txtChatUserHeight'");
    target.txtChatUserHeight = finder.<CustomTextView>castView(view, R.id.txtChatUserHeight, "field 'txtChatUserHeight'");
    view = finder.findRequiredView(source, R.id.txtChatUserCountry, "field 'txtChatUserCountry'");
    target.txtChatUserCountry = finder.<CustomTextView>castView(view, R.id.txtChatUserCountry, "field 'txtChatUserCountry'");
    view = finder.findRequiredView(source, R.id.txtChatUserMutualFriends, "field 'txtChatUserMutualFriends'");
    target.txtChatUserMutualFriends = finder.<CustomTextView>castView(view, R.id.txtChatUserMutualFriends, "field 'txtChatUserMutualFriends'");
    view = finder.findRequiredView(source, R.id.imgIconChat, "field 'imgIconChat'");
    target.imgIconChat = finder.<ImageView>castView(view, R.id.imgIconChat, "field 'imgIconChat'");
  }

  /**
   * After this call the holder keeps no references to the row's views.
   */
  @Override public void unbind(T target) {
    target.imgChatUsersDp = null;
    target.chatUserRating = null;
    target.txtChatUserName = null;
    target.txtChatUserGender = null;
    target.txtChatUserAge = null;
    target.txtChatUserHeight = null;
    target.txtChatUserCountry = null;
    target.txtChatUserMutualFriends = null;
    target.imgIconChat = null;
  }
}
