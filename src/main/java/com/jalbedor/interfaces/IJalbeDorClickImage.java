package com.jalbedor.interfaces;

/**********************************************************
 * Interface to handle the click action on Images of the
 * user.
 ***********************************************************/

public interface IJalbeDorClickImage {
    /**
     * isJalbeDorButtonClick tells a tap on JalbeDor from a tap on Not.
     */
    void onButtonJalbeDorClick(String strUserId, boolean isJalbeDorButtonClick, int position);
}
