/*
 * Starts a payment through the bound Alipay pay service on a background thread. pay binds the
 * service when none is held and hands the order to a PayTask. The PayTask waits on lock until
 * PayServiceConnection supplies the service, then runs the payment and posts the result to the
 * given handler.
 */
package com.belvitro.iqoo.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

/**
 * 支付宝安全支付类
 * 
 */
public class AliSecurityPayer {

    static String logTag = "AliSecurityPayer";

    /**
     * Monitor shared with PayServiceConnection and PayTask. The connection notifies on it once
     * payService is set.
     */
    Object lock = new Object();
    IAlixPay payService = null;

    /**
     * Set by pay and cleared by PayTask after the Pay call returns. While it is true, further pay
     * calls return false.
     */
    boolean paying = false;

    Activity activity = null;

    ServiceConnection serviceConnection = new PayServiceConnection(this);
    
    IRemoteServiceCallback remoteCallback = new PayServiceCallback(this);

    public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
        if (paying) {
            return false;
        }
        paying = true;
        this.activity = activity;
        if (payService == null) {
            this.activity.bindService(new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        }
        System.out.println("pay thread starting ..............");
        PayTask payTask = new PayTask(this,orderInfo,callback);
        // pay returns true once the thread starts, and the outcome arrives later as a handler
        // message.
        new Thread(payTask).start();
        System.out.println("pay thread end ..............");
        return true;
    }


}
