/*
 * Picks one of four payment channels by matching a type string against localized resource strings,
 * then forwards both payment starts and failure reports to that channel. The channel is set once
 * in the constructor and shared by payment and failPayment, so construction must select a channel
 * before either is called.
 */
package com.belvitro.iqoo.payment.payment;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.belvitro.iqoo.payment.alipay.Alipay;
import com.belvitro.iqoo.payment.cardpay.CardPay;
import com.belvitro.iqoo.payment.model.OrderInfo;
import com.belvitro.iqoo.payment.tenpay.TencentPay;
import com.belvitro.iqoo.payment.uppay.Uppay;
import com.belvitro.iqoo.payment.util.ResourceGetter;

/**
 * 用于发起支付的类，内部封装了支付方式，包含设置订单参数、支付方式与支付的结果监听
 *
 */
public class PaymentGW {

	/**
	 * Null until the two-argument constructor matches a type; stays null after the no-argument
	 * constructor.
	 */
	private PaymentType paymentChannel;

	public PaymentGW() {

	}

	/**
	 * 此构造函数用于初始化指定的支付方式， 具体的支付方式可以使用{@link ResourceGetter}
	 * 的getStringResource(context,”bbk_alipay”/“bbk_uppay”)获得支付宝支付/银联支付
	 *
	 * @param payment_type
	 *            ："bbk_alipay"：支付宝支付 /"bbk_uppay":银联支付/"bbk_tencent" : 微信支付/"bbk_card" : 卡密支付
	 */
	public PaymentGW(Activity activity, String payment_type) {// 初始化支付方式
		Log.d("PaymentGW", "payment_type=" + payment_type);
		// Each check compares case-insensitively and the four checks are independent, so if two
		// resource strings were equal the later match wins; a null or unmatched payment_type
		// selects nothing and payment() then throws NullPointerException.
		if (activity
				.getString(
						ResourceGetter.getStringResource(activity.getApplication(), "bbk_alipay"))
				.equalsIgnoreCase(payment_type)) {
			paymentChannel = new Alipay(activity);
		}
		if (activity
				.getString(
						ResourceGetter.getStringResource(activity.getApplication(), "bbk_uppay"))
				.equalsIgnoreCase(payment_type)) {
			paymentChannel = new Uppay(activity);
		}
		if (activity
				.getString(
						ResourceGetter.getStringResource(activity.getApplication(), "bbk_tencent"))
				.equalsIgnoreCase(payment_type)) {
			paymentChannel = new TencentPay(activity);
		}
		if (activity
				.getString(
						ResourceGetter.getStringResource(activity.getApplication(), "bbk_card"))
				.equalsIgnoreCase(payment_type)) {
			paymentChannel = new CardPay(activity);
		}
	}

	/**
	 * 发起支付，OrderInfo包含发起支付请求的各项参数，handler处理与支付结果有关的操作。
	 */
	public void payment(Activity context, Handler handler, OrderInfo orderInfo) {
		paymentChannel.startpayment(context, handler, orderInfo);
	}

	/**
	 * 交由当前支付方式处理支付失败
	 */

	public void failPayment(OrderInfo orderInfo, String err_msg) {
		paymentChannel.dealWithPayFailed(orderInfo, err_msg);
	}

}
