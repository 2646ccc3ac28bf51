/*
 * Static helpers for the payment module: blank-string checks, file permission and deletion,
 * network state and proxy detection, downloading into a file, handler messages, dialogs, payment
 * channel resources and a small key-value parser. The class keeps no state. chmod,
 * convertStreamToString, isMobileInstallApp, retrieveFromNetwork and string2JSON catch their own
 * exceptions, print them and return a default.
 */
package com.belvitro.iqoo.payment.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvitro.iqoo.payment.network.NetworkRequestAgent;
import com.belvitro.iqoo.payment.network.ProxyConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.json.JSONObject;

/**
 * 工具类
 * 
 * 
 */
public class UtilTool {
	/**
	 * 检查字符串是否为NULL
	 * 
	 * @param pContent
	 * @return
	 */
	public static boolean checkStringNull(String pContent) {
		// Whitespace-only text counts as empty, so "  " returns true just like null.
		if (pContent == null || pContent.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 修改文件权限
	 */
	public static void chmod(String permission, String path) {
		try {
			// Runtime.exec splits this single string on whitespace, so the path must contain no
			// spaces to arrive as one argument.
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			// The process is started but neither waited for nor checked, so the mode may not yet
			// be applied when this method returns.
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * convertStreamToString
	 * 
	 * @param is
	 * @return
	 */
	public static String convertStreamToString(InputStream is) {
		// Decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped: lines "a" and "b" come back as "ab".
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed here even after a read failure, so the caller must not use
				// it afterwards.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * 删除文件
	 * 
	 * @param pFile
	 */
	public static void delete(File pFile) {
		// Plain files are removed at once; directories are emptied depth-first and then removed,
		// since File.delete fails on a non-empty directory. A path that is neither is left alone.
		if (pFile.isFile()) {
			pFile.delete();
			return;
		}

		if (pFile.isDirectory()) {
			File[] childFile = pFile.listFiles();
			// listFiles returns null when the directory cannot be listed; a plain delete is then
			// attempted.
			if (childFile == null || childFile.length == 0) {
				pFile.delete();
				return;
			}
			for (int i = 0; i < childFile.length; i++) {
				delete(childFile[i]);
			}
			pFile.delete();
		}
	}

	/**
	 * 探测系统网络代理
	 * 
	 * @param pContext
	 * @return
	 */
	public static ProxyConfig detectNetworkProxy(Context pContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) pContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		ProxyConfig proxyConfig = null;
		// A proxy is looked up only on an available mobile data connection; Wi-Fi, other types or
		// no network give null.
		if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			String proxyHost = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			// Proxy.getDefaultHost returns null when no proxy is configured, and the result then
			// stays null.
			if (null != proxyHost) {
				proxyConfig = new ProxyConfig(2);
				proxyConfig.setAddress(proxyHost);
				proxyConfig.setPort(port);
			}
		}
		return proxyConfig;
	}

	/**
	 * 生成插件临时存储路径
	 * 
	 * @param pContext
	 * @return
	 */
	public static String generatePluginCachePath(Context pContext) {
		File appCache = pContext.getCacheDir();
		// Every call gives the same path, "<cache dir>/temp.apk", so each new download replaces
		// the previous file.
		return appCache.getAbsolutePath() + "/temp.apk";
	}

	/**
	 * 生成随机序列串
	 * 
	 * @param length
	 * @return
	 */
	public static String generateRandomSeq(int length) {
		// Seeded with the clock, so calls within the same millisecond produce the same sequence.
		Random random = new Random(System.currentTimeMillis());
		// The first character is always a decimal digit 0-9 and the other length-1 characters are
		// uppercase hex digits, so length 4 gives something like "7A3F"; a length of 0 or less
		// still yields one digit.
		String ret = String.valueOf(random.nextInt(10));
		for (int i = 1; i < length; i++) {
			// one hexadecimal digit per position
			int seed = random.nextInt(16);
			switch (seed) {
			case 10:
				ret += "A";
				break;
			case 11:
				ret += "B";
				break;
			case 12:
				ret += "C";
				break;
			case 13:
				ret += "D";
				break;
			case 14:
				ret += "E";
				break;
			case 15:
				ret += "F";
				break;
			default:
				ret += String.valueOf(seed);
				break;
			}
		}

		return ret;
	}

	/**
	 * 根据支付类型获取所有支付方式列表
	 * 
	 * @param context
	 * @param pPaymentType
	 * @return
	 */
	public static String[] getPaymentChannalByType(Context context,
			int pPaymentType) {
		String[] paymentChannal = null;
		// Types 1, 2 and 3 all load the same "bbk_payment_type" string array; any other type
		// returns null.
		switch (pPaymentType) {
		case 1:
			// If the name lookup returned 0, getStringArray throws Resources.NotFoundException,
			// which is not caught here.
			paymentChannal = context.getResources().getStringArray(
					ResourceGetter.getArrayResource(context,
							"bbk_payment_type"));
			break;
		case 2:
			paymentChannal = context.getResources().getStringArray(
					ResourceGetter.getArrayResource(context,
							"bbk_payment_type"));
			break;
		case 3:
			paymentChannal = context.getResources().getStringArray(
					ResourceGetter.getArrayResource(context,
							"bbk_payment_type"));
			break;
		default:
			break;
		}
		return paymentChannal;
	}

	/**
	 * 根据支付类型获取支付方式默认图标列表
	 * 
	 * @param pContext
	 * @param pPaymentType
	 * @return
	 */
	public static TypedArray getPaymentChannalIconsByType(Context pContext,
			int pPaymentType) {
		TypedArray paymentIcons = null;
		// Same type mapping as getPaymentChannalByType, loading "bbk_payment_type_icons"; the
		// caller owns the returned TypedArray and must recycle it.
		switch (pPaymentType) {
		case 1:
			paymentIcons = pContext.getResources().obtainTypedArray(
					ResourceGetter.getArrayResource(pContext,
							"bbk_payment_type_icons"));
			break;
		case 2:
			paymentIcons = pContext.getResources().obtainTypedArray(
					ResourceGetter.getArrayResource(pContext,
							"bbk_payment_type_icons"));
			break;
		case 3:
			paymentIcons = pContext.getResources().obtainTypedArray(
					ResourceGetter.getArrayResource(pContext,
							"bbk_payment_type_icons"));
			break;
		default:
			break;
		}
		return paymentIcons;
	}

	/**
	 * 异步消息传递
	 * 
	 * @param pHandler
	 * @param pWhat
	 * @param pObject
	 */
	public static void handlerMessage(Handler pHandler, int pWhat,
			String pObject) {
		Message msg = new Message();
		msg.what = pWhat;
		msg.obj = pObject;
		// The handler receives what and obj in handleMessage on its own Looper thread, so this may
		// be called from any thread.
		pHandler.sendMessage(msg);
	}
	
	/**
	 * 检查对应包名的APK是否通过网络安装到用户手机
	 */
	public static boolean isMobileInstallApp(Context context, String packageName){
		try {
			// Returns the package name of the app that installed packageName, or null when none
			// was recorded; an unknown package throws IllegalArgumentException, which is caught
			// here and gives false.
			String installer = context.getPackageManager().getInstallerPackageName(packageName);
			if (!checkStringNull(installer)){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param pContext
	 * @return
	 */
	public static boolean isNetworkAvailable(Context pContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) pContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as available.
		if (info != null && info.isAvailable()
				&& info.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * 检查Wifi是否可用
	 * 
	 * @param pContext
	 * @return
	 */
	public static boolean isWifiAvailable(Context pContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) pContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			// Compares the type name ignoring case, so only a Wi-Fi connection passes; mobile or
			// Ethernet return false.
			if (info.isAvailable() && info.isConnectedOrConnecting()
					&& "wifi".equalsIgnoreCase(info.getTypeName()))
				return true;
		}
		return false;
	}

	/**
	 * 记录LOG信息
	 * 
	 * @param key
	 * @param value
	 */
	public static void log(String key, String value) {
		Log.d(key, value);
	}

	/**
	 * 拉取服务器内容
	 * 
	 * @return 内容是否已写入filePath
	 */
	public static boolean retrieveFromNetwork(Context mContext, String pUri,
			String filePath) {
		NetworkRequestAgent agent = new NetworkRequestAgent(mContext);
		try {
			byte[] ret = agent.retrieveFromServer(pUri);
			// A null or empty body leaves filePath untouched and returns false; any exception,
			// including one from the write, also returns false, and a partly written file may then
			// remain.
			if (null != ret && ret.length > 0) {
				FileOutputStream output = new FileOutputStream(filePath);
				try {
					output.write(ret);
					output.flush();
				} finally {
					// Closing in finally releases the file descriptor even when write throws.
					output.close();
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param activity
	 * @param title
	 * @param msg
	 */
	public static void showDialog(Activity activity, String title, String msg) {
		// A null or blank message shows no dialog.
		if (checkStringNull(msg)) {
			return;
		}
		AlertDialog.Builder console = new AlertDialog.Builder(activity);
		console.setTitle(title);
		console.setMessage(msg);
		// The label is a string resource ID found by name; with a null listener the button just
		// dismisses the dialog.
		console.setPositiveButton(ResourceGetter.getStringResource(activity.getApplication(), "bbk_submit"), null);
		console.show();
	}

	/**
	 * 显示进度启动界面
	 * 
	 * @param title
	 * @param msg
	 * @param isIndeterminate
	 * @param isCancelable
	 * @return
	 */
	public static ProgressDialog showProgress(Context pContext, CharSequence title,
			CharSequence msg, boolean isIndeterminate, boolean isCancelable) {
		ProgressDialog progressDialog = null;
		// A blank message returns null without showing anything, so callers must check for null
		// before dismissing; msg itself must not be null.
		if (!checkStringNull(msg.toString())) {
			progressDialog = new ProgressDialog(pContext);
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(isIndeterminate);
			progressDialog.setCancelable(isCancelable);
			progressDialog.show();
		}
		return progressDialog;
	}

	/**
	 * 将String转化为JSONObject
	 * 
	 * @param pString
	 * @param pOne
	 * @param pTwo
	 * @return
	 */
	public static JSONObject string2JSON(String pString, String pOne,
			String pTwo) {
		JSONObject json = new JSONObject();
		try {
			// Splits into entries on pOne, then each entry into key and value on pTwo, both used
			// as regular expressions. For "a=1&b={2}" with "&" and "=", this yields
			// {"a":"1","b":"2"}.
			String[] arr = pString.split(pOne);
			for (int i = 0; i < arr.length; i++) {
				String[] arrTemp = arr[i].split(pTwo);
				// Quotes and braces are stripped from values only, and text after a second pTwo is
				// dropped, so "a=1=2" stores "1". An entry without pTwo throws here, which ends
				// the loop and keeps only the entries before it.
				String temp = arrTemp[1].replaceAll("\"", "");
				temp = temp.replaceAll("\\{", "");
				temp = temp.replaceAll("\\}", "");
				Log.d("result=", temp);
				json.put(arrTemp[0], temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
