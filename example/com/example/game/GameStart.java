/*
 * Drives one payment from a game's side under Robolectric. start() starts PayServer, can register
 * the three channel packages with bindable services, and has a Game activity ask PaymentActivity
 * for a result; PaymentActivity is then built by hand from the captured intent. The centre's
 * title, order and four channel rows are printed. A row is clicked when pay.channel is set, and
 * follow() then runs the screens and dialogs that click opens; Back is pressed if the centre is
 * still open. Finally PaymentActivity's result code and intent are handed to
 * Game.onActivityResult, which prints them. Settings come from pay.* system properties, plus
 * stub.assets for the plugin APK folder.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alipay.android.app.AlixPayService;
import com.belvitro.iqoo.payment.CardActivity;
import com.belvitro.iqoo.payment.PaymentActivity;
import com.belvitro.iqoo.payment.R;
import com.tenpay.android.service.TenpayService;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import payserver.PayServer;

/**
 * The game's part, hosted by Robolectric with the stand-in payment server: a game activity starts
 * PaymentActivity for a result with payment_params from -Dpay.* properties, prints the payment
 * centre, taps row -Dpay.channel (1 to 4) if given or else presses Back, and prints what comes back.
 * -Dpay.installed=true makes the three channel apps' stand-ins count as installed (the device's part).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	public static class Game extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Any result code other than RESULT_OK prints as RESULT_CANCELED. The returned intent
			// and its pay_info bundle must both be present: a null intent or a missing bundle
			// throws here.
			System.out.println("result code: " + (resultCode == RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
			Bundle info = data.getBundleExtra("pay_info");
			for (String key : info.keySet()) {
				System.out.println("pay_info " + key + " = " + info.get(key));
			}
		}
	}

	/**
	 * Reads the system property pay.<name>; for example prop("channel", null) reads -Dpay.channel
	 * and yields null when it is unset.
	 */
	private static String prop(String name, String def) {
		return System.getProperty("pay." + name, def);
	}

	/**
	 * The id must name a TextView in the activity's current content; any other view type fails the
	 * cast, and a missing id throws.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		// Started before any activity is set up, so it is running before a channel can be clicked.
		PayServer.start();
		// Without pay.installed=true none of the three packages is registered, so a channel click
		// finds its app missing.
		if (Boolean.parseBoolean(prop("installed", "false"))) {
			install("com.alipay.android.app", "alipay_plugin.apk");
			install("com.unionpay.uppay", "uppay_plugin.apk");
			install("com.tenpay.android.service", "tenpay_plugin.apk");
		}
		Game game = Robolectric.setupActivity(Game.class);
		Bundle params = new Bundle();
		// Each string parameter defaults from its key: package becomes com.example.game, useMode
		// 01, and transNo T plus the current milliseconds, so every run gets a fresh number. The
		// rest become "demo <key>"; for example productName becomes "demo productName".
		for (String key : new String[] {"package", "transNo", "signature", "useMode", "productName", "productDes", "userId"}) {
			params.putString(key, prop(key, key.equals("package") ? "com.example.game" : key.equals("useMode") ? "01"
					: key.equals("transNo") ? "T" + System.currentTimeMillis() : "demo " + key));
		}
		// price is parsed as a double from pay.price, default 12.50; a value that is not a number
		// throws NumberFormatException before PaymentActivity is started.
		params.putDouble("price", Double.parseDouble(prop("price", "12.50")));
		game.startActivityForResult(new Intent(game, PaymentActivity.class).putExtra("payment_params", params), 1);
		// Robolectric records the started intent but does not create the activity. The intent is
		// taken from the game's shadow to build PaymentActivity, and the same intent goes to
		// receiveResult at the end so the result maps back to request code 1.
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
		// If PaymentActivity already finished during setup, printing and clicking are skipped and
		// its result is delivered straight away.
		if (!payment.isFinishing()) {
			System.out.println(text(payment, R.id.title) + ": " + text(payment, R.id.order_title) + ", price "
					+ text(payment, R.id.order_price));
			int[] rows = {R.id.pay_type_first, R.id.pay_type_sec, R.id.pay_type_third, R.id.pay_type_four};
			for (int i = 0; i < rows.length; i++) {
				System.out.println("  " + (i + 1) + ". " + text(payment, rows[i]));
			}
			// pay.channel indexes layouts from 1; for example 2 clicks pay_layout_sec, while 0 or
			// 5 go out of bounds and a non-number throws NumberFormatException.
			String channel = prop("channel", null);
			if (channel != null) {
				int[] layouts = {R.id.pay_layout_first, R.id.pay_layout_sec, R.id.pay_layout_third, R.id.pay_layout_four};
				payment.findViewById(layouts[Integer.parseInt(channel) - 1]).performClick();
				follow(payment);
			}
			// Reached when no channel was chosen or follow() returned before the payment finished,
			// so PaymentActivity's own Back handling decides the result that is read below.
			if (!payment.isFinishing()) {
				System.out.println("the payment centre is still open: pressing Back");
				payment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		}
		// Delivers the centre's recorded result code and intent to Game as the answer to started,
		// which runs Game.onActivityResult.
		shadowOf(game).receiveResult(started, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
	}

	/** Waits up to 30 s for the payment to finish, running the screens and dialogs it opens. */
	private static void follow(PaymentActivity payment) throws InterruptedException {
		// Polls until PaymentActivity finishes or 30000 ms pass, sleeping 50 ms per pass. Each
		// pass first runs queued main-looper work, so callbacks posted by the payment's background
		// threads reach the UI.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !payment.isFinishing(); ) {
			shadowOf(Looper.getMainLooper()).idle();
			// peek does not consume, get does: the next started intent is taken only when one is
			// pending.
			Intent next = shadowOf(payment).peekNextStartedActivityForResult() == null ? null
					: shadowOf(payment).getNextStartedActivityForResult().intent;
			if (next != null) {
				// A CardActivity intent builds the card screen; any other intent started by
				// PaymentActivity is built as the UnionPay PayActivity.
				boolean card = next.getComponent().getClassName().equals(CardActivity.class.getName());
				Activity screen = card ? Robolectric.buildActivity(CardActivity.class, next).setup().get()
						: Robolectric.buildActivity(PayActivity.class, next).setup().get();
				if (card) {
					// The card screen is left through its title back button, and whatever result
					// CardActivity sets on that click is passed back to PaymentActivity.
					System.out.println("card screen: " + text(screen, R.id.title) + ", leaving it by its back button");
					screen.findViewById(R.id.title_back).performClick();
				}
				shadowOf(payment).receiveResult(next, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			}
			// Any showing dialog ends the wait. The message is printed when the dialog is also the
			// latest AlertDialog; otherwise its class name is printed, for example DownloadDialog.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("dialog shown: " + (dialog == ShadowAlertDialog.getLatestAlertDialog()
						? shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() : dialog.getClass().getSimpleName()));
				return;
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Registers packageName as installed, using an APK file under stub.assets; a throwaway
	 * activity supplies the package manager and the application.
	 */
	private static void install(String packageName, String asset) {
		Activity any = Robolectric.setupActivity(Activity.class);
		String apk = System.getProperty("stub.assets") + "/" + asset;
		PackageInfo info = any.getPackageManager().getPackageArchiveInfo(apk, 0);
		// The archive's applicationInfo is replaced so that packageName and sourceDir point at
		// this package and file; PaymentType reads sourceDir when it checks for an update.
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk;
		shadowOf(any.getPackageManager()).installPackage(info);
		// UnionPay is opened as an activity and needs no binder. Alipay and Tenpay are bound as
		// services: a bindService with the matching action and package receives the service's
		// onBind(null) binder.
		if (!packageName.equals("com.unionpay.uppay")) {
			android.app.Service service = packageName.equals("com.alipay.android.app") ? new AlixPayService() : new TenpayService();
			shadowOf(any.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					new Intent(packageName.equals("com.alipay.android.app") ? "com.alipay.android.app.IAlixPay"
							: "com.tenpay.android.service.ITenpayService").setPackage(packageName),
					new ComponentName(packageName, service.getClass().getName()), service.onBind(null));
		}
	}
}
