package com.jalbedor.interfaces;

import android.widget.ImageView;

/**********************************************************
 * Interface to handle the click action on Block button.
 ***********************************************************/

public interface IBlockClick {
    /**
     * Passes the row position and the tapped view so the listener can update that row for the new
     * status.
     */
    void onButtonBlockClick(String userId, boolean status, ImageView imageView, int position);
}
