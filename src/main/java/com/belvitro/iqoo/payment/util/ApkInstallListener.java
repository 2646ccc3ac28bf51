/*
 * Dialog button handler that installs an APK from a path fixed at construction: it sets the file's
 * mode to 755, pauses half a second, then asks the system to open the file as an Android package
 * in a new task, using the stored Context.
 */
package com.belvitro.iqoo.payment.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 选项监听器.
 *
 */
public final class ApkInstallListener implements DialogInterface.OnClickListener {
    /**
     * APK的安装路径.
     */
    private final String apkPath;
    /**
     * 上下文
     */
    private final Context context;

    /**
     * 添加了安装路径的选项监听器.
     *
     * @param apkPath app的安装路径
     */
    public ApkInstallListener(final String apkPath, Context pContext) {
        super();

        this.apkPath = apkPath;
        this.context = pContext;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    	// 修改权限
    	UtilTool.chmod("755", apkPath);
        
    	// 等待片刻
    	try {
			// UtilTool.chmod starts the process without waiting for it, so this pause gives the
			// mode change time to finish before the installer reads the file.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	
    	// 安装程序
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the stored Context may not be an Activity, and starting an
        // activity from a non-Activity context requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package-archive MIME type is what routes this intent to the system package
        // installer.
        intent.setDataAndType(Uri.parse("file://" + apkPath),"application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
