/*
 * Supplies three edit-profile pages to a ViewPager, one fragment for each position from 0 to 2,
 * each built with the isFrom value given to the constructor.
 */
package com.jalbedor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalbedor.fragments.BaseFragment;
import com.jalbedor.fragments.EditProfileFragment1;
import com.jalbedor.fragments.EditProfileFragment2;
import com.jalbedor.fragments.EditProfileFragment3;

public class EditProfilePagerAdapter extends FragmentStatePagerAdapter {
    private String isFrom;

    public EditProfilePagerAdapter(FragmentManager fm, String isFrom) {
        super(fm);

        this.isFrom = isFrom;
    }

    /**
     * A position outside 0 to 2 returns null; getCount keeps the pager within those three
     * positions.
     */
    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = EditProfileFragment1.getInstance(isFrom);
                break;
            case 1:
                fragment = EditProfileFragment2.getInstance(isFrom);
                break;
            case 2:
                fragment = EditProfileFragment3.getInstance(isFrom);
                break;
        }
        return fragment;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Must match the number of cases handled in getItem.
     */
    @Override
    public int getCount() {
        return 3;
    }
}
