package com.jalbedor.interfaces;

import android.widget.ImageView;

/**********************************************************
 * Interface to handle the click action on JalbeDor Button or
 * Not Button
 ***********************************************************/

public interface IJalbeDorClick {
    /**
     * isJalbeDorButtonClick tells the JalbeDor button from the Not button. Both image views are passed
     * so either one can be updated.
     */
    void onButtonJalbeDorClick(String strProspectId, int isLike, ImageView imgJalbeDorNot, ImageView imgJalbeDor, int position, boolean isJalbeDorButtonClick);
}
