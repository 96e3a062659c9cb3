/*
 * Runs a two-tab profile screen: the left title shows the profile-editing fragment and the right
 * title shows the change-password fragment. The selected state of the two titles is the only
 * record of which tab is active. onClick reads it to skip switching to the tab already shown, and
 * sets both flags together so exactly one title stays selected. Accounts logged in through
 * Facebook get a dialog instead of the password tab. Activity results are forwarded only to the
 * editing fragment.
 */
package com.jalbedor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalbedor.fragments.ChangePasswordFragment;
import com.jalbedor.fragments.EditProfileMainFragment;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.views.CustomTextView;

public class MyProfileActivity extends BaseActivity {

    @Bind(R.id.txtTopleftTitle)
    CustomTextView txtTopleftTitle;
    @Bind(R.id.txtToprightTitle)
    CustomTextView txtToprightTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);
        // Binding has to run before initComponents, which dereferences both title fields.
        ButterKnife.bind(this);
        initComponents();
    }

    private void initComponents() {
        txtTopleftTitle.setSelected(true);
        txtToprightTitle.setSelected(false);
        // The first fragment is added rather than replaced. The left title is preselected so that
        // a later tap on it is ignored instead of loading this same fragment again.
        addFragment(new EditProfileMainFragment(), null);
        setClickListeners();
    }

    private void setClickListeners() {
        txtTopleftTitle.setOnClickListener(this);
        txtToprightTitle.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every click before the ids below are checked; ids not listed fall
        // through unchanged.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txtTopleftTitle:
                if (!txtTopleftTitle.isSelected()) {
                    txtTopleftTitle.setSelected(true);
                    txtToprightTitle.setSelected(false);
                    replaceFragment(new EditProfileMainFragment(), false, null);
                }
                break;
            case R.id.txtToprightTitle:
                // For Facebook logins only the dialog appears; both title flags and the shown
                // fragment stay as they are.
                if (UserDetails.getInstance(this).getIsFacebookLogin()) {
                    DialogUtils.show_Dialog(MyProfileActivity.this,
                            getString(R.string.you_cannot_change_password_logged_in_fb));
                } else {
                    if (!txtToprightTitle.isSelected()) {
                        txtToprightTitle.setSelected(true);
                        txtTopleftTitle.setSelected(false);
                        replaceFragment(
                                new ChangePasswordFragment(), false,
                                null);
                    }
                }
                break;

            // No listener for this id is set in this class. When such a click reaches this method,
            // it returns to the editing tab unless that tab is already selected.
            case R.id.txtChangePasswordCancel:
                if (!txtTopleftTitle.isSelected()) {
                    replaceFragment(new EditProfileMainFragment(), false, null);
                    txtTopleftTitle.setSelected(true);
                    txtToprightTitle.setSelected(false);
                }
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logE("Activity", "OnResult");
        // Only the first fragment the manager lists is checked, matched by its simple class name,
        // so the result reaches EditProfileMainFragment only when it is that first entry.
        Fragment fragment = getSupportFragmentManager().getFragments().get(0);
        if (fragment.getClass().getSimpleName().equalsIgnoreCase("EditProfileMainFragment")) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
