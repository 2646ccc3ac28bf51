/*
 * Stores the text of the activity's second payment-type view as paymentType and then calls
 * PaymentActivity.startPayment. The text must be a String object, or the cast throws.
 */
package com.belvitro.iqoo.payment;

import android.view.View;

final class SubmitSecondInputListener implements View.OnClickListener {
    private PaymentActivity activity;

    SubmitSecondInputListener(final PaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.paymentType = (String) activity.secondPayTypeView.getText();
        PaymentActivity.startPayment(activity);
    }
}
