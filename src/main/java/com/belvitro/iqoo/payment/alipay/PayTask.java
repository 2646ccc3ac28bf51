/*
 * Runs one payment on a background thread for AliSecurityPayer. It waits for the service,
 * registers the callback and calls Pay with the signed order. It then unregisters and unbinds
 * before parsing the reply with ResultChecker. A reply that parses as success but fails the
 * signature check becomes a failure. The message's what is the result code and obj is
 * "message#code", or what is 1 with a fixed text if anything throws.
 */
package com.belvitro.iqoo.payment.alipay;

import android.os.Handler;
import android.os.Message;

import com.belvitro.iqoo.payment.model.ResultInfo;
import com.belvitro.iqoo.payment.util.UtilTool;

/**
 * 本地的安全支付请求任务
 * 
 */
final class PayTask implements Runnable {
    private final String orderInfo;
    private final Handler handler;

    private AliSecurityPayer payer;

    PayTask(final AliSecurityPayer payer, final String orderInfo, final Handler handler) {
        this.payer = payer;
        this.orderInfo = orderInfo;
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            synchronized (payer.lock) {
                // wait is entered only while no service is held. PayServiceConnection sets
                // payService and notifies under the same lock.
                if (payer.payService == null) {
                    payer.lock.wait();
                }
            }

            payer.payService.registerCallback(payer.remoteCallback);
            // 调用支付接口，获取支付结果
            String rsp = payer.payService.Pay(orderInfo);
            UtilTool.log(AliSecurityPayer.logTag, "pay result information: " + rsp);
            // Cleared before cleanup, so the catch below skips unbinding once Pay has returned.
            payer.paying = false;

            payer.payService.unregisterCallback(payer.remoteCallback);

            payer.activity.unbindService(payer.serviceConnection);

            System.out.println("***************** security pay result=" + rsp);

            ResultChecker resultChecker = new ResultChecker(rsp);
            ResultInfo resultInfo = resultChecker.alipayResponse(rsp);
            // Example: result_what 0 with checkSign giving 0 or 1 becomes what 1 with pay_result
            // false.
            if (resultInfo.getResult_what() == 0
                    && resultChecker.checkSign() != ResultChecker.RESULT_CHECK_SIGN_SUCCEED) {
                resultInfo.setResult_what(1);
                resultInfo.setPay_result(false);
            }

            // send message 
            Message msg = new Message();
            msg.what = resultInfo.getResult_what();
            msg.obj = resultInfo.getPay_msg() + "#" + resultInfo.getRes_code();
            UtilTool.log(AliSecurityPayer.logTag,
              "pay result =: " + resultInfo.getPay_msg() + "#" + resultInfo.getRes_code());
            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            // Reached with paying still true only when something threw before Pay returned. The
            // service is then unbound and the callback unregistered here.
            if (payer.paying) {
                // 支付调用未完成：解除服务绑定并注销回调
                try {
                    payer.activity.unbindService(payer.serviceConnection);
                    payer.payService.unregisterCallback(payer.remoteCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Message msg = new Message();
            msg.what = 1;
            // This fixed text has no '#' code part, unlike the message built on the normal path.
            msg.obj = "\u652f\u4ed8\u64cd\u4f5c\u5f02\u5e38";
            handler.sendMessage(msg);

        }
    }
}
