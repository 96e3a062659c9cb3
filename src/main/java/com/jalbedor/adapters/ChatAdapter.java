/*
 * Backs a chat list with two row layouts, one for the receiver side and one for the sender side,
 * chosen by each message's isOwner value. getView reuses recycled rows through a ViewHolder stored
 * in the view's tag. It fills in the name, text, time and avatar, and shows a date header wherever
 * the date changes. In edit mode it wires up a checkbox that writes selections back into the
 * ChatMessage objects. The adapter keeps a reference to the caller's list, so changes to that list
 * appear once the list view refreshes.
 */
package com.jalbedor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbedor.GlobalContext;
import com.jalbedor.R;
import com.jalbedor.models.ChatMessage;
import com.jalbedor.utils.views.CircularImageView;
import com.jalbedor.utils.views.CustomTextView;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	private final ArrayList<ChatMessage> chatMessageList;
	private final Context context;
	private final LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public ChatAdapter(ArrayList<ChatMessage> chatMessages, Context context) {
		this.context = context;
		this.chatMessageList = chatMessages;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = GlobalContext.getImageLoaderOptions();
		imageLoader = GlobalContext.getImageLoader();
	}

	@Override
	public int getCount() {
		return chatMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must match the number of values getItemViewType can return, because ListView only reuses a
	 * row for a position of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * isOwner is used directly as the view type, so it must be 0 or 1 to stay within
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return chatMessageList.get(position).isOwner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ChatMessage chatMessage = chatMessageList.get(position);

		int type = getItemViewType(position);

		ViewHolder holder;

		if (convertView == null) {

			// Type 0 gets the receiver layout; any other value gets the sender layout.
			if (type == 0) {
				convertView = inflater.inflate(R.layout.item_chat_reciever, null);
			} else {
				convertView = inflater.inflate(R.layout.item_chat_sender, null);
			}
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtDisplayName.setText(chatMessage.userName);
		holder.txtMessage.setText(chatMessage.textMessage);
		holder.txtTime.setText(chatMessage.displayTime);

		// Requests the avatar at the chat avatar size by appending w and h parameters in pixels;
		// for example, a 96px dimension gives userImage + "&w=96&h=96".
		String imageUrl = chatMessage.userImage + "&w=" + context.getResources().getDimensionPixelSize(R.dimen.chat_dp_size) + "&h=" +
				context.getResources().getDimensionPixelSize(R.dimen.chat_dp_size);

		imageLoader.displayImage(imageUrl, holder.imgUserImage, options);


		// The date header shows on the first row and wherever a row's date differs from the one
		// before it, ignoring case. With dates A, A, B: row 0 shows A, row 1 is hidden, and row 2
		// fails the first test because it is last, then passes the <= test and shows B.
		if (position == 0) {
			holder.txtDisplayDate.setVisibility(View.VISIBLE);
			holder.txtDisplayDate.setText(chatMessage.displayDate);
		} else if (position < getCount() - 1 && !chatMessageList.get(position - 1).displayDate.equalsIgnoreCase(chatMessage.displayDate)) {
			holder.txtDisplayDate.setVisibility(View.VISIBLE);
			holder.txtDisplayDate.setText(chatMessage.displayDate);
		} else if (position <= getCount() - 1 && !chatMessageList.get(position - 1).displayDate.equalsIgnoreCase(chatMessage.displayDate)) {
			holder.txtDisplayDate.setVisibility(View.VISIBLE);
			holder.txtDisplayDate.setText(chatMessage.displayDate);
		} else {
			holder.txtDisplayDate.setVisibility(View.GONE);
		}
		// A recycled row may come from the other mode, so both branches set the checkbox
		// visibility and the row click listener.
		if (chatMessage.isInEdit) {

			holder.cbSelectChat.setVisibility(View.VISIBLE);

			// Takes the state from the model, because a recycled view may still show the previous
			// message's tick.
			if (chatMessage.isChecked) {
				holder.cbSelectChat.setChecked(true);
			} else {
				holder.cbSelectChat.setChecked(false);
			}

			final ViewHolder finalHolder = holder;
			// A tap on the checkbox has already toggled it; this only copies the new state into
			// the message.
			holder.cbSelectChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (finalHolder.cbSelectChat.isChecked())
						chatMessage.isChecked = true;
					else
						chatMessage.isChecked = false;
				}
			});

			// A tap elsewhere on the row toggles the checkbox and the model together.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (finalHolder.cbSelectChat.isChecked()) {
						finalHolder.cbSelectChat.setChecked(false);
						chatMessage.isChecked = false;
					} else {
						finalHolder.cbSelectChat.setChecked(true);
						chatMessage.isChecked = true;
					}
				}
			});
		} else {
			// INVISIBLE keeps the checkbox's space in the layout. Removing the row listener stops
			// taps from changing selections outside edit mode.
			holder.cbSelectChat.setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	static class ViewHolder {
		@Bind(R.id.imgUserImage)
		CircularImageView imgUserImage;
		@Bind(R.id.txtDisplayName)
		CustomTextView txtDisplayName;
		@Bind(R.id.txtTime)
		CustomTextView txtTime;
		@Bind(R.id.txtMessage)
		CustomTextView txtMessage;
		@Bind(R.id.cbSelectChat)
		CheckBox cbSelectChat;
		@Bind(R.id.txtDisplayDate)
		CustomTextView txtDisplayDate;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
