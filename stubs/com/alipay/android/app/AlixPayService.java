package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

/**
 * Stand-in for the Alipay app's secure-pay service. It answers unpaid (resultStatus 6001, the
 * user cancelled) unless a test sets resultStatus itself. A "9000" answer is signed with a key of
 * its own, never Alipay's, so the library's sign check refuses it.
 */
public class AlixPayService extends Service {
    public static volatile String resultStatus = "6001";

    private IRemoteServiceCallback callback;

    @Override
    public IBinder onBind(Intent intent) {
        return new IAlixPay.Stub() {
            @Override
            public String Pay(String orderInfo) {
                if (orderInfo == null || !orderInfo.contains("out_trade_no=") || callback == null) {
                    return "resultStatus={4001};memo={};result={}";
                }
                if (!"9000".equals(resultStatus)) {
                    return "resultStatus={" + resultStatus + "};memo={};result={}";
                }
                String content = orderInfo + "&success=\"true\"";
                return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\""
                        + sign(content) + "\"}";
            }

            @Override
            public void registerCallback(IRemoteServiceCallback cb) {
                callback = cb;
            }

            @Override
            public void unregisterCallback(IRemoteServiceCallback cb) {
                callback = null;
            }
        };
    }

    private static String sign(String content) {
        try {
            // A new 1024-bit RSA key pair is made on each call, so each "9000" answer carries a
            // different signature; the Alipay app signs with one fixed Alipay key instead.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(generator.generateKeyPair().getPrivate());
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
