/*
 * Title back button listener for CardActivity that finishes it without setting a result, so the
 * caller gets no data.
 */
package com.belvitro.iqoo.payment;

import android.view.View;

final class CardActivityBackListener implements View.OnClickListener {
    private CardActivity activity;

    CardActivityBackListener(CardActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.finish();
    }
}
