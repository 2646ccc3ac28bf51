/*
 * Reads device facts on demand from the stored Context: the telephony device id, Build.MODEL and
 * this package's versionName. The two lookups that can fail return null instead of throwing.
 */
package com.belvitro.iqoo.payment.model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 设备信息：IMEI、机型与当前应用版本
 */
public class DeviceInfo {
	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * @return IMEI，无法读取时为null
	 */
	public String getDeviceId() {
		// A refused permission, or a missing telephony service (tm null), ends here as null,
		// logged at debug level.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			Log.d("DeviceInfo", "device id unavailable," + e.getMessage());
			return null;
		}
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * @return 当前应用的版本名称
	 */
	public String getVersionNeme() {
		// Looks up the package of the app running this code, so the result is the host app's
		// version.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
