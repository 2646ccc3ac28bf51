/*
 * Payment method chooser. onCreate validates the order through PaymentActivityController, starts a
 * background fetch of minimum amounts and fills four slots with channel names and icons, moving
 * the last used method to the first slot. startPayment saves the chosen method, then either opens
 * CardActivity or calls PaymentGW directly with paymentHandler. Each exit in this class goes
 * through returnPayResult, which hands the caller a pay_info bundle with transNo, result_code,
 * pay_result and pay_msg, then finishes. Codes used here are 9000 success, 6001 cancel, 6002 card
 * failure, 4000 start error and 1000 invalid parameters.
 */
package com.belvitro.iqoo.payment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitro.iqoo.payment.model.OrderInfo;
import com.belvitro.iqoo.payment.payment.PaymentGW;
import com.belvitro.iqoo.payment.util.Constants;
import com.belvitro.iqoo.payment.util.ResourceGetter;

import java.text.DecimalFormat;

/**
 * 
 * 支付方式选择界面
 *
 */
public class PaymentActivity extends BaseActivity {
	/**
	 * Created first in onCreate. It holds the channel order and the last used method.
	 */
	PaymentActivityController controller;
    /**
     * 支付结果处理
     */
    Handler paymentHandler = new PaymentResultHandler(this);
    
    /**
     * 支付网关
     */
    PaymentGW paymentGateway;
    
    /**
     * A fresh instance, not read from the Intent here. detectPayConditions receives it in onCreate
     * before its name and price are displayed.
     */
    OrderInfo orderInfo = new OrderInfo();
    /**
     * Name of the chosen method, loaded from preferences in onCreate or defaulting to the first
     * slot. startPayment uses it both for the gateway and for the card check.
     */
    String paymentType;
    
    /**
     * 标题
     */
    private TextView orderTitleView;
    
    /**
     * 价格
     */
    private TextView orderPriceView;
    
    /**
     * 四个支付选择框的Layout
     */
    private View firstPayLayout;
    private View secondPayLayout;
    private View thirdPayLayout;
    private View fourthPayLayout;
	
    /**
     * 第一个支付方式，文字
     */
    TextView firstPayTypeView; 
    
    /**
     * 第二个支付方式，文字
     */
    TextView secondPayTypeView; 
    
    /**
     * 第三个支付方式，文字
     */
    TextView thirdPayTypeView; 
    
    /**
     * 第四个支付方式，文字
     */
    TextView fourthPayTypeView;  
    
    /**
     * 第一个支付方式，Icon
     */
    private ImageView firstPayIcon;
    
    /**
     * 第二个支付方式，Icon
     */
    private ImageView secondPayIcon;
    
    /**
     * 第三个支付方式，Icon
     */
    private ImageView thirdPayIcon;
    
    /**
     * 第四个支付方式，Icon
     */
    private ImageView fourthPayIcon;  
    
    /**
     * 取消支付
     */
    final void cancelPayment(){
    	// Reports the cancel to the gateway first, then failForPay returns code 6001 and finishes.
    	paymentGateway.failPayment(orderInfo, getString(ResourceGetter.getStringResource(getApplication(), "bbk_pay_cancel")));
    	failForPay("6001",getString(ResourceGetter.getStringResource(getApplication(), "bbk_pay_cancel")));
    }
    
    /**
     * The caller gets the bundle nested under pay_info rather than as top-level extras, and finish
     * follows at once.
     */
    final void returnPayResult(int resultCode,Bundle bundle){
    	Log.d("PaymentActivity","returnPayResult result_code="+resultCode);
    	Intent intent = new Intent();
		intent.putExtra("pay_info",bundle);
    	setResult(resultCode, intent);
    	finish();
    }
    
