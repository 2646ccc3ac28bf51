/*
 * Alipay-specific hooks for PaymentHelper: the plugin's package name, its asset file name and an
 * update check. detectForUpdate wraps the current version in an update request and sends it
 * through requestPayInfo. It returns an update URL only when the reply says an update is needed.
 */
package com.belvitro.iqoo.payment.alipay;

import android.app.Activity;

import com.belvitro.iqoo.payment.network.NetworkRequestAgent;
import com.belvitro.iqoo.payment.payment.PaymentHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *          Helper For Alipay
 */
public class AlipayHelper extends PaymentHelper {


    public AlipayHelper(Activity context) {
        super(context);
    }

    /**
     * @param requestdata the data which is sent to alipay server
     * @return the response message from alipay server
     */
    private JSONObject requestPayInfo(String requestdata) {

        // Sends the JSON text as the single requestData form value through NetworkRequestAgent and
        // parses the reply. Any failure, including a reply that is not JSON, yields null.
        NetworkRequestAgent agent = new NetworkRequestAgent(context);
        JSONObject result = null;
        try {

            final String url = "https://msp.alipay.com/x.htm";
            NameValuePair[] param = new NameValuePair[] { new BasicNameValuePair("requestData",
                requestdata) };
            
            String response = agent.checkForPayAppUpdate(url, param);

            result = new JSONObject(response);
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected String detectForUpdate(String detectVerion) {

        String updateUrl = null;

        try {
            // The request has the form
            // {"action":"update","data":{"platform":"android","version":v,"partner":""}}.
            JSONObject dataObject = new JSONObject();
            dataObject.put("action", "update");

            JSONObject data = new JSONObject();
            data.put("platform", "android");
            data.put("version", detectVerion);
            data.put("partner", "");
            dataObject.put("data", data);

            JSONObject response = requestPayInfo(dataObject.toString());

            if (null != response) {
                // needUpdate is compared with "true" ignoring case. A false value, a null response
                // or a missing key all leave updateUrl null; a missing key does so through the
                // caught JSONException.
                if (response.getString("needUpdate").equalsIgnoreCase("true")) {
                    updateUrl = response.getString("updateUrl");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return updateUrl;
    }

    @Override
    protected String getAppPackageName() {
        return "com.alipay.android.app";
    }

    @Override
    protected String getAssetsName() {
        return "alipay_plugin.apk";
    }

}
