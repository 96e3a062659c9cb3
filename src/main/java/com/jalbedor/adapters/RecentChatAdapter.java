/*
 * Lists recent chat users with name, last message, time, an unread-count badge and a profile
 * image, reusing the prospect row layout with its prospect-only parts hidden. The caller's list
 * serves as the live list and copyList holds a copy. onTextChange filters the live list from the
 * copy by user name, addItems replaces both lists, and removeChatUserMessages deletes from both,
 * each followed by notifyDataSetChanged. getCount, getItem and getView read the live list, so they
 * always reflect the current filter.
 */
package com.jalbedor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbedor.GlobalContext;
import com.jalbedor.R;
import com.jalbedor.models.ChatUser;
import com.jalbedor.models.Prospects;
import com.jalbedor.utils.views.CircularImageView;
import com.jalbedor.utils.views.CustomTextView;

import java.util.ArrayList;
import java.util.Locale;

public class RecentChatAdapter extends PagingBaseAdapter<Prospects> {
    public ImageLoader imageLoader;
    private boolean chat = false;
    /**
     * Same object the caller passed in, so filtering and removal change the caller's list too.
     */
    private ArrayList<ChatUser> recentChatList;
    private Context context;
    private ArrayList<ChatUser> copyList;
    private DisplayImageOptions options;
    private String type, requestfor;
    private final LayoutInflater inflater;
    /**
     * Profile image edge in pixels, read once from R.dimen.profile_image_size and sent as width
     * and height with each image request.
     */
    private int imageSize;


    public RecentChatAdapter(Context context,
                             ArrayList<ChatUser> recentChatList) {
        this.recentChatList = recentChatList;
        this.context = context;
        copyList = new ArrayList<ChatUser>();
        copyList.addAll(recentChatList);
        imageLoader = GlobalContext.getImageLoader();
        options = GlobalContext.getImageLoaderOptions();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.profile_image_size);
    }

    @Override
    public int getCount() {
        return recentChatList.size();
    }

    @Override
    public Object getItem(int index) {
        return recentChatList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {

            // Prospect-only parts are hidden only at inflation; this holds because recycled rows
            // come back to this adapter and nothing here shows those parts again.
            convertView = inflater.inflate(R.layout.item_prospect_list, null);
            viewHolder = new ViewHolder(convertView);
            viewHolder.prospectRating.setVisibility(View.GONE);
            viewHolder.llDetailsChat.setVisibility(View.VISIBLE);
            viewHolder.llDetails.setVisibility(View.GONE);

            viewHolder.imgIconChat.setVisibility(View.GONE);
            viewHolder.llbtnJalbedorNot.setVisibility(View.GONE);
            viewHolder.llbtnJalbeDor.setVisibility(View.GONE);
            viewHolder.imgIconBlock.setVisibility(View.GONE);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChatUser chatuser = recentChatList.get(index);

        viewHolder.txtRecentUserName.setText(chatuser.userName);
        viewHolder.txtRecentUserMessage.setText(
                chatuser.lastMessage);
        viewHolder.txtRecentUserTimeNDate.setText(chatuser.lastMessageTimeStamp);

        // A zero or negative unReadCount hides the badge; a count of 3 shows "3".
        if (chatuser.unReadCount > 0) {
            viewHolder.txtUnreadCount.setVisibility(View.VISIBLE);
            viewHolder.txtUnreadCount.setText(chatuser.unReadCount + "");
        } else {
            viewHolder.txtUnreadCount.setVisibility(View.GONE);

        }


        // With imageSize 120 the request becomes userImage followed by "&w=120&h=120".
        String imageUrl = chatuser.userImage + "&w=" + imageSize + "&h=" + imageSize;
        // The loader is fetched again when it reports it is not initialised, before any image is
        // shown with it.
        if (!imageLoader.isInited()) {
            imageLoader = GlobalContext.getImageLoader();
        }
        imageLoader.displayImage(imageUrl, viewHolder.imgProfile, options);

        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.imgProfile)
        CircularImageView imgProfile;
        @Bind(R.id.prospectRating)
        RatingBar prospectRating;
        @Bind(R.id.imgIconBlock)
        ImageView imgIconBlock;
        @Bind(R.id.llbtnJalbedor)
        LinearLayout llbtnJalbeDor;
        @Bind(R.id.llbtnJalbedorNot)
        LinearLayout llbtnJalbedorNot;
        @Bind(R.id.imgIconChat)
        ImageView imgIconChat;
        @Bind(R.id.txtRecentUserMessageNum)
        CustomTextView txtUnreadCount;
        @Bind(R.id.llDetailsChat)
        LinearLayout llDetailsChat;
        @Bind(R.id.llDetails)
        LinearLayout llDetails;
        @Bind(R.id.txtRecentUserName)
        CustomTextView txtRecentUserName;
        @Bind(R.id.txtRecentUserMessage)
        CustomTextView txtRecentUserMessage;
        @Bind(R.id.txtRecentUserTimeNDate)
        CustomTextView txtRecentUserTimeNDate;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Case-insensitive substring match on userName against copyList: with users "Sara" and "Omar",
     * "ar" keeps both, "om" keeps only Omar, and blank text restores all. The live list is cleared
     * first and returned after notifying.
     */
    public ArrayList<ChatUser> onTextChange(String charText) {

        recentChatList.clear();
        if (copyList == null) {

            return null;
        }
        if (charText.trim().isEmpty()) {

            recentChatList.addAll(copyList);

        } else {
            for (ChatUser chatUser : copyList) {

                if (chatUser.userName
                        .toLowerCase(new Locale(charText))
                        .contains(
                                charText.toLowerCase(new Locale(charText)))) {
                    recentChatList.add(chatUser);
                }
            }

        }

        notifyDataSetChanged();
        return recentChatList;

    }

    /**
     * Replaces both the live list and copyList with chatUsers, which drops any active filter.
     */
    public void addItems(ArrayList<ChatUser> chatUsers) {
        recentChatList.clear();
        recentChatList.addAll(chatUsers);
        copyList.clear();
        copyList.addAll(recentChatList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live, possibly filtered list rather than copyList.
     */
    public ArrayList<ChatUser> getCompleteList() {
        return recentChatList;
    }

    /**
     * Removes the user from the visible list and from copyList, so no later query brings it back.
     */
    public void removeChatUserMessages(int position) {
        // position counts rows in the filtered list, and the removed object is then taken out of
        // copyList by equality.
        copyList.remove(recentChatList.remove(position));
        notifyDataSetChanged();
    }
}
