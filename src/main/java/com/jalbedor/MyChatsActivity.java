package com.jalbedor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalbedor.fragments.ChatUsersFragment;
import com.jalbedor.fragments.RecentChatFragment;
import com.jalbedor.models.ChatMessage;
import com.jalbedor.utils.views.CustomTextView;

/**
 * This activity communicate with {@link RecentChatFragment} and {@link ChatUsersFragment} to view
 * recent chats and chat users respectively.
 */
public class MyChatsActivity extends BaseActivity {

    @Bind(R.id.txtTopleftTitle)
    CustomTextView txtTopleftTitle;

    @Bind(R.id.txtToprightTitle)
    CustomTextView txtToprightTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_myprofile layout, which must contain both tab title views.
        setContentView(R.layout.activity_myprofile);

        ButterKnife.bind(this);

        initComponents();
    }

    /**
     * Initializes all required components
     */
    private void initComponents() {
        initTopbar(getString(R.string.my_chats), false, true, false, false, false, true, false);

        /// Default setup
        txtTopleftTitle.setText("RECENT CHATS");
        txtToprightTitle.setText("CHAT USERS");
        txtTopleftTitle.setSelected(true);
        txtToprightTitle.setSelected(false);
        // The recent chats tab is shown first. The tabs' selected state is what onClick uses to
        // tell which tab is active.
        addFragment(new RecentChatFragment(), null);

        setClickListeners();
    }

    /**
     * Sets clickListeners
     */
    private void setClickListeners() {
        txtTopleftTitle.setOnClickListener(this);
        txtToprightTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txtTopleftTitle:
                // The top bar is reset on every tap. The fragment is replaced only when the tab
                // actually changes, so repeated taps don't recreate it.
                initTopbar(getString(R.string.my_chats), false, true, false, false, false, true, false);

                if (!txtTopleftTitle.isSelected()) {
                    txtTopleftTitle.setSelected(true);
                    txtToprightTitle.setSelected(false);
                    replaceFragment(new RecentChatFragment(), false, null);
                }
                break;

            case R.id.txtToprightTitle:
                initTopbar(getString(R.string.my_chats), false, true, false, false, false, true, false);

                if (!txtToprightTitle.isSelected()) {
                    txtToprightTitle.setSelected(true);
                    txtTopleftTitle.setSelected(false);
                    replaceFragment(new ChatUsersFragment(), false, null);
                }
                break;
        }
    }

    @Override public synchronized void onChatReceived(final ChatMessage chatMessage) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // The class name check means only the recent chats tab is refreshed; the users tab
                // ignores incoming messages.
                Fragment recentChatFragment = getSupportFragmentManager().getFragments().get(0);

                if (null != recentChatFragment && recentChatFragment.getClass().getSimpleName().equalsIgnoreCase(RecentChatFragment.class.getSimpleName())) {
                    ((RecentChatFragment) recentChatFragment).setRecentChatMessageList();
                }
            }
        });
        super.onChatReceived(chatMessage);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is forwarded only when RecentChatFragment is the fragment at index 0.
        Fragment recentChatFragment = getSupportFragmentManager().getFragments().get(0);
        if (recentChatFragment.getClass().getSimpleName().equalsIgnoreCase(RecentChatFragment.class.getSimpleName())) {
            recentChatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
