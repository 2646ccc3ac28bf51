package com.belvitro.iqoo.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import payserver.PayServer;

/**
 * Starts the payment centre as a game does, with the stand-in server running.
 */
public abstract class PaymentTestSupport {
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PayServer.start();
		PayServer.reset();
	}

	protected static Bundle params(String transNo, double price) {
		Bundle params = new Bundle();
		params.putString("package", "com.example.game");
		params.putString("transNo", transNo);
		params.putString("signature", "0f9c2b7a");
		params.putString("useMode", "01");
		params.putString("productName", "Gold coins");
		params.putString("productDes", "100 gold coins");
		params.putString("userId", "player1");
		params.putDouble("price", price);
		return params;
	}

	protected static PaymentActivity launch(Bundle params) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
				.putExtra("payment_params", params);
		ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, intent);
		return controller.setup().get();
	}

	/** Idles the main looper until the condition holds, for at most 30 s. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static String resultCode(Activity activity) {
		return shadowOf(activity).getResultIntent().getBundleExtra("pay_info").getString("result_code");
	}

	/** Clicks the channel row whose label is the given string resource. */
	protected static void clickChannel(PaymentActivity activity, int labelId) {
		String label = activity.getString(labelId);
		for (String row : new String[] {"first", "sec", "third", "four"}) {
			View layout = activity.findViewById(id(activity, "pay_layout_" + row));
			if (label.equals(((android.widget.TextView) activity.findViewById(id(activity, "pay_type_" + row))).getText())) {
				layout.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	protected static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** Makes a channel's app count as installed, its APK being the placeholder built for its asset. */
	protected void install(String packageName, String asset) {
		String apk = System.getProperty("stub.assets") + "/" + asset;
		PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk, 0);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Opens the card screen from the payment centre's card row, as the library does. */
	protected static CardActivity openCard(PaymentActivity payment) {
		clickChannel(payment, R.string.bbk_card);
		Intent intent = shadowOf(payment).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CardActivity.class, intent).setup().get();
	}

	/** Hands the result of a finished activity back to the activity that started it for a result. */
	protected static void returnResult(Activity starter, Intent started, Activity finished) {
		shadowOf(starter).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	protected void bindServiceTo(String packageName, android.app.Service service) {
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(packageName, service.getClass().getName()), service.onBind(null));
	}
}
