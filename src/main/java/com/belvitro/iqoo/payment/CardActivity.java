/*
 * Lets the user pay an order with a prepaid card. The order arrives as a parcelable extra. The
 * user picks an operator tab and a face value from a dialog, then enters the card number and
 * password. On submit the card data goes into the order and the payment gateway is called, with a
 * confirmation dialog first when the face value exceeds the order price. The handler given to the
 * gateway is a CardActivityHandler, which returns a pay_result extra to the caller or shows the
 * failure dialog. The confirmation and failure dialogs share the backup_dialog field.
 */
package com.belvitro.iqoo.payment;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitro.iqoo.payment.model.OrderInfo;
import com.belvitro.iqoo.payment.payment.PaymentGW;
import com.belvitro.iqoo.payment.util.ResourceGetter;
import com.belvitro.iqoo.payment.util.UtilTool;

public class CardActivity extends BaseActivity implements View.OnClickListener{	
	public static final String TAG = "CardActivity";
    /**
     * Operator used by the amount dialog. The switch in onClick handles 1 to 4, and any other
     * value leaves no item array. It starts at 1, matching the tab selected in onCreate.
     */
    int selectedOperator = 1;
    
    OrderInfo orderInfo;
    String cardType; //充值卡类型
    
    /**
     * Face-value lists read once in onCreate from the same array resources the amount dialog
     * displays, so a tapped row index maps to the same entry.
     */
    private String[] ydCardTypes;
    private String[] ltCardTypes;
    private String[] dxCardTypes;
    private String[] gameCardTypes;
    
    TextView gameCardSupportText;
    TextView payAmountTipView;
    EditText amountEdit;
    EditText cardNumberEdit;
    EditText passwordEdit;
    Button submitButton;
    /**
     * 标题选项卡
     */
    TextView ydTab;
    TextView ltTab;
    TextView dxTab;
    TextView jwTab;
    
	/**
     * 中间弹出提示框。
     */
    protected AlertDialog backup_dialog;
    
    //支付请求的异步消息处理类
    private Handler handler = new  CardActivityHandler(this);
    
    /**
     * 返回键的处理
     */
    @Override
    public void onBackPressed() {
    	// super.onBackPressed already finishes the activity. Neither call sets a result, so the
    	// caller receives no data.
    	super.onBackPressed();
        finish();
    }
    
    /**
     * 提交充值卡或选择充值卡面额
     */
    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            String cardnum = cardNumberEdit.getText().toString().trim();
            String cardpass = passwordEdit.getText().toString().trim();
            // The unit character is removed so the rest of the text can be parsed as the card
            // value further down.
            String cardam = amountEdit.getText().toString().trim().replace("元", "");
            boolean validFlag = true;
            //充值卡输入校验
            if (UtilTool.checkStringNull(cardam)) {
            	Toast.makeText(CardActivity.this, 
            	getString(ResourceGetter.getStringResource(getApplication(), "bbk_card_amount_empty")), Toast.LENGTH_SHORT).show();
                validFlag = false;
            } else if (UtilTool.checkStringNull(cardnum)) {
            	Toast.makeText(
            	CardActivity.this, 
            	getString(ResourceGetter.getStringResource(getApplication(), "bbk_card_num_empty")), Toast.LENGTH_SHORT).show();
                validFlag = false;
            } else if (UtilTool.checkStringNull(cardpass)) {
            	Toast.makeText(
            	CardActivity.this,
            	getString(ResourceGetter.getStringResource(getApplication(), "bbk_card_pwd_empty")), Toast.LENGTH_SHORT).show();
                validFlag = false;
            } else if (cardnum.trim().length() < 8 ) {
            	Toast.makeText(
            	CardActivity.this,
            	getString(ResourceGetter.getStringResource(getApplication(), "bbk_card_num_le_len")), Toast.LENGTH_SHORT).show();
                validFlag = false;
            } else if (cardpass.trim().length() <8) {
            	Toast.makeText(
            	CardActivity.this,
            	getString(ResourceGetter.getStringResource(getApplication(), "bbk_card_pwd_le_len")), Toast.LENGTH_SHORT).show();
                validFlag = false;
            }
            