    // 保存所选支付方式并发起支付，充值卡转到充值卡界面
    static void startPayment(PaymentActivity activity){
    	// The method is saved before payment starts, so it is remembered even when payment fails.
    	// A new gateway for the chosen type replaces the one made in onCreate.
    	try{
    		activity.controller.savePaymentType(activity.paymentType);
    		activity.paymentGateway = new PaymentGW(activity, activity.paymentType);
    		// Case-insensitive comparison with the card label. Card payment uses request code 4,
    		// the same number CardActivityHandler sets as its result code.
    		if(activity.getString(ResourceGetter.getStringResource(activity.getApplication(), "bbk_card"))
    				.equalsIgnoreCase(activity.paymentType)){
    			Intent intent = new Intent(activity, CardActivity.class);
    			intent.putExtra("orderInfo", activity.orderInfo);
    			activity.startActivityForResult(intent, 4);
    		}else{
    			activity.paymentGateway.payment(activity, activity.paymentHandler, activity.orderInfo);
    		}
    	}catch(Exception e){
    		// Any exception while starting, in either branch, ends the activity with code 4000.
    		Log.e("PaymentActivity", "occur exception in starting payment", e);
    		e.printStackTrace();
    		activity.failForPay("4000",
    				activity.getString(ResourceGetter.getStringResource(activity.getApplication(), "bbk_pay_sys_error")));
    	}
    }
    
