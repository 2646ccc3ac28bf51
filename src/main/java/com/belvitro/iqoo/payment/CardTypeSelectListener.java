/*
 * Handles a click on one of four card-type tabs of the card activity. Each click first clears the
 * card fields and resets the amount tip to its default text and color. It then records the chosen
 * operator number and card-type code and marks only that tab as selected. The tab index is fixed
 * for each listener instance when it is constructed.
 */
package com.belvitro.iqoo.payment;

import android.view.View;

import com.belvitro.iqoo.payment.util.ResourceGetter;

final class CardTypeSelectListener implements View.OnClickListener {
  private CardActivity activity;
  private int tabIndex = 0;

  CardTypeSelectListener(final CardActivity activity, final int tabIndex){
    this.activity = activity;
    this.tabIndex = tabIndex;
  }

  @Override
  public final void onClick(final View v) {
    activity.gameCardSupportText.setText("");
    activity.amountEdit.setText("");
    activity.cardNumberEdit.setText("");
    activity.passwordEdit.setText("");
    activity.payAmountTipView.setText(
            ResourceGetter.getStringResource(activity.getApplication(), "bbk_card_tip"));
    activity.payAmountTipView.setTextColor(activity.getResources().getColor(
            ResourceGetter.getColorResource(activity.getApplication(), "card_text_tip")));
    // Index n in 0..3 maps to selectedOperator n+1 and cardType "10000" followed by n+1. For
    // example, index 2 gives 3 and "100003" and selects dxTab. An index outside 0..3 only clears
    // the fields.
    if (tabIndex == 0) {
        activity.selectedOperator = 1;
        activity.cardType = "100001";
        activity.ydTab.setSelected(true);
        activity.ltTab.setSelected(false);
        activity.dxTab.setSelected(false);
        activity.jwTab.setSelected(false);
    } else if (tabIndex == 1) {
        activity.selectedOperator = 2;
        activity.cardType = "100002";
        activity.ydTab.setSelected(false);
        activity.ltTab.setSelected(true);
        activity.dxTab.setSelected(false);
        activity.jwTab.setSelected(false);
    } else if (tabIndex == 2) {
        activity.selectedOperator = 3;
        activity.cardType = "100003";
        activity.ydTab.setSelected(false);
        activity.ltTab.setSelected(false);
        activity.dxTab.setSelected(true);
        activity.jwTab.setSelected(false);
    } else if (tabIndex == 3) {
        activity.selectedOperator = 4;
        activity.cardType = "100004";
        activity.ydTab.setSelected(false);
        activity.ltTab.setSelected(false);
        activity.dxTab.setSelected(false);
        activity.jwTab.setSelected(true);
        // Only tab 3 fills the support text, which was cleared above, so switching to another tab
        // removes the text again.
        activity.gameCardSupportText.setText(
                ResourceGetter.getStringResource(activity.getApplication(), "bbk_game_card_support"));
    }
  }
}
