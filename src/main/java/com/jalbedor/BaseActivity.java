/*
 * Serves as a base screen that builds a shared top bar, shows a sliding banner for incoming chat
 * messages and runs the logout flow. For a logged-in, active user, onCreate binds the XMPP chat
 * service. The connection callback then registers this activity as the chat listener. onPause
 * detaches that listener and onResume attaches it again, so banners appear only while the screen
 * is in front. Logout sends a web request with code 128, and the local session is torn down only
 * after the server reports success.
 */
package com.jalbedor;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.jalbedor.dbutils.DbHelper;
import com.jalbedor.inapputils.IabBroadcastReceiver;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.models.ChatMessage;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CircularImageView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;
import com.jalbedor.xmpp.XMPPConnectionAndChatService;
import com.jalbedor.xmpp.XmppAuthentication;
import com.jalbedor.xmpp.interfaces.ChatListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must call one of the initTopbar overloads after setting a layout that contains all
 * the top bar and banner ids, because the banner and click handling rely on the views found there.
 */
public class BaseActivity extends FragmentActivity implements
        OnClickListener, ChatListener,
        IParseListener, IabBroadcastReceiver.IabBroadcastListener {

    ProspectListActivity act;
    public PopupWindow popupWindow;


    /**
     * Set in onServiceConnected; null until the bind completes or when the user was not logged in
     * at onCreate.
     */
    private XMPPConnectionAndChatService xmppConnectionAndChatService;
    public android.widget.RelativeLayout rlTopbar;


    public com.jalbedor.utils.views.CustomTextView txtTopbarBack;
    public com.jalbedor.utils.views.CustomTextView txtTopbarLogout;
    public com.jalbedor.utils.views.CustomTextView txtTitle;
    public ImageView imgTopLogo, imgSearch, imgTopEdit, imgTopSort;
    private ProgressDialog mProgressDialog;

    /**
     * Invoked by onClick when the edit image is tapped; set through the four-argument initTopbar
     * overload.
     */
    public OnClickListener onEditClicked = null;

    public String TAG = "JalbeDor";


    /**
     * These three banner views are filled by the generated view binder and stay null if the layout
     * lacks them.
     */
    @Nullable
    @Bind(R.id.txtSenderName)
    TextView txtSenderName;
    @Nullable
    @Bind(R.id.txtSentMessage)
    TextView txtSentMessage;
    @Nullable
    @Bind(R.id.imgSenderImage)
    CircularImageView imgSenderImage;

    public RelativeLayout layMessageNotification;
    /**
     * Recreated in every onResume; runnable holds the pending auto-hide task so a newer message
     * can cancel it.
     */
    Handler handler;
    Runnable runnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty user id means no session, and the stored status must equal "Active", ignoring
        // case, before the chat service is bound.
        if (UserDetails.getInstance(this).getUserId().length() > 0
                && UserDetails.getInstance(this).getUserStatus().equalsIgnoreCase("Active")) {
            connectWithService();
        }

        // Passing a permission means only senders holding MULTIPLE_USER can deliver this action;
        // the receiver is unregistered in onDestroy.
        registerReceiver(multipleUserXMPPReceiver, new IntentFilter("com.jalbedor.multipaluser"),
                Manifest.permission.MULTIPLE_USER, null);
    }

    @Override
    public void onInternetConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onBackPressed() {
        // Back pops a fragment while the back stack holds one; only without one does the screen close.
        boolean closes = getSupportFragmentManager().getBackStackEntryCount() == 0;
        // The count is read before this call because super pops the top entry, e.g. with one entry
        // closes is false, the pop leaves zero, and the screen stays open.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left,
                R.anim.exit_to_right);
        if (closes) {
            finish();
        }
    }

    public void initTopbar(final String title, final boolean needToShowBack) {
        // Shows only the title and, optionally, Back, with every other item off.
        initTopbar(title, needToShowBack, false, false, false, false, false,
                false);
    }

    public void initTopbar(final String title, final boolean needToShowBack,
                           boolean needToShowLogout) {
        // needToShowLogout goes to the fourth parameter of the full overload.
        initTopbar(title, needToShowBack, false, needToShowLogout, false,
                false, false, false);
    }

    public void initTopbar(final String title, final boolean needToShowBack,
                           boolean needToShowEdit, OnClickListener onEditClicked) {
        this.onEditClicked = onEditClicked;
        // The edit flag goes to the last parameter; the listener is stored before the views are
        // found so a tap can reach it.
        initTopbar(title, needToShowBack, false, false, false, false, false,
                needToShowEdit);
    }

    public void initTopbar(final String title, final boolean needToShowBack,
                           boolean needToShowHome, boolean needToShowLogout,
                           boolean needToShowSort,
                           boolean needToshowLogo, boolean needToshowSearch, boolean needToShowEdit) {

        // The views are looked up again on every call, so initTopbar can be repeated after a
        // layout change.
        txtTopbarBack = (com.jalbedor.utils.views.CustomTextView) findViewById(R.id.txtTopbarBack);
        txtTopbarLogout = (com.jalbedor.utils.views.CustomTextView) findViewById(R.id.txtTopbarLogout);
        imgTopLogo = (ImageView) findViewById(R.id.imgTopLogo);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        imgTopEdit = (ImageView) findViewById(R.id.img_edit);

        imgTopSort = (ImageView) findViewById(R.id.imgTopbarSorting);

        layMessageNotification = (RelativeLayout) findViewById(R.id.layMessageNotification);
        // onClick has no case for this id, so a tap before any message arrives does nothing;
        // showMessageNotification replaces this listener.
        layMessageNotification.setOnClickListener(this);


        rlTopbar = (android.widget.RelativeLayout) findViewById(R.id.rlTopbar);
        // Resets back, logout and logo, so flags from an earlier call do not linger. Edit and sort
        // are not reset here, and search is set explicitly below.
        hideAllTopbarItems();
        txtTitle = (com.jalbedor.utils.views.CustomTextView) findViewById(R.id.txtTopbarTitle);
        txtTitle.setText(title);
        if (needToShowBack) {
            txtTopbarBack.setOnClickListener(this);
            txtTopbarBack.setText("Back");
            txtTopbarBack.setVisibility(View.VISIBLE);
        }
        // Home shares the back view and runs after the back branch, so when both flags are true
        // the label reads "Home", and a tap still calls onBackPressed.
        if (needToShowHome) {
            txtTopbarBack.setOnClickListener(this);
            txtTopbarBack.setVisibility(View.VISIBLE);
            txtTopbarBack.setText("Home");
        }
        if (needToShowEdit) {
            imgTopEdit.setVisibility(View.VISIBLE);
            imgTopEdit.setOnClickListener(this);
        }
        if (needToshowLogo) {
            imgTopLogo.setVisibility(View.VISIBLE);
        }
        if (needToShowLogout) {
            txtTopbarLogout.setOnClickListener(this);
            txtTopbarLogout.setVisibility(View.VISIBLE);
        }
        if (needToShowSort) {
            imgTopSort.setOnClickListener(this);
            imgTopSort.setVisibility(View.VISIBLE);
        }
        if (needToshowSearch) {
            imgSearch.setVisibility(View.VISIBLE);

        } else {
            imgSearch.setVisibility(View.GONE);
        }

    }

    /**
     * A new message cancels the pending hide and keeps the banner showing. It only slides in when
     * hidden and restarts the two-second timer, e.g. messages at 0 s and 1.5 s keep it visible
     * until 3.5 s.
     */
    private synchronized void showMessageNotification(ChatMessage chatMessage) {
        // Only initTopbar assigns the banner; Splash has none, and the stored message shows in
        // Main's unread badge instead.
        if (layMessageNotification == null) {
            return;
        }
        try {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }

            // Skipping the animation when already shown avoids replaying the slide-down for each
            // message in a burst.
            if (!layMessageNotification.isShown()) {
                layMessageNotification.setVisibility(View.VISIBLE);

                Animation slide = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slide_down);
                layMessageNotification.startAnimation(slide);

            }

            txtSenderName.setText(chatMessage.userName);
            txtSentMessage.setText(chatMessage.textMessage);
            // The tag carries the message, so the click opens the chat for whatever message the
            // banner shows at tap time.
            layMessageNotification.setTag(chatMessage);
            layMessageNotification.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatMessage clickedMessage = (ChatMessage) v.getTag();
                    navigateToChatActivity(clickedMessage);
                }
            });

            GlobalContext.getImageLoader().displayImage(chatMessage.userImage,
                    imgSenderImage, GlobalContext.getImageLoaderOptions());

            runnable = new Runnable() {
                @Override
                public void run() {
                    hideMessageNotification();
                }
            };

            handler.postDelayed(runnable, 2000);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * isFromLocalPush marks the launch as coming from the in-app banner, and the message travels
     * as an extra for ChatActivity to read.
     */
    private void navigateToChatActivity(ChatMessage chatMessage) {
        Intent mIntent = new Intent(this, ChatActivity.class);
        mIntent.putExtra("isFromLocalPush", true);
        mIntent.putExtra("chatMessage", chatMessage);
        startActivity(mIntent);

        overridePendingTransition(R.anim.enter_from_right,
                R.anim.exit_to_left);

    }

    @Override
    protected void onPause() {
        // Hides the banner at once, without animation, and drops the timer so it cannot fire on a
        // paused screen.
        if (handler != null && runnable != null && layMessageNotification != null) {
            handler.removeCallbacks(runnable);
            layMessageNotification.setVisibility(View.GONE);
        }
        if(xmppConnectionAndChatService != null) {
            // Without this the service would keep calling onChatReceived on this screen while
            // another one is in front.
            xmppConnectionAndChatService.removeChatReceivedListener();
        }
        super.onPause();

    }

    /**
     * The view becomes GONE at the same moment the slide-up starts.
     */
    public void hideMessageNotification() {
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        layMessageNotification.startAnimation(slide);
        layMessageNotification.setVisibility(View.GONE);
    }

    private void hideAllTopbarItems() {
        txtTopbarBack.setVisibility(View.GONE);
        txtTopbarLogout.setVisibility(View.GONE);
        imgTopLogo.setVisibility(View.GONE);
    }

    public void addFragment(android.support.v4.app.Fragment mFragment,
                            String strBackstackName) {

        FragmentManager fm = this.getSupportFragmentManager();
        // The fragment is not put on the back stack, so Back does not remove it; strBackstackName
        // has no effect here.
        fm.beginTransaction().add(R.id.containerMyProfile, mFragment).commit();
    }

    public void replaceFragment(android.support.v4.app.Fragment mFragment,
                                boolean flag, String strBackstackName) {


        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // popBackStack is asynchronous, so the count does not drop during the loop. With three
        // entries, two pop requests are queued, each popping the entry named "Base" and everything
        // above it.
        for (int i = 0; i < fm.getBackStackEntryCount() - 1; i++) {
            fm.popBackStack("Base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // When flag is true the replacement is recorded under strBackstackName, so Back restores
        // the previous fragment.
        if (flag) {
            ft.replace(R.id.containerMyProfile, mFragment)
                    .addToBackStack(strBackstackName).commit();
        } else {
            ft.replace(R.id.containerMyProfile, mFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txtTopbarBack:
                onBackPressed();
                break;
            case R.id.txtTopbarLogout:
                // Asks for confirmation first; only the positive action runs logoutClick, which
                // starts the server logout.
                DialogUtils.show_Dialog(this, null,
                        getString(R.string.message_logout), true,
                        logoutClick, null);
                break;
            case R.id.img_edit:
                if (onEditClicked != null) {
                    onEditClicked.onClick(v);
                }
                break;
            default:
                break;
        }
    }

    private OnClickListener logoutClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            logout();
        }
    };

    public void logE(String Message) {

    }

    public void logE(String TAGs, String Message) {

    }

    public void logV(String Message) {

    }

    public void logV(String TAGs, String Message) {

    }

    /**
     * Only sends the request; sign-out, data clearing and navigation happen in parseLogoutWsData
     * after the server replies with success.
     */
    public void logout() {
        requestForLogoutWS();

    }

    public void navigateToLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task makes the login screen the only activity left, so Back cannot return
        // to a logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right,
                R.anim.exit_to_left);
        finish();
    }


    public void requestForLogoutWS() {
        try {
            if (StaticUtils.isNetworkAvailable(this)) {
                // Not cancelable, so the user cannot dismiss it while the request runs; both
                // response paths hide it again.
                showLoadingDialog(getString(R.string.message_loading), false);

                // Code 128 is how SuccessResponse and ErrorResponse recognise the logout reply.
                final int request_code = 128;
                Bundle mBundle = new Bundle();
                mBundle.putString("user_id", UserDetails.getInstance(this).getUserId());
                mBundle.putString("accesstoken", UserDetails.getInstance(this).getAccessToken());
                JSONRequestResponse mJsonObjRequestTask = new JSONRequestResponse();
                mJsonObjRequestTask.getResponseObject(
                        WSUtils.encodeUrl(WSUtils.WS_LOGOUT, mBundle),
                        request_code, this);

            } else {
                // With no network nothing is sent and the session stays intact.
                StaticUtils.showToast(this, getString(R.string.message_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDialog(String message, boolean cancelable) {
        try {
            // Each call builds a new dialog; hideLoadingDialog dismisses only the one stored last.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Setting the field to null makes repeated calls no-ops, which parseLogoutWsData relies on
        // when it hides the dialog in both catch and finally.
        mProgressDialog = null;
    }

    @SuppressLint("InlinedApi")
    public void kickOutTheUser() {
        DialogUtils.show_Dialog(this, "Unauthorize user access.",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XmppAuthentication.getInstance(BaseActivity.this).logout();
                        UserDetails.getInstance(BaseActivity.this).clearAll(BaseActivity.this);

                        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        BaseActivity.this.startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * Holds bindService's result at first, then tracks connect and disconnect, so unbindService
     * runs only for a live binding.
     */
    private boolean mBound = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        // Pairs with the registration in onCreate, which every instance performs whatever the
        // login state.
        unregisterReceiver(multipleUserXMPPReceiver);
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the chat service, cast the IBinder and get the
            // service instance
            XMPPConnectionAndChatService.LocalBinder binder = (XMPPConnectionAndChatService.LocalBinder) service;
            xmppConnectionAndChatService = binder.getService();
            if (xmppConnectionAndChatService != null) {
                // Registering here covers the case where the bind finishes after onResume has
                // already run.
                xmppConnectionAndChatService.registerChatReceivedListener(BaseActivity.this);
            } else {
                logE("xmppConnectionAndChatService is null");
            }
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called when the service process is lost; the later unbind in onDestroy is then
            // skipped.
            mBound = false;
        }
    };

    public void connectWithService() {
        Intent intent = new Intent(this, XMPPConnectionAndChatService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Created on the main thread, so runnables posted to it run where they can touch views.
        handler = new Handler();
        if(xmppConnectionAndChatService != null) {
            // Re-attaches the listener removed in onPause; on first launch the field is still null
            // and onServiceConnected registers instead.
            xmppConnectionAndChatService.registerChatReceivedListener(this);
        }
    }

    @Override
    public synchronized void onChatReceived(final ChatMessage chatMessage) {
        logE(chatMessage.textMessage);
        // The callback can arrive off the main thread, so the view work is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessageNotification(chatMessage);
            }
        });

    }

    @Override
    public void receivedBroadcast() {
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            // Only the logout request is handled; other codes fall through with no effect here.
            case 128:
                hideLoadingDialog();
                DialogUtils.show_Dialog(this,
                        "Something Went Wrong,Please try Again Later");
                break;
        }

    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {

        switch (requestCode) {
            case 128:
                parseLogoutWsData(response);
                break;
        }

    }

    private void parseLogoutWsData(JSONObject response) {

        try {
            logE(response.toString());
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            // The server signals success with the string "1" inside the settings object; any other
            // value shows the server's message and keeps the session.
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

                // This must run before clearAll, since the Facebook flag is read from the stored
                // user details.
                if (UserDetails.getInstance(this).getIsFacebookLogin()) {
                    LoginManager.getInstance().logOut();
                }

                // close database
                new DbHelper(this).closeDb();

                XmppAuthentication.getInstance(this).logout();

                // Clearing stored details before navigating means the login screen starts with no
                // saved session.
                UserDetails.getInstance(this).clearAll(this);

                clearNotifications();
                navigateToLoginScreen();

            } else {
                DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        } finally {
            // Runs on every path, including the success path after navigation starts.
            hideLoadingDialog();
        }
    }

    private void clearNotifications() {
        NotificationManager nMgr = (NotificationManager) this
                .getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // Removes every notification this app posted, so none from the old session remain after
        // logout.
        nMgr.cancelAll();
    }

    private BroadcastReceiver multipleUserXMPPReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any delivered broadcast runs the full server logout and, on success, returns to
                // the login screen.
                logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
