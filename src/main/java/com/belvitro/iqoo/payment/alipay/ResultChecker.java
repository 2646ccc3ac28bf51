/*
 * Parses the reply returned by the pay service's Pay call and verifies its RSA signature.
 * alipayResponse pulls resultStatus and the inner result out of the ';'-separated reply, and marks
 * success only when the inner success value is true. checkSign takes the signed part of the same
 * inner result and verifies it against the embedded public key. PayTask treats a success whose
 * check is not RESULT_CHECK_SIGN_SUCCEED as a failure. checkTenPayResult handles a separate
 * JSON-shaped result.
 */
package com.belvitro.iqoo.payment.alipay;

import com.belvitro.iqoo.payment.model.ResultInfo;
import com.belvitro.iqoo.payment.util.Constants;
import com.belvitro.iqoo.payment.util.RSASign;
import com.belvitro.iqoo.payment.util.UtilTool;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对支付请求返回的结果做处理的类
 * 
 */
public class ResultChecker {

    public static final int RESULT_INVALID_PARAM = 0;

    public static final int RESULT_CHECK_SIGN_FAILED = 1;

    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

    /**
     * The reply given to the constructor. Only checkSign reads it, while alipayResponse parses its
     * own argument.
     */
    private String resultData;

    public ResultChecker(String result) {
        resultData = result;
    }

    public ResultInfo alipayResponse(String result) {

        // Starts as a failure with what 1. Only a parsed success=true changes it to 0.
        ResultInfo resultInfo = new ResultInfo();
        // 默认为失败
        resultInfo.setResult_what(1);
        try {
            // A reply without both the "memo" and "result" substrings is kept whole as plain-text
            // pay_msg, and res_code is not set.
            if (result.indexOf("memo") >= 0 && result.indexOf("result") >= 0) {
                JSONObject json = UtilTool.string2JSON(result, ";", "=\\{");

                // result code from AliPay
                String resultStatus = json.getString("resultStatus");
                resultInfo.setRes_code(resultStatus);
                String memo = json.getString("memo");
                // The message shown comes from looking up resultStatus, not from memo.
                resultInfo.setPay_msg(Constants.getErrorMsg(resultStatus));

                String ret = json.getString("result");
                // An empty inner result returns with res_code and the message set, but what is
                // still 1.
                if (UtilTool.checkStringNull(ret)) {
                    return resultInfo;
                }
                if (ret.indexOf("&") >= 0) {
                    json = UtilTool.string2JSON(ret, "&", "=");
                    // Quotes are stripped first, so success="true" parses as true and any other
                    // value as false. An inner result without '&' leaves pay_result unset.
                    boolean res = Boolean.parseBoolean(json.getString("success")
                            .replaceAll("\"", ""));

                    if (res) {
                        resultInfo.setResult_what(0);
                    }

                    resultInfo.setPay_result(res);
                }
            } else {
                resultInfo.setPay_msg(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultInfo;
    }

    /**
     * 根据返回的结果获取sign和sign_type并且做验证
     * 
     * @return 返回验证签名结果
     * @see #RESULT_INVALID_PARAM
     * @see #RESULT_CHECK_SIGN_FAILED
     * @see #RESULT_CHECK_SIGN_SUCCEED
     */
    public int checkSign() {
        int retVal = RESULT_CHECK_SIGN_FAILED;
        try {
            JSONObject json = UtilTool.string2JSON(resultData, ";", "=\\{");

            String ret = json.getString("result");
            // An empty inner result counts as a failed check, not an invalid one.
            if (ret.length() <= 0) {
                return retVal;
            }

            // 获取加密字符串
            String sourceStr = ret.substring(0, ret.indexOf("&sign_type="));
            json = UtilTool.string2JSON(ret, "&", "=");

            String signType = json.getString("sign_type").replace("\"", "");
            String sign = json.getString("sign");

            // Any sign type other than RSA, compared ignoring case, leaves the result as
            // RESULT_CHECK_SIGN_FAILED.
            if (signType.equalsIgnoreCase("RSA")) {
                sign = sign.replace("\"", "");

                // RSA签名
                boolean retsign = RSASign.verify(sourceStr,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCMfnZdhehnR0rxACB027OuxcO//FrIYXWPZ8Pu hVtQH3AHQkDuDdtcMPC1CE4yknnKRFv+FnplR3BGbC86j4DhYjOCB/8/DzFz9qZgOpc1JrPBV9j3 QuIM7cYVhbgMWf2x3ASaGwLlCISetun4ARDKBbwcczN7uxqKUIUHUfFpHQIDAQAB",
                        sign);
                retVal = retsign ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;

            }
        } catch (Exception e) {
            e.printStackTrace();
            retVal = RESULT_INVALID_PARAM;
        }
        return retVal;
    }

    /**
     * Success needs statusCode "0" and a URL-decoded result that contains pay_result=0. Missing
     * keys or bad JSON give false through the caught JSONException.
     */
    public boolean checkTenPayResult(String result) {
        boolean isPaySuccess = false;
        try {
            JSONObject json = new JSONObject(result);
            String statusCode = json.getString("statusCode");
            String urlResult = json.getString("result");

            String decodedResult = URLDecoder.decode(urlResult);

            if ("0".equals(statusCode) && decodedResult.contains("pay_result=0"))
                isPaySuccess = true;
            else
                isPaySuccess = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isPaySuccess;
    }
}
