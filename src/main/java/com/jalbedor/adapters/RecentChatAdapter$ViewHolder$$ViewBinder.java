/*
 * Binds the twelve views of a RecentChatAdapter.ViewHolder by resource id and clears them again.
 * ButterKnife.bind in the ViewHolder constructor finds this class by its name and calls bind with
 * the row view as source; unbind sets the same twelve fields back to null. Each lookup is
 * required, so a row layout missing any of these ids makes binding fail, with the quoted field
 * name in the error.
 */
package com.jalbedor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import butterknife.ButterKnife;

import com.jalbedor.R;
import com.jalbedor.utils.views.CircularImageView;
import com.jalbedor.utils.views.CustomTextView;

public class RecentChatAdapter$ViewHolder$$ViewBinder<T extends RecentChatAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each view is found by id, then cast to the field's declared type; the quoted text only
        // names the field in error messages.
        view = finder.findRequiredView(source, R.id.imgProfile, "field 'imgProfile'");
        target.imgProfile = finder.castView(view, R.id.imgProfile, "field 'imgProfile'");
        view = finder.findRequiredView(source, R.id.prospectRating, "field 'prospectRating'");
        target.prospectRating = finder.castView(view, R.id.prospectRating, "field 'prospectRating'");
        view = finder.findRequiredView(source, R.id.imgIconBlock, "field 'imgIconBlock'");
        target.imgIconBlock = finder.castView(view, R.id.imgIconBlock, "field 'imgIconBlock'");
        // The id and field differ in case: R.id.llbtnJalbedor fills llbtnJalbeDor.
        view = finder.findRequiredView(source, R.id.llbtnJalbedor, "field 'llbtnJalbeDor'");
        target.llbtnJalbeDor = finder.castView(view, R.id.llbtnJalbedor, "field 'llbtnJalbeDor'");
        view = finder.findRequiredView(source, R.id.llbtnJalbedorNot, "field 'llbtnJalbedorNot'");
        target.llbtnJalbedorNot = finder.castView(view, R.id.llbtnJalbedorNot, "field 'llbtnJalbedorNot'");
        view = finder.findRequiredView(source, R.id.imgIconChat, "field 'imgIconChat'");
        target.imgIconChat = finder.castView(view, R.id.imgIconChat, "field 'imgIconChat'");
        // The unread-count badge is bound from R.id.txtRecentUserMessageNum, an id that does not
        // match the field name.
        view = finder.findRequiredView(source, R.id.txtRecentUserMessageNum, "field 'txtUnreadCount'");
        target.txtUnreadCount = finder.castView(view, R.id.txtRecentUserMessageNum, "field 'txtUnreadCount'");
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

    @Override public void unbind(T target) {
        // Clearing each bound field lets the holder drop its row views; after unbind the fields
        // stay null until bind runs again.
        target.imgProfile = null;
        target.prospectRating = null;
        target.imgIconBlock = null;
        target.llbtnJalbeDor = null;
        target.llbtnJalbedorNot = null;
        target.imgIconChat = null;
        target.txtUnreadCount = null;
        target.llDetailsChat = null;
        target.llDetails = null;
        target.txtRecentUserName = null;
        target.txtRecentUserMessage = null;
        target.txtRecentUserTimeNDate = null;
    }
}
