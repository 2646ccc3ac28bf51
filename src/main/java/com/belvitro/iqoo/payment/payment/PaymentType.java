/*
 * Base for the payment channels. startpayment stores the activity, result handler and order, then
 * calls prepareForPayment, which a subclass may override. The default version works on a new
 * thread: it checks the minimum amount, whether the channel app is installed and whether it needs
 * an update, then submits the order and passes the server's payInfo to the subclass's doPayment.
 * Failures reach callback as what 1 messages from sendPayFailed. The subclass constructor must set
 * paymentHelper and paymentType first.
 */
package com.belvitro.iqoo.payment.payment;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.belvitro.iqoo.payment.PaymentActivityController;
import com.belvitro.iqoo.payment.model.OrderInfo;
import com.belvitro.iqoo.payment.util.ResourceGetter;
import com.belvitro.iqoo.payment.util.UtilTool;
import com.gardatec.android.service.DownloadDialog;

import org.json.JSONObject;

/**
 * 支付方式基类。支付结果经callback返回：what 0 成功，what 1 失败，obj 为 "msg#code"
 */
public abstract class PaymentType {
	protected Activity context;
	public Handler callback;
	protected OrderInfo orderInfo;
	protected PaymentHelper paymentHelper;
	/**
	 * 订单来源：1 支付宝，2 银联，3 财付通，4 充值卡
	 */
	protected int paymentType;

	/**
	 * 把服务器返回的支付信息交给支付插件
	 */
	public abstract boolean doPayment(String payInfo);

	/**
	 * The fields are set before prepareForPayment because its thread reads context, callback and
	 * orderInfo. This catch only sees exceptions thrown while starting; the background thread
	 * reports its own.
	 */
	public void startpayment(Activity context, Handler callback, OrderInfo orderInfo) {
		this.context = context;
		this.callback = callback;
		this.orderInfo = orderInfo;
		try {
			prepareForPayment();
		} catch (Exception ex) {
			ex.printStackTrace();
			sendPayFailed("bbk_pay_sys_error", "9999");
		}
	}

	/**
	 * 通知服务器取消订单
	 */
	public void dealWithPayFailed(final OrderInfo order, String errMsg) {
		// The server is notified on a new thread so the caller does not wait on the network; what
		// updatePayForFail returns is not used.
		Log.d("PaymentType", "pay failed,msg=" + errMsg);
		new Thread(new Runnable() {
			@Override
			public void run() {
				paymentHelper.updatePayForFail(order, paymentType);
			}
		}).start();
	}

	/**
	 * 支付前的准备（在后台线程）：检查最低支付额度、支付插件的安装与更新，然后向服务器下单
	 */
	protected void prepareForPayment() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Order of checks: nothing is installed, updated or submitted below the
					// minimum, and no order is submitted while the app is missing or outdated. The
					// minimum check also sends code 4000; the install and update exits send no
					// callback message.
					if (!detectMinPayAmount()) {
						sendPayFailed("bbk_pay_min_amount", "4000");
						return;
					}
					if (!paymentHelper.isMobileInstallApp(context)) {
						paymentHelper.installPayPlugin();
						return;
					}
					// A non-null result is a download URL, shown in a DownloadDialog on the UI
					// thread. If the package vanished after the install check, getApplicationInfo
					// throws, and the catch reports 9999.
					final String updateUrl = paymentHelper.checkForUpdate(context.getPackageManager()
							.getApplicationInfo(paymentHelper.getAppPackageName(), 0).sourceDir);
					if (updateUrl != null) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new DownloadDialog(context, updateUrl).show();
							}
						});
						return;
					}
					JSONObject response = paymentHelper.initialPay(orderInfo, paymentType);
					// Only respCode 200 reaches doPayment; any other code is sent as what 1 with
					// that code, for example "…#500". A reply without payInfo throws and becomes
					// 9999.
					if ("200".equals(response.optString("respCode"))) {
						doPayment(response.getString("payInfo"));
					} else {
						sendPayFailed("bbk_msg_server_failed", response.optString("respCode"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					sendPayFailed("bbk_pay_sys_error", "9999");
				}
			}
		}).start();
	}

	/**
	 * 支付金额不高于该支付方式的最低额度时提示用户
	 */
	protected boolean detectMinPayAmount() {
		// Runs on the caller's thread, but the dialog must be shown on the UI thread, hence
		// runOnUiThread. Whether a callback message is also sent is up to the caller: the base
		// sends 4000, CardPay sends nothing.
		if (PaymentActivityController.detectMinPayAmount(paymentType, orderInfo.getPrice())) {
			return true;
		}
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UtilTool.showDialog(context, null, getString("bbk_pay_min_amount"));
			}
		});
		return false;
	}

	protected String getString(String name) {
		// The resource id is resolved by name at run time, so each name used, such as
		// bbk_pay_succ, must exist in the app's string resources.
		return context.getString(ResourceGetter.getStringResource(context.getApplication(), name));
	}

	protected void sendPayFailed(String msgName, String code) {
		// obj is "<text>#<code>"; for example a failed minimum check sends the bbk_pay_min_amount
		// text followed by #4000.
		UtilTool.handlerMessage(callback, 1, getString(msgName) + "#" + code);
	}
}
