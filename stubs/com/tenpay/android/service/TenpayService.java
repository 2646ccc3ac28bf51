package com.tenpay.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tenpay service app. It answers unpaid (statusCode 66200000, the user
 * cancelled) unless a test sets paid itself; an empty token is refused with statusCode 1.
 */
public class TenpayService extends Service {
    public static volatile boolean paid;

    @Override
    public IBinder onBind(Intent intent) {
        return new ITenpayService.Stub() {
            @Override
            public String pay(String token) {
                try {
                    if (token == null || token.isEmpty()) {
                        return new JSONObject().put("statusCode", "1").put("result", "").toString();
                    }
                    if (!paid) {
                        return new JSONObject().put("statusCode", "66200000").put("result", "").toString();
                    }
                    return new JSONObject().put("statusCode", "0").put("result",
                            URLEncoder.encode("pay_result=0&token_id=" + token, StandardCharsets.UTF_8)).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
