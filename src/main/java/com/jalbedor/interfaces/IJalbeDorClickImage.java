package com.jalbedor.interfaces;

/**********************************************************
 * Interface to handle the click action on Images of the
 * user.
 ***********************************************************/

public interface IJalbeDorClickImage {
    /**
     * tabId is a boolean flag, not a numeric id.
     */
    void onButtonJalbeDorClick(String whichOneIsSelected, boolean tabId, int position);
}
