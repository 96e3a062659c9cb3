/*
 * Lists the user's recent chats from the local database, with a search box that filters them,
 * swipe-to-delete and tap-to-open-chat. The list is read from DbHelper on every onResume. Each
 * view creation sends a server request for chat users (code 124). Its reply is written to the
 * database on a background thread and does not refresh the list on screen. The adapter is created
 * on the first non-empty load, is given new items afterwards, and is dropped with the view.
 * Deleting an entry removes it from the adapter at once and clears its messages in the database on
 * another thread.
 */
package com.jalbedor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.ChatActivity;
import com.jalbedor.MyChatsActivity;
import com.jalbedor.R;
import com.jalbedor.adapters.RecentChatAdapter;
import com.jalbedor.dbutils.DbHelper;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.models.ChatUser;
import com.jalbedor.models.Prospects;
import com.jalbedor.swipemenulistview.SwipeMenu;
import com.jalbedor.swipemenulistview.SwipeMenuCreator;
import com.jalbedor.swipemenulistview.SwipeMenuItem;
import com.jalbedor.swipemenulistview.SwipeMenuListView;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomEditText;
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentChatFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, IParseListener {
    private View view;
    /**
     * Host cast to MyChatsActivity; its imgSearch button toggles the search box.
     */
    private MyChatsActivity myChatsActivity;
    private DbHelper dbHelper;
    @Bind(R.id.lvMyChatsList)
    SwipeMenuListView lvRecentChat;
    @Bind(R.id.edtSearch)
    CustomEditText edtSearch;
    @Bind(R.id.txtNoUser)
    CustomTextView txtNoUser;
    private RecentChatAdapter recentChatAdapter;
    private SwipeMenuItem deleteItem;
    /**
     * Buffer for the last chat-user reply, cleared at the start of every parse.
     */
    ArrayList<Prospects> arrayList = new ArrayList<Prospects>();
    /**
     * JID of the chat most recently swiped away; the background delete thread reads it.
     */
    String jabberId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Unlike the profile fragment, the view is inflated, bound and set up on every call.
        view = inflater.inflate(R.layout.activty_mychats_list, null);
        ButterKnife.bind(this, view);
        initComponents();
        return view;
    }


    private void initComponents() {
        myChatsActivity = (MyChatsActivity) getActivity();
        dbHelper = new DbHelper(myChatsActivity);
        createSwipeMenu();
        setClickListeners();
        requestForChatUsersWS();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reloads from the database on each resume; this also covers the first display, since
        // onResume follows onCreateView.
        setRecentChatMessageList();

    }

    public void setRecentChatMessageList() {
        ArrayList<ChatUser> recentChatArrayList = dbHelper.getRecentChatMessages();
        /**************Set up recent chat Listing here***************************/
        if (recentChatAdapter == null) {
            // An empty first load shows txtNoUser and leaves the adapter null, so later resumes
            // come back to this branch until chats exist.
            if (recentChatArrayList.size() > 0) {
                txtNoUser.setVisibility(View.GONE);
                lvRecentChat.setVisibility(View.VISIBLE);
                recentChatAdapter = new RecentChatAdapter(myChatsActivity, recentChatArrayList);
                lvRecentChat.setAdapter(recentChatAdapter);
                recentChatAdapter.notifyDataSetChanged();
            } else {
                txtNoUser.setVisibility(View.VISIBLE);
                lvRecentChat.setVisibility(View.GONE);
            }
        } else {
            // With an adapter already attached, the fresh list goes to addItems instead of
            // building a new adapter.
            recentChatAdapter.addItems(recentChatArrayList);
            lvRecentChat.setVisibility(View.VISIBLE);
            txtNoUser.setVisibility(View.GONE);

        }
    }


    private void createSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(R.color.transparent);
                // 60 dp converted to pixels for the delete button's width.
                deleteItem.setWidth(StaticUtils.dpToPx(getActivity(), 60));
                // set a icon
                deleteItem.setIcon(R.drawable.btn_delete_big_selector);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        lvRecentChat.setMenuCreator(creator);
        lvRecentChat.setOnMenuItemClickListener(this);
    }


    private void setClickListeners() {
        lvRecentChat.setOnItemClickListener(this);

        myChatsActivity.imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The search button toggles the box between visible and gone.
                if (edtSearch.isShown()) {
                    edtSearch.setVisibility(View.GONE);
                } else {
                    edtSearch.setVisibility(View.VISIBLE);
                }
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // No adapter yet when there were no recent chats
                if (recentChatAdapter == null) {
                    return;
                }
                // onTextChange filters on the trimmed text and returns the matching chats.
                ArrayList<ChatUser> tempList = recentChatAdapter.onTextChange(charSequence.toString().trim());
                if (tempList.size() == 0) {
                    lvRecentChat.setVisibility(View.GONE);
                    txtNoUser.setVisibility(View.VISIBLE);
                    // An empty filter result hides the list and shows the no-users-found message.
                    txtNoUser.setText(getString(R.string.noRecentChatsUsersFound));
                } else {
                    lvRecentChat.setVisibility(View.VISIBLE);
                    txtNoUser.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void requestForChatUsersWS() {
        // Without a network nothing is sent and no message is shown.
        if (StaticUtils.isNetworkAvailable(myChatsActivity)) {
            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(myChatsActivity).getUserId());
            mBundle.putString("page_index", "");
            mBundle.putString("accesstoken", UserDetails.getInstance(myChatsActivity).getAccessToken());

            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_GET_CHAT_USERS, mBundle), 124, RecentChatFragment.this);
        }
    }

    private void parseGetChatUsersWsData(JSONObject response) {
        try {
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            // Cleared before the success check, so a non-success reply still reaches addChatUsers
            // with an empty list.
            arrayList.clear();
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                logE(response.toString());
                JSONArray jDataArray = response.getJSONArray(WSUtils.KEY_DATA);
                // A null or empty data array adds nothing.
                if (jDataArray != null && jDataArray.length() != 0) {
                    for (int i = 0; i < jDataArray.length(); i++) {
                        Prospects prospects = new Prospects(jDataArray.getJSONObject(i));
                        arrayList.add(prospects);
                    }
                }
            }
            // The database write runs on a background thread and reads a copy of the arrayList
            // field, which the next response clears.
            final ArrayList<Prospects> users = new ArrayList<>(arrayList);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new DbHelper(myChatsActivity).addChatUsers(users);
                }
            }).start();
        } catch (Exception e) {
            // Any exception, such as a missing key, is only logged and skips the database write.
            e.printStackTrace();
        }
    }


    /**
     * Failed chat-user requests are ignored; the list keeps showing database content.
     */
    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {

    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        if (requestCode == 124) {
            parseGetChatUsersWsData(response);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // The adapter belongs to the list view that goes here; a new view gets a new one.
        recentChatAdapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the adapter's getCompleteList().
        navigateToChatActivity(recentChatAdapter.getCompleteList().get(position));
    }

    private void navigateToChatActivity(ChatUser chatUser) {
        Intent intent = new Intent(myChatsActivity, ChatActivity.class);
        intent.putExtra("isFromChatListing", true);
        intent.putExtra("userName", chatUser.userName);
        intent.putExtra("jabberId", chatUser.userJID);
        intent.putExtra("prospectId", chatUser.userId);
        intent.putExtra("userImage", chatUser.userImage);
        startActivity(intent);
        myChatsActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        ArrayList<ChatUser> recentChatArrayList = recentChatAdapter.getCompleteList();
        if (recentChatArrayList.size() > 0) {

            // Guards against a swipe position past the end of the list.
            if (position < recentChatArrayList.size()) {
                jabberId = recentChatArrayList.get(position).userJID;
                // The row is removed from the adapter first, so the list updates before the
                // database delete finishes.
                recentChatAdapter.removeChatUserMessages(position);
                if (recentChatAdapter.getCompleteList().size() == 0) {
                    lvRecentChat.setVisibility(View.GONE);
                    txtNoUser.setVisibility(View.VISIBLE);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A new DbHelper on the worker thread deletes every stored message for
                        // that JID.
                        new DbHelper(myChatsActivity).deleteAllUserMessages(jabberId);
                    }
                }).start();
            }


        }
        return false;
    }
}
