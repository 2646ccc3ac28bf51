/*
 * Cancels the payment activity's payment whenever the attached view is clicked, whichever view
 * that is.
 */
package com.belvitro.iqoo.payment;

import android.view.View;

final class PaymentActionListener implements View.OnClickListener {
  private PaymentActivity activity;

  PaymentActionListener(final PaymentActivity activity){
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    activity.cancelPayment();
  }
}