            //充值卡提交请求
            if (validFlag) {
                // The card fields are written into the same OrderInfo received from
                // PaymentActivity before the gateway call reads it.
                orderInfo.setCard_amount(cardam);
                orderInfo.setCard_num(cardnum);
                orderInfo.setCard_pwd(cardpass);
                orderInfo.setCard_type(cardType);
                // Double.valueOf throws NumberFormatException if the amount text is not numeric.
                // Example: price 10.0 with a 20 card asks for confirmation, while price 30.0 with
                // a 20 card, or an equal value, pays straight away.
                if(orderInfo.getPrice() < Double.valueOf(cardam)){
                	showContinueDialog();//确定继续支付吗
                }else{
                	startCardPayment();//直接拉起充值卡支付
                }
            }
        }
        
        /**
         * 充值卡面额选择点击事件触发。
         */
        if (v == amountEdit) {
            // r_id and cardTypes are chosen together from the same operator, so the dialog rows
            // and the listener's array line up. An unexpected operator leaves r_id 0 and cardTypes
            // null.
            int r_id = 0;
            String[] cardTypes = null;
            switch (selectedOperator) {
                case 1:
                    cardTypes = ydCardTypes;
                    r_id = ResourceGetter.getArrayResource(getApplication(), "bbk_phone_card_type_yd");
                    break;
                case 2:
                    cardTypes = ltCardTypes;
                    r_id = ResourceGetter.getArrayResource(getApplication(), "bbk_phone_card_type_lt");
                    break;
                case 3:
                    cardTypes = dxCardTypes;
                    r_id = ResourceGetter.getArrayResource(getApplication(), "bbk_phone_card_type_dx");
                    break;
                case 4:
                    cardTypes = gameCardTypes;
                    r_id = ResourceGetter.getArrayResource(getApplication(), "bbk_game_card_type");
                    break;
            }
            //弹出AlertDialog用于切换具体充值卡面额
            new AlertDialog.Builder(this).setItems(r_id, new PriceSelectListener(CardActivity.this, cardTypes)).show();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * 充值卡渠道初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ResourceGetter resolves every resource by name against the application, here and
        // throughout this class.
        getWindow().setBackgroundDrawableResource(ResourceGetter.getColorResource(getApplication(),"white"));
        
        setContentView(ResourceGetter.getLayoutResource(getApplication(), "bbk_activity_card"));
        
        // Put there by PaymentActivity.startPayment. The toString call on the next line means
        // onCreate expects it to be present.
        orderInfo = getIntent().getParcelableExtra("orderInfo");
        Log.d(TAG, orderInfo.toString());
        
        // 设置title栏
        showTitleMessage(ResourceGetter.getStringResource(getApplication(), "bbk_card"));
        showTitleLeftButton(ResourceGetter.getStringResource(getApplication(),"bbk_back"));
        onTitleLeftButtonPressed(new CardActivityBackListener(CardActivity.this));
        
        //移动、联通、电信、游戏点卡
        ydTab = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "order_by_yd"));
        ydTab.setText(ResourceGetter.getStringResource(getApplication(), "bbk_phone_card_yidong"));
        // The tab listeners are numbered 0 to 3, while selectedOperator in onClick uses 1 to 4.
        ydTab.setOnClickListener(new CardTypeSelectListener(CardActivity.this, 0));
        
        ltTab = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "order_by_lt"));
        ltTab.setText(ResourceGetter.getStringResource(getApplication(), "bbk_phone_card_liantong"));
        ltTab.setOnClickListener(new CardTypeSelectListener(CardActivity.this, 1));
        
        dxTab = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "order_by_dx"));
        dxTab.setText(ResourceGetter.getStringResource(getApplication(), "bbk_phone_card_dianxin"));
        dxTab.setOnClickListener(new CardTypeSelectListener(CardActivity.this, 2));
        
        jwTab = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "order_by_jw"));
        jwTab.setText(ResourceGetter.getStringResource(getApplication(), "bbk_game_card"));
        jwTab.setOnClickListener(new CardTypeSelectListener(CardActivity.this, 3));
 
        gameCardSupportText = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "game_card_support"));
        
        payAmountTipView = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "card_pay_amount_tip"));
        
        amountEdit = (EditText) findViewById(ResourceGetter.getIdResource(getApplication(), "sp_game_card_amount"));
        cardNumberEdit = (EditText) findViewById(ResourceGetter.getIdResource(getApplication(), "card_number"));
        passwordEdit = (EditText) findViewById(ResourceGetter.getIdResource(getApplication(), "card_passwd"));
        submitButton = (Button) findViewById(ResourceGetter.getIdResource(getApplication(), "submit_game_card"));
        // Only the submit button and the amount field use this activity as click listener, and
        // onClick tells them apart by identity.
        submitButton.setOnClickListener(this);
        
        ydCardTypes = getResources().getStringArray(ResourceGetter.getArrayResource(getApplication(), "bbk_phone_card_type_yd"));
        ltCardTypes = getResources().getStringArray(ResourceGetter.getArrayResource(getApplication(), "bbk_phone_card_type_lt"));
        dxCardTypes = getResources().getStringArray(ResourceGetter.getArrayResource(getApplication(), "bbk_phone_card_type_dx"));
        gameCardTypes = getResources().getStringArray(ResourceGetter.getArrayResource(getApplication(), "bbk_game_card_type"));
        amountEdit.setOnClickListener(this);
        // This default card type code and the yd tab selection below together match the initial
        // selectedOperator of 1.
        cardType = "100001";//默认移动充值卡
        
        ydTab.setSelected(true);
        ltTab.setSelected(false);
        dxTab.setSelected(false);
        jwTab.setSelected(false);
    }
    
    //让用户选择是否继续支付的弹出框。
    public void showContinueDialog() {
    	// Inflated without a parent, so the view takes its layout parameters from the AlertDialog
    	// that hosts it.
    	View dialogView = ViewGroup.inflate(CardActivity.this, 
			    ResourceGetter.getLayoutResource(getApplication(), "bbk_alert_dialog_continue_pay"), null);
		
    	Button btn_Submit = (Button)dialogView.findViewById(ResourceGetter.getIdResource(getApplication(), "continue_pay"));
    	Button btn_Cancel = (Button)dialogView.findViewById(ResourceGetter.getIdResource(getApplication(), "pay_cancel"));
		
    	TextView tv_Continue = (TextView)dialogView.findViewById(ResourceGetter.getIdResource(getApplication(), "continue_pay_text"));
    	tv_Continue.setText(ResourceGetter.getStringResource(getApplication(), "bbk_card_gt_price"));
		
		// Each listener receives this activity. The dialog they belong to is kept in
		// backup_dialog.
		btn_Submit.setOnClickListener(new BackupDialogConfirmListener(CardActivity.this));
		btn_Cancel.setOnClickListener(new BackupDialogCloseListener(CardActivity.this));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(CardActivity.this);
		builder.setView(dialogView);
		// Overwrites backup_dialog, which the failure dialog also uses, so the field only holds
		// the latest dialog.
		backup_dialog = builder.create();
		backup_dialog.show();
	}
    
    //支付失败提示框
	public void showFailInitailDialog(String msg) {
    	View dialogView = ViewGroup.inflate(CardActivity.this, 
			    ResourceGetter.getLayoutResource(getApplication(), "bbk_alert_dialog_payfail"), null);
		
    	Button btn_Submit = (Button) dialogView.findViewById(ResourceGetter.getIdResource(getApplication(), "pf_submit"));
    	TextView tv_Msg = (TextView)dialogView.findViewById(ResourceGetter.getIdResource(getApplication(), "pay_fail_msg"));
    	tv_Msg.setText(msg);
		
		btn_Submit.setOnClickListener(new BackupDialogDismissListener(CardActivity.this));
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(CardActivity.this);
		builder.setView(dialogView);
		backup_dialog = builder.create();
		backup_dialog.show();
	}
	
    //充值卡支付方法，调用支付网关。
    final void startCardPayment() {
    	Log.d(TAG, "start card payment,"
		    	+"amount="+orderInfo.getCard_amount()
		    	+',' + "card num="+orderInfo.getCard_num()
		    	+',' + "card type="+orderInfo.getCard_type());
    	
    	// The gateway is labeled with the card payment name, the same string PaymentActivity
    	// compares to route to this screen.
    	PaymentGW paymentGw = new PaymentGW(this,getString(ResourceGetter.getStringResource(getApplication(), "bbk_card")));
    	
    	// Only exceptions thrown during this call are caught here. Messages posted to handler are
    	// dealt with in CardActivityHandler.
    	try{
    		paymentGw.payment(this, handler, orderInfo);
    	}catch(Exception exception ){
    		exception.printStackTrace();
    		showFailInitailDialog(getString(ResourceGetter.getStringResource(getApplication(), "bbk_msg_server_failed")));
    	}
    }
}
