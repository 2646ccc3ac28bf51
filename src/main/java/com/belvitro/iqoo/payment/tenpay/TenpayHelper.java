package com.belvitro.iqoo.payment.tenpay;

import android.app.Activity;

import com.belvitro.iqoo.payment.payment.PaymentHelper;

/**
 *          Helper For Tenpay
 */
public class TenpayHelper extends PaymentHelper {

    public TenpayHelper(Activity context) {
        super(context);
    }

    /**
     * Tenpay names no update server: there is never an update.
     */
    @Override
    protected String detectForUpdate(String detectVerion) {
        return null;
    }

    @Override
    protected String getAppPackageName() {
        return "com.tenpay.android.service";
    }

    @Override
    protected String getAssetsName() {
        return "tenpay_plugin.apk";
    }

}
