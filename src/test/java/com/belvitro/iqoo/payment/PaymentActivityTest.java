/*
 * Checks the payment centre screen on its own. It covers the order details, the four channel rows
 * with their labels and icons, and the reordering that puts the last used channel first. It also
 * covers the 1000 cancel for an order with no transNo or a zero price. The title back button and
 * the back key both cancel with 6001, and the button's order is also voided on the server.
 */
package com.belvitro.iqoo.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends PaymentTestSupport {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the drawable resource that the ImageView's image was created from, through its
	 * Robolectric shadow, so icons can be compared as resource ids.
	 */
	private static int icon(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void validOrderShowsProductPriceAndChannels() {
		PaymentActivity activity = launch(params("T100", 12.5));
		assertEquals(activity.getString(R.string.bbk_paytype_title), text(activity, R.id.title));
		assertEquals("Gold coins", text(activity, R.id.order_title));
		// The price of 12.5 is shown with two decimals, as 12.50.
		assertEquals("12.50", text(activity, R.id.order_price));
		assertEquals(activity.getString(R.string.bbk_alipay), text(activity, R.id.pay_type_first));
		assertEquals(activity.getString(R.string.bbk_uppay), text(activity, R.id.pay_type_sec));
		assertEquals(activity.getString(R.string.bbk_tencent), text(activity, R.id.pay_type_third));
		assertEquals(activity.getString(R.string.bbk_card), text(activity, R.id.pay_type_four));
		// With no channel used before, the rows run alipay, UnionPay, Tenpay, card.
		assertEquals(R.drawable.bbk_icon_alipay, icon(activity, R.id.pay_icon_first));
		assertEquals(R.drawable.bbk_icon_card, icon(activity, R.id.pay_icon_four));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void lastUsedChannelComesFirstWithItsIcon() {
		// Opening the card screen records card as the last used channel. The next launch puts it
		// in the first row, and alipay, formerly first, moves to the second.
		openCard(launch(params("T101", 12.5)));
		PaymentActivity next = launch(params("T102", 12.5));
		assertEquals(next.getString(R.string.bbk_card), text(next, R.id.pay_type_first));
		assertEquals(R.drawable.bbk_icon_card, icon(next, R.id.pay_icon_first));
		assertEquals(next.getString(R.string.bbk_alipay), text(next, R.id.pay_type_sec));
		assertEquals(R.drawable.bbk_icon_alipay, icon(next, R.id.pay_icon_sec));
	}

	@Test
	public void missingOrEmptyParamCancelsWith1000() {
		// A null transNo and a price of 0 both leave the centre finishing right after setup, with
		// RESULT_CANCELED and code 1000 in pay_info.
		for (PaymentActivity activity : new PaymentActivity[] {launch(params(null, 12.5)), launch(params("T103", 0))}) {
			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
			assertEquals("1000", resultCode(activity));
		}
	}

	@Test
	public void backButtonAndBackKeyCancelWith6001AndNotifyServer() throws Exception {
		PaymentActivity activity = launch(params("T104", 12.5));
		activity.findViewById(R.id.title_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals("6001", resultCode(activity));
		assertEquals("T104", shadowOf(activity).getResultIntent().getBundleExtra("pay_info").getString("transNo"));
		// The test idles until the void request is recorded, since it need not have arrived when
		// the click returns. The order goes to the server as vivoOrder.
		idleUntil(() -> PayServer.received.containsKey("/pay/voidOrder"));
		assertEquals("T104", PayServer.received.get("/pay/voidOrder").get("vivoOrder"));

		PaymentActivity second = launch(params("T105", 12.5));
		// The back key is sent through onKeyDown directly and ends the same way as the title
		// button.
		second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(second.isFinishing());
		assertEquals("6001", resultCode(second));
	}
}
