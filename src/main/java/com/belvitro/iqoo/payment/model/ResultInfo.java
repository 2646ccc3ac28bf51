/*
 * Plain value object filled by ResultChecker.alipayResponse. result_what carries the handler
 * message code: AlipayTest expects 1 for cancelled and failed answers and 0 for a 9000 status.
 * res_code keeps the raw resultStatus, such as 6001.
 */
package com.belvitro.iqoo.payment.model;

/**
 * 支付宝支付结果：消息类型、是否成功、提示信息与结果码
 */
public class ResultInfo {
	private int result_what;
	private boolean pay_result;
	private String pay_msg;
	private String res_code;

	public int getResult_what() {
		return result_what;
	}

	public void setResult_what(int result_what) {
		this.result_what = result_what;
	}

	public void setPay_result(boolean pay_result) {
		this.pay_result = pay_result;
	}

	public String getPay_msg() {
		return pay_msg;
	}

	public void setPay_msg(String pay_msg) {
		this.pay_msg = pay_msg;
	}

	public String getRes_code() {
		return res_code;
	}

	public void setRes_code(String res_code) {
		this.res_code = res_code;
	}
}
