/*
 * Card channel: prepareForPayment checks the minimum amount, submits the order on a new thread and
 * queries the result once through doPayment. Outcomes reach callback through
 * UtilTool.handlerMessage.
 */
package com.belvitro.iqoo.payment.cardpay;

import android.app.Activity;

import com.belvitro.iqoo.payment.payment.PaymentHelper;
import com.belvitro.iqoo.payment.payment.PaymentType;
import com.belvitro.iqoo.payment.util.UtilTool;

import org.json.JSONObject;

/**
 * 充值卡支付。结果经callback返回：what 0 成功，what 1 支付失败，what 2 下单或查询失败（可重试）
 */
public class CardPay extends PaymentType {

	public CardPay(Activity context) {
		this.context = context;
		// Order source 4, passed to both initialPay and detectCardPayResult.
		paymentType = 4;
		paymentHelper = new PaymentHelper(context);
	}

	/**
	 * 在后台线程提交充值卡订单并查询支付结果
	 */
	@Override
	protected void prepareForPayment() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Below the minimum, detectMinPayAmount has already posted a dialog, and here no
				// callback message is sent.
				if (!detectMinPayAmount()) {
					return;
				}
				try {
					JSONObject response = paymentHelper.initialPay(orderInfo, paymentType);
					// Only respCode 200 leads to the result query. Any other code, a still-pending
					// result (doPayment false) or an exception falls through to the what 2 retry
					// message.
					if ("200".equals(response.optString("respCode")) && doPayment(response.toString())) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				UtilTool.handlerMessage(callback, 2, getString("bbk_msg_server_failed"));
			}
		}).start();
	}

	/**
	 * 查询已提交订单的支付结果
	 *
	 * @return 得到最终结果（payResult 不为 "1"）并已回调时为true
	 */
	@Override
	public boolean doPayment(String payInfo) {
		try {
			// payResult 0 sends success. 1 is still pending and returns false. Any other value is
			// reported as what 1 with "text#payResult"; for example 3 gives "…#3". A reply without
			// payResult throws, is caught, and returns false.
			String payResult = new JSONObject(paymentHelper.detectCardPayResult(orderInfo, paymentType))
					.getString("payResult");
			if ("0".equals(payResult)) {
				UtilTool.handlerMessage(callback, 0, getString("bbk_pay_succ"));
				return true;
			} else if (!"1".equals(payResult)) {
				sendPayFailed("bbk_pay_fail", payResult);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
