/*
 * Shows one tab of prospects at a time, with requestfor holding the tab code that is sent to the
 * server and given to the adapter. Selecting a tab clears prospectsArrayList, rebuilds the adapter
 * and fetches that tab, and the reply is appended to that list. Row actions send the block or like
 * request and remove the row from the list at once, without waiting for the reply. The reply then
 * only redraws the list or shows the empty label. Each reply to the three requests closes the
 * loading dialog, and a success code of "401" signs the user out.
 */
package com.jalbedor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's prospects in three tabs: JalbeDor, JalbeDor Not and Blocked. Each row can be blocked,
 * unblocked, liked or unliked. Every load and action is a web-service call answered through
 * IParseListener. Request code 117 is block/unblock, 118 is like/unlike and 119 is the list.
 */
public class MyUsersActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        IParseListener, IBlockClick, IJalbeDorClick, IJalbeDorClickImage {

    @Bind(R.id.txtJalbeDor)
    CustomTextView txtJalbeDor;
    @Bind(R.id.txtJalbeDorNot)
    CustomTextView txtJalbeDorNot;
    @Bind(R.id.txtBlocked)
    CustomTextView txtBlocked;
    @Bind(R.id.lvMyUsers)
    ListView lvMyUsers;
    @Bind(R.id.txtNoUser)
    CustomTextView txtNoUser;
    /**
     * Records the active tab for onClick, which skips the reload when the tapped tab is already
     * active.
     */
    private String type = "TypeJalbeDor";
    // "1" = JalbeDor, "0" = JalbeDor Not, "2" = Blocked
    private String requestfor = "1";
    /**
     * Passed to each new adapter. This class adds and removes rows here, then calls
     * notifyDataSetChanged, and the row handlers read positions from it.
     */
    private ArrayList<Prospects> prospectsArrayList;
    private ProspectListAdapter prospectListAdapter;
    private Prospects prospects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_users);
        ButterKnife.bind(this);
        initComponents();
    }

    private void initComponents() {
        prospectsArrayList = new ArrayList<>();
        initTopbar(getString(R.string.my_users_), false, true, false, false, false, false,
                false);
        setClickListeners();

    }
    @Override
    protected void onResume() {

        // The fetch for the current tab is sent before the list is replaced and the adapter
        // rebuilt; parseMyUsers appends to whichever list the field holds when the reply is
        // parsed. Because this runs on every resume, the tab reloads after returning from the
        // profile screen.
        requestForMyUsers(requestfor);
        prospectsArrayList = new ArrayList<>();
        setAdapter();
        super.onResume();
    }

    private void setClickListeners() {
        txtJalbeDor.setOnClickListener(this);
        txtBlocked.setOnClickListener(this);
        txtJalbeDorNot.setOnClickListener(this);
        lvMyUsers.setOnItemClickListener(this);
        // Selecting the first tab also creates the first adapter, so lvMyUsers already has one
        // before onResume runs.
        select(txtJalbeDor);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtJalbeDor:
                // A tap on the active tab does nothing. Otherwise the tab code is set before
                // select and the request, so the new adapter and the query both use the new code.
                if (type != "TypeJalbeDor") {
                    type = "TypeJalbeDor";
                    requestfor = "1";
                    select(txtJalbeDor);
                    requestForMyUsers(requestfor);
                }
                break;


            case R.id.txtJalbeDorNot:
                if (type != "TypeJalbeDorNot") {
                    type = "TypeJalbeDorNot";
                    requestfor = "0";
                    select(txtJalbeDorNot);
                    requestForMyUsers(requestfor);
                }
                break;


            case R.id.txtBlocked:
                if (type != "TypeBlocked") {
                    type = "TypeBlocked";
                    requestfor = "2";
                    select(txtBlocked);
                    requestForMyUsers(requestfor);
                }
                break;

            default:
                super.onClick(view);
                break;

        }
    }

    private void select(CustomTextView view) {
        txtJalbeDor.setSelected(false);
        txtBlocked.setSelected(false);
        txtJalbeDorNot.setSelected(false);
        view.setSelected(true);
        // Clearing before rebuilding the adapter empties the list at once, so the previous tab's
        // rows are not shown while the new tab loads.
        prospectsArrayList.clear();
        setAdapter();
    }

    private void setAdapter() {
        // Each new adapter starts with the list visible and the empty label hidden; parseMyUsers
        // swaps them when the server reports no result.
        lvMyUsers.setVisibility(View.VISIBLE);
        txtNoUser.setVisibility(View.GONE);
        // The adapter is given the current tab code, and select rebuilds it after requestfor
        // changes so it carries the new code.
        prospectListAdapter = new ProspectListAdapter(this, prospectsArrayList,
                "TypeMyUsersList", requestfor, this, this, this);
        lvMyUsers.setAdapter(prospectListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // The adapter's complete list, not prospectsArrayList, is sent together with the tapped
        // index and the tab code.
        navigateToProfileActivity(prospectListAdapter.getCompleteList(), position);
    }

    private void navigateToProfileActivity(ArrayList<Prospects> completeList, int position) {
        Intent intent = new Intent(MyUsersActivity.this, ProspectProfileActivity.class);
        intent.putExtra("ItemPosition", +position);
        intent.putExtra("myUsersArrayList", completeList);
        intent.putExtra("isFrom", "myUsersAct");
        intent.putExtra("Tab", requestfor);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Request code 119 routes the reply to parseMyUsers. Without a network only a toast is shown
     * and no loading dialog is opened, so nothing needs closing.
     */
    private void requestForMyUsers(String requestFor) {
        if (StaticUtils.isNetworkAvailable(MyUsersActivity.this)) {
            showLoadingDialog(getString(R.string.loading), false);
            Bundle bundle = new Bundle();
            bundle.putString("user_id", UserDetails.getInstance(MyUsersActivity.this)
                    .getUserId());
            bundle.putString("accesstoken", UserDetails.getInstance
                    (MyUsersActivity.this).getAccessToken());
            bundle.putString("requestfor", requestfor);
            JSONRequestResponse jsonRequestResponse = new JSONRequestResponse();
            jsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_MY_USERS, bundle),
                    119, this);
        } else {
            StaticUtils.showToast(MyUsersActivity.this, getString(R.string.message_internet));
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        // Each of the three codes closes the loading dialog and shows the same fixed message; any
        // other code is ignored.
        switch (requestCode) {
            case 117:
                hideLoadingDialog();
                DialogUtils.show_Dialog(MyUsersActivity.this, "Something Went Wrong,Please " +
                        "try " +
                        "Again Later");
                break;
            case 118:
                hideLoadingDialog();
                DialogUtils.show_Dialog(MyUsersActivity.this, "Something Went Wrong,Please " +
                        "try " +
                        "Again Later");
                break;
            case 119:
                hideLoadingDialog();
                DialogUtils.show_Dialog(MyUsersActivity.this, "Something Went Wrong,Please try" +
                        " " +
                        "Again Later");
                break;
        }

    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 117:
                // Code 119 leaves closing the dialog to parseMyUsers, whose finally block runs on
                // every outcome, including a JSON error.
                hideLoadingDialog();
                parseBlockUnblockWsData(response);
                break;
            case 118:
                hideLoadingDialog();
                parseLikeUnlikeWsData(response);
                break;
            case 119:
                parseMyUsers(response);
                break;

        }

    }

    private void parseMyUsers(JSONObject response) {
        logE(response.toString());
        try {
            // When success is "1" and the data array is empty, nothing changes: the list stays
            // visible and empty and txtNoUser stays hidden.
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                JSONArray jDataArray = response.getJSONArray(WSUtils.KEY_DATA);
                if (jDataArray != null && jDataArray.length() != 0) {
                    ArrayList<Prospects> arrayList = new ArrayList<>();
                    for (int i = 0; i < jDataArray.length(); i++) {
                        Prospects prospects = new Prospects(jDataArray.getJSONObject(i));
                        arrayList.add(prospects);
                    }
                    // Rows are appended, not replaced, so the list has to be empty beforehand.
                    // select clears it before the fetch and onResume replaces it right after
                    // sending. For example, a reply with 3 items adds 3 Prospects and redraws.
                    prospectsArrayList.addAll(arrayList);
                    lvMyUsers.setVisibility(View.VISIBLE);
                    txtNoUser.setVisibility(View.GONE);
                    prospectListAdapter.notifyDataSetChanged();
                }

            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("0") && jSetting
                    .getString(WSUtils.KEY_MESSAGE).equalsIgnoreCase("Result not found.")) {
                lvMyUsers.setVisibility(View.GONE);
                txtNoUser.setVisibility(View.VISIBLE);
            } else {

                DialogUtils.show_Dialog(MyUsersActivity.this, jSetting.getString(
                        WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even when parsing throws, so the dialog opened by requestForMyUsers closes on
            // every outcome.
            hideLoadingDialog();
        }
    }

    /**
     * isBlock is sent as the string form of the int under code 117. onButtonBlockClick passes 1
     * outside the Blocked tab and 0 inside it.
     */
    public void requestForBlockUnblockWS(String strUserId, int isBlock) {
        if (StaticUtils.isNetworkAvailable(MyUsersActivity.this)) {
            showLoadingDialog(getString(R.string.message_loading), false);
            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(this)
                    .getUserId());
            mBundle.putString("prospect_id", strUserId);
            mBundle.putString("is_block", String.valueOf(isBlock));
            mBundle.putString("accesstoken", UserDetails
                    .getInstance(this).getAccessToken());
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_BLOCK_UNBLOCK,
                    mBundle), 117, this);

        } else {
            StaticUtils.showToast(this, getString(R.string.message_internet));

        }
    }


    /**
     * Sent as "islike" under request code 118. The callers pass 1 for JalbeDor and 0 for JalbeDor Not.
     */
    public void requestForLikeUnlikeWS(String strUserId, int isLike) {
        if (StaticUtils.isNetworkAvailable(this)) {
            showLoadingDialog(getString(R.string.message_loading), false);
            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance
                    (this).getUserId());
            mBundle.putString("prospect_id", strUserId);
            mBundle.putString("islike", String.valueOf(isLike));
            mBundle.putString("accesstoken", UserDetails
                    .getInstance(this).getAccessToken());
            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_LIKE_DISLIKE,
                    mBundle), 118, this);

        } else {
            StaticUtils.showToast(this, getString(R.string.message_internet));

        }
    }

    /**
     * The click handler removes the row itself, so on success this only redraws the list, or shows
     * the empty label when the adapter's complete list has no rows left. A JSON error is only
     * logged, and the dialog still closes in finally.
     */
    private void parseLikeUnlikeWsData(JSONObject response) {
        try {
            logE(response.toString());
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                if (prospectListAdapter.getCompleteList().size() > 0) {
                    prospectListAdapter.notifyDataSetChanged();
                } else {
                    lvMyUsers.setVisibility(View.GONE);
                    txtNoUser.setVisibility(View.VISIBLE);
                }
            }
            else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            }
            else {
                DialogUtils.show_Dialog(this, jSetting.getString(
                        WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    /**
     * Handles code 117 the same way parseLikeUnlikeWsData handles 118, including the empty-list
     * check and the sign-out on "401".
     */
    private void parseBlockUnblockWsData(JSONObject response) {
        try {

            logE(response.toString());
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                if (prospectListAdapter.getCompleteList().size() > 0) {
                    prospectListAdapter.notifyDataSetChanged();
                } else {
                    lvMyUsers.setVisibility(View.GONE);
                    txtNoUser.setVisibility(View.VISIBLE);
                }
            }
            else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            }
            else {
                DialogUtils.show_Dialog(this, jSetting.getString(
                        WSUtils.KEY_MESSAGE));
            }


        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    @Override
    public void onButtonBlockClick(final String strUserId, boolean blocked,ImageView img, final int position) {
        // The prompt reads the display name from prospectsArrayList at position, so the position
        // given by the adapter must index this same list.
        String message_Dialog_Block="";
        if(blocked){
            message_Dialog_Block="Are you sure you want to UnBlock "+prospectsArrayList.get(position).strDisplayName+"?";
        }
        else {
        message_Dialog_Block="Are you sure you want to Block "+prospectsArrayList.get(position).strDisplayName+"?";
        }
        DialogUtils.show_Dialog(this, getResources().getString(R.string.app_name),
                message_Dialog_Block, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action follows the open tab, not the blocked argument: outside tab
                        // "2" it sends 1 and inside it sends 0. The row is then removed whatever
                        // the server later answers.
                        if (!requestfor.equalsIgnoreCase("2")) {

                            requestForBlockUnblockWS(strUserId, 1);
                        } else {
                            requestForBlockUnblockWS(strUserId, 0);
                        }
                        // The row is removed by the object found at position, so position must
                        // still point into the list when the dialog is confirmed.
                        prospectsArrayList.remove(prospectsArrayList.get(position));
                        prospectListAdapter.notifyDataSetChanged();
                    }
                }, null);
    }

    /**
     * Both branches remove the row at pos; jalbedor only decides whether 1 or 0 is sent.
     */
    @Override
    public void onButtonJalbeDorClick(String strUserId, int jalbeDorValue,
                ImageView imgWdemeNot,ImageView imgWdeme, int pos,boolean jalbedor) {
            // The request goes out before the row is removed, and the list is redrawn right away
            // instead of after the reply.
            if(!jalbedor)
            {
                requestForLikeUnlikeWS(strUserId, 0);
                prospectsArrayList.remove(prospectsArrayList.get(pos));
            }else {
                requestForLikeUnlikeWS(strUserId, 1);
                prospectsArrayList.remove(prospectsArrayList.get(pos));
            }
            prospectListAdapter.notifyDataSetChanged();

    }

    /**
     * Unlike the other overload, the id sent is read from the row at position rather than from
     * strUserId. 1 is sent when jalbedor is true, otherwise 0, and the row is removed either way.
     */
    @Override
    public void onButtonJalbeDorClick(String strUserId, boolean jalbedor, int position) {

        if(jalbedor){
            requestForLikeUnlikeWS(prospectsArrayList.get(position).strUserId,1);
            prospectsArrayList.remove(prospectsArrayList.get(position));
        }else {
            requestForLikeUnlikeWS(prospectsArrayList.get(position).strUserId,0);
            prospectsArrayList.remove(prospectsArrayList.get(position));
        }
        // The redraw happens here; parseLikeUnlikeWsData later only redraws again or shows the
        // empty label if no rows remain.
        prospectListAdapter.notifyDataSetChanged();


    }

}
