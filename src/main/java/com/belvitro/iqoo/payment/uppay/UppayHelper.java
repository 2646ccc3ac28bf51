package com.belvitro.iqoo.payment.uppay;

import android.app.Activity;

import com.belvitro.iqoo.payment.payment.PaymentHelper;

/**
 *          Helper For UnionPay
 */
public class UppayHelper extends PaymentHelper {

    public UppayHelper(Activity context) {
        super(context);
    }

    /**
     * UnionPay names no update server: there is never an update.
     */
    @Override
    protected String detectForUpdate(String detectVerion) {
        return null;
    }

    @Override
    protected String getAppPackageName() {
        return "com.unionpay.uppay";
    }

    @Override
    protected String getAssetsName() {
        return "uppay_plugin.apk";
    }

}
