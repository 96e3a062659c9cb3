/*
 * Fills a ChatAdapter.ViewHolder from an inflated chat row. bind looks up each of the six views by
 * id in source, casts it to the type of the holder field and stores it. unbind clears those same
 * fields so the holder no longer refers to the row's views. findRequiredView and castView fail
 * with an error naming the field when an id is missing or has the wrong type, so both chat row
 * layouts must contain all six ids.
 */
package com.jalbedor.adapters;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.jalbedor.R;
import com.jalbedor.utils.views.CircularImageView;
import com.jalbedor.utils.views.CustomTextView;

public class ChatAdapter$ViewHolder$$ViewBinder<T extends ChatAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgUserImage, "field 'imgUserImage'");
    target.imgUserImage = finder.<CircularImageView>castView(view, R.id.imgUserImage, "field 'imgUserImage'");
    view = finder.findRequiredView(source, R.id.txtDisplayName, "field 'txtDisplayName'");
    target.txtDisplayName = finder.<CustomTextView>castView(view, R.id.txtDisplayName, "field 'txtDisplayName'");
    view = finder.findRequiredView(source, R.id.txtTime, "field 'txtTime'");
    target.txtTime = finder.<CustomTextView>castView(view, R.id.txtTime, "field 'txtTime'");
    view = finder.findRequiredView(source, R.id.txtMessage, "field 'txtMessage'");
    target.txtMessage = finder.<CustomTextView>castView(view, R.id.txtMessage, "field 'txtMessage'");
    view = finder.findRequiredView(source, R.id.cbSelectChat, "field 'cbSelectChat'");
    target.cbSelectChat = finder.<CheckBox>castView(view, R.id.cbSelectChat, "field 'cbSelectChat'");
    view = finder.findRequiredView(source, R.id.txtDisplayDate, "field 'txtDisplayDate'");
    target.txtDisplayDate = finder.<CustomTextView>castView(view, R.id.txtDisplayDate, "field 'txtDisplayDate'");
  }

  /**
   * Sets to null every field that bind filled.
   */
  @Override public void unbind(T target) {
    target.imgUserImage = null;
    target.txtDisplayName = null;
    target.txtTime = null;
    target.txtMessage = null;
    target.cbSelectChat = null;
    target.txtDisplayDate = null;
  }
}
