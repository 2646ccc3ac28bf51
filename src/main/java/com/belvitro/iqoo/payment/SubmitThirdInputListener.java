/*
 * Stores the text of the activity's third payment-type view as paymentType and then calls
 * PaymentActivity.startPayment. The text must be a String object, or the cast throws.
 */
package com.belvitro.iqoo.payment;

import android.view.View;

final class SubmitThirdInputListener implements View.OnClickListener {
    private PaymentActivity activity;

    SubmitThirdInputListener(final PaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.paymentType = (String) activity.thirdPayTypeView.getText();
        PaymentActivity.startPayment(activity);
    }
}
