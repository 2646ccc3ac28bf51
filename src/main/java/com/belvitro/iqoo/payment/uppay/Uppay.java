/*
 * UnionPay channel: doPayment opens the UnionPay PayActivity with the server's tn as an extra and
 * request code 10, and always returns true once it has started it.
 */
package com.belvitro.iqoo.payment.uppay;

import android.app.Activity;
import android.content.Intent;

import com.belvitro.iqoo.payment.payment.PaymentType;

/**
 * 银联支付。支付结果由银联插件以 extra pay_result（success/fail/cancel）返回给 PaymentActivity.onActivityResult
 */
public class Uppay extends PaymentType {

	public Uppay(Activity context) {
		this.context = context;
		// Order source 2.
		paymentType = 2;
		paymentHelper = new UppayHelper(context);
	}

	/**
	 * 把交易流水号交给银联支付插件
	 */
	@Override
	public boolean doPayment(String tn) {
		Intent intent = new Intent();
		intent.setClassName("com.unionpay.uppay", "com.unionpay.uppay.PayActivity");
		intent.putExtra("tn", tn);
		// Request code 10 is what the receiving activity must match to recognise this answer.
		context.startActivityForResult(intent, 10);
		return true;
	}
}
