package com.belvitro.iqoo.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest extends PaymentTestSupport {

	@Test
	public void validOrderShowsProductPriceAndChannels() {
		PaymentActivity activity = launch(params("T100", 12.5));
		assertEquals("Gold coins", ((TextView) activity.findViewById(R.id.order_title)).getText().toString());
		assertEquals("12.50", ((TextView) activity.findViewById(R.id.order_price)).getText().toString());
		assertEquals(activity.getString(R.string.bbk_alipay), ((TextView) activity.findViewById(R.id.pay_type_first)).getText());
		assertEquals(activity.getString(R.string.bbk_card), ((TextView) activity.findViewById(R.id.pay_type_four)).getText());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void missingParamCancelsWith1000() {
		PaymentActivity activity = launch(params(null, 12.5));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals("1000", resultCode(activity));
	}
}
