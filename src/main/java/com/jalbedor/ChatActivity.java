/*
 * Runs a one-to-one chat screen with a single receiver: it reads who the receiver is from the
 * starting intent, shows the stored conversation from the local database a page at a time, and
 * sends and receives messages over an XMPP chat. When online at start, it sets up the chat on a
 * background thread and asks the web service for the receiver's details (code 126) and whether the
 * chat is allowed (code 127). The details answer loads the history, and the permission answer sets
 * responseCode, which the send button checks. Each sent message is shown, stored and then sent on
 * its own thread; a push request follows when the receiver's stored status is empty or
 * unavailable, and a failed send reconnects and then resends or puts the text back. The list, the
 * adapter and the current chatMessage are used by the UI thread and by the worker threads, and
 * chat creation takes lock.
 */
package com.jalbedor;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.splunk.mint.Mint;
import com.jalbedor.adapters.ChatAdapter;
import com.jalbedor.dbutils.DbHelper;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.models.ChatMessage;
import com.jalbedor.models.Prospects;
import com.jalbedor.models.UserProfileImages;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomEditText;
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;
import com.jalbedor.xmpp.XMPPConnectionAndChatService;
import com.jalbedor.xmpp.XMPPConfig;
import com.jalbedor.xmpp.XmppAuthentication;
import com.jalbedor.xmpp.interfaces.XmppResponse;

import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IParseListener so that web-service answers come back to SuccessResponse and
 * ErrorResponse, told apart by request code.
 */
public class ChatActivity extends BaseActivity implements IParseListener {

    /**
     * Bound views are not private because the generated binder assigns them directly.
     */
    @Bind(R.id.lvMessageList)
    ListView lvMessageList;

    @Bind(R.id.edtMessage)
    CustomEditText edtMessage;

    @Bind(R.id.imgSend)
    ImageView imgSend;

    @Bind(R.id.llMessageSendContainer)
    LinearLayout llMessageSendContainer;

    @Bind(R.id.txtDeleteAll)
    CustomTextView txtDeleteAll;

    @Bind(R.id.imgDeleteSelected)
    ImageView imgDeleteSelected;

    @Bind(R.id.llMessageDeleteContainer)
    LinearLayout llMessageDeleteContainer;

    /**
     * The chat-setup thread and the send thread hold this lock, so they never create chatInstance
     * at the same time.
     */
    Object lock = new Object();
    /**
     * Chat with the receiver. It is written by the setup thread, the reconnect callback and the
     * send thread.
     */
    private Chat chatInstance;
    /**
     * Starts at "1", so sending is allowed before the active-chat answer arrives. parseActiveChat
     * overwrites it with the server's success code, and onClick acts on it: "1" sends, "2" or "4"
     * shows responseMessage and closes, and "0" shows it and opens the subscription screen. Any
     * other code makes the send button do nothing.
     */
    private String responseCode = "1";
    private String responseMessage = "";

    private ArrayList<ChatMessage> chatMessageList;
    private ChatAdapter chatAdapter;
    /**
     * The last message sent. putUnsentMessageBack works on this field, so after a second send it
     * refers to the newer message.
     */
    private ChatMessage chatMessage;
    private String receiverProspectId;
    private String receiverJabberID;
    private String receiverImage;
    private String myJabberId;
    private String myName;
    private String myImage;
    private String receiverName;
    private DbHelper dbHelper;
    /**
     * Comma-separated, escaped ids of the checked messages, built for deleteSelectedMessages.
     */
    private StringBuilder chatIds;
    /**
     * pageSize rows are loaded at a time. page counts pages already shown and starts at 1
     * because getChatConversation loads the first page at offset 0.
     */
    private int pageSize = 30;
    /**
     * Set once the first page of history is shown. Until then, onChatReceived does not add
     * messages for this chat to the list.
     */
    private boolean WSCallingDone = false;
    /**
     * True only when started with the push extra. Back then goes to the main screen instead of the
     * previous one.
     */
    private boolean isFromPush = false;

