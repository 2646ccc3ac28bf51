/*
 * Tenpay channel: after the base class submits the order, doPayment keeps the returned token and
 * binds to the Tenpay service. onServiceConnected calls pay(token), turns the JSON answer into a
 * what 0 or what 1 message, and unbinds. Each payment is one bind, one call and one unbind.
 */
package com.belvitro.iqoo.payment.tenpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvitro.iqoo.payment.alipay.ResultChecker;
import com.belvitro.iqoo.payment.payment.PaymentType;
import com.belvitro.iqoo.payment.util.UtilTool;
import com.tenpay.android.service.ITenpayService;

import org.json.JSONObject;

/**
 * 财付通支付：把token交给财付通服务，其JSON应答 {statusCode, result} 由 ResultChecker 判断
 */
public class TencentPay extends PaymentType implements ServiceConnection {

	private String token;

	public TencentPay(Activity context) {
		this.context = context;
		// Order source 3; TenpayHelper supplies the package and plugin asset that the base class
		// checks.
		paymentType = 3;
		paymentHelper = new TenpayHelper(context);
	}

	@Override
	public boolean doPayment(String token) {
		this.token = token;
		// Returns whether binding started. On false, onServiceConnected is not called, and since
		// the base ignores this return value, no message is sent for the payment.
		return context.bindService(new Intent(ITenpayService.class.getName()).setPackage("com.tenpay.android.service"),
				this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			// pay runs synchronously inside the connection callback, which Android delivers on the
			// main thread. Any exception, including an answer that is not JSON while reading
			// statusCode, ends as code 9999.
			String result = ITenpayService.Stub.asInterface(service).pay(token);
			if (new ResultChecker(result).checkTenPayResult(result)) {
				UtilTool.handlerMessage(callback, 0, getString("bbk_pay_succ"));
			} else {
				sendPayFailed("bbk_pay_fail", new JSONObject(result).optString("statusCode"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendPayFailed("bbk_pay_sys_error", "9999");
		}
		// Unbinds after success and after failure, so the next doPayment binds afresh.
		context.unbindService(this);
	}

	/**
	 * 应答已在onServiceConnected中处理，断开时无需操作
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
