/*
 * Dialog button handler that only closes the dialog whose button was clicked, whichever button it
 * was.
 */
package com.belvitro.iqoo.payment.util;

import android.content.DialogInterface;

/**
 * 选项监听器.
 * 
 * 
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
