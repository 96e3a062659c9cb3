/*
 * Lists chat partners from MyChats entries using one row layout, and reuses rows through a
 * ViewHolder kept in each view's tag. getView copies the rating and six text fields into the row
 * and attaches two click handlers. The avatar opens ProspectProfileActivity and the chat icon
 * opens ChatActivity, both with a slide transition. The context must be an Activity, because those
 * handlers cast it to apply the transition.
 */
package com.jalbedor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalbedor.ChatActivity;
import com.jalbedor.ProspectProfileActivity;
import com.jalbedor.R;
import com.jalbedor.models.MyChats;
import com.jalbedor.utils.views.CircularImageView;
import com.jalbedor.utils.views.CustomTextView;

import java.util.ArrayList;

public class ChatUserListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private ArrayList<MyChats> chatArrayList;
	private Context context;

	public ChatUserListAdapter(Context context, ArrayList<MyChats> chatArrayList) {

		this.context = context;
		this.chatArrayList = chatArrayList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return chatArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every field is set on each call, so a recycled row never shows values left over from the
	 * entry it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat_users, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.chatUserRating.setRating(chatArrayList.get(position).userRating);
		holder.txtChatUserName.setText(chatArrayList.get(position).strUserName);
		holder.txtChatUserGender.setText(chatArrayList.get(position).strUserGender);
		holder.txtChatUserAge.setText(chatArrayList.get(position).strUsersAge);
		holder.txtChatUserHeight.setText(chatArrayList.get(position).strUserHeight);
		holder.txtChatUserCountry.setText(chatArrayList.get(position).strUserCountry);
		holder.txtChatUserMutualFriends.setText(chatArrayList.get(position).strUserMutualFriensNum);

		// Listeners are replaced on every bind. The Intents carry no extras, so the screens they
		// open get no information about which row was tapped.
		holder.imgChatUsersDp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cast throws ClassCastException if the adapter was built with a context that
				// is not an Activity.
				context.startActivity(new Intent(context, ProspectProfileActivity.class));
				((Activity) context).overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
			}
		});

		holder.imgIconChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivity(new Intent(context, ChatActivity.class));
				((Activity) context).overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
			}
		});


		return convertView;

	}

	static class ViewHolder {
		@Bind(R.id.imgChatUsersDp)
		CircularImageView imgChatUsersDp;
		@Bind(R.id.chatUserRating)
		RatingBar chatUserRating;
		@Bind(R.id.txtChatUserName)
		CustomTextView txtChatUserName;
		@Bind(R.id.txtChatUserGender)
		CustomTextView txtChatUserGender;
		@Bind(R.id.txtChatUserAge)
		CustomTextView txtChatUserAge;
		@Bind(R.id.txtChatUserHeight)
		CustomTextView txtChatUserHeight;
		@Bind(R.id.txtChatUserCountry)
		CustomTextView txtChatUserCountry;
		@Bind(R.id.txtChatUserMutualFriends)
		CustomTextView txtChatUserMutualFriends;
		@Bind(R.id.imgIconChat)
		ImageView imgIconChat;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
