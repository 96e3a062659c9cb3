/*
 * Binds the sender name, message text and sender image views of a BaseActivity from the given
 * source. findOptionalView lets any id missing from the layout leave its field null instead of
 * failing.
 */
package com.jalbedor;

import android.view.View;

import butterknife.ButterKnife;

public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.txtSenderName, null);
    target.txtSenderName = finder.castView(view, R.id.txtSenderName, "field 'txtSenderName'");
    view = finder.findOptionalView(source, R.id.txtSentMessage, null);
    target.txtSentMessage = finder.castView(view, R.id.txtSentMessage, "field 'txtSentMessage'");
    view = finder.findOptionalView(source, R.id.imgSenderImage, null);
    target.imgSenderImage = finder.castView(view, R.id.imgSenderImage, "field 'imgSenderImage'");
  }

  /**
   * Clears the same three fields that bind set, so the activity holds no view references
   * afterwards.
   */
  @Override public void unbind(T target) {
    target.txtSenderName = null;
    target.txtSentMessage = null;
    target.imgSenderImage = null;
  }
}
