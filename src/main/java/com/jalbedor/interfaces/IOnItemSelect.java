package com.jalbedor.interfaces;

/**********************************************************
 * Interfce to handle the item selection of dialog item
 ***********************************************************/

public interface IOnItemSelect {
    /**
     * Passes the chosen item id, its row position and a name length in lenghtOfTheName.
     */
    void onItemSelectCallBack(String itemId, int itemPosition, int lenghtOfTheName);
}
