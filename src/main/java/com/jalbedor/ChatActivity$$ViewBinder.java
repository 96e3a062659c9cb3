/*
 * Binds and unbinds the chat screen's views for ButterKnife. bind first lets the parent binder
 * attach its own views. It then looks up each required view by id in the source and casts it into
 * the matching field of the activity. A missing view makes findRequiredView fail, and the field
 * description names the field in that error. unbind clears the parent's references first and then
 * sets each of these fields to null.
 */
package com.jalbedor;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.jalbedor.utils.views.CustomEditText;
import com.jalbedor.utils.views.CustomTextView;

public class ChatActivity$$ViewBinder<T extends com.jalbedor.ChatActivity> extends com.jalbedor.BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent goes first, so the views bound by the base activity binder are set before these
    // ones.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.lvMessageList, "field 'lvMessageList'");
    target.lvMessageList = finder.castView(view, R.id.lvMessageList, "field 'lvMessageList'");
    view = finder.findRequiredView(source, R.id.edtMessage, "field 'edtMessage'");
    target.edtMessage = finder.castView(view, R.id.edtMessage, "field 'edtMessage'");
    view = finder.findRequiredView(source, R.id.imgSend, "field 'imgSend'");
    target.imgSend = finder.castView(view, R.id.imgSend, "field 'imgSend'");
    view = finder.findRequiredView(source, R.id.llMessageSendContainer, "field 'llMessageSendContainer'");
    target.llMessageSendContainer = finder.castView(view, R.id.llMessageSendContainer, "field 'llMessageSendContainer'");
    view = finder.findRequiredView(source, R.id.txtDeleteAll, "field 'txtDeleteAll'");
    target.txtDeleteAll = finder.castView(view, R.id.txtDeleteAll, "field 'txtDeleteAll'");
    view = finder.findRequiredView(source, R.id.imgDeleteSelected, "field 'imgDeleteSelected'");
    target.imgDeleteSelected = finder.castView(view, R.id.imgDeleteSelected, "field 'imgDeleteSelected'");
    view = finder.findRequiredView(source, R.id.llMessageDeleteContainer, "field 'llMessageDeleteContainer'");
    target.llMessageDeleteContainer = finder.castView(view, R.id.llMessageDeleteContainer, "field 'llMessageDeleteContainer'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Nulling the fields drops the activity's references to the layout's views, so any later use
    // of them sees null.
    target.lvMessageList = null;
    target.edtMessage = null;
    target.imgSend = null;
    target.llMessageSendContainer = null;
    target.txtDeleteAll = null;
    target.imgDeleteSelected = null;
    target.llMessageDeleteContainer = null;
  }
}
