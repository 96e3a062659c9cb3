/*
 * Gives fragments that extend it the host activity's shared helpers: top bar setup, adding and
 * replacing fragments, the loading dialog and logging. Each method casts getActivity() to
 * BaseActivity and forwards its arguments unchanged, so a fragment hosted by any other activity
 * gets a ClassCastException. When no activity is attached, the same call goes to a freshly
 * constructed BaseActivity instead. No state is kept here; every method is a single forward.
 */
package com.jalbedor.fragments;

import android.support.v4.app.Fragment;

import com.jalbedor.BaseActivity;

public class BaseFragment extends Fragment {

    /**
     * Shortest top bar form: only a title and whether the back control shows, with the remaining
     * options left to BaseActivity's own overload.
     */
    public void initTopbar(String title, boolean needToShowBack) {
        // getActivity() returns null before attach and after detach; then a newly constructed
        // BaseActivity receives the call.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).initTopbar(title, needToShowBack);
        } else
            new BaseActivity().initTopbar(title, needToShowBack);
    }

    public void initTopbar(String title, boolean needToShowBack, boolean needToShowLogout) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).initTopbar(title, needToShowBack, needToShowLogout);
        } else
            new BaseActivity().initTopbar(title, needToShowBack, needToShowLogout);
    }

    /**
     * The seven-flag form always sends false as an eighth flag, so that last option of
     * BaseActivity's initTopbar cannot be turned on through this method. For example,
     * ChangePasswordFragment passes back false, home true and every other flag false.
     */
    public void initTopbar(String title, boolean needToShowBack, boolean needToShowHome, boolean needToShowLogout,
                           boolean needToShowSort, boolean needToshowLogo, boolean needToshowSearch) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).initTopbar(title, needToShowBack, needToShowHome, needToShowLogout, needToShowSort, needToshowLogo, needToshowSearch, false);
        } else {
            new BaseActivity().initTopbar(title, needToShowBack, needToShowHome, needToShowLogout, needToShowSort, needToshowLogo, needToshowSearch, false);
        }
    }

    public void addFragment(Fragment fragment, String className) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).addFragment(fragment, className);
        } else {
            new BaseActivity().addFragment(fragment, className);
        }
    }

    /**
     * addToBackStack and className go through untouched; what Back does afterwards is decided by
     * BaseActivity.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, String className) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).replaceFragment(fragment, addToBackStack, className);
        } else {
            new BaseActivity().replaceFragment(fragment, addToBackStack, className);
        }
    }

    public void showLoadingDialog(String message, boolean isRemoveToastOnScreenTouch) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLoadingDialog(message, isRemoveToastOnScreenTouch);
        } else {
            new BaseActivity().showLoadingDialog(message, isRemoveToastOnScreenTouch);
        }
    }


    public void hideLoadingDialog() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideLoadingDialog();
        } else {
            new BaseActivity().hideLoadingDialog();
        }
    }

    /**
     * The one-argument log forms leave the tag to BaseActivity, while the two-argument forms pass
     * tagName through.
     */
    public void logE(String message) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).logE(message);
        } else {
            new BaseActivity().logE(message);
        }
    }

    public void logE(String tagName, String message) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).logE(tagName, message);
        } else {
            new BaseActivity().logE(tagName, message);
        }
    }

    public void logV(String message) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).logV(message);
        } else {
            new BaseActivity().logV(message);
        }
    }

    public void logV(String tagName, String message) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).logV(tagName, message);
        } else {
            new BaseActivity().logV(tagName, message);
        }
    }


}
