/*
 * Does the same as the close listener: it dismisses the backup dialog when the field is set and
 * then nulls it, so later clicks do nothing.
 */
package com.belvitro.iqoo.payment;

import android.view.View;

final class BackupDialogDismissListener implements View.OnClickListener {
    private CardActivity activity;

    BackupDialogDismissListener(final CardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (activity.backup_dialog != null) {
            activity.backup_dialog.dismiss();
            activity.backup_dialog = null;
        }
    }
}
