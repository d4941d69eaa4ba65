/*
 * Dialog button handler that only closes its dialog and leaves the fragment unchanged.
 */
package com.obvelia.app.radleybot.fragment;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    final MenuLeftFragment fragment;

    DismissListener(MenuLeftFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
