/*
 * Maps result status strings to Chinese user messages by exact string comparison; 9000 is the only
 * success entry. A null or unlisted code, such as 6002, yields the generic unknown-error text.
 */
package com.belvitro.iqoo.payment.util;

/**
 * 支付结果码对应的提示信息
 */
public class Constants {
	public static String getErrorMsg(String code) {
		// Codes are compared as whole strings, so " 9000" or "9000.0" do not match.
		if ("9000".equals(code)) {
			return "操作成功";
		} else if ("4000".equals(code)) {
			return "系统异常";
		} else if ("4001".equals(code)) {
			return "数据格式不正确";
		} else if ("4003".equals(code)) {
			return "该用户绑定的支付宝账户被冻结或不允许支付";
		} else if ("4004".equals(code)) {
			return "该用户已解除绑定";
		} else if ("4005".equals(code)) {
			return "绑定失败或没有绑定";
		} else if ("4006".equals(code)) {
			return "订单支付失败";
		} else if ("4010".equals(code)) {
			return "重新绑定账户";
		} else if ("6000".equals(code)) {
			return "支付服务正在进行升级操作";
		} else if ("6001".equals(code)) {
			return "用户中途取消支付操作";
		} else if ("7001".equals(code)) {
			return "网页支付失败";
		}
		return "未知错误";
	}
}
