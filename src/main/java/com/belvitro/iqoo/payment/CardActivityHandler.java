/*
 * Turns gateway messages into the card screen's outcome. For what 0 and 1 it puts pay_result
 * success or cancel into an Intent, sets result code 4 and finishes CardActivity, and
 * PaymentActivity.onActivityResult then reads that extra. For what 2 it shows the server failure
 * dialog and keeps the screen open. Other values are ignored, and exceptions are only printed.
 */
package com.belvitro.iqoo.payment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belvitro.iqoo.payment.util.ResourceGetter;

final class CardActivityHandler extends Handler {

    private CardActivity activity;

    CardActivityHandler(CardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0:
                    Intent successIntent = new Intent();
                    successIntent.putExtra("pay_result", "success");
                    this.activity.setResult(4, successIntent);
                    this.activity.finish();
                    break;
                case 1:
                    Intent cancelIntent = new Intent();
                    cancelIntent.putExtra("pay_result", "cancel");
                    this.activity.setResult(4, cancelIntent);
                    this.activity.finish();
                    break;
                case 2://支付请求失败
                	activity.showFailInitailDialog(activity.getString(
        					ResourceGetter.getStringResource(activity.getApplication(), 
        					"bbk_msg_server_failed")
        					));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
