/*
 * Turns payment outcome messages into results for the payment activity. what 0 reports success
 * through returnPayResult with RESULT_OK. what 1 carries a "message#code" string and, for a few
 * codes, reports failure through failForPay. Other what values are ignored, and exceptions are
 * printed, not rethrown.
 */
package com.belvitro.iqoo.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvitro.iqoo.payment.util.Constants;
import com.belvitro.iqoo.payment.util.ResourceGetter;

final class PaymentResultHandler extends Handler {
  private PaymentActivity activity;

  PaymentResultHandler(final PaymentActivity activity) { 
    this.activity = activity;
  }

  @Override
  public final void handleMessage(final Message msg) {
    try {
        String ret = (String) msg.obj;
        switch (msg.what) {
            // Success ignores msg.obj. The bundle carries the order's transNo, result code "9000"
            // and the localized success text.
            case 0: {
                Bundle bundle = new Bundle();
                bundle.putString("transNo", activity.orderInfo.getTransNo());
                bundle.putString("result_code", "9000");
                bundle.putString(
                    "pay_msg",
                    activity.getString(ResourceGetter.getStringResource(
                      activity.getApplication(), "bbk_pay_succ")));
                bundle.putBoolean("pay_result", true);
                activity.returnPayResult(Activity.RESULT_OK, bundle);
            }break;

            case 1: {
                // res[0] is the message and res[1] is the code. An obj without '#' makes res[1]
                // throw, and the catch below absorbs it.
                String[] res = ret.split("#");
                Log.d("PaymentActivity","alipay pay failed,what=" + msg.what 
                  + ",rescode=" + res[1] + ",resMsg=" + res[0]);
                // Only these four codes reach failForPay, always with the message for "4006".
                // Other codes produce only the log line.
                if ("6002".equals(res[1]) || "4012".equals(res[1]) 
                        || "8000".equals(res[1]) || "66200000".equals(res[1]))
                {
                    activity.failForPay(res[1], 
                      Constants.getErrorMsg("4006"));
                }
            }
        }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