    /**
     * Builds the failure bundle with pay_result false plus the given code and message, returned
     * with RESULT_CANCELED.
     */
    public void failForPay(String errorCode,String errorMsg){
    	Log.d("PaymentActivity","failForPay pay_msg="+errorMsg+",rescode="+errorCode);
    	Bundle bundle = new Bundle();
    	
    	bundle.putString("transNo",orderInfo.getTransNo());
    	bundle.putString("result_code", errorCode);
    	bundle.putBoolean("pay_result",false);
    	bundle.putString("pay_msg", errorMsg);
    	
    	returnPayResult(RESULT_CANCELED,bundle);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// requestCode and resultCode are not checked; only the pay_result extra matters. Leaving
    	// CardActivity by back key or title button sets no result, so data is null and this screen
    	// stays open.
    	if(data != null){
    		Bundle bd = data.getExtras();
	    	String result = bd.getString("pay_result");
	    	Log.d("PaymentActivity","paytype["+paymentType+"] result="+result);
			Bundle bundle = new Bundle();
			
	        // success maps to 9000 with RESULT_OK, fail to 6002 and cancel to 6001. Any other text
	        // leaves this screen open.
	        if (result.equalsIgnoreCase("success")) {
	        	String okMsg = getString(ResourceGetter.getStringResource(getApplication(), "bbk_pay_succ"));
	        	bundle.putString("transNo",orderInfo.getTransNo());
	        	bundle.putString("result_code", "9000");
	        	bundle.putString("pay_msg", okMsg);
	        	bundle.putBoolean("pay_result", true);
	        	returnPayResult(RESULT_OK, bundle);
	        	
	        } else if (result.equalsIgnoreCase("fail")) {
	            failForPay("6002", Constants.getErrorMsg("4006"));
	            
	        } else if (result.equalsIgnoreCase("cancel")) {
	            failForPay("6001", getString(ResourceGetter.getStringResource(getApplication(), "bbk_pay_cancel")));
	        }
    	}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    
    /**
     * 支付方式选择，订单展示
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceGetter.getLayoutResource(getApplication(), "bbk_activity_payment"));
        // The controller must exist before detectPayConditions. Its constructor also resets the
        // shared channel order.
        controller = new PaymentActivityController(this);

        // With invalid parameters, failForPay finishes with code 1000 and none of the views below
        // are set up.
        if(!controller.detectPayConditions(orderInfo)){
        	//支付参数无效
        	failForPay("1000",getString(ResourceGetter.getStringResource(getApplication(), "bbk_pay_invalid_param")));
        }else{
        	// 在后台线程获取各支付方式的最低支付额度；获取失败时沿用已有额度，从未获取过则不限制金额
        	new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				controller.detectForMinPayAmount();
        			} catch (Exception e) {
        				Log.e("PaymentActivity", "occur exception in detecting min pay amount", e);
        			}
        		}
        	}).start();
        	//支付中心标题栏
        	showTitleMessage(ResourceGetter.getStringResource(getApplication(), "bbk_paytype_title")); 
        	showTitleLeftButton(ResourceGetter.getStringResource(getApplication(),"bbk_back"));
        	onTitleLeftButtonPressed(new PaymentActionListener(PaymentActivity.this));
        	
        	orderTitleView = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "order_title"));
        	orderPriceView = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "order_price"));
        	
        	firstPayTypeView = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "pay_type_first"));
        	secondPayTypeView = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "pay_type_sec"));
        	thirdPayTypeView = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "pay_type_third"));
        	fourthPayTypeView = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "pay_type_four"));
        	
        	firstPayIcon = (ImageView) findViewById(ResourceGetter.getIdResource(getApplication(), "pay_icon_first"));
            secondPayIcon = (ImageView) findViewById(ResourceGetter.getIdResource(getApplication(), "pay_icon_sec"));
            thirdPayIcon = (ImageView) findViewById(ResourceGetter.getIdResource(getApplication(), "pay_icon_third"));
            fourthPayIcon = (ImageView) findViewById(ResourceGetter.getIdResource(getApplication(), "pay_icon_four"));
            
            firstPayLayout = findViewById(ResourceGetter.getIdResource(getApplication(), "pay_layout_first"));
            firstPayLayout.setOnClickListener(new SubmitFirstInputListener(PaymentActivity.this)); 
            secondPayLayout = findViewById(ResourceGetter.getIdResource(getApplication(), "pay_layout_sec"));
            secondPayLayout.setOnClickListener(new SubmitSecondInputListener(PaymentActivity.this)); 
            thirdPayLayout = findViewById(ResourceGetter.getIdResource(getApplication(), "pay_layout_third"));
            thirdPayLayout.setOnClickListener(new SubmitThirdInputListener(PaymentActivity.this));
            
            fourthPayLayout = findViewById(ResourceGetter.getIdResource(getApplication(), "pay_layout_four"));
            fourthPayLayout.setOnClickListener(new SubmitFourthInputListener(PaymentActivity.this));
            
            // Two decimals with at least one integer digit, so 0.5 shows as 0.50 and 12 as 12.00.
            DecimalFormat df = new DecimalFormat("#0.00");
            
            paymentType = controller.loadPaymentType();
            
            // A saved method is moved to slot 0 before the labels are read, so the slots below
            // show it first. Without one, the first channel is preselected.
            if(paymentType != null){
            	controller.updateSelectItem(paymentType, 1);
            }else{
            	paymentType = controller.getPayType(0);
            }
			// Gateway for the preselected method; startPayment replaces it with one for the chosen
			// type.
			paymentGateway = new PaymentGW(this,paymentType);

            String payType1 = controller.getPayType(0);
            firstPayTypeView.setText(payType1);
            // Icons are looked up by channel name in the original order, so each icon follows its
            // method after reordering. The slot index is only a fallback.
            firstPayIcon.setImageResource(controller.getPayIconId(payType1,0));

            String payType2 = controller.getPayType(1);
            secondPayTypeView.setText(payType2);
            secondPayIcon.setImageResource(controller.getPayIconId(payType2,1));

            String payType3 = controller.getPayType(2);
            thirdPayTypeView.setText(payType3);
            thirdPayIcon.setImageResource(controller.getPayIconId(payType3,2));
            String payType4 = controller.getPayType(3);
            fourthPayTypeView.setText(payType4);
            fourthPayIcon.setImageResource(controller.getPayIconId(payType4,3));
            orderTitleView.setText(orderInfo.getProductName());
            orderPriceView.setText(df.format(orderInfo.getPrice()));
        }
        
        Log.d("PaymentActivity","payment onCreate");
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and cancels payment with code 6001. Other keys get default
		// handling.
		boolean res = true;
    	switch(keyCode){
    		case KeyEvent.KEYCODE_BACK:
    			cancelPayment();
    			break;
    			default:
    				res = super.onKeyDown(keyCode, event);
    	}
		return res;
	}
}
