/*
 * Hands the bound pay service to the AliSecurityPayer.
 */
package com.belvitro.iqoo.payment.alipay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/**
 * 连接支付宝安全支付服务
 * 
 */
final class PayServiceConnection implements ServiceConnection {
    private AliSecurityPayer payer;

    PayServiceConnection(final AliSecurityPayer payer) {
        this.payer = payer;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {

        synchronized (this.payer.lock) {
            payer.payService = IAlixPay.Stub.asInterface(service);

            // Wakes the PayTask that waits on the same lock while payService is null.
            payer.lock.notify();
        }

    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Cleared outside the lock. A later pay call rebinds because payService is null.
        this.payer.payService = null;
    }
}
