/*
 * Keeps a reference to the AliSecurityPayer given at construction, so the registered callback
 * belongs to one payer.
 */
package com.belvitro.iqoo.payment.alipay;

import com.alipay.android.app.IRemoteServiceCallback;

/**
 * 支付期间注册给支付宝安全支付服务的回调
 */
final class PayServiceCallback implements IRemoteServiceCallback {
    private AliSecurityPayer payer;

    PayServiceCallback(final AliSecurityPayer payer) {
        this.payer = payer;
    }
}
