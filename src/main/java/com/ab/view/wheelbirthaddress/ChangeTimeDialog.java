package com.ab.view.wheelbirthaddress;

import android.content.Context;

/**
 * Date picker for licence dates: the ChangeBirthDialog picker that can also offer "长期"
 * (no end date) as the last year entry. Its listener is the inherited OnBirthListener.
 */
public class ChangeTimeDialog extends ChangeBirthDialog {

    public ChangeTimeDialog(Context context) {
        super(context);
    }

    /** When true the year wheel ends with "长期"; choosing it hands "长期" to the listener as the year. */
    public void setLongTime(boolean longTime) {
        mLongTime = longTime;
        updateYears();
    }
}
