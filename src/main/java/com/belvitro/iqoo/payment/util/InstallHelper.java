/*
 * Runs pm install -r on an APK path and waits for it to exit; -r replaces an installed package,
 * and waitFor blocks the calling thread until pm finishes.
 */
package com.belvitro.iqoo.payment.util;

import android.util.Log;

/**
 * 静默安装
 */
public class InstallHelper {
	/**
	 * 以pm静默安装APK
	 *
	 * @return pm的退出码，0为成功；pm无法运行时为-1
	 */
	public static int installSlient(String path) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "pm", "install", "-r", path });
			return process.waitFor();
		} catch (Exception e) {
			Log.e("InstallHelper", "silent install failed,error=" + e.getMessage());
			return -1;
		}
	}
}
