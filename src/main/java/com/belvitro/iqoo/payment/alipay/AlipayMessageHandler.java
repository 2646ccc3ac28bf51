/*
 * Logs each payer result message, then forwards it synchronously on this handler's thread to the
 * Alipay object's callback handler. A null obj throws before forwarding, so that message is
 * dropped.
 */
package com.belvitro.iqoo.payment.alipay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AlipayMessageHandler extends Handler {
	private Alipay payment;
	AlipayMessageHandler(final Alipay payment) {
		this.payment = payment;
	}

	@Override
	public final void handleMessage(final Message msg) {
		try {
		    Log.d("AliPay", msg.obj.toString());
		    payment.callback.handleMessage(msg);
			super.handleMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
