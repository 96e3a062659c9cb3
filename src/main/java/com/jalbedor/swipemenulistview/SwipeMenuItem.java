/*
 * Plain holder for one menu button's look, read by SwipeMenuListView when it builds the button:
 * drawables are resolved from resource IDs at set time through the constructor's context, and
 * width stays 0 until set, which gives a button that takes no space and adds nothing to the menu
 * width.
 */
package com.jalbedor.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a row's swipe menu: a background, a width in pixels and an icon.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable icon;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /**
     * Takes a drawable or color resource.
     */
    public void setBackground(int resId) {
        this.background = ContextCompat.getDrawable(context, resId);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setIcon(int resId) {
        this.icon = ContextCompat.getDrawable(context, resId);
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Width in pixels.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
