/*
 * Supplies a ViewPager with two search pages. The first page comes from SearchFragment1 and the
 * second from SearchFragment2, and each is given the same isFrom string that was passed to the
 * constructor.
 */
package com.jalbedor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalbedor.fragments.SearchFragment1;
import com.jalbedor.fragments.SearchFragment2;

public class SearchPagerAdapter extends FragmentPagerAdapter {


    private String isFrom;

    public SearchPagerAdapter(FragmentManager fm, String isFrom) {
        super(fm);
        this.isFrom=isFrom;
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment =null;
        // getCount fixes the page count at two, so only positions 0 and 1 reach this switch, and
        // each position picks its own fragment class.
        switch (pos) {
            case 0:
                fragment = SearchFragment1.getInstance(isFrom);
                break;
            case 1:
                fragment = SearchFragment2.getInstance(isFrom);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
