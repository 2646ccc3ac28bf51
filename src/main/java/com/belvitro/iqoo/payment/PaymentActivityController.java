/*
 * Supplies PaymentActivity with channel data and persistence. The constructor loads channel names
 * and icons into shared static state and opens the payment_pref preferences. updateSelectItem can
 * reorder payTypes while channelNames keeps the original order, which getPayIconId relies on to
 * match icons. The last used method is stored under last_payment_type. Minimum amounts are fetched
 * over HTTPS into the static minPayAmounts and read by detectMinPayAmount.
 */
package com.belvitro.iqoo.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.Log;

import com.belvitro.iqoo.payment.model.DeviceInfo;
import com.belvitro.iqoo.payment.model.OrderInfo;
import com.belvitro.iqoo.payment.network.NetworkRequestAgent;
import com.belvitro.iqoo.payment.payment.PaymentHelper;
import com.belvitro.iqoo.payment.util.ResourceGetter;
import com.belvitro.iqoo.payment.util.UtilTool;

import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivityController {
	private PaymentActivity activity;
	/**
	 * Static, so each new controller overwrites them for every instance. payTypes and channelNames
	 * start as the same array.
	 */
	private static String[] payTypes;
	private static String[] channelNames;
	private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TypedArray payIcons;
    
    /**
     * Last accepted minimum-amount response, or null. It is written from a worker thread in
     * detectForMinPayAmount.
     */
    private static JSONObject minPayAmounts;
    
    /**
     * Returns the last index whose name equals type, or def when none matches. A null type or
     * unset channelNames throws inside the try and also yields def.
     */
    private static int indexOfPayType(String type, int def) {

	 	int index = def;
	 	try {
	        for (int i = 0; i < channelNames.length; i++) {
	            if (type.equals(channelNames[i])) {
	                index = i;
	            }
	        }
	 	} catch (Exception e) {
	 		e.printStackTrace();
	 	}
        return index;
    }
    
    /**
     * Returns false only when a minimum was parsed and is at least the amount, e.g. a minimum of
     * 1.00 rejects 1.00 and accepts 1.50. No data, a channel id outside 1 to 4, a missing key or a
     * parse error all count as valid.
     */
    public static boolean detectMinPayAmount(int channelId, double amount) {
    	
    	boolean validAmount = true;
    	
    	try{
	    	if(minPayAmounts != null){
		    		String val = null;
					switch(channelId){
						case 1:
							val =minPayAmounts.getString("alipay");
							break;
						case 2:
							val = minPayAmounts.getString("unionpay");
							break;
						case 3:
							val = minPayAmounts.getString("tenpay");
							break;
						case 4:
							val = minPayAmounts.getString("cardpay");
							break;
						default:
							break;
					}
					
					//是否获取到最低支付额度
		    		if(!UtilTool.checkStringNull(val)){
			    		DecimalFormat df = new DecimalFormat("#.##");
			    		double minAmount = df.parse(val).doubleValue();
		    			if(minAmount >= amount){
		    				validAmount = false;
		    			}
		    		}
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.e("PaymentActivityController",
    				"occur exception in detect min pay amount ,error=" + e.getMessage());
    	}
    	return validAmount;
    }
	
	/**
	 * Blocking network call, run by PaymentActivity on a worker thread. A null response keeps the
	 * previous value, and so does a response that is not valid JSON, since the constructor throws
	 * before the assignment.
	 */
	public void detectForMinPayAmount() throws IOException, JSONException {
		NetworkRequestAgent agent = new NetworkRequestAgent(activity);
		DeviceInfo di = new DeviceInfo(activity);
		String resp= agent.sendRequest("https://pay.paycenter.example/payCenter/queryMinFee",
				new BasicNameValuePair("version","1.0.0"),
				new BasicNameValuePair("imei",di.getDeviceId() == null ? "865409018526878"
						: di.getDeviceId()),
				new BasicNameValuePair("model",di.getDeviceModel()));

		if(resp != null){
			minPayAmounts = new JSONObject(resp);
			//只接受respCode为200的响应
			if(!minPayAmounts.has("respCode") || minPayAmounts.getInt("respCode") != 200){
				minPayAmounts = null;
			}
		}
	}
	
	/**
	 * Returns false when PaymentHelper rejects the order or throws.
	 */
	public boolean detectPayConditions(OrderInfo orderInfo){
		
		boolean validFlag = false;
		 try{
             PaymentHelper ph = new PaymentHelper(activity);
             validFlag = ph.detectPayParameter(orderInfo);
         }catch(Exception exception){
             Log.e("PaymentActivityController", 
             		"occur exception in detect pay condition,error="+exception.getMessage());
         }
         
		return validFlag;
	}
	
    /**
     * Ends PaymentActivity with code 6000 and the self-update message.
     */
    public void failByUPdate(){
    	activity.failForPay("6000",
    				activity.getString(ResourceGetter.getStringResource(activity.getApplication(), "bbk_self_update")));
    }
    
    /**
     * def serves both as fallback index and as the default resource id passed to
     * TypedArray.getResourceId.
     */
    public int getPayIconId(String type,int def){
    	int index = indexOfPayType(type,def);
    	return payIcons.getResourceId(index, def);
    }
    
    /**
     * PaymentActivity reads indices 0 to 3, so the channel list needs at least four entries.
     */
    public String getPayType(int index){
    	return payTypes[index];
    }
    
    /**
     * Null when nothing was saved or reading fails; PaymentActivity then falls back to the first
     * channel.
     */
    public String loadPaymentType(){
    	String paymentType = null;	
    	try{
    		paymentType = prefs.getString("last_payment_type", null);
    		Log.d("PaymentActivityController","load,"+"last_payment_type"+"="+paymentType);
    	}catch(Exception exception){
    		Log.e("PaymentActivityController",
    				"occur exception in load this payment type,error="+exception.getMessage());
    		exception.printStackTrace();
    	}
    	
    	return paymentType;
    }
    
    /**
     * commit writes synchronously, and failures are only logged.
     */
    public void savePaymentType(String type){
    	try{
    		Log.d("PaymentActivityController","save,"+"last_payment_type"+"="+type);
    		prefsEditor.putString("last_payment_type", type);
            prefsEditor.commit();
    	}catch(Exception exception){
    		Log.e("PaymentActivityController",
    				"occur exception in save this payment type,error="+exception.getMessage());
    		exception.printStackTrace();
    	}
    }
    
    public PaymentActivityController(PaymentActivity activity){
    	this.activity = activity;
    	prefs=activity.getSharedPreferences("payment_pref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Both fields reference one array until updateSelectItem replaces payTypes with a copy.
        payTypes = channelNames = UtilTool.getPaymentChannalByType(activity,1);
        payIcons = UtilTool.getPaymentChannalIconsByType(activity,1);
    }
    
    /**
     * Moves payType to the front and keeps the others in order, e.g. [A,B,C,D] with C gives
     * [C,A,B,D]. A type that is already first or not found leaves the order unchanged.
     */
    public void updateSelectItem(String payType,int def){
		Log.d("PaymentActivityController","pay_type="+def);
		int selectIndex = -1;
		for(int index = 0; index < payTypes.length; index++){
			if(payType.equals(payTypes[index])){
				if (index != 0) {
					selectIndex = index;
				}
			}
		}
		
		if(selectIndex >= 0){
			String[] temp = new String[payTypes.length];
			temp[0] = payTypes[selectIndex];

			for(int index = 0, resIndex = 1; index < payTypes.length; index++){
				if(index != selectIndex){
					temp[resIndex] = payTypes[index];
					resIndex++;
				}
			}
			
			payTypes = temp;	
		}
    }
}
