/*
 * Collects order parameters from the launching Activity's intent, submits orders and cancel
 * notices to the payment server, polls card-payment status, and installs a payment plugin from the
 * app's assets. Each server call builds an ordered array of name-value pairs from OrderInfo and
 * DeviceInfo, posts it through NetworkRequestAgent and parses the reply as JSON keyed by respCode.
 * detectPayParameter is meant to run first, since it fills the OrderInfo fields that initialPay,
 * detectCardPayResult and updatePayForFail read. The network methods block through retries and
 * sleeps, so they belong off the UI thread; the plugin install hands its dialog step to mHandler.
 */
package com.belvitro.iqoo.payment.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvitro.iqoo.payment.model.DeviceInfo;
import com.belvitro.iqoo.payment.model.OrderInfo;
import com.belvitro.iqoo.payment.network.NetworkRequestAgent;
import com.belvitro.iqoo.payment.util.ApkInstallListener;
import com.belvitro.iqoo.payment.util.DismissListener;
import com.belvitro.iqoo.payment.util.InstallHelper;
import com.belvitro.iqoo.payment.util.ResourceGetter;
import com.belvitro.iqoo.payment.util.UtilTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付辅助类,负责提交订单,安装支付插件等操作
 *
 */
public class PaymentHelper {

	/**
	 * Supplies the package manager, assets, launching intent and application resources, and is
	 * passed to every NetworkRequestAgent and DeviceInfo this class creates.
	 */
	protected Activity context;
	/**
	 * 支付插件安装时显示的对话框
	 */
	protected ProgressDialog installDialog;

	/** 处理插件安装消息的Handler */
	protected Handler mHandler = new PaymentHandler(this);

	/**
	 * 支付协助类构造器
	 *
	 * @param context
	 *            运行上下文
	 */
	public PaymentHelper(final Activity context) {
		this.context = context;
	}

	/**
	 * 检查更新
	 *
	 * @param apkPath
	 *            程序安装包完整路径
	 */
	protected String checkForUpdate(String apkPath) {
		PackageManager pm = context.getPackageManager();
		// getPackageArchiveInfo returns null for a file it cannot parse; no version is known then,
		// so no update is reported.
		PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
		if (packageArchiveInfo == null) {
			return null;
		}
		String versionName = packageArchiveInfo.versionName;
		// versionName may be null if the archive declares none; it is passed on unchanged.
		return detectForUpdate(versionName);
	}

