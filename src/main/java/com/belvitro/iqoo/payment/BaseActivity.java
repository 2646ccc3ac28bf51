/*
 * Shared title-bar helpers for the payment screens. Each one finds a title view by resource name
 * through ResourceGetter and sets its click listener, visibility or text, so setContentView must
 * run before any of them.
 */
package com.belvitro.iqoo.payment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvitro.iqoo.payment.util.ResourceGetter;

public class BaseActivity extends Activity {
	public void onTitleLeftButtonPressed(View.OnClickListener onClickListener){
		Button b_Back = (Button) findViewById(ResourceGetter.getIdResource(getApplication(), "title_back"));
		b_Back.setOnClickListener(onClickListener);
	}
	
	public void showTitleLeftButton(int visibility){
		Button b_Back = (Button) findViewById(ResourceGetter.getIdResource(getApplication(), "title_back"));
		b_Back.setVisibility(View.VISIBLE);
	}
	
	public void showTitleMessage(int strResId){
		TextView tv_Title = (TextView) findViewById(ResourceGetter.getIdResource(getApplication(), "title"));
		tv_Title.setText(strResId);
	}
}
