/*
 * Drives the card payment screen, opened from the payment centre's card row, through Robolectric
 * and checks what it shows. The operator tabs set cardType and the support note. The amount
 * dialog's face values switch the price tip and the submit button. Missing or short card fields
 * give toast messages, and an amount above the price asks for confirmation. The title back button
 * closes only the card screen. Each test launches its own payment centre with a fresh order number
 * and opens the card screen through the inherited helpers.
 */
package com.belvitro.iqoo.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest extends PaymentTestSupport {

	/** Picks a face value from the dialog that the amount field opens. */
	static void pickAmount(CardActivity card, int index) {
		// Clicking the field opens a list dialog, and the latest alert dialog is taken to be that
		// one, so no other alert dialog may open between these two calls.
		card.amountEdit.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	@Test
	public void operatorTabsChangeSelectionAndCardType() {
		CardActivity card = openCard(launch(params("T200", 30)));
		assertTrue(card.ydTab.isSelected());
		// The tabs act as one choice: a click selects its tab, deselects the one before and sets
		// cardType to that tab's code. ltTab leaves the support note empty and jwTab fills it.
		card.ltTab.performClick();
		assertTrue(card.ltTab.isSelected());
		assertFalse(card.ydTab.isSelected());
		assertEquals("100002", card.cardType);
		assertEquals("", card.gameCardSupportText.getText().toString());
		card.jwTab.performClick();
		assertTrue(card.jwTab.isSelected());
		assertFalse(card.ltTab.isSelected());
		assertEquals("100004", card.cardType);
		assertEquals(card.getString(R.string.bbk_game_card_support), card.gameCardSupportText.getText().toString());
	}

	@Test
	public void faceValueUnderPriceDisablesSubmitAndAtPriceEnablesIt() {
		CardActivity card = openCard(launch(params("T201", 30)));
		card.dxTab.performClick();
		card.amountEdit.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The face values listed depend on the selected tab: after dxTab there are only two, and
		// the first is 50 yuan.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals("50元", dialog.getListView().getAdapter().getItem(0));

		card.ydTab.performClick();
		// With the order's price of 30, index 1 on ydTab is 20 yuan, under the price, so the tip
		// warns and submit stops taking clicks. Index 2 is 30 yuan, the value CardPayTest later
		// sends as cardAmt, which makes submit clickable again.
		pickAmount(card, 1);
		assertEquals("20元", card.amountEdit.getText().toString());
		assertEquals(card.getString(R.string.bbk_card_le_price), card.payAmountTipView.getText().toString());
		assertFalse(card.submitButton.isClickable());
		pickAmount(card, 2);
		assertEquals(card.getString(R.string.bbk_card_tip), card.payAmountTipView.getText().toString());
		assertTrue(card.submitButton.isClickable());
	}

	@Test
	public void emptyOrShortCardFieldsShowTheirMessage() {
		CardActivity card = openCard(launch(params("T202", 30)));
		// With no amount picked, submit reports that first, before any card field is checked.
		card.submitButton.performClick();
		assertEquals(card.getString(R.string.bbk_card_amount_empty), ShadowToast.getTextOfLatestToast());
		// An amount equal to the price is picked so that later clicks get past the amount checks
		// to the card fields.
		pickAmount(card, 2);
		// Each case holds the card number, the password and the name of the expected message
		// resource. A 7-character field counts as short and 8 characters pass.
		String[][] cases = {{"", "12345678", "bbk_card_num_empty"}, {"12345678", "", "bbk_card_pwd_empty"},
				{"1234567", "12345678", "bbk_card_num_le_len"}, {"12345678", "1234567", "bbk_card_pwd_le_len"}};
		for (String[] c : cases) {
			card.cardNumberEdit.setText(c[0]);
			card.passwordEdit.setText(c[1]);
			card.submitButton.performClick();
			// The message resource is found by its name at run time, so the case table can hold
			// plain strings.
			assertEquals(card.getString(card.getResources().getIdentifier(c[2], "string", card.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void faceValueOverPriceAsksForConfirmation() {
		CardActivity card = openCard(launch(params("T203", 30)));
		// Index 3 is above the price of 30, so a submit with valid fields opens the confirmation
		// dialog instead of paying.
		pickAmount(card, 3);
		card.cardNumberEdit.setText("12345678");
		card.passwordEdit.setText("87654321");
		card.submitButton.performClick();
		assertTrue(card.backup_dialog.isShowing());
		TextView text = card.backup_dialog.findViewById(R.id.continue_pay_text);
		assertEquals(card.getString(R.string.bbk_card_gt_price), text.getText().toString());
		// Cancelling both closes the dialog and sets the backup_dialog field back to null.
		card.backup_dialog.findViewById(R.id.pay_cancel).performClick();
		assertNull(card.backup_dialog);
	}

	@Test
	public void titleBackReturnsToTheOpenPaymentCentre() {
		PaymentActivity payment = launch(params("T204", 30));
		CardActivity card = openCard(payment);
		card.findViewById(R.id.title_back).performClick();
		assertTrue(card.isFinishing());
		// The card screen's result is handed back by hand, and the payment centre must still be
		// open after receiving it.
		returnResult(payment, card.getIntent(), card);
		assertFalse(payment.isFinishing());
	}
}
