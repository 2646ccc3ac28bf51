/*
 * Runs on the Looper of the thread that created it, so the install dialog is shown on that thread;
 * it keeps the helper passed at construction.
 */
package com.belvitro.iqoo.payment.payment;

import android.os.Handler;
import android.os.Message;

/**
 * 处理插件安装消息：what 2 显示安装对话框，obj 为插件APK路径
 */
final class PaymentHandler extends Handler {
	private PaymentHelper helper;

	PaymentHandler(PaymentHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 2) {
			helper.showInstallAppDialog((String) msg.obj);
		}
	}
}
