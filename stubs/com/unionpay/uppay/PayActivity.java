package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay plug-in app: started for a result with the trade number (extra "tn"),
 * it answers extra pay_result "cancel" (unpaid) unless a test sets answer itself, and "fail" when
 * no trade number came.
 */
public class PayActivity extends Activity {
    public static volatile String answer = "cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        setResult(RESULT_OK, new Intent().putExtra("pay_result", tn == null || tn.isEmpty() ? "fail" : answer));
        finish();
    }
}
