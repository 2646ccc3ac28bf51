/*
 * Parcelable holder for one order: the request fields (packageN, transNo, signature, useMode,
 * product name and description, userId, price) plus the recharge card's amount, number, password
 * and type. writeToParcel and CREATOR must handle the twelve fields in the same order. price is
 * the only field that is not a string, and it goes through the parcel as a double.
 */
package com.belvitro.iqoo.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单信息，由支付中心传给充值卡界面（extra "orderInfo"）
 */
public class OrderInfo implements Parcelable {
	private String packageN;
	private String transNo;
	private String signature;
	private String useMode;
	private String productName;
	private String productDes;
	private String userId;
	private double price;
	/**
	 * The card values are kept as strings exactly as given; no number checks happen here.
	 */
	private String card_amount;
	private String card_num;
	private String card_pwd;
	private String card_type;

	/**
	 * Fields must be read in exactly the order writeToParcel writes them. Adding a field on one
	 * side only shifts every later value; for example price would then be read from a string slot.
	 */
	public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
		@Override
		public OrderInfo createFromParcel(Parcel in) {
			OrderInfo order = new OrderInfo();
			order.packageN = in.readString();
			order.transNo = in.readString();
			order.signature = in.readString();
			order.useMode = in.readString();
			order.productName = in.readString();
			order.productDes = in.readString();
			order.userId = in.readString();
			order.price = in.readDouble();
			order.card_amount = in.readString();
			order.card_num = in.readString();
			order.card_pwd = in.readString();
			order.card_type = in.readString();
			return order;
		}

		@Override
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
	};

	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeString accepts null and readString returns it as null, so unset fields survive a
		// round trip.
		out.writeString(packageN);
		out.writeString(transNo);
		out.writeString(signature);
		out.writeString(useMode);
		out.writeString(productName);
		out.writeString(productDes);
		out.writeString(userId);
		out.writeDouble(price);
		out.writeString(card_amount);
		out.writeString(card_num);
		out.writeString(card_pwd);
		out.writeString(card_type);
	}

	/**
	 * 用于日志输出，不含充值卡密码
	 */
	@Override
	public String toString() {
		// Both signature and card_pwd are left out, so a logged order carries neither.
		return "OrderInfo[packageN=" + packageN + ",transNo=" + transNo + ",useMode=" + useMode
				+ ",productName=" + productName + ",productDes=" + productDes + ",userId=" + userId
				+ ",price=" + price + ",card_amount=" + card_amount + ",card_num=" + card_num
				+ ",card_type=" + card_type + "]";
	}

	public String getPackageN() {
		return packageN;
	}

	public void setPackageN(String packageN) {
		this.packageN = packageN;
	}

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getUseMode() {
		return useMode;
	}

	public void setUseMode(String useMode) {
		this.useMode = useMode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDes() {
		return productDes;
	}

	public void setProductDes(String productDes) {
		this.productDes = productDes;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getCard_amount() {
		return card_amount;
	}

	public void setCard_amount(String card_amount) {
		this.card_amount = card_amount;
	}

	public String getCard_num() {
		return card_num;
	}

	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}

	public String getCard_pwd() {
		return card_pwd;
	}

	public void setCard_pwd(String card_pwd) {
		this.card_pwd = card_pwd;
	}

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}
}
