package com.jalbedor.interfaces;

import com.jalbedor.models.DropDownItem;

/**********************************************************
 * Interfce to handle the item selection of dialog item
 ***********************************************************/

public interface IOnItemSelectNew {
    /**
     * Same as IOnItemSelect, but passes the whole DropDownItem in place of its id and position.
     */
    void onItemSelectCallBack(DropDownItem selectedItem, int requestCode);
}