    /**
     * List header holding the load-more text. It is shown while the database holds more messages
     * than the adapter, and removed once all of them are shown.
     */
    private View headerView;
    private CustomTextView txtHeader;

    /**
     * Incremented on each load-more and used only in the log line.
     */
    int page= 1;

    //=================   Life Cycle =====================//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);
        // Intent data is read before initComponents, which uses the receiver ids it sets.
        getIntentData();
        // Binding comes before initComponents, which uses the bound views.
        ButterKnife.bind(this);
        initComponents();
    }

    /**
     * Fills the receiver fields from one of three launch paths, then fills the local user's
     * fields. When none of the three extras is present, the receiver fields stay null.
     */
    private void getIntentData() {
        Intent mIntent = getIntent();
        if (mIntent.getBooleanExtra("isFromChatListing", false)) {
            // Lower-cased, as myJabberId is, so every id this screen sends, stores and queries has
            // one case.
            receiverJabberID = mIntent.getStringExtra("jabberId").toLowerCase();
            receiverName = mIntent.getStringExtra("userName");
            receiverImage = mIntent.getStringExtra("userImage");
            receiverProspectId = mIntent.getStringExtra("prospectId");


        } else if (mIntent.hasExtra("isFromLocalPush")) {
            ChatMessage mChatMessage = (ChatMessage) mIntent.getSerializableExtra("chatMessage");
            // Image loading, the crash-reporting session and window sizes are set up here, as on
            // the push path.
            GlobalContext.initImageLoader(this);
            Mint.initAndStartSession(ChatActivity.this, "YOUR_MINT_API_KEY");
            StaticUtils.setWindowDimensions(this);

            receiverJabberID = mChatMessage.senderJID.toLowerCase();
            // The prospect id is the jabber id without its prefix
            receiverProspectId = receiverJabberID.replace("jalbedor", "");
            receiverName = mChatMessage.userName;
            receiverImage = mChatMessage.userImage;
        }
        // Check for the push notification.
        else if (mIntent.hasExtra("isFromPush")) {

            isFromPush = true;
            // Init Image loader for push notification.
            GlobalContext.initImageLoader(this);
            Mint.initAndStartSession(ChatActivity.this, "YOUR_MINT_API_KEY");
            StaticUtils.setWindowDimensions(this);
            // No image is read on this path. receiverImage stays null until the prospect details
            // answer sets it.
            receiverProspectId = mIntent.getStringExtra("prospectId");
            receiverJabberID = mIntent.getStringExtra("jabberId").toLowerCase();
            receiverName = mIntent.getStringExtra("userName");
        }

        myName = UserDetails.getInstance(this).getDisplayName();
        myJabberId = UserDetails.getInstance(this).getUserJabberId().toLowerCase();
        myImage = UserDetails.getInstance(this).getProfileImage();
        // The pixel size of chat_dp_size is appended as w and h values. For example, 96 px gives
        // image + "&w=96&h=96". parseProspectDetail gives receiverImage the same suffix.
        myImage = myImage + "&w=" + getResources().getDimensionPixelSize(R.dimen.chat_dp_size) + "&h=" + getResources().getDimensionPixelSize(R.dimen.chat_dp_size);

    }

    /**
     * Builds the list with its header and adapter, sets the listeners, and then takes either the
     * online or the offline start.
     */
    private void initComponents() {


        dbHelper = new DbHelper(this);
        initTopbar(getString(R.string.chat_screen), true, false, false, false, false, false, true);
        chatMessageList = new ArrayList<>();
        chatAdapter = new ChatAdapter(chatMessageList, this);
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_header, null);
        txtHeader = (CustomTextView) headerView.findViewById(R.id.txtHeader);
        // Hidden until setHeaderView finds more stored messages than are shown.
        headerView.setVisibility(View.GONE);
        // Added before setAdapter, since ListView on older platform versions accepts headers only
        // before the adapter is set.
        lvMessageList.addHeaderView(headerView);
        lvMessageList.setAdapter(chatAdapter);
        setClickListner();
        // Send starts disabled; the text watcher enables it once the input holds non-blank text.
        setSendButtonEnable(false);
        // Online, the history loads after the prospect details answer, on success or error.
        // Offline, it loads straight from the database and no chat is set up here, so the first
        // send creates one.
        if (StaticUtils.isNetworkAvailable(this)) {
            setupMessagesWhenComeFirstTime();
            requestForProspectDetail();
            requestForValidChat();
        } else {

            DialogUtils.show_Dialog(this, getString(R.string.message_internet));
            getChatConversation();
        }


        edtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables only on the first non-blank change, so each keystroke does not set it
                // again. Text of spaces only disables the button.
                if (s.toString().trim().length() > 0 && !imgSend.isEnabled()) {
                    setSendButtonEnable(true);
                } else if (s.toString().trim().length() == 0) {
                    setSendButtonEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Loads the newest pageSize stored messages, marks all of this receiver's messages seen, and
     * updates the header. It is posted to the UI thread so the list and adapter change there.
     */
    private void getChatConversation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Offset 0 is the newest page. Inserting at index 0 keeps messages already in the
                // list after the history.
                chatMessageList.addAll(0, dbHelper.getChatConversation(receiverJabberID, 0, pageSize));
                chatAdapter.notifyDataSetChanged();
                dbHelper.setAllMessagesStatus(receiverJabberID, "seen");
                setHeaderView();
                // From here on, onChatReceived adds incoming messages to the list.
                WSCallingDone = true;

            }
        });
    }

    /**
     * Example: with 30 messages shown, startIndex is 30, so rows 30–59 are fetched. The messages
     * sent and received since the chat opened are in the list too, so they are skipped as well.
     * With 60 items and 10 visible rows, scroll is 60 - 30 + 10 = 40. The list scrolls only when
     * that value is inside the list.
     */
    private void btnLoadMoreClicked() {

        int startIndex = chatMessageList.size();
        page++;
        logE("page :" + page + " startIndex:" + startIndex);
        ArrayList<ChatMessage> mMessagesArrayList = dbHelper.getChatConversation(receiverJabberID, startIndex, pageSize);

        chatMessageList.addAll(0, mMessagesArrayList);
        chatAdapter.notifyDataSetChanged();
        int scroll = chatMessageList.size() - startIndex + (lvMessageList.getLastVisiblePosition() - lvMessageList.getFirstVisiblePosition());
        if (scroll > 0 && scroll < chatMessageList.size()) {
            lvMessageList.smoothScrollToPosition(scroll);
        }
        // May remove the header once every stored message is shown.
        setHeaderView();

    }

    /**
     * Compares the stored count with the adapter's count, which leaves the header out. For
     * example, 45 stored and 30 shown keeps the header visible, while 45 and 45 removes it.
     */
    private void setHeaderView()
    {int chatMessageCount = dbHelper.getChatConversationCount(receiverJabberID);
        if(chatMessageCount > chatAdapter.getCount())
        {headerView.setVisibility(View.VISIBLE);}
        else
        {lvMessageList.removeHeaderView(headerView);}
    }

    /**
     * The activity is the click listener for each view, and onClick dispatches by view id.
     */
    private void setClickListner() {
        imgSend.setOnClickListener(this);
        txtDeleteAll.setOnClickListener(this);
        imgDeleteSelected.setOnClickListener(this);
        imgDeleteSelected.setOnClickListener(this);
        txtHeader.setOnClickListener(this);

    }

    /**
     * Runs off the UI thread. With an authenticated connection the chat is created at once;
     * otherwise it is created in the reconnect callback. chatInstance stays null until one of
     * these succeeds or a send makes it. An empty receiver id does nothing.
     */
    private void setupMessagesWhenComeFirstTime() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Held for the whole check and create, so the null check in sendChatMessage cannot
                // run in between.
                synchronized (lock) {
                    if (!TextUtils.isEmpty(receiverJabberID)) {
                        if (XmppAuthentication.getInstance(ChatActivity.this).getConnection() != null && XmppAuthentication.getInstance(ChatActivity.this).getConnection().isAuthenticated()) {
                            chatInstance = XmppAuthentication.getInstance(ChatActivity.this).createChatInstance(receiverJabberID + "@chat.example");
                        } else {
                            XmppAuthentication.getInstance(ChatActivity.this).reConnectAndLoginInBackground(new XmppResponse() {
                                @Override
                                public void onSuccess() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoadingDialog();
                                        }
                                    });
                                    chatInstance = XmppAuthentication.getInstance(ChatActivity.this).createChatInstance(receiverJabberID + "@chat.example");
                                }

                                @Override
                                public void onError(Exception e, int ErrorCode) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoadingDialog();
                                            StaticUtils.showToast(ChatActivity.this, getString(R.string.unable_to_connect_xmpp));
                                        }
                                    });

                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Half alpha marks the disabled state on screen alongside setEnabled.
     */
    private void setSendButtonEnable(boolean enable) {
        if (enable) {
            imgSend.setAlpha(1.0f);
            imgSend.setEnabled(true);
        } else {
            imgSend.setAlpha(0.5f);
            imgSend.setEnabled(false);
        }
    }

    /**
     * Dispatches clicks by view id; ids not handled here go to the base activity.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.imgSend:
                if (responseCode.equalsIgnoreCase("1")) {

                    // Offline, the click does nothing and the text stays in the input.
                    if (StaticUtils.isNetworkAvailable(this)) {
                        // The text is trimmed. The watcher keeps the button disabled for blank
                        // text, so this path does not send an empty message.
                        sendChatMessage(edtMessage.getText().toString().trim());
                    }

                } else if (responseCode.equalsIgnoreCase("2") || responseCode.equalsIgnoreCase("4")) {
                    DialogUtils.show_Dialog(ChatActivity.this, responseMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });

                } else if (responseCode.equalsIgnoreCase("0")) {
                    DialogUtils.show_Dialog(ChatActivity.this, responseMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            navigateToSubscription();
                        }
                    });
                }

                break;

            case R.id.txtDeleteAll:
                DialogUtils.show_Dialog(this, null, getString(R.string.are_you_sure_you_want_to_delete_all_messages), true, "No", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The list is cleared on the UI thread at once. The database delete runs
                        // on a worker thread, and the screen closes after it.
                        chatMessageList.clear();
                        chatAdapter.notifyDataSetChanged();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new DbHelper(ChatActivity.this).deleteAllUserMessages(receiverJabberID);
                                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                                finish();
                            }
                        }).start();

                    }
                }, null);

                break;

            case R.id.imgDeleteSelected:
                DialogUtils.show_Dialog(this, null, getString(R.string.are_you_sure_you_want_to_delete_selected_messages), true, "No", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects the escaped ids of checked messages and removes each of those
                        // messages from the list as it goes.
                        chatIds = new StringBuilder();
                        for (int i = 0; i < chatMessageList.size(); i++) {
                            if (chatMessageList.get(i).isChecked) {
                                // sqlEscapeString quotes each id. For example, ids 5 and 9 append
                                // "'5'," and "'9',", which become "'5','9'" once the trailing
                                // comma is dropped below.
                                chatIds.append(DatabaseUtils.sqlEscapeString(String.valueOf(chatMessageList.get(i).messageId)) + ",");
                                // i-- keeps the index on the element that moved into the removed
                                // slot, so consecutive checked messages are all removed.
                                chatMessageList.remove(i--);

                            }
                        }
                        if (chatIds.length() > 0) {
                            chatIds = chatIds.deleteCharAt(chatIds.length() - 1);
                            chatAdapter.notifyDataSetChanged();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    new DbHelper(ChatActivity.this).deleteSelectedMessages(chatIds.toString());

                                }
                            }).start();
                            // Leaves edit mode for the remaining messages and shows the send bar
                            // again.
                            for (int i = 0; i < chatMessageList.size(); i++) {
                                chatMessageList.get(i).isInEdit = false;
                            }
                            chatAdapter.notifyDataSetChanged();
                            showHideDeleteLayout(false);
                            logE(chatIds.toString());
                        } else {
                            // With nothing checked, nothing is removed and edit mode stays on.
                            DialogUtils.show_Dialog(ChatActivity.this, getString(R.string.please_select_atleast_one_message));

                        }
                    }
                }, null);
                break;
            case R.id.txtHeader:
                btnLoadMoreClicked();
                break;
            // Toggles edit mode. The first message's isInEdit stands for the whole list, because
            // each toggle sets every message the same way. Entering edit mode unchecks all
            // messages.
            case R.id.img_edit:
                if (chatMessageList.size() > 0 && chatMessageList.get(0).isInEdit) {
                    for (int i = 0; i < chatMessageList.size(); i++) {
                        chatMessageList.get(i).isInEdit = false;
                    }
                    chatAdapter.notifyDataSetChanged();
                    showHideDeleteLayout(false);
                    break;
                } else {
                    for (int i = 0; i < chatMessageList.size(); i++) {
                        chatMessageList.get(i).isInEdit = true;

                        chatMessageList.get(i).isChecked = false;
                    }
                    chatAdapter.notifyDataSetChanged();
                    showHideDeleteLayout(true);
                    break;
                }
            // Both img_edit branches break, so only unhandled ids reach the base activity.
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Swaps the delete bar and the send bar. INVISIBLE keeps the send bar's space while deleting.
     */
    private void showHideDeleteLayout(boolean flag) {
        if (flag) {
            llMessageDeleteContainer.setVisibility(View.VISIBLE);
            llMessageSendContainer.setVisibility(View.INVISIBLE);
        } else {
            llMessageDeleteContainer.setVisibility(View.GONE);
            llMessageSendContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shows the message at once, then stores and sends it on a worker thread. It is synchronized
     * on the activity, as onChatReceived is.
     */
    private synchronized void sendChatMessage(String textMessage) {
        // The input is cleared first, and putUnsentMessageBack restores it from chatMessage if the
        // send has to be retried.
        edtMessage.setText("");
        // putUnsentMessageBack deletes the stored row by this id.
        String messageId = ChatMessage.generateMessageID();
        chatMessage = new ChatMessage(messageId, receiverJabberID, myJabberId, receiverJabberID, myName, myImage, textMessage, 1, "sent", StaticUtils.getDateTime());
        chatMessageList.add(chatMessage);
        chatAdapter.notifyDataSetChanged();
        // Scrolls to and selects the last row so the new message is in view.
        lvMessageList.smoothScrollToPosition(chatAdapter.getCount() - 1);
        lvMessageList.setSelection(chatAdapter.getCount() - 1);
        new Thread(new Runnable() {
            // This message, though a next send replaces the field before the thread runs.
            private final ChatMessage chatMessage = ChatActivity.this.chatMessage;

            @Override
            public void run() {
                // Stored before sending. A failed send that triggers a reconnect takes it out
                // again in putUnsentMessageBack.
                dbHelper.addMessage(chatMessage);
                try {
                    // Read before sending. An empty or "unavailable" status triggers the push
                    // request after the stanza is sent.
                    String userStatus = dbHelper.getUserStatus(receiverJabberID);
                    synchronized (lock) {
                        // No chat yet when the screen opened offline, its reconnect failed or its
                        // setup is still running: it is made on the connection there is. With no
                        // connection the send fails as not connected, which reconnects.
                        if (chatInstance == null && XmppAuthentication.getInstance(ChatActivity.this).getConnection() != null) {
                            chatInstance = XmppAuthentication.getInstance(ChatActivity.this).createChatInstance(receiverJabberID + "@chat.example");
                        }
                    }
                    if (chatInstance == null) {
                        throw new SmackException.NotConnectedException();
                    }
                    chatInstance.sendMessage(chatMessage.getMessageStanza());
                    // The push request is made only after sendMessage returned without throwing.
                    if (TextUtils.isEmpty(userStatus) || userStatus.equalsIgnoreCase("unavailable")) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("userName", myName);
                            jsonObject.put("uID", UserDetails.getInstance(ChatActivity.this).getUserId());
                            jsonObject.put("jabberID", UserDetails.getInstance(ChatActivity.this).getUserJabberId());
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }

                        String displayMessage = myName + " : ";
                        // Texts of 150 characters or more are cut to their first 150 plus "...".
                        // For example, a 200-character text becomes name + " : " + 150 characters
                        // + "...", and one exactly 150 long also gets "...". An empty text leaves
                        // just name + " : ".
                        if (!TextUtils.isEmpty(chatMessage.textMessage) && chatMessage.textMessage.length() >= 150) {
                            displayMessage = displayMessage + chatMessage.textMessage.substring(0, 150) + "...";
                        } else if (!TextUtils.isEmpty(chatMessage.textMessage)) {
                            displayMessage = displayMessage + chatMessage.textMessage;
                        }
                        requestForPushNotification(jsonObject, displayMessage);
                    }

                } catch (SmackException.NotConnectedException e) {

                    e.printStackTrace();
                    // true makes the reconnect callbacks put the message back and, on success,
                    // resend it.
                    initializeChatConnectionAgain(true);

                }

            }
        }).start();

    }

    /**
     * Messages for this conversation are added on the UI thread once the history is shown;
     * messages for other conversations go to the base activity.
     */
    @Override
    public synchronized void onChatReceived(final ChatMessage receivedMessage) {

        if (receivedMessage.conversationId.equalsIgnoreCase(receiverJabberID)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Before the first page is shown, the message is not added to the list
                        // here.
                        if (WSCallingDone && chatAdapter != null) {
                            int pos = 0;
                            if (chatMessageList.size() > 0) {
                                pos = chatMessageList.size() - 1;
                            }
                            // Copies the edit mode of the last message, so a message arriving
                            // during edit mode is shown in edit mode like the rest.
                            if (chatMessageList.size() > 0 && chatMessageList.get(pos).isInEdit) {
                                receivedMessage.isInEdit = true;
                            }
                            chatMessageList.add(receivedMessage);
                            chatAdapter.notifyDataSetChanged();
                            lvMessageList.smoothScrollToPosition(chatAdapter.getCount() - 1);
                            lvMessageList.setSelection(chatAdapter.getCount() - 1);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Marked seen in the database on a worker thread, since it is
                                    // now on screen.
                                    dbHelper.setMessageStatus(receivedMessage.messageId, "seen");

                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            super.onChatReceived(receivedMessage);

        }
    }

    @Override
    public void onInternetConnectionChanged(boolean connected) {
        // Send is enabled only when online and the input holds non-blank text. Offline, the input
        // itself is disabled and dimmed.
        setSendButtonEnable(connected && edtMessage.getText().toString().trim().length() > 0);
        if (connected) {
            edtMessage.setEnabled(true);
            edtMessage.setAlpha(1.0f);
        } else {
            edtMessage.setAlpha(0.5f);
            edtMessage.setEnabled(false);
        }
        super.onInternetConnectionChanged(connected);
    }

    /**
     * Reconnects only when there is no connection or it is not authenticated. On success the chat
     * service is started. On an error the unsent message goes back into the input.
     */
    private void initializeChatConnectionAgain( final Boolean isSendChat) {
        if (XmppAuthentication.getInstance(this).getConnection() == null || !XmppAuthentication.getInstance(ChatActivity.this).getConnection().isAuthenticated()) {
            XmppAuthentication.getInstance(this).connectAndLoginInBackground(UserDetails.getInstance(ChatActivity.this).getUserJabberId(), UserDetails.getInstance(ChatActivity.this).getJabberPassword(), XMPPConfig.server, XMPPConfig.port, UserDetails.getInstance(ChatActivity.this).getSmackResource(), new XmppResponse() {
                @Override
                public void onSuccess() {
                    // After login, the connection and chat service is started.
                    startService(new Intent(getApplicationContext(), XMPPConnectionAndChatService.class));
                    if (isSendChat) {
                        // sendChatMessage cleared the input: the unsent message goes back into it,
                        // in place of its unsent copy, so the retry sends what was typed.
                        putUnsentMessageBack();
                        // Resends through onClick, so the active-chat code and the network check
                        // apply again.
                        onClick(imgSend);
                    }
                }

                @Override
                public void onError(Exception e, int ErrorCode) {
                    // Not sent: the message goes back into the input, to be sent again.
                    if (isSendChat) {
                        putUnsentMessageBack();
                        chatAdapter.notifyDataSetChanged();
                    }
                    // The toast shows on every error, whether or not a message was put back.
                    StaticUtils.showToast(ChatActivity.this, getString(R.string.unable_to_connect_xmpp));
                }
            });

        }

    }


    /**
     * Takes the unsent message off the list and out of the database, and puts its text back into
     * the input.
     */
    private void putUnsentMessageBack() {
        chatMessageList.remove(chatMessage);
        // Escaped the same way as in the selection delete, so deleteSelectedMessages gets a one-id
        // list.
        dbHelper.deleteSelectedMessages(DatabaseUtils.sqlEscapeString(chatMessage.messageId));
        edtMessage.setText(chatMessage.textMessage);
    }

    //=================   RequestResponse Tracker =====================//

    private void requestForProspectDetail() {
        // The loading dialog stays until parseActiveChat, an error path of parseProspectDetail, or
        // ErrorResponse hides it.
        showLoadingDialog(getString(R.string.message_loading), false);
        Bundle mBundle = new Bundle();
        mBundle.putString("user_id", UserDetails.getInstance(ChatActivity.this).getUserId());
        mBundle.putString("prospect_jabber_id", receiverJabberID);
        mBundle.putString("accesstoken", UserDetails.getInstance(ChatActivity.this).getAccessToken());
        JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
        // Request code 126 routes the answer to parseProspectDetail or to the 126 error case.
        mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_PROSPECT_DETAILS, mBundle), 126, this);

    }

    private void requestForValidChat() {

        Bundle mBundle = new Bundle();
        mBundle.putString("user_id", UserDetails.getInstance(ChatActivity.this).getUserId());
        mBundle.putString("prospect_id", receiverProspectId);
        mBundle.putString("accesstoken", UserDetails.getInstance(ChatActivity.this).getAccessToken());
        JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
        // Request code 127: the answer sets responseCode in parseActiveChat.
        mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_ACTIVE_CHAT, mBundle), 127, this);
    }

    /**
     * Asks the server to push a notification to the receiver, with the shortened text and a JSON
     * payload of the sender's name, user id and jabber id.
     */
    private void requestForPushNotification(JSONObject jsonObject, String message) {
        Bundle mBundle = new Bundle();
        mBundle.putString("user_id", UserDetails.getInstance(ChatActivity.this).getUserId());
        mBundle.putString("accesstoken", UserDetails.getInstance(ChatActivity.this).getAccessToken());
        mBundle.putString("message_text", message);
        mBundle.putString("payload", jsonObject.toString());
        logV(jsonObject.toString());
        mBundle.putString("receiver_id", receiverJabberID);
        JSONRequestResponse mJsonRequestResponse = new JSONRequestResponse();
        // Request code 130: the answer is only logged, or on "401" the user is signed out.
        mJsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_SEND_PUSH_NOTIFICATION, mBundle), 130, this);

    }

    /**
     * Network failures for 126 and 127 hide the loading dialog and show an error. A failed push
     * request (130) is ignored.
     */
    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {

            case 126:
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, getString(R.string.message_something_wrong));
                // The stored history shows all the same, as after an answer that is no success.
                getChatConversation();
                break;
            case 127:
                hideLoadingDialog();
                // responseCode keeps its last value, which is "1" at start, so sending stays
                // allowed.
                DialogUtils.show_Dialog(this, getString(R.string.message_something_wrong));
                break;
            default:
                break;
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 126:
                parseProspectDetail(response);
                break;

            case 127:
                parseActiveChat(response);
                break;
            case 130:
                parsePushNotification(response);
            default:
                break;
        }
    }

    /**
     * On success ("1"), takes the image, name and prospect id from the first data item and stores
     * the receiver. "401" signs the user out, and other codes show the server message. The history
     * loads in every case, after the try.
     */
    private void parseProspectDetail(JSONObject response) {

        try {

            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {

                // Only the first element is read. An empty array throws JSONException, which hides
                // the loading dialog.
                JSONObject jData = response.getJSONArray(WSUtils.KEY_DATA).getJSONObject(0);
                receiverImage = jData.getString("prospect_profile_picture");
                // The same size suffix as myImage.
                receiverImage = receiverImage + "&w=" + getResources().getDimensionPixelSize(R.dimen.chat_dp_size) + "&h=" + getResources().getDimensionPixelSize(R.dimen.chat_dp_size);
                receiverName = jData.getString("display_name");
                receiverProspectId = jData.getString("prospect_id");
                addUpdateReceiverDetailInDB();


            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                hideLoadingDialog();
                kickOutTheUser();
            } else {
                hideLoadingDialog();
                DialogUtils.show_Dialog(this, jSetting.getString(WSUtils.KEY_MESSAGE));
            }


        } catch (JSONException e) {
            hideLoadingDialog();
            e.printStackTrace();
        }
        getChatConversation();
    }

    /**
     * Stores the receiver as a one-item prospect list. The size suffix is stripped first, so the
     * stored image has no w and h values.
     */
    private void addUpdateReceiverDetailInDB() {
        ArrayList<Prospects> arrayList = new ArrayList<>();
        Prospects prospects = new Prospects();
        prospects.strUserId = receiverProspectId;
        prospects.strjabberId = receiverJabberID;
        prospects.strDisplayName = receiverName;
         ArrayList<UserProfileImages> profileImagesArrayList = new ArrayList<>();
        // For example, "img?id=1&w=96&h=96" is stored as "img?id=1".
        String image = receiverImage.replace("&w="+getResources().getDimensionPixelSize(R.dimen.chat_dp_size) +"&h="+getResources().getDimensionPixelSize(R.dimen.chat_dp_size),"");
        logV("Receiver image:"+image);
        profileImagesArrayList.add(new UserProfileImages("",image));
        prospects.strImagesArray = profileImagesArrayList;
        arrayList.add(prospects);
        new DbHelper(ChatActivity.this).addChatUsers(arrayList);
    }

    /**
     * Keeps the server's success code and message for the send button to act on. If the settings
     * object or the code is missing, both keep their earlier values. finally hides the loading
     * dialog in every case.
     */
    private void parseActiveChat(JSONObject response) {
        try {
            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            responseCode = jSetting.getString(WSUtils.KEY_SUCCESS);
            responseMessage = jSetting.getString(WSUtils.KEY_MESSAGE);
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally
        {hideLoadingDialog();}

    }

    /**
     * Success needs no action. "401" signs the user out, and other codes log the server message.
     */
    private void parsePushNotification(JSONObject response) {
        try {

            JSONObject jSetting = response.getJSONObject(WSUtils.KEY_SETTINGS);
            logV(response.toString());
            if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1")) {


            } else if (jSetting.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("401")) {
                kickOutTheUser();
            } else {
                logV(jSetting.getString(WSUtils.KEY_MESSAGE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void navigateToSubscription() {
        Intent intent = new Intent(this, BuySubscriptionActivity.class);
        startActivity(intent);
        // Finished after starting the next screen, so the chat screen leaves the back stack.
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void navigateToMainActivity() {
        Intent intent = new Intent(ChatActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        // Finished after starting the main screen, so back does not return to this chat.
        finish();
    }

    @Override
    public void onBackPressed() {
        // When opened from a push, back opens the main screen instead, which also finishes this
        // one.
        if (isFromPush) {
            navigateToMainActivity();
        } else {
            super.onBackPressed();
        }
    }
}
