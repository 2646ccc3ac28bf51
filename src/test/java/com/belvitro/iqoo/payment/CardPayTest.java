/*
 * Checks card payment end to end against the local PayServer. It covers what the card screen
 * posts, how the queried card status becomes the result the payment centre returns to the game,
 * how a refused card and the channel minimums are shown, and how PaymentHelper treats failed
 * answers. Tests read PayServer.received to see the last parameters posted on each path, and they
 * set cardPaid and minFees to choose the server's answers. The base class resets all of these
 * before each test.
 */
package com.belvitro.iqoo.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.belvitro.iqoo.payment.model.OrderInfo;
import com.belvitro.iqoo.payment.payment.PaymentHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class CardPayTest extends PaymentTestSupport {

	/** Pays a 30 yuan mobile card for a price of 30 and returns the payment centre once both screens closed. */
	private PaymentActivity payByCard(String transNo) throws Exception {
		PaymentActivity payment = launch(params(transNo, 30));
		CardActivity card = openCard(payment);
		CardActivityTest.pickAmount(card, 2);
		card.cardNumberEdit.setText("1234567890");
		card.passwordEdit.setText("0987654321");
		card.submitButton.performClick();
		// The card screen finishes only once the server has answered, so the main looper is idled
		// until then rather than checked once.
		idleUntil(card::isFinishing);
		// The card screen's result goes back to the centre by hand, and the centre then sets its
		// own result for the game.
		returnResult(payment, card.getIntent(), card);
		return payment;
	}

	@Test
	public void unpaidCardClosesBothScreensWithTheCancelResult() throws Exception {
		PaymentActivity payment = payByCard("T300");
		// received keeps only the latest parameters per path, here those of the card order just
		// submitted.
		Map<String, String> sent = PayServer.received.get("/pay/card/submitOrder");
		assertEquals("1234567890", sent.get("cardNo"));
		assertEquals("0987654321", sent.get("cardPwd"));
		assertEquals("30", sent.get("cardAmt"));
		// frpid 100001 is the card type of the tab selected on open. The other tabs give 100002
		// and 100004, as CardActivityTest shows.
		assertEquals("100001", sent.get("frpid"));
		assertEquals("4", sent.get("orderFrom"));
		assertEquals("T300", PayServer.received.get("/pay/card/queryStatus").get("vivoOrder"));
		// With cardPaid left false, queryStatus answers payResult 2. The centre reports that as a
		// cancel, with RESULT_CANCELED and 6001, not as a failure.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		assertEquals("6001", resultCode(payment));
		assertEquals(payment.getString(R.string.bbk_pay_cancel),
				shadowOf(payment).getResultIntent().getBundleExtra("pay_info").getString("pay_msg"));
	}

	@Test
	public void paidCardReturns9000() throws Exception {
		// cardPaid makes queryStatus answer payResult 0, which the centre turns into RESULT_OK and
		// 9000.
		PayServer.cardPaid = true;
		PaymentActivity payment = payByCard("T301");
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		assertEquals("9000", resultCode(payment));
		assertEquals("T301", shadowOf(payment).getResultIntent().getBundleExtra("pay_info").getString("transNo"));
	}

	@Test
	public void refusedCardShowsFailureDialogAndStaysOpen() throws Exception {
		CardActivity card = openCard(launch(params("T302", 30)));
		CardActivityTest.pickAmount(card, 2);
		// Letters in the card number fail the server's check for 8 or more digits, so submitOrder
		// answers respCode 400. The screen then shows its failure dialog and stays open.
		card.cardNumberEdit.setText("ABCDEFGH12");
		card.passwordEdit.setText("0987654321");
		card.submitButton.performClick();
		idleUntil(() -> card.backup_dialog != null);
		TextView msg = card.backup_dialog.findViewById(R.id.pay_fail_msg);
		assertEquals(card.getString(R.string.bbk_msg_server_failed), msg.getText().toString());
		assertFalse(card.isFinishing());
		// Confirming the failure dialog closes it and sets backup_dialog back to null.
		card.backup_dialog.findViewById(R.id.pf_submit).performClick();
		assertNull(card.backup_dialog);
	}

	@Test
	public void channelAtOrUnderItsMinimumRefusesWithMessage() throws Exception {
		PayServer.minFees.put("unionpay", "12.50");
		PayServer.minFees.put("cardpay", "30");
		PaymentActivity payment = launch(params("T303", 12.5));
		// The centre fetches the minimums from queryMinFee after it starts, so the test idles
		// until the cached unionpay minimum refuses 12.5. An amount equal to the minimum is
		// refused while 12.51 passes, so only amounts strictly above the minimum are allowed.
		idleUntil(() -> !PaymentActivityController.detectMinPayAmount(2, 12.5));
		assertTrue(PaymentActivityController.detectMinPayAmount(2, 12.51));
		// At 12.5, clicking UnionPay shows a dialog instead of posting an order.
		clickChannel(payment, R.string.bbk_uppay);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(payment.isFinishing());
		assertFalse(PayServer.received.containsKey("/pay/submitOrder"));

		CardActivity card = openCard(launch(params("T304", 30)));
		// A card payment of 30 is refused the same way once the cardpay minimum of 30 has been
		// fetched for channel 4.
		idleUntil(() -> !PaymentActivityController.detectMinPayAmount(4, 30));
		CardActivityTest.pickAmount(card, 2);
		card.cardNumberEdit.setText("1234567890");
		card.passwordEdit.setText("0987654321");
		card.submitButton.performClick();
		// The refusal dialog is a different one from backup_dialog, and no card order reaches the
		// server.
		idleUntil(() -> ShadowDialog.getLatestDialog() != card.backup_dialog && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(card.isFinishing());
		assertFalse(PayServer.received.containsKey("/pay/card/submitOrder"));

		// reset puts every minimum back to 0.01. The assertion follows detectForMinPayAmount with
		// no idling, so the refetched minimum must already be stored when that call returns.
		PayServer.reset();
		new PaymentActivityController(payment).detectForMinPayAmount();
		assertTrue(PaymentActivityController.detectMinPayAmount(2, 12.5));
	}

	@Test
	public void serverErrorsAndMissingAnswersCountAsFailures() throws Exception {
		PaymentActivity payment = launch(params("T305", 30));
		PaymentHelper helper = new PaymentHelper(payment);
		// No card order was submitted for T305, so the server answers the status query with
		// respCode 404, and detectCardPayResult gives null.
		assertNull(helper.detectCardPayResult(payment.orderInfo, 4));
		OrderInfo noTransNo = new OrderInfo();
		noTransNo.setPrice(30);
		// updatePayForFail gives false for an order that has only a price and no transNo, and true
		// for the launched order's info, which carries T305.
		assertFalse(helper.updatePayForFail(noTransNo, 4));
		assertTrue(helper.updatePayForFail(payment.orderInfo, 4));
	}
}