	/**
	 * 检查卡密支付结果
	 *
	 * @param orderinfo
	 *            用户购买订单数据
	 * @param orderFrom
	 *            订单来源
	 * @return 服务器的响应内容
	 */
	public String detectCardPayResult(OrderInfo orderinfo, int orderFrom) {
		int repeatCount = 0;// 当前检测次数
		String payResult = "1";// 支付结果
		String resp_msg = null;
		// Two fixed decimals, so a price of 12.5 is sent as "12.50" and 3 as "3.00".
		DecimalFormat df = new DecimalFormat("#0.00");
		DeviceInfo device_info = new DeviceInfo(context);
		// Built once and reused unchanged for every poll.
		NameValuePair[] param = new NameValuePair[] {//
				new BasicNameValuePair("version", "1.0.0"),//
				new BasicNameValuePair("imei", device_info.getDeviceId() == null ? "865409018526878" : device_info
						.getDeviceId()),//
				new BasicNameValuePair("model", device_info.getDeviceModel()),//
				new BasicNameValuePair("sdkver", device_info.getVersionNeme()),//
				new BasicNameValuePair("packageName", orderinfo.getPackageN()),//
				new BasicNameValuePair("signature", orderinfo.getSignature()),//
				new BasicNameValuePair("signMethod", "MD5"),//
				new BasicNameValuePair("vivoOrder", orderinfo.getTransNo()),//
				new BasicNameValuePair("orderAmount", df.format(orderinfo.getPrice()))
		};
		// 异常捕获，网络异常将重试
		do {
			// Polls at most three times. Trace: payResult "1" in each of three replies gives three
			// requests, two 20-second sleeps, and returns the third reply; a reply with payResult
			// "0" returns at once; a non-200 respCode returns the previously stored reply, or null
			// on the first request.
			try {
				NetworkRequestAgent http = new NetworkRequestAgent(this.context);
				String response = http.sendRequest("https://pay.example/pay/card/queryStatus", param);
				Log.d("PaymentHelper", "detect cardPay result done,response message=" + response);
				JSONObject rawResult = new JSONObject(response);
				// 返回码与支付结果共用同一变量
				payResult = rawResult.getString("respCode");// 获取返回码
				if (!"200".equals(payResult)) {
					// 响应码不为200，退出循环，返回上一次的响应
					break;
				}
				payResult = rawResult.getString("payResult");
				if (!"1".equals(payResult)) {
					resp_msg = response;
					// 表示无需检测，退出循环返回正常响应
					break;
				}
				resp_msg = response;
			} catch (Exception e) {
				// A network or JSON failure before respCode is read leaves payResult unchanged, so
				// a pending check is retried; if respCode was 200 but payResult is missing,
				// payResult stays "200" and the loop ends with the last stored response.
				Log.e("PaymentHelper", "detect cardPay result failed,error=" + e.getMessage(), e);
			}
			// Counted after every attempt, failed or not, so errors use up retries too.
			repeatCount++;
			// 如果支付结果为"1"，将继续检测支付结果
			if (("1".equals(payResult)) && (repeatCount < 3)) {
				// Sleeping only when another attempt will follow avoids a useless 20-second wait
				// after the last request.
				try {
					Thread.sleep(20000);// 20s后再次检测
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		} while (("1".equals(payResult)) && (repeatCount < 3));
		return resp_msg;
	}

	/**
	 * 检查更新
	 */
	protected String detectForUpdate(String versionName) {
		throw new RuntimeException();
	}

	/**
	 * 解析返回到client端的各支付参数的合法性
	 *
	 * @param orderinfo
	 *            用于构造生成的支付请求参数对象，请尽量保证此对象不会为null
	 * @return true:完整，可以使用,false:有缺失
	 */
	public boolean detectPayParameter(OrderInfo orderinfo) {
		boolean complete = false;// 是否是完整的支付参数
		// Without the payment_params bundle nothing is filled and false is returned.
		Bundle bundle = context.getIntent().getBundleExtra("payment_params");
		if (bundle != null) {
			// 当前的应用包名
			String packageN = bundle.getString("package");
			// Fields are checked in a fixed order and the first missing one returns false, leaving
			// the setters already called applied to orderinfo.
			if (!UtilTool.checkStringNull(packageN)) {
				orderinfo.setPackageN(packageN);
			} else {
				Log.d("PaymentHelper", "miss param=package");
				return complete;
			}
			// 应用的交易号
			String transNo = bundle.getString("transNo");
			if (!UtilTool.checkStringNull(transNo)) {
				orderinfo.setTransNo(transNo);
			} else {
				Log.d("PaymentHelper", "miss param=transNo");
				return complete;
			}
			// 签名信息，直接填充已经生成的待发送给服务器的签名
			String signature = bundle.getString("signature");
			if (!UtilTool.checkStringNull(signature)) {
				orderinfo.setSignature(signature);
			} else {
				Log.d("PaymentHelper", "miss param=signature");
				return complete;
			}
			// 产品使用的模式：00：正式模式，其他：测试模式
			String use_mode = bundle.getString("useMode");
			if (!UtilTool.checkStringNull(use_mode)) {
				orderinfo.setUseMode(use_mode);
			} else {
				Log.d("PaymentHelper", "miss param=usemode");
				return complete;
			}
			// 产品名称
			String product_name = bundle.getString("productName");
			if (!UtilTool.checkStringNull(product_name)) {
				orderinfo.setProductName(product_name);
			} else {
				Log.d("PaymentHelper", "miss param=name");
				return complete;
			}
			// 产品描述
			String desc = bundle.getString("productDes");
			if (!UtilTool.checkStringNull(desc)) {
				orderinfo.setProductDes(desc);
			} else {
				Log.d("PaymentHelper", "miss param=desc");
				return complete;
			}
			// 当前的用户id
			String userId = bundle.getString("userId");
			// userId is the only optional field; when absent the OrderInfo keeps whatever value it
			// had, which initialPay then sends as uid.
			if (!UtilTool.checkStringNull(userId)) {
				orderinfo.setUserId(userId);
			}
			// 产品价格
			double price = bundle.getDouble("price");
			if (price > 0) {
				orderinfo.setPrice(price);
			} else {
				Log.d("PaymentHelper", "miss param=price");
				return complete;
			}
			Log.d("PaymentHelper", "order info=" + orderinfo.toString());
			complete = true;
			return complete;
		}
		return complete;
	}

	/**
	 * 获取应用包名称
	 */
	protected String getAppPackageName() {
		throw new RuntimeException();
	}

	/**
	 * 返回插件资源文件名称
	 */
	protected String getAssetsName() {
		throw new RuntimeException();
	}

	/**
	 * 向服务器发送请求
	 *
	 * @param order
	 *            为了方式重复生成的问题，请在orderInfo中填入交易号，交易号必须为唯一标识
	 * @param orderFrom
	 *            订单来源
	 *
	 * @return JSONObject 撰写此方法时请尽量保证该返回值不为null
	 */
	public JSONObject initialPay(OrderInfo order, int orderFrom) throws IOException, JSONException {
		JSONObject result = null;
		NameValuePair[] param = null;
		try {
			DeviceInfo device_info = new DeviceInfo(context);
			DecimalFormat df = new DecimalFormat("#0.00");
			int index = 0;
			// Card orders need four extra fields in front, hence 16 slots against 12; the twelve
			// common pairs below fill the rest exactly, so adding a pair means growing both sizes
			// or the last write overflows the array.
			if (4 == orderFrom) {
				param = new NameValuePair[16];
				param[index++] = new BasicNameValuePair("cardAmt", order.getCard_amount());
				param[index++] = new BasicNameValuePair("cardNo", order.getCard_num());
				param[index++] = new BasicNameValuePair("cardPwd", order.getCard_pwd());
				param[index++] = new BasicNameValuePair("frpid", order.getCard_type() + "");
			} else {
				param = new NameValuePair[12];
			}
			// 版本号
			param[index++] = new BasicNameValuePair("version", "1.0.0");
			// 用户手机的imei
			param[index++] = new BasicNameValuePair("imei", device_info.getDeviceId() == null ? "865409018526878"
					: device_info.getDeviceId());
			// 用户手机的型号
			param[index++] = new BasicNameValuePair("model", device_info.getDeviceModel());
			// 订单来源
			param[index++] = new BasicNameValuePair("orderFrom", String.valueOf(orderFrom));
			// 应用的包名称
			param[index++] = new BasicNameValuePair("packageName", order.getPackageN());
			// 签名信息，直接填充已经生成的待发送给协议官网服务器的签名
			param[index++] = new BasicNameValuePair("signature", order.getSignature());
			// 签名的算法
			param[index++] = new BasicNameValuePair("signMethod", "MD5");
			// 应用的交易号
			param[index++] = new BasicNameValuePair("vivoOrder", order.getTransNo());
			// 订单金额
			param[index++] = new BasicNameValuePair("orderAmount", df.format(order.getPrice()));
			// 判断当前执行的模式：00——正式调用；其他——测试
			Log.d("PaymentHelper", "price=" + df.format(order.getPrice()));
			// A null useMode throws here and is rethrown by the catch below.
			if (order.getUseMode().equals("00"))
				param[index++] = new BasicNameValuePair("test", "0");
			else
				param[index++] = new BasicNameValuePair("test", "1");
			// 用户id、
			param[index++] = new BasicNameValuePair("uid", order.getUserId());
			param[index++] = new BasicNameValuePair("sdkver", device_info.getVersionNeme());
			NetworkRequestAgent http = new NetworkRequestAgent(this.context);
			// orderFrom 3 and 4 each have their own submit endpoint; every other value goes to the
			// general one.
			String response = http.sendRequest(orderFrom == 3 ? "https://pay.example/pay/tenpay/submitOrder"
					: orderFrom == 4 ? "https://pay.example/pay/card/submitOrder"
							: "https://pay.example/pay/submitOrder", param);
			Log.d("PaymentHelper", "send initial payment done,response message=" + response);
			// A non-JSON reply throws JSONException, which is logged and then reaches the caller.
			result = new JSONObject(response);
		} catch (Exception e) {
			Log.e("PaymentHelper", "send initial payment failed,error=" + e.getMessage());
			e.printStackTrace();
			// Rethrows the original exception unwrapped. On return, result is never null.
			throw e;
		}
		return result;

	}

	/**
	 * 安装支付插件
	 *
	 * @return 0:静默安装成功或安装前出错;3:静默安装未成功，已交由安装对话框处理
	 */
	public int installPayPlugin() {
		int code = 0;
		try {
			// Order matters: the asset must be copied before chmod, and both before installation
			// reads the file.
			String filePath = UtilTool.generatePluginCachePath(context);
			retrieveFromAssets(filePath);// 从apk中复制文件至cache目录下
			UtilTool.chmod("755", filePath);// 设置cache目录下的apk文件的权限

			try {
				code = InstallHelper.installSlient(filePath);
			} catch (SecurityException e) {
				// A SecurityException from the silent install becomes code 4 so it falls into the
				// dialog path below.
				code = 4;
			}
			// Any nonzero result collapses to 3; for example installSlient returning 1 or throwing
			// SecurityException both return 3 and post message 2 carrying the file path.
			if (code != 0) {
				code = 3;
				// 交由mHandler显示安装对话框
				Message mes = new Message();
				mes.what = 2;
				mes.obj = filePath;
				mHandler.sendMessage(mes);
			}
			Log.d("PaymentHelper", "install payment plugin result=" + code);
		} catch (Exception e) {
			// Failures in the copy or chmod skip installation and keep code 0, which the caller
			// cannot tell apart from a successful silent install.
			Log.e("PaymentHelper", "occur in install payment plugin,error=" + e.getMessage());
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 判断对应包名的的应用是否存在
	 *
	 * @return true:存在；false;不存在
	 */
	protected boolean isMobileInstallApp(Context context) {
		// Relies on getAppPackageName for the target; the match is case-insensitive against each
		// installed package, stopping at the first hit.
		String packageName = getAppPackageName();
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	/**
	 * 从assets目录中复制文件
	 *
	 * @param filename
	 *            复制到的目标文件路径
	 */
	protected void retrieveFromAssets(String filename) throws IOException {
		String assetsName = getAssetsName();
		Log.d("PaymentHelper", "assetsName=" + assetsName);
		// The asset stream is opened before the try, so if it fails nothing needs closing; opening
		// the output file truncates any earlier copy.
		InputStream is = context.getAssets().open(assetsName);
		File outFile = new File(filename);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outFile);
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			// read returns -1 at end of stream, which ends the loop; each chunk is written with
			// its real length so the last partial buffer adds no stray bytes.
			while ((byteCount = is.read(buffer)) > 0) {// 循环从输入流读取
				// buffer字节
				fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
			}
			fos.flush();// 刷新缓冲区
		} finally {
			if (fos != null) {
				fos.close();
			}
			is.close();
		}
	}

	/**
	 * 显示开始支付安装APP的对话框
	 */
	protected void showInstallAppDialog(String path) {
		// Message and button texts are looked up by resource name; the install button hands the
		// path to ApkInstallListener.
		new AlertDialog.Builder(context)
				.setMessage(ResourceGetter.getStringResource(context.getApplication(), "bbk_install_plugin"))
				.setPositiveButton(ResourceGetter.getStringResource(context.getApplication(), "bbk_install"),
						new ApkInstallListener(path, context))
				.setNegativeButton(ResourceGetter.getStringResource(context.getApplication(), "bbk_cancel"),
						new DismissListener())
				.show();
	}

	/**
	 * 发送取消支付通知给协议官服务器
	 *
	 * @param order
	 *            为了方式重复生成的问题，请在orderInfo中填入交易号，交易号必须为唯一标识
	 * @param orderFrom
	 *            订单来源
	 * @return boolean:true 通知成功 ,false 通知失败
	 */
	public boolean updatePayForFail(OrderInfo order, int orderFrom) {
		int repeatCount = 0;
		boolean success = false;
		DeviceInfo device_info = new DeviceInfo(context);
		// orderAmount here is plain double concatenation, so 12.5 goes out as "12.5", unlike the
		// two-decimal "12.50" sent by initialPay.
		NameValuePair[] param = new NameValuePair[] {//
				new BasicNameValuePair("version", "1.0.0"),//
				new BasicNameValuePair("imei", device_info.getDeviceId() == null ? "865409018526878" : device_info
						.getDeviceId()),//
				new BasicNameValuePair("model", device_info.getDeviceModel()),//
				new BasicNameValuePair("orderFrom", String.valueOf(orderFrom)),//
				new BasicNameValuePair("packageName", order.getPackageN()),//
				new BasicNameValuePair("signature", order.getSignature()),//
				new BasicNameValuePair("signMethod", "MD5"),//
				new BasicNameValuePair("vivoOrder", order.getTransNo()),//
				new BasicNameValuePair("orderAmount", order.getPrice() + "")
		};
		// 异常捕获，网络连接异常，将进行重试
		do {
			// Up to three back-to-back attempts with no delay; any non-200 respCode or exception
			// counts as a failure and retries. Trace: replies 500, then an exception, then 200
			// give three requests and true; three non-200 replies give false.
			try {
				NetworkRequestAgent http = new NetworkRequestAgent(this.context);
				String response = http.sendRequest("https://pay.example/pay/voidOrder", param);
				Log.d("PaymentHelper", "notify cancel payment done,response message=" + response);
				JSONObject rawResult = new JSONObject(response);
				String respCode = rawResult.getString("respCode");// 获取返回码
				if ("200".equals(respCode)) {
					success = true;// 无需进行重新通知，退出循环
				}
			} catch (Exception e) {
				Log.e("PaymentHelper", "notify fail payment to server failed,error=" + e.getMessage());
				e.printStackTrace();
			}
			repeatCount++;
		} while ((!success) && (repeatCount < 3));
		return success;
	}
}
