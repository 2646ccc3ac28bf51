/*
 * Handles a pick from the card activity's price list dialog. The picked entry is parsed as a
 * number and compared with the order price. If the card is worth less than the order, the tip
 * turns red and submit is disabled. Otherwise the default tip returns and submit is enabled. In
 * both cases the entry's text is copied into the amount field.
 */
package com.belvitro.iqoo.payment;

import android.content.DialogInterface;

import com.belvitro.iqoo.payment.util.ResourceGetter;

final class PriceSelectListener implements DialogInterface.OnClickListener {
  private CardActivity activity;
  private final String[] prices;

  PriceSelectListener(final CardActivity activity, final String[] prices){
    this.activity = activity;
    this.prices = prices;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    double price = Double.valueOf(prices[which].replace("\u5143", ""));
    // Example: with an order price of 50, an entry of 30 gives 50 > 30, so submit is disabled. Any
    // entry of 50 or more, including an equal price, enables it.
    if (activity.orderInfo.getPrice() > price) {
      activity.payAmountTipView.setText(
            ResourceGetter.getStringResource(activity.getApplication(),
              "bbk_card_le_price"));
      activity.payAmountTipView.setTextColor(activity.getResources().getColor(
        ResourceGetter.getColorResource(activity.getApplication(), "TextColorRed")));
      activity.amountEdit.setText(prices[which]);
      activity.submitButton.setBackgroundResource(ResourceGetter.getDrawableResource(
        activity.getApplication(), "bbk_btn_disable"));
      activity.submitButton.setClickable(false);
    } else {
      activity.payAmountTipView.setText(
            ResourceGetter.getStringResource(activity.getApplication(),
              "bbk_card_tip"));
      activity.payAmountTipView.setTextColor(activity.getResources().getColor(
              ResourceGetter.getColorResource(activity.getApplication(), "card_text_tip")));
      activity.submitButton.setClickable(true);
      activity.submitButton.setBackgroundResource(ResourceGetter.getDrawableResource(
        activity.getApplication(), "bbk_btn_default"));
      activity.amountEdit.setText(prices[which]);
    }
  }
}
