/*
 * On click, dismisses the card activity's backup dialog and starts card payment. backup_dialog
 * must be non-null here because it is not checked.
 */
package com.belvitro.iqoo.payment;

import android.view.View;

final class BackupDialogConfirmListener implements View.OnClickListener {
    private CardActivity activity;

    BackupDialogConfirmListener(final CardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.backup_dialog.dismiss();
        activity.startCardPayment();
    }
}
