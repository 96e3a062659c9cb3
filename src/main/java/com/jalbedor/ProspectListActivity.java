/*
 * Shows a paged list of search-result prospects handed over by the launching intent, and fetches
 * further pages from the search service as the user scrolls. The user can like, unlike, block,
 * unblock and sort prospects, or open a prospect's profile. Each web call reports back through
 * SuccessResponse or ErrorResponse, which route on the request code set when the call was sent
 * (107 search page, 117 block, 118 like) to the matching parse method. prospectsArrayList is the
 * shared state: the adapter renders it, paging appends to it, and the click handlers change its
 * flags before redrawing. A rating broadcast updates ratings in the adapter's list, and onResume
 * rebuilds the adapter from the global list or from the intent.
 */
package com.jalbedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.adapters.ProspectListAdapter;
import com.jalbedor.interfaces.IBlockClick;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.interfaces.IJalbeDorClick;
import com.jalbedor.interfaces.IJalbeDorClickImage;
import com.jalbedor.models.Prospects;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.PagingListView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProspectListActivity extends BaseActivity implements IParseListener, IBlockClick, IJalbeDorClick, IJalbeDorClickImage {

	/**
	 * Set by the view binder during ButterKnife.bind and cleared on unbind.
	 */
	@Bind(R.id.lvProspectList)
	PagingListView lvProspectList;

	/**
	 * Stays null unless initComponents finds a non-empty list; onResume rebuilds it only when it
	 * is already non-null.
	 */
	private ProspectListAdapter adapter;

	private ArrayList<Prospects> prospectsArrayList;

	/**
	 * Search parameters from the intent, reused and updated for every page request.
	 */
	public Bundle data;
	/**
	 * Total number of matches; it comes from the intent first and then from each page reply.
	 */
	private int count = 0;
    /**
     * One-based page number, raised just before each load-more request.
     */
    private int pageIndex = 1;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prospect_list);
    // Binding has to come first because initComponents and the paging setup below use
    // lvProspectList.
    ButterKnife.bind(this);
		getIntentData();
		initComponents();

        lvProspectList.setHasMoreItems(true);

        lvProspectList.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // A further page is requested only while fewer rows are shown than the total. For
                // example, 20 rows with a count of 45 requests page 2, while 45 rows with a count
                // of 45 ends paging.
                if(adapter.getCount()<count) {
                    pageIndex++;
                    // Passes false so no blocking dialog appears; the list's paging footer shows
                    // the progress instead.
                    requestSearchPreferenceWS(false);
                }
                else{
                    lvProspectList.onFinishLoading(false, null);
                }
            }
        });

	}

	private void getIntentData() {
        // count falls back to 0 when the extra is absent.
        count = getIntent().getIntExtra("count",0);
        data = getIntent().getBundleExtra("data");
        prospectsArrayList = new ArrayList<>();
        prospectsArrayList =(ArrayList<Prospects>) getIntent().getSerializableExtra("prospectsArrayList");
        // A new search starts without the list an earlier profile visit left in GlobalContext.
        GlobalContext.getInstance().prospectsArrayListFinal = new ArrayList<>();
	}

    @Override
    protected void onResume() {
        if(adapter!=null)
        {

            // A non-empty shared list in GlobalContext (this list as a profile screen edited it)
            // takes priority over the list passed in the intent.
            if(GlobalContext.getInstance().prospectsArrayListFinal!=null && GlobalContext.getInstance().prospectsArrayListFinal.size()!=0)
            {
                prospectsArrayList = GlobalContext.getInstance().prospectsArrayListFinal;
            }
            else
            {
                prospectsArrayList =(ArrayList<Prospects>) getIntent().getSerializableExtra("prospectsArrayList");

            }
            // A fresh adapter is built because prospectsArrayList may now point to a different
            // list object.
            adapter = new ProspectListAdapter(ProspectListActivity.this,prospectsArrayList,"TypeProspectList","",ProspectListActivity.this,ProspectListActivity.this,ProspectListActivity.this);
            adapter.notifyDataSetChanged();
            lvProspectList.setAdapter(adapter);

        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (ratingBroadcast != null) {
            unregisterReceiver(ratingBroadcast);
        }
        super.onDestroy();
    }

    private void initComponents() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Listens for "user_rating" broadcasts; onDestroy unregisters the receiver.
        registerReceiver(ratingBroadcast, new IntentFilter("user_rating"));
        pageIndex=1;
		// When the list is empty, no top bar, adapter or item click listener is set up.
		if(prospectsArrayList.size()!=0)
		{
			initTopbar(getString(R.string.prospect_list), true, false, false, true,false,false,false);
			adapter = new ProspectListAdapter(ProspectListActivity.this,prospectsArrayList,"TypeProspectList","",ProspectListActivity.this,ProspectListActivity.this,ProspectListActivity.this);
			lvProspectList.setAdapter(adapter);

			setOnItemClickListener();
		}
	}

    private BroadcastReceiver ratingBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Finds the first row whose user id matches, ignoring case, and stores the rating as
            // text. For example, 4.5f becomes "4.5", and a missing rating is stored as "0.0".
            if (adapter != null && intent.hasExtra("prospectId")) {
                ArrayList<Prospects> prospectList = adapter.getCompleteList();
                String userId = intent.getStringExtra("prospectId");
                for (int i = 0; i < prospectList.size(); i++) {
                    if (prospectList.get(i).strUserId.equalsIgnoreCase(userId)) {
                        Float rating = intent.getFloatExtra("rating", 0.0f);
                        prospectList.get(i).rating = String.valueOf(rating);
                        break;
                    }
                }
            }
        }
    };


	private void setOnItemClickListener() {

		lvProspectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Any open sort popup is closed before leaving the screen.
				if(popupWindow!=null && popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}

				// The whole adapter list and the tapped position are sent, not only the tapped
				// item.
				navigateToProspectProfile(adapter.getCompleteList(), position);

			}


		});

	}

	private void navigateToProspectProfile(ArrayList<Prospects> prospectList,int position) {
		Intent i = new Intent(ProspectListActivity.this, ProspectProfileActivity.class);
		i.putExtra("prospectsDataPosition", position);
		i.putExtra("itemClicked", prospectList);
		i.putExtra("isFrom", "prospectListAct");
		startActivity(i);
		overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
	}

	private void requestSearchPreferenceWS(boolean showLoading) {

		try {
			if (StaticUtils.isNetworkAvailable(ProspectListActivity.this)) {
				if (showLoading) {
					showLoadingDialog(getString(R.string.loading), false);
				}

				// These keys are written into the shared data bundle on every call and replace the
				// previous values, so only page_index differs from one page to the next.
				data.putString("user_id", UserDetails.getInstance(ProspectListActivity.this).getUserId());
				data.putString("issave", "0");
                data.putString("issearch", "1");
                data.putString("page_index","" + pageIndex);
				data.putString("accesstoken", UserDetails.getInstance(ProspectListActivity.this).getAccessToken());

				JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
				// Code 107 marks the reply as a search page in SuccessResponse and ErrorResponse.
				mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_SEARCH_SAVE_PREFERENCE, data), 107, ProspectListActivity.this);

			}
			else {
				hideLoadingDialog();
                // Ends the paging footer while offline so the list does not keep waiting for a
                // reply.
                lvProspectList.onFinishLoading(false, null);
				StaticUtils.showToast(ProspectListActivity.this, getString(R.string.message_internet));
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}


	public void requestForBlockUnblockWS(String strUserId, int isBlock) {
		if (StaticUtils.isNetworkAvailable(ProspectListActivity.this)) {
			showLoadingDialog(getString(R.string.message_loading), false);
			Bundle mBundle = new Bundle();
			mBundle.putString("user_id", UserDetails.getInstance(ProspectListActivity.this).getUserId());
			mBundle.putString("prospect_id", strUserId);
			// isBlock is 1 to block and 0 to unblock, as onButtonBlockClick passes it; the reply
			// comes back under code 117.
			mBundle.putString("is_block", String.valueOf(isBlock));
			mBundle.putString("accesstoken", UserDetails.getInstance(ProspectListActivity.this).getAccessToken());
			JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
			mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_BLOCK_UNBLOCK, mBundle), 117, ProspectListActivity.this);
		} else {
			StaticUtils.showToast(ProspectListActivity.this, getString(R.string.message_internet));
		}

	}


	public void requestForLikeUnlikeWS(String strUserId, int isLike) {
		if (StaticUtils.isNetworkAvailable(ProspectListActivity.this)) {
			showLoadingDialog(getString(R.string.message_loading), false);
			Bundle mBundle = new Bundle();
			mBundle.putString("user_id", UserDetails.getInstance(ProspectListActivity.this).getUserId());
			mBundle.putString("prospect_id", strUserId);
			// isLike is 1 to like and 0 to unlike; the reply comes back under code 118.
			mBundle.putString("islike", String.valueOf(isLike));
			mBundle.putString("accesstoken", UserDetails.getInstance(ProspectListActivity.this).getAccessToken());
			JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
			mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_LIKE_DISLIKE, mBundle), 118, ProspectListActivity.this);
		} else {
			StaticUtils.showToast(ProspectListActivity.this, getString(R.string.message_internet));
		}

	}

	@Override
	public void ErrorResponse(VolleyError error, int requestCode) {
		// Every failure hides the loading dialog and shows the same generic message.
		switch (requestCode) {
			case 107:
				// Ends the paging footer as the offline case does, so the list stops waiting.
				hideLoadingDialog();
				lvProspectList.onFinishLoading(false, null);
				DialogUtils.show_Dialog(ProspectListActivity.this, "Something Went Wrong,Please try Again Later");
				break;

			case 117:
				hideLoadingDialog();
				DialogUtils.show_Dialog(ProspectListActivity.this, "Something Went Wrong,Please try Again Later");
				break;

			case 118:
				hideLoadingDialog();
				DialogUtils.show_Dialog(ProspectListActivity.this, "Something Went Wrong,Please try Again Later");
				break;

			default:
				break;
		}

	}

	@Override
	public void SuccessResponse(JSONObject response, int requestCode) {
		switch (requestCode) {
			case 107:
				hideLoadingDialog();
				parseSearchWsData(response);
				break;

			case 117:
				hideLoadingDialog();
				parseBlockUnblockWsData(response);
				break;

			case 118:
				hideLoadingDialog();
				parseLikeUnlikeWsData(response);
				break;

			default:
				break;
		}

	}

	private void parseSearchWsData(JSONObject response) {
        try {
            logE(response.toString());
            // The success field in settings decides the path: "1" handles the data, "401" calls
            // kickOutTheUser, and any other value shows the server's message.
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);

            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                JSONArray jDataArray = response.getJSONArray(WSUtils.KEY_DATA);

                // A successful reply with no rows adds nothing and ends paging.
                if (jDataArray != null && jDataArray.length() != 0) {
                    ArrayList<Prospects> arrayList = new ArrayList<>();
                    for (int i = 0; i < jDataArray.length(); i++) {
                        arrayList.add(new Prospects(jDataArray.getJSONObject(i)));

                    }
                    // The new rows are appended to prospectsArrayList and the adapter is then told
                    // to redraw.
                    prospectsArrayList.addAll(arrayList);
                    adapter.notifyDataSetChanged();
                    // count is refreshed from every page. For example, if 40 of 45 rows are shown
                    // after page 2, paging stays open; at 45 of 45 it closes.
                    count = Integer.parseInt(jSetting.getString("count"));
                    if(adapter.getCount()<count) {
                        lvProspectList.onFinishLoading(true, prospectsArrayList);
                    }
                    else{
                        lvProspectList.onFinishLoading(false, null);
                    }

                } else {
                    lvProspectList.onFinishLoading(false, null);
                }
            }

            else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            }

            else {
                // A failed search reply also turns off further paging.
                lvProspectList.setHasMoreItems(false);
                DialogUtils.show_Dialog(ProspectListActivity.this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The dialog is hidden on every outcome, including a JSONException.
            hideLoadingDialog();
        }
    }


	private void parseLikeUnlikeWsData(JSONObject response) {
		try {
			logE(response.toString());
			JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
			// On success nothing changes here; the click handler has already updated the row.
			if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

			}

			else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
				kickOutTheUser();
			}

			else {
				DialogUtils.show_Dialog(ProspectListActivity.this, jSetting.getString(WSUtils.KEY_MESSAGE));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			hideLoadingDialog();
		}
	}


	private void parseBlockUnblockWsData(JSONObject response) {
		try {
			logE(response.toString());
			JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
		// As with likes, a successful block reply needs no further handling.
		if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

			}

			else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
				kickOutTheUser();
			}

			else {
				DialogUtils.show_Dialog(ProspectListActivity.this, jSetting.getString(WSUtils.KEY_MESSAGE));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			hideLoadingDialog();
		}
	}


	@Override
	public void onButtonBlockClick(final String strUserId, final boolean blocked, final ImageView mBlockImage,final int position) {

		String message_Dialog_Block;

		// blocked is the row's current state, so the dialog asks for the opposite action.
		if(blocked){
			message_Dialog_Block="Are you sure you want to unblock "+ prospectsArrayList.get(position).strDisplayName+"?";

		}else{
			message_Dialog_Block="Are you sure you want to block "+ prospectsArrayList.get(position).strDisplayName+"?";

		}

		DialogUtils.show_Dialog(ProspectListActivity.this, getResources().getString(R.string.app_name), message_Dialog_Block,true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once the user confirms, the icon and the isBlocked flag change at the same time
				// the request is sent.
				if (blocked) {
					mBlockImage.setSelected(false);
					requestForBlockUnblockWS(strUserId, 0);
					prospectsArrayList.get(position).isBlocked=false;
				} else {
					mBlockImage.setSelected(true);
					requestForBlockUnblockWS(strUserId, 1);
					prospectsArrayList.get(position).isBlocked=true;
				}

                adapter.notifyDataSetChanged();

			}
		}, null);

	}

	/**
	 * Ages are compared as text, ignoring case, so the order is lexical; for example "9" sorts
	 * after "10".
	 */
	private void sortListByAge() {
		Collections.sort(adapter.getCompleteList(), new Comparator<Prospects>(){
			public int compare(Prospects obj1, Prospects obj2) {
				return obj1.strAge.compareToIgnoreCase(obj2.strAge);
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sorts the adapter's complete list in place by display name, ignoring case.
	 */
	private void sortListByDisplayName() {
		Collections.sort(adapter.getCompleteList(), new Comparator<Prospects>(){
			public int compare(Prospects obj1, Prospects obj2) {
				return obj1.strDisplayName.compareToIgnoreCase(obj2.strDisplayName);
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * Heights are compared as text in the same way as ages.
	 */
	private void sortListByHeight() {
		Collections.sort(adapter.getCompleteList(), new Comparator<Prospects>(){
			public int compare(Prospects obj1, Prospects obj2) {
				return obj1.strHeight.compareToIgnoreCase(obj2.strHeight);
			}
		});
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onButtonJalbeDorClick(String strUserId, int likeState, ImageView imgWdemeNot, ImageView imgWdeme,int pos, boolean jalbedor) {

		// likeState is the row's current state: 1 liked, 0 not liked, anything else not set
		if(jalbedor)
		{
			// A like is sent only when the row is not liked (0) or unset; for state 1 no request
			// is sent, but isLike is still set to 1.
			switch (likeState) {
				case 0:
					prospectsArrayList.get(pos).isJalbedor=true;
					prospectsArrayList.get(pos).isJalbedorNot=false;
					requestForLikeUnlikeWS(strUserId,1);

					break;

				case 1:

					break;

				default:
					prospectsArrayList.get(pos).isJalbedor=true;
					prospectsArrayList.get(pos).isJalbedorNot=false;
					requestForLikeUnlikeWS(strUserId,1);
					break;
			}
			prospectsArrayList.get(pos).isLike=1;
		}
		else
		{

			// This mirrors the like case: an unlike is sent only when the row is liked (1) or
			// unset, and isLike becomes 0 in every case.
			switch (likeState) {
				case 0:

					break;

				case 1:
					prospectsArrayList.get(pos).isJalbedor=false;
					prospectsArrayList.get(pos).isJalbedorNot=true;
					requestForLikeUnlikeWS(strUserId,0);
					break;

				default:
					prospectsArrayList.get(pos).isJalbedor=false;
					prospectsArrayList.get(pos).isJalbedorNot=true;
					requestForLikeUnlikeWS(strUserId,0);
					break;
			}

			prospectsArrayList.get(pos).isLike=0;
		}

		adapter.notifyDataSetChanged();
	}



	@Override
	public void onClick(View v) {
		// Handles the sort button in the top bar and the three popup entries; any other view goes
		// to BaseActivity.
		switch (v.getId()) {
			case R.id.imgTopbarSorting:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					showPopupWindow();
				}
				break;

			case R.id.txtSortDisplayName:
				sortListByDisplayName();
				// popupWindow is set here, because these entries get this listener only in
				// showPopupWindow.
				popupWindow.dismiss();
				break;
			case R.id.txtSortHeight:
				sortListByHeight();
				popupWindow.dismiss();
				break;
			case R.id.txtSortAge:
				sortListByAge();
				popupWindow.dismiss();
				break;

			default:
				super.onClick(v);
				break;
		}
	}

	private void showPopupWindow() {

		// A new popup is built each time; popupWindow and imgTopSort are inherited from
		// BaseActivity.
		popupWindow = new PopupWindow(this);
		popupWindow.setContentView(getLayoutInflater().inflate(R.layout.popup_sort, null));
		popupWindow.getContentView().findViewById(R.id.txtSortDisplayName).setOnClickListener(this);
		popupWindow.getContentView().findViewById(R.id.txtSortAge).setOnClickListener(this);
		popupWindow.getContentView().findViewById(R.id.txtSortHeight).setOnClickListener(this);
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.showAsDropDown(imgTopSort);
		// A touch outside the popup closes it.
		popupWindow.setOutsideTouchable(true);
	}



	@Override
	public void onButtonJalbeDorClick(String strUserId, boolean jalbedor, int position) {

		if (jalbedor) {
			requestForLikeUnlikeWS(prospectsArrayList.get(position).strUserId, 1);
			adapter.notifyDataSetChanged();
		} else {
			requestForLikeUnlikeWS(prospectsArrayList.get(position).strUserId, 0);
            adapter.notifyDataSetChanged();
		}


	}

}
