/*
 * Cancel handler for the second gyro dialog; it does nothing, and the AlertDialog closes itself.
 */
package com.obvelia.app.radleybot.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    CancelClickListener(GyroStepTwoDialog dialog) {
        owner = dialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }

    final GyroStepTwoDialog owner;
}
