package com.jalbedor.interfaces;

import android.widget.CompoundButton;

/**********************************************************
 * Interface to handle the change listener on Check buttons
 * of the dialog.
 ***********************************************************/

public interface ICheckChange {
    /**
     * Reports the new checked state together with the row position of the check button that
     * changed.
     */
    void onCheckChange(CompoundButton buttonView, boolean isChecked, int position);
}
