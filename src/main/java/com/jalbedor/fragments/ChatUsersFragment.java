/*
 * Lists the users the signed-in user chats with, loaded page by page from the server. The list can
 * be filtered by a search box, and tapping a row opens a chat. chatUsersArrayList accumulates
 * every loaded page and backs the adapter; pageIndex is the page last asked for, and count is the
 * server's total, read from each good answer. A scroll to the end asks for the next page only
 * while the adapter holds fewer rows than count. Answers arrive under request code 124, and each
 * parsed page is also written to the database on a background thread.
 */
package com.jalbedor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.ChatActivity;
import com.jalbedor.MyChatsActivity;
import com.jalbedor.R;
import com.jalbedor.adapters.ProspectListAdapter;
import com.jalbedor.dbutils.DbHelper;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.models.Prospects;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomEditText;
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.utils.views.PagingListView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUsersFragment extends BaseFragment implements OnItemClickListener, IParseListener {


    @Bind(R.id.lvMyChatsList)
    PagingListView lvMyChatsList;

    private ArrayList<Prospects> chatUsersArrayList;

    /**
     * The host, cast once in initComponents. Its imgSearch toggles the search box, and it handles
     * a 401 answer.
     */
    private MyChatsActivity myChatsActivity;
    private ProspectListAdapter prospectListAdapter;

    @Bind(R.id.edtSearch)
    CustomEditText edtSearch;

    @Bind(R.id.txtNoUser)
    CustomTextView txtNoUser;

    private View view;
    /**
     * One-based page number sent as page_index. It is raised before a page request and lowered
     * again when that request fails.
     */
    private int pageIndex = 1;
    /**
     * Total number of users the server reports. It stays zero until the first good answer, so no
     * further page is asked for before then.
     */
    private int count = 0;
    /**
     * Holds only the most recent page. It is cleared on every parse; the database thread gets a
     * copy.
     */
    ArrayList<Prospects> arrayList = new ArrayList<Prospects>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat_users, null);
        ButterKnife.bind(this, view);
        initComponents();

        // Paging starts off; the first answer turns it on through onFinishLoading when more rows
        // remain.
        lvMyChatsList.setHasMoreItems(false);

        lvMyChatsList.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Example: with count 25 and 10 rows loaded, pageIndex goes from 1 to 2 and page 2
                // is asked for without the loading dialog. Once 25 rows are loaded, paging is
                // closed instead.
                if(prospectListAdapter.getCount()<count) {
                    pageIndex++;

                    requestForChatUsersWS(false);
                }
                else{
                    lvMyChatsList.onFinishLoading(false, null);
                }
            }
        });
        return view;
    }

    private void initComponents() {

        // This cast needs a MyChatsActivity host; later calls use this field instead of
        // getActivity().
        myChatsActivity = (MyChatsActivity) getActivity();
        requestForChatUsersWS(true);
        chatUsersArrayList = new ArrayList<>();
        setAdapter();
        setClickListeners();

        if(prospectListAdapter!=null)
        {
            prospectListAdapter.notifyDataSetChanged();
        }
        pageIndex = 1;

        if(arrayList.size()!=0) {
            prospectListAdapter = new ProspectListAdapter(myChatsActivity, chatUsersArrayList, "chatUserAct", "chatUsersFrag", null, null, null);
            lvMyChatsList.setAdapter(prospectListAdapter);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setAdapter() {
        prospectListAdapter = new ProspectListAdapter(myChatsActivity, chatUsersArrayList, "chatUserAct", "chatUsersFrag", null, null, null);
        lvMyChatsList.setAdapter(prospectListAdapter);
    }

    private void requestForChatUsersWS(boolean needToShowLoading) {

        if (StaticUtils.isNetworkAvailable(myChatsActivity)) {
            // Only the first load shows the dialog, because page loads pass false.
            if (needToShowLoading)
                showLoadingDialog(getString(R.string.message_loading), false);

            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(myChatsActivity).getUserId());
            // The current pageIndex is sent as page_index, and the same user id and access token
            // go with every page.
            mBundle.putString("page_index", String.valueOf(pageIndex));
            mBundle.putString("accesstoken", UserDetails.getInstance(myChatsActivity).getAccessToken());

            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_GET_CHAT_USERS, mBundle), 124, this);
        } else {
            // A page load ends here, unasked: its page is asked for on the next scroll to the end.
            if (!needToShowLoading) {
                // Example: a request for page 2 with no network puts pageIndex back to 1, and the
                // next onLoadMoreItems raises it to 2 again.
                pageIndex--;
                lvMyChatsList.onFinishLoading(true, null);
            }
            StaticUtils.showToast(myChatsActivity, getString(R.string.message_internet));
        }
    }

    private void setClickListeners() {
        lvMyChatsList.setOnItemClickListener(this);

        myChatsActivity.imgSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing the search box turns paging back on only if rows are still missing,
                // using the same count test as onLoadMoreItems.
                if (edtSearch.isShown()) {
                    edtSearch.setVisibility(View.GONE);
                    if(prospectListAdapter.getCount()<count) {
                        lvMyChatsList.setHasMoreItems(true);
                    }
                    else{
                        lvMyChatsList.setHasMoreItems(false);
                    }
                } else {
                    StaticUtils.showKeyBoard(myChatsActivity);
                    edtSearch.setVisibility(View.VISIBLE);
                    edtSearch.requestFocus();
                    // paging is disabled while the search box is open
                    lvMyChatsList.setHasMoreItems(false);
                }

            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The adapter filters on the trimmed text and returns a list. When that list is
                // empty, the list view is hidden and no_records_found is shown in its place.
                ArrayList<Prospects> tempList = prospectListAdapter.onTextChange(s.toString().trim());
                if (tempList.size() == 0) {
                    lvMyChatsList.setVisibility(View.GONE);
                    txtNoUser.setVisibility(View.VISIBLE);
                    txtNoUser.setText(getString(R.string.no_records_found));
                } else {
                    lvMyChatsList.setVisibility(View.VISIBLE);
                    txtNoUser.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        navigateToChatActivity(chatUsersArrayList.get(position));
    }

    private void navigateToChatActivity(Prospects prospects) {
        Intent intent = new Intent(myChatsActivity, ChatActivity.class);
        // isFromChatListing marks this path, and the tapped prospect's display name, jabber id and
        // user id go under the keys below.
        intent.putExtra("isFromChatListing",true);
        intent.putExtra("userName", prospects.strDisplayName);
        intent.putExtra("jabberId", prospects.strjabberId);
        intent.putExtra("prospectId", prospects.strUserId);
        // A prospect with no image opens the chat with no image, until its details come.
        intent.putExtra("userImage", prospects.strImagesArray.isEmpty() ? "" : prospects.strImagesArray.get(0).imageName);
        startActivity(intent);
        // Called right after startActivity so that the new screen slides in from the right.
        myChatsActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {

            case 124:
                hideLoadingDialog();
                // An answer that comes after the view is gone has nothing to show. A failed page
                // ends its load and is asked for again once paging is back on.
                if (lvMyChatsList == null) {
                    break;
                }
                // Example: if page 3 fails, pageIndex drops to 2; a failed first page stays at 1.
                pageIndex = Math.max(1, pageIndex - 1);
                lvMyChatsList.onFinishLoading(false, null);
                DialogUtils.show_Dialog(myChatsActivity, "Something Went Wrong,Please try Again Later");
                break;
            default:
                break;
        }

    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        switch (requestCode) {

            case 124:
                hideLoadingDialog();
                // An answer that comes after the view is gone has nothing to show.
                if (lvMyChatsList != null) {
                    parseGetChatUsersWsData(response);
                }
                break;

        }
    }

    private void parseGetChatUsersWsData(JSONObject response) {

        try {
            logE(response.toString());
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            Prospects mProspects;
            // Cleared before the success check, so a failed or empty answer leaves it empty and
            // the database thread gets no rows.
            arrayList.clear();
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

                logE(response.toString());
                JSONArray jDataArray = response.getJSONArray(WSUtils.KEY_DATA);

                // getJSONArray throws rather than returning null. An empty array leaves the list
                // unchanged and ends paging.
                if (jDataArray != null && jDataArray.length() != 0) {

                    for (int i = 0; i < jDataArray.length(); i++) {

                        mProspects = new Prospects(jDataArray.getJSONObject(i));
                        arrayList.add(mProspects);

                    }
                    // New rows are appended, never replacing earlier pages, and the adapter is
                    // notified before count is read.
                    chatUsersArrayList.addAll(arrayList);

                    prospectListAdapter.notifyDataSetChanged();
                    // count arrives as a string in settings. parseInt throws NumberFormatException
                    // on a non-numeric value, and that is not a JSONException, so it leaves this
                    // method.
                    count = Integer.parseInt(jSetting.getString("count"));

                    // Example: count 25 with 20 rows passes true with this page's rows; with 25
                    // rows paging ends.
                    if(prospectListAdapter.getCount()<count) {

                        lvMyChatsList.onFinishLoading(true, arrayList);
                    }
                    else {
                        lvMyChatsList.onFinishLoading(false, null);

                    }


                    lvMyChatsList.setVisibility(View.VISIBLE);
                    txtNoUser.setVisibility(View.GONE);
                    // The whole accumulated list, not just this page, goes to addItemsInCopyList.
                    prospectListAdapter.addItemsInCopyList(chatUsersArrayList);
                } else {
                    lvMyChatsList.onFinishLoading(false, null);
                }


            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                myChatsActivity.kickOutTheUser();
            } else {
                // Any other result code ends paging and shows the empty-state text in place of the
                // list.
                lvMyChatsList.onFinishLoading(false, null);
                lvMyChatsList.setVisibility(View.GONE);
                txtNoUser.setVisibility(View.VISIBLE);
            }
            // The database write runs off the main thread and happens for every parsed response,
            // including failures. It gets its own copy of this page, as the next page clears the field.
            final ArrayList<Prospects> pageUsers = new ArrayList<>(arrayList);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // DbHelper is built inside the thread, with the host activity as its context.
                    DbHelper mDbHelper = new DbHelper(myChatsActivity);

                    mDbHelper.addChatUsers(pageUsers);
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

}
