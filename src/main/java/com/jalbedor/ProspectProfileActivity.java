/*
 * Shows one prospect picked from a list carried in the launching intent and lets the user like or
 * not-like, block or unblock, rate and report that prospect. onCreate binds the views, then
 * initComponents runs setData, setUpViewPager and setClickListeners in that order, because the
 * pager and the listeners use the prospect that setData reads. Each like or block action first
 * updates the button states and the prospect at pos, then stores the list in
 * GlobalContext.prospectsArrayListFinal, and only then does the server answer. Every request shows
 * a loading dialog that the reply handlers hide again.
 */
package com.jalbedor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.jalbedor.adapters.ProfileImagePagerAdapter;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.interfaces.IJalbeDorClickImage;
import com.jalbedor.models.Prospects;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CirclePageIndicator;
import com.jalbedor.utils.views.CustomEditText;
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single prospect taken from a list passed in the launching intent. It lets the user
 * like or not-like, block or unblock, rate and report that prospect. Server answers come back
 * through IParseListener and are routed by request code: 117 block, 118 like, 121 rate, 122
 * report. IJalbeDorClickImage lets the image pager adapter forward like taps to this activity.
 */
public class ProspectProfileActivity extends BaseActivity implements IParseListener,
        IJalbeDorClickImage {

    @Bind(R.id.profileImagePager)
    ViewPager profileImagePager;
    @Bind(R.id.imagePagerIndicator)
    CirclePageIndicator imagePagerIndicator;
    @Bind(R.id.imgBlockUser)
    ImageView imgBlockUser;
    @Bind(R.id.imgRateUser)
    ImageView imgRateUser;
    @Bind(R.id.imgReportUser)
    ImageView imgReportUser;
    @Bind(R.id.imgJalbeDorNot)
    ImageView imgJalbeDorNot;
    @Bind(R.id.imgJalbedor)
    ImageView imgJalbedor;
    @Bind(R.id.txtDisplayName)
    CustomTextView txtDisplayName;
    @Bind(R.id.prospectRating)
    RatingBar prospectRating;
    @Bind(R.id.txtPhysique)
    CustomTextView txtPhysique;
    @Bind(R.id.txtAddress)
    CustomTextView txtAddress;
    @Bind(R.id.txtReligion)
    CustomTextView txtReligion;
    @Bind(R.id.txtCaste)
    CustomTextView txtCaste;
    @Bind(R.id.txtNationality)
    CustomTextView txtNationality;
    @Bind(R.id.txtProfession)
    CustomTextView txtProfession;
    @Bind(R.id.txtInterest)
    CustomTextView txtInterest;
    @Bind(R.id.txtMutualFriends)
    CustomTextView txtMutualFriends;

    /**
     * Built in setData as gender, age, height and weight; for example "Male", "28", "175" and "70"
     * give "Male - 28 | 175CM | 70KG".
     */
    private String strPersDet;

    /**
     * Starts empty so the city and state parts can be appended, each followed by "|"; city "Pune",
     * state "MH" and country "India" give "Pune|MH|India", and an empty city gives "MH|India".
     */
    private String strAddress = "";
    private ProfileImagePagerAdapter viewPagerAdapter;
    /**
     * Filled in setData from whichever intent extra matches isFrom; prospects is taken from this
     * list with get(pos), so both names refer to the same object.
     */
    ArrayList<Prospects> prospectsArrayList;
    Prospects prospects;
    /**
     * Index of prospects within prospectsArrayList, read from a key that differs for each
     * launching screen.
     */
    int pos;
    /**
     * Copy of prospects.isLike: 0 selects the not-like button, 1 selects the like button, and any
     * other value leaves both unselected.
     */
    int likeState;
    /**
     * Holds the rating shown in setData, then the value picked in the rating dialog until
     * parseRateWsData displays it.
     */
    float rating;
    private String comment;
    /**
     * The "Tab" extra, left as "" when opened from the prospect list; "2" disables both like
     * buttons, and the value is also handed to the pager adapter.
     */
    private String requestfor = "";
    /**
     * True only when opened from the chat screen with Tab "recentChatsFrag"; setData then fills
     * the text views with message data instead of the profile.
     */
    boolean chat = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prospect_profile);
        // Binding must come before initComponents, because setData writes straight into the bound
        // views.
        ButterKnife.bind(this);
        initComponents();
    }

    /**
     * Sets the data
     */
    private void setData() {
        // Only a NumberFormatException from parsing the rating is caught; for example, a rating of
        // "abc" throws at the parse and leaves every profile field after it unset.
        try {
            prospectsArrayList = new ArrayList<>();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // isFrom decides which keys hold the position, the list and the tab, so each
                // launching screen has its own branch.
                if (extras.getString("isFrom").equalsIgnoreCase("prospectListAct")) {
                    pos = extras.getInt("prospectsDataPosition");
                    // Unchecked cast: the extra must be an ArrayList of Prospects, or the later
                    // get fails.
                    prospectsArrayList = (ArrayList<Prospects>) extras.get("itemClicked");
                    prospects = prospectsArrayList.get(pos);
                } else if (extras.getString("isFrom").equalsIgnoreCase("chatUserAct")) {
                    pos = extras.getInt("position");
                    requestfor = extras.getString("Tab");
                    prospectsArrayList = (ArrayList<Prospects>) extras.get("ChatUsersArraylist");
                    prospects = prospectsArrayList.get(pos);
                    // Only "recentChatsFrag" turns on chat mode; "chatUsersFrag" and any other tab
                    // leave it false.
                    if (!extras.getString("Tab").equalsIgnoreCase("chatUsersFrag"))

                    {
                        if (extras.getString("Tab").equalsIgnoreCase("recentChatsFrag")) {
                            chat = true;
                        }
                    }
                } else if (extras.getString("isFrom").equalsIgnoreCase("myUsersAct")) {
                    pos = extras.getInt("ItemPosition");
                    prospectsArrayList = (ArrayList<Prospects>) extras.get("myUsersArrayList");
                    prospects = prospectsArrayList.get(pos);
                    requestfor = extras.getString("Tab");
                }
            }

            // In chat mode four profile text views are reused for the message, the message count
            // and the time, and the buttons and rating keep their layout state.
            if (chat) {
                txtDisplayName.setText(prospects.strDisplayName);
                txtPhysique.setText(prospects.strMessage);
                txtAddress.setText(prospects.strMessagesNum);
                txtReligion.setText(prospects.strTimeNDate);
            } else {
                txtDisplayName.setText(prospects.strDisplayName);

                // Rate and report stay visible for any value other than "NO" in any letter case,
                // so an unexpected value shows them.
                if (prospects.strAre_FB_Friends.equalsIgnoreCase("NO")) {
                    imgRateUser.setVisibility(View.GONE);
                    imgReportUser.setVisibility(View.GONE);
                } else {
                    imgRateUser.setVisibility(View.VISIBLE);
                    imgReportUser.setVisibility(View.VISIBLE);
                }

                // A blocked prospect cannot be liked or not-liked until unblocked, and the block
                // button's selected state mirrors isBlocked.
                if (prospects.isBlocked) {
                    imgBlockUser.setSelected(true);
                    imgJalbedor.setEnabled(false);
                    imgJalbeDorNot.setEnabled(false);
                } else {
                    imgJalbedor.setEnabled(true);
                    imgJalbeDorNot.setEnabled(true);
                    imgBlockUser.setSelected(false);
                }

                // Runs after the block check and overrides it: with Tab "2" both like buttons are
                // disabled and unselected whatever isLike holds.
                if (requestfor.equalsIgnoreCase("2")) {
                    imgJalbedor.setEnabled(false);
                    imgJalbedor.setSelected(false);

                    imgJalbeDorNot.setEnabled(false);
                    imgJalbeDorNot.setSelected(false);
                } else {
                    likeState = prospects.isLike;
                    if (likeState == 0) {
                        imgJalbedor.setSelected(false);
                        imgJalbeDorNot.setSelected(true);
                    } else if (likeState == 1) {
                        imgJalbedor.setSelected(true);
                        imgJalbeDorNot.setSelected(false);
                    } else {
                        imgJalbedor.setSelected(false);
                        imgJalbeDorNot.setSelected(false);
                    }
                }



                // TextUtils.isEmpty covers both null and "", so a missing rating shows as 0 and a
                // value such as "3.5" shows three and a half stars.
                if (TextUtils.isEmpty(prospects.rating)) {
                    rating = 0;
                } else {
                    rating = Float.parseFloat(prospects.rating);
                }
                prospectRating.setRating(rating);

                strPersDet = prospects.strGender + " - " + prospects.strAge + " | " + prospects.strHeight + "CM" + " | " + prospects.strWeight + "KG";

                if (!prospects.strCity.equalsIgnoreCase("")) {
                    strAddress = prospects.strCity + "|";
                }
                if (!prospects.strState.equalsIgnoreCase("")) {
                    strAddress = strAddress + prospects.strState + "|";
                }
                // strAddress starts as "", so this branch is never taken and the country is always
                // appended to whatever city and state parts were added.
                if (strAddress == null) {
                    strAddress = prospects.strCountry;
                } else {
                    strAddress = strAddress + prospects.strCountry;
                }

                txtPhysique.setText(strPersDet);
                txtAddress.setText(strAddress);
                txtReligion.setText(prospects.strReligionName);
                txtCaste.setText(prospects.strCastName);
                txtNationality.setText(prospects.strNationalityName);
                // strProfessionId is an id in professionList ("0" when unset), not a position in it.
                if (!prospects.strProfessionId.equalsIgnoreCase("0")) {
                    // When the id is "0", the profession view keeps the text it had in the layout.
                    txtProfession.setText(GlobalContext.getInstance().getProfessionDropdown(prospects.strProfessionId).itemName);
                }
                txtInterest.setTextWithBold(prospects.strInterests);
                txtMutualFriends.setText(prospects.strMutualFriends);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes widgets
     */
    private void initComponents() {
        // setData must run before setUpViewPager, because the adapter reads
        // prospects.strImagesArray and pos.
        initTopbar(getString(R.string.profile), true);
        setData();
        setUpViewPager();
        setClickListeners();
    }

    /**
     * Sets click listeners
     */
    private void setClickListeners() {
        // The block, rate, report and pager views share this activity's onClick; the two like
        // buttons get their own listeners.
        imgBlockUser.setOnClickListener(this);
        imgRateUser.setOnClickListener(this);
        imgReportUser.setOnClickListener(this);
        imgJalbedor.setOnClickListener(jalbeDorClickListener);
        // The pager has no case of its own in onClick, so its clicks fall through to the base
        // activity.
        profileImagePager.setOnClickListener(this);
        imgJalbeDorNot.setOnClickListener(jalbeDorNotClickListener);
    }

    /**
     * Sets up view pager.
     */
    private void setUpViewPager() {
        // The activity is also passed as IJalbeDorClickImage, so like taps inside the pager arrive at
        // onButtonJalbeDorClick.
        viewPagerAdapter = new ProfileImagePagerAdapter(ProspectProfileActivity.this, prospects.strImagesArray, prospectsArrayList, prospects.strUserId, pos, ProspectProfileActivity.this, requestfor);
        profileImagePager.setAdapter(viewPagerAdapter);
        imagePagerIndicator.setViewPager(profileImagePager);
        // Opens on the first image whichever prospect was shown.
        profileImagePager.setCurrentItem(0);
    }

    /**
     * A request is sent only when like is not already selected, so a repeated tap sends nothing,
     * yet isLike is set to 1 and the list is stored again on every tap. The buttons change before
     * the server answers, and neither reply handler changes them back.
     */
    View.OnClickListener jalbeDorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!imgJalbedor.isSelected()) {
                prospects.isJalbedor = true;
                prospects.isJalbedorNot = false;
                prospectsArrayList.get(pos).isJalbedor = true;
                prospectsArrayList.get(pos).isJalbedorNot = false;
                requestForLikeUnlikeWS(prospects.strUserId, 1);
                imgJalbedor.setSelected(true);
                imgJalbeDorNot.setSelected(false);
            }
            prospects.isLike = 1;
            prospectsArrayList.get(pos).isLike = 1;
            // The same list object is stored globally, so the changes made above through prospects
            // and the list are what other screens read.
            GlobalContext.getInstance().prospectsArrayListFinal = prospectsArrayList;
        }
    };

    /**
     * Mirror of the like listener, with isLike 0 and the not-like button selected.
     */
    View.OnClickListener jalbeDorNotClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!imgJalbeDorNot.isSelected()) {
                prospects.isJalbedor = false;
                prospects.isJalbedorNot = true;
                prospectsArrayList.get(pos).isJalbedor = false;
                prospectsArrayList.get(pos).isJalbedorNot = true;
                requestForLikeUnlikeWS(prospects.strUserId, 0);
                imgJalbedor.setSelected(false);
                imgJalbeDorNot.setSelected(true);
            }
            prospects.isLike = 0;
            prospectsArrayList.get(pos).isLike = 0;
            GlobalContext.getInstance().prospectsArrayListFinal = prospectsArrayList;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBlockUser:
                String message_Dialog_Block;
                // The dialog text depends on the current state: a selected block button means the
                // prospect is already blocked, so the user is asked about unblocking.
                if (imgBlockUser.isSelected()) {
                    message_Dialog_Block = "Are you sure you want to unblock " + prospects.strDisplayName + "?";
                } else {
                    message_Dialog_Block = "Are you sure you want to block? " + prospects.strDisplayName + "?";
                }

                DialogUtils.show_Dialog(ProspectProfileActivity.this, getResources().getString(R.string.app_name),
                        message_Dialog_Block, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The state is checked again inside the listener because it runs
                                // later, when the user acts on the dialog; the button flips before
                                // the request is sent.
                                if (imgBlockUser.isSelected()) {
                                    imgBlockUser.setSelected(false);
                                    // Unblocking sends is_block 0 and re-enables both like
                                    // buttons; blocking sends 1 and disables them.
                                    requestForBlockUnblockWS(prospects.strUserId, 0);
                                    prospects.isBlocked = false;
                                    prospectsArrayList.get(pos).isBlocked = false;
                                    imgJalbedor.setEnabled(true);
                                    imgJalbeDorNot.setEnabled(true);
                                } else {
                                    imgBlockUser.setSelected(true);
                                    requestForBlockUnblockWS(prospects.strUserId, 1);
                                    prospects.isBlocked = true;
                                    imgJalbedor.setEnabled(false);
                                    imgJalbeDorNot.setEnabled(false);
                                    prospectsArrayList.get(pos).isBlocked = true;
                                }
                                GlobalContext.getInstance().prospectsArrayListFinal = prospectsArrayList;
                            }
                        }, null
                );
                break;

            case R.id.imgRateUser:
                showRatingDialog();
                break;

            case R.id.imgReportUser:
                showReportDialog();
                break;

            // Any other id, including the pager, goes to BaseActivity.onClick.
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Builds the user id, prospect id, islike "0" or "1" and access token into the like URL with
     * WSUtils.encodeUrl; code 118 routes the reply back. Without a network only a toast appears,
     * and the button state the caller already set stays as it is.
     */
    public void requestForLikeUnlikeWS(String strUserId, int isLike) {

        if (StaticUtils.isNetworkAvailable(ProspectProfileActivity.this)) {

            // Hidden again in ErrorResponse, or in SuccessResponse and the parse method, for code
            // 118.
            showLoadingDialog(getString(R.string.message_loading), false);

            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(ProspectProfileActivity.this).getUserId());
            mBundle.putString("prospect_id", strUserId);
            mBundle.putString("islike", String.valueOf(isLike));
            mBundle.putString("accesstoken", UserDetails.getInstance(ProspectProfileActivity.this).getAccessToken());

            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_LIKE_DISLIKE, mBundle), 118,
                    ProspectProfileActivity.this);
        } else {
            StaticUtils.showToast(ProspectProfileActivity.this, getString(R.string.message_internet));
        }
    }

    /**
     * Same pattern as the like request, with is_block "0" or "1" and request code 117.
     */
    public void requestForBlockUnblockWS(String strUserId, int isBlock) {

        if (StaticUtils.isNetworkAvailable(ProspectProfileActivity.this)) {

            showLoadingDialog(getString(R.string.message_loading), false);

            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(ProspectProfileActivity.this).getUserId());
            mBundle.putString("prospect_id", strUserId);
            mBundle.putString("is_block", String.valueOf(isBlock));
            mBundle.putString("accesstoken", UserDetails.getInstance(ProspectProfileActivity.this).getAccessToken());

            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_BLOCK_UNBLOCK, mBundle), 117,
                    ProspectProfileActivity.this);
        } else {
            StaticUtils.showToast(ProspectProfileActivity.this, getString(R.string.message_internet));
        }
    }

    /**
     * Builds a custom dialog holding a RatingBar; OK sends the chosen value and Cancel only closes
     * the dialog.
     */
    private void showRatingDialog() {
        final Dialog dialog = new Dialog(ProspectProfileActivity.this, R.style.AlertDialogCustom);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the window's own attributes first keeps its other settings when only the size is
        // changed.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Overrides the MATCH_PARENT width set above with five sixths of the screen; for example,
        // a width of 1080 gives 1080 - 180 = 900.
        lp.width = StaticUtils.SCREEN_WIDTH - (StaticUtils.SCREEN_WIDTH / 6);
        window.setAttributes(lp);

        CustomTextView txtOk = (CustomTextView) dialog.findViewById(R.id.txtOk);
        CustomTextView txtCancel = (CustomTextView) dialog.findViewById(R.id.txtCancel);
        final RatingBar rbProspectRating = (RatingBar) dialog.findViewById(R.id.rbProspectRating);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The chosen rating is kept in the field so parseRateWsData can show it once the server
                // accepts it.
                rating = rbProspectRating.getRating();
                requestForSetRatingWS(rating);
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The parameter hides the field of the same name, but the caller passes that field, so the
     * value sent matches what parseRateWsData shows.
     */
    private void requestForSetRatingWS(float rating) {

        if (StaticUtils.isNetworkAvailable(ProspectProfileActivity.this)) {

            showLoadingDialog(getString(R.string.message_loading), false);

            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(ProspectProfileActivity.this).getUserId());
            mBundle.putString("prospect_id", prospects.strUserId);
            // String.valueOf on the float sends for example "3.5", or "4.0" for four stars.
            mBundle.putString("rating", String.valueOf(rating));
            mBundle.putString("accesstoken", UserDetails.getInstance(ProspectProfileActivity.this).getAccessToken());

            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_RATE_USER, mBundle), 121,
                    ProspectProfileActivity.this);
        } else {
            StaticUtils.showToast(ProspectProfileActivity.this, getString(R.string.message_internet));
        }
    }

    private void showReportDialog() {
        final Dialog dialog = new Dialog(ProspectProfileActivity.this, R.style.AlertDialogCustom);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the same window setup and five-sixths width as the rating dialog, but with a
        // comment box.
        dialog.setContentView(R.layout.dialog_report);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = StaticUtils.SCREEN_WIDTH - (StaticUtils.SCREEN_WIDTH / 6);
        window.setAttributes(lp);

        CustomTextView txtOk = (CustomTextView) dialog.findViewById(R.id.txtOk);
        CustomTextView txtCancel = (CustomTextView) dialog.findViewById(R.id.txtCancel);
        // The view is cast to CustomEditText and stored as an EditText, so only EditText methods
        // are used on it.
        final EditText edtComment = (CustomEditText) dialog.findViewById(R.id.edtReportComment);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The text is trimmed, and an empty comment is still sent.
                comment = edtComment.getText().toString().trim();
                requestForReportWS(comment);
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same request pattern with the comment text and request code 122.
     */
    private void requestForReportWS(String comment) {
        if (StaticUtils.isNetworkAvailable(ProspectProfileActivity.this)) {

            showLoadingDialog(getString(R.string.message_loading), false);

            Bundle mBundle = new Bundle();
            mBundle.putString("user_id", UserDetails.getInstance(ProspectProfileActivity.this).getUserId());
            mBundle.putString("prospect_id", prospects.strUserId);
            mBundle.putString("comment", comment);
            mBundle.putString("accesstoken", UserDetails.getInstance(ProspectProfileActivity.this).getAccessToken());

            JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
            mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_REPORT_USER, mBundle), 122,
                    ProspectProfileActivity.this);
        } else {
            StaticUtils.showToast(ProspectProfileActivity.this, getString(R.string.message_internet));
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        // Each known code hides the loading dialog and shows the same message; any other code is
        // ignored and leaves the dialog showing.
        switch (requestCode) {
            case 118:
                hideLoadingDialog();
                DialogUtils.show_Dialog(ProspectProfileActivity.this, "Something Went Wrong,Please try Again Later");
                break;
            case 117:
                hideLoadingDialog();
                DialogUtils.show_Dialog(ProspectProfileActivity.this, "Something Went Wrong,Please try Again Later");
                break;
            case 121:
                hideLoadingDialog();
                DialogUtils.show_Dialog(ProspectProfileActivity.this, "Something Went Wrong,Please try Again Later");
                break;
            case 122:
                hideLoadingDialog();
                DialogUtils.show_Dialog(ProspectProfileActivity.this, "Something Went Wrong,Please try Again Later");
                break;
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        // The loading dialog is hidden here and again in each parse method's finally block.
        switch (requestCode) {
            case 117:
                hideLoadingDialog();
                parseBlockUnblockWsData(response);
                break;
            case 118:
                hideLoadingDialog();
                parseLikeUnlikeWsData(response);
                break;
            case 121:
                hideLoadingDialog();
                parseRateWsData(response);
                break;
            case 122:
                hideLoadingDialog();
                parseReportUserWsData(response);
                break;
        }
    }

    /**
     * The reply's settings object carries a status: "1" needs no further action, "401" calls
     * kickOutTheUser, and anything else shows the server's message; a JSONException is only
     * printed.
     */
    private void parseReportUserWsData(JSONObject response) {
        try {
            logE(response.toString());
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                DialogUtils.show_Dialog(ProspectProfileActivity.this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    private void parseRateWsData(JSONObject response) {
        try {
            logE(response.toString());
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            // On success the confirmed rating is shown and broadcast with the action
            // "user_rating", the prospect id and the float rating, so any receiver can update its
            // own copy.
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {
                prospectRating.setRating(rating);
                Intent mIntent = new Intent("user_rating");
                mIntent.putExtra("prospectId", prospects.strUserId);
                mIntent.putExtra("rating", rating);
                sendBroadcast(mIntent);
            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                DialogUtils.show_Dialog(ProspectProfileActivity.this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    private void parseLikeUnlikeWsData(JSONObject response) {
        try {
            logE(response.toString());
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            // Success needs no further action because the buttons and the list were already
            // updated before the request was sent.
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                DialogUtils.show_Dialog(ProspectProfileActivity.this, jSetting.getString(WSUtils.KEY_MESSAGE));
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
            // As with likes, success needs no further action because the block state was set when
            // the user confirmed.
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                DialogUtils.show_Dialog(ProspectProfileActivity.this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    @Override
    public void onButtonJalbeDorClick(String strUserId, boolean jalbedor, int pos) {
        if (jalbedor) {
            if (!imgJalbedor.isSelected()) {
                prospects.isJalbedor = true;
                prospects.isJalbedorNot = false;
                prospectsArrayList.get(pos).isJalbedor = true;
                prospectsArrayList.get(pos).isJalbedorNot = false;
                requestForLikeUnlikeWS(prospects.strUserId, 1);
                imgJalbedor.setSelected(true);
                imgJalbeDorNot.setSelected(false);
            }
            prospects.isLike = 1;
            prospectsArrayList.get(pos).isLike = 1;
            GlobalContext.getInstance().prospectsArrayListFinal = prospectsArrayList;
        } else {
            if (!imgJalbeDorNot.isSelected()) {
                prospects.isJalbedor = false;
                prospects.isJalbedorNot = true;
                prospectsArrayList.get(pos).isJalbedor = false;
                prospectsArrayList.get(pos).isJalbedorNot = true;
                requestForLikeUnlikeWS(prospects.strUserId, 0);
                imgJalbedor.setSelected(false);
                imgJalbeDorNot.setSelected(true);
            }
            prospects.isLike = 0;
            prospectsArrayList.get(pos).isLike = 0;
            GlobalContext.getInstance().prospectsArrayListFinal = prospectsArrayList;
        }
    }
}
