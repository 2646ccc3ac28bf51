/*
 * Alipay payment type built on the shared PaymentType flow. startpayment stores the activity,
 * callback handler and order, sets the type to 1 and calls prepareForPayment. doPayment starts the
 * signed order through a new AliSecurityPayer. The payer's result messages go to
 * AlipayMessageHandler and from there to the stored callback.
 */
package com.belvitro.iqoo.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.belvitro.iqoo.payment.model.OrderInfo;
import com.belvitro.iqoo.payment.payment.PaymentType;
import com.belvitro.iqoo.payment.util.ResourceGetter;
import com.belvitro.iqoo.payment.util.UtilTool;

public class Alipay extends PaymentType{

    /**
     * Passed to the payer as its result handler. It forwards every message to callback.
     */
    protected Handler payHandler = null;

    public Alipay(Activity context) {
        super();
        this.context = context;
        payHandler = new AlipayMessageHandler(this);
        paymentHelper = new AlipayHelper(context);
    }

    /**
     * Use the alipay sdk to start the payment operation. Sends a failure message if the process cannot be started.
     * 
     * @param signOrderInfo the signed alipay order information
     */
    @Override
    public boolean doPayment(String signOrderInfo) {
        boolean startPaySuccess = false;
        try {
             Log.d("AliPay","orderInfo=" + signOrderInfo);
            // A fresh payer on each call holds no service yet, so pay always binds the service
            // here.
            startPaySuccess = new AliSecurityPayer().pay(signOrderInfo, payHandler, 1, context);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Start-up failures reach the callback as what 1. The "#9999" suffix follows the
            // "message#code" layout that PaymentResultHandler splits on '#'.
            UtilTool.handlerMessage(callback,
              1,
              context.getResources().getString(
                ResourceGetter.getStringResource(context.getApplication(), "bbk_pay_sys_error"))
              + "#9999");
        }
        return startPaySuccess;
    }
    
    @Override
    public void startpayment(Activity context, Handler callback, OrderInfo orderInfo) {
        this.context = context;
        this.callback = callback;
        this.orderInfo = orderInfo;
        
        try {
            super.paymentType = 1;
            prepareForPayment();
        } catch (Exception ex) {
            ex.printStackTrace();
            UtilTool.handlerMessage(callback,
              1,
              context.getResources().getString(
                ResourceGetter.getStringResource(context.getApplication(), "bbk_pay_sys_error"))
              + "#9999");
        }
    }

}
