/*
 * Checks the UnionPay and Tenpay channels against the plug-in classes PayActivity and
 * TenpayService. It covers the order each channel posts and its orderFrom code, how each plug-in
 * answer becomes the result code returned to the game, and the install dialog shown when a plug-in
 * app is missing. It also checks how ResultChecker judges a Tenpay JSON answer. The plug-in
 * answers are chosen through static fields, which are put back after each test so they cannot
 * carry into the next one.
 */
package com.belvitro.iqoo.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvitro.iqoo.payment.alipay.ResultChecker;
import com.tenpay.android.service.TenpayService;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class UppayTenpayTest extends PaymentTestSupport {

	@After
	public void resetStandIns() {
		PayActivity.answer = "cancel";
		TenpayService.paid = false;
	}

	/** Pays through UnionPay and hands the plug-in's answer back to the payment centre. */
	private PaymentActivity payByUppay(String transNo) throws Exception {
		PaymentActivity payment = launch(params(transNo, 12.5));
		clickChannel(payment, R.string.bbk_uppay);
		// The plug-in is started only after the server answers the order, so the test idles until
		// a started activity is queued.
		idleUntil(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
		Intent plugin = shadowOf(payment).getNextStartedActivityForResult().intent;
		assertEquals("com.unionpay.uppay", plugin.getComponent().getPackageName());
		// The server accepts orderFrom 1 or 2 on this path and answers 2 with a trade number for
		// the plug-in.
		assertEquals("2", PayServer.received.get("/pay/submitOrder").get("orderFrom"));
		// The plug-in activity is built from the same intent so that it reads the trade number
		// from it, and its result goes back to the centre.
		returnResult(payment, plugin, Robolectric.buildActivity(PayActivity.class, plugin).setup().get());
		return payment;
	}

	@Test
	public void uppayAnswersReachTheGame() throws Exception {
		// Registering the plug-in package keeps the channel from showing its install dialog.
		install("com.unionpay.uppay", "uppay_plugin.apk");
		// The default cancel answer gives RESULT_CANCELED and 6001. fail gives 6002, and success
		// gives RESULT_OK and 9000 with the order number.
		PaymentActivity unpaid = payByUppay("T500");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());
		assertEquals("6001", resultCode(unpaid));
		assertEquals(unpaid.getString(R.string.bbk_pay_cancel),
				shadowOf(unpaid).getResultIntent().getBundleExtra("pay_info").getString("pay_msg"));

		PayActivity.answer = "fail";
		assertEquals("6002", resultCode(payByUppay("T501")));

		PayActivity.answer = "success";
		PaymentActivity paid = payByUppay("T502");
		assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
		assertEquals("9000", resultCode(paid));
		assertEquals("T502", shadowOf(paid).getResultIntent().getBundleExtra("pay_info").getString("transNo"));
	}

	@Test
	public void tenpayAnswerIsJudgedByResultChecker() throws Exception {
		install("com.tenpay.android.service", "tenpay_plugin.apk");
		// Binding is routed to a local TenpayService, whose pay answers statusCode 66200000 while
		// paid is false.
		bindServiceTo("com.tenpay.android.service", new TenpayService());
		PaymentActivity unpaid = launch(params("T503", 12.5));
		clickChannel(unpaid, R.string.bbk_tencent);
		idleUntil(unpaid::isFinishing);
		assertEquals("3", PayServer.received.get("/pay/tenpay/submitOrder").get("orderFrom"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());
		// The unpaid answer's statusCode, 66200000, reaches the game as its result code.
		assertEquals("66200000", resultCode(unpaid));

		// With paid set, the answer has statusCode 0 and an encoded pay_result=0, which passes
		// ResultChecker and gives 9000.
		TenpayService.paid = true;
		PaymentActivity paid = launch(params("T504", 12.5));
		clickChannel(paid, R.string.bbk_tencent);
		idleUntil(paid::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
		assertEquals("9000", resultCode(paid));
	}

	@Test
	public void channelAppsNotInstalledShowTheirInstallDialog() throws Exception {
		// Without install, clicking either channel shows its install dialog, checked by AlipayTest
		// against the plug-in's asset name.
		PaymentActivity uppay = launch(params("T505", 12.5));
		clickChannel(uppay, R.string.bbk_uppay);
		AlipayTest.assertInstallDialog(uppay, "uppay_plugin.apk");
		PaymentActivity tenpay = launch(params("T506", 12.5));
		clickChannel(tenpay, R.string.bbk_tencent);
		AlipayTest.assertInstallDialog(tenpay, "tenpay_plugin.apk");
	}

	@Test
	public void tenpayResultNeedsBothStatusCodeAndPayResult() {
		ResultChecker checker = new ResultChecker("");
		// Only this answer passes: statusCode 0 and a URL-encoded result that decodes to
		// pay_result=0&a=1. pay_result 1 is refused on the next line.
		assertTrue(checker.checkTenPayResult("{\"statusCode\":\"0\",\"result\":\"pay_result%3D0%26a%3D1\"}"));
		assertFalse(checker.checkTenPayResult("{\"statusCode\":\"0\",\"result\":\"pay_result%3D1\"}"));
		// A statusCode other than 0 is refused even with pay_result 0, and so is an answer with no
		// result at all.
		assertFalse(checker.checkTenPayResult("{\"statusCode\":\"66200000\",\"result\":\"pay_result%3D0\"}"));
		assertFalse(checker.checkTenPayResult("{\"statusCode\":\"0\"}"));
	}
}
