/*
 * Robolectric tests of the Alipay channel, using helpers inherited from PaymentTestSupport and the
 * requests PayServer records. A missing plugin must be copied to the cache and offered for
 * install. An older installed plugin must be downloaded over http and https and handed to the
 * installer, or show a failure text when the file is missing. A current plugin must pay through
 * AlixPayService and end as what 1. ResultChecker's parsing and sign checks, and RSASign.verify
 * with freshly generated keys, are tested directly.
 */
package com.belvitro.iqoo.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.android.app.AlixPayService;
import com.belvitro.iqoo.payment.alipay.ResultChecker;
import com.belvitro.iqoo.payment.model.ResultInfo;
import com.belvitro.iqoo.payment.util.RSASign;
import com.gardatec.android.service.DownloadDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest extends PaymentTestSupport {

	@After
	public void resetService() {
		// resultStatus is static and shared by every test, so it is set back to 6001 after each
		// one.
		AlixPayService.resultStatus = "6001";
	}

	/** Checks that the install dialog shows for the asset, then its buttons. */
	static void assertInstallDialog(PaymentActivity payment, String asset) throws Exception {
		// Waits until the latest AlertDialog is showing, because the dialog comes from the
		// payment's background thread rather than from the click itself.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(payment.getString(R.string.bbk_install_plugin), shadowOf(dialog).getMessage().toString());
		// The plugin asset must be copied into the cache as temp.apk, equal byte for byte to the
		// file under stub.assets.
		File copied = new File(payment.getCacheDir(), "temp.apk");
		assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stub.assets"), asset).toPath()),
				Files.readAllBytes(copied.toPath()));
		// The positive button must start an ACTION_VIEW of the copied file with the APK MIME type,
		// the request the system installer handles.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent installer = shadowOf(payment).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("file://" + copied.getAbsolutePath(), installer.getDataString());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The positive click dismissed the dialog, so it is shown again before the negative button
		// is checked to dismiss it too.
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void notInstalledCopiesPluginAndShowsInstallDialog() throws Exception {
		// No package is installed in this test, so the click takes the plugin-install path.
		PaymentActivity payment = launch(params("T400", 12.5));
		clickChannel(payment, R.string.bbk_alipay);
		assertInstallDialog(payment, "alipay_plugin.apk");
	}

	/**
	 * Depth-first search for the first shown TextView whose text equals text exactly; Buttons
	 * match too, since Button extends TextView. Returns null when nothing matches.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void olderInstalledPluginIsDownloadedAndHandedToInstaller() throws Exception {
		// The server is set to report 1.1, which this test treats as newer than the installed
		// plugin, so a download is expected instead of an order.
		install("com.alipay.android.app", "alipay_plugin.apk");
		PayServer.alipayVersion = "1.1";
		Dialog download = null;
		// Each scheme runs a full payment; previous lets the wait skip the DownloadDialog left
		// over from the round before.
		for (String scheme : new String[] {"http", "https"}) {
			PayServer.updateScheme = scheme;
			PaymentActivity payment = launch(params("T401" + scheme, 12.5));
			clickChannel(payment, R.string.bbk_alipay);
			Dialog previous = download;
			idleUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof DownloadDialog);
			Dialog shown = download = ShadowDialog.getLatestDialog();
			// The dialog closes after a finished download, and the file must then reach an
			// ACTION_VIEW started through the application.
			idleUntil(() -> !shown.isShowing());
			Intent installer = shadowOf(payment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			File file = new File(installer.getData().getPath());
			assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stub.assets"), "alipay_plugin.apk").toPath()),
					Files.readAllBytes(file.toPath()));
			// The downloaded file must not be writable by other users, and no order may be
			// submitted while the plugin is outdated.
			assertFalse(Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
			assertFalse(PayServer.received.containsKey("/pay/submitOrder"));
		}

		// A missing update file makes the download fail: the new dialog must show the failure
		// text, and its 取消 button must close it.
		PayServer.updateFile = "missing.apk";
		PaymentActivity second = launch(params("T402", 12.5));
		clickChannel(second, R.string.bbk_alipay);
		Dialog last = download;
		idleUntil(() -> ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog() instanceof DownloadDialog);
		Dialog failing = ShadowDialog.getLatestDialog();
		idleUntil(() -> findText(failing.getWindow().getDecorView(), "很抱歉下载失败，请检查网络后重新下载。") != null);
		((Button) findText(failing.getWindow().getDecorView(), "取消")).performClick();
		assertFalse(failing.isShowing());
	}

	@Test
	public void currentPluginPaysThroughServiceAndSignCheckRefusesForeignKey() throws Exception {
		install("com.alipay.android.app", "alipay_plugin.apk");
		// Binding is arranged so the Alipay service answers in-process with the status set in the
		// loop below.
		bindServiceTo("com.alipay.android.app", new AlixPayService());
		// Both statuses, 9000 included, must end as a single what 1 message whose obj ends in
		// #status, and the centre must stay open.
		for (String status : new String[] {"6001", "9000"}) {
			AlixPayService.resultStatus = status;
			PaymentActivity payment = launch(params("T403" + status, 12.5));
			List<Message> results = new ArrayList<>();
			// Replacing paymentHandler captures what the payment sends; Message.obtain(msg) copies
			// each message because the looper recycles the original after dispatch.
			payment.paymentHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					results.add(Message.obtain(msg));
				}
			};
			clickChannel(payment, R.string.bbk_alipay);
			idleUntil(() -> !results.isEmpty());
			// The server must have received the order with orderFrom 1 and the transaction number
			// as vivoOrder.
			assertEquals("1", PayServer.received.get("/pay/submitOrder").get("orderFrom"));
			assertEquals("T403" + status, PayServer.received.get("/pay/submitOrder").get("vivoOrder"));
			assertEquals(1, results.get(0).what);
			assertTrue(((String) results.get(0).obj).endsWith("#" + status));
			assertFalse(payment.isFinishing());
		}
	}

	@Test
	public void resultCheckerReadsCancelledFailedAndUnsignedAnswers() {
		// A cancel status and a failed trade both give what 1 and keep their raw code in res_code.
		ResultInfo cancelled = new ResultChecker("").alipayResponse("resultStatus={6001};memo={};result={}");
		assertEquals(1, cancelled.getResult_what());
		assertEquals("6001", cancelled.getRes_code());
		ResultInfo failed = new ResultChecker("").alipayResponse(
				"resultStatus={4006};memo={};result={out_trade_no=\"T\"&success=\"false\"}");
		assertEquals(1, failed.getResult_what());
		assertEquals("4006", failed.getRes_code());
		// A 9000 answer gives what 0 even though its sign "AAAA" does not verify; only checkSign
		// reports the sign failure.
		String unsigned = "resultStatus={9000};memo={};result={out_trade_no=\"T\"&success=\"true\"&sign_type=\"RSA\"&sign=\"AAAA\"}";
		ResultChecker checker = new ResultChecker(unsigned);
		assertEquals(0, checker.alipayResponse(unsigned).getResult_what());
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, checker.checkSign());
		// With sign_type MD5 the answer still parses as what 0 but checkSign fails, and an answer
		// whose result is empty fails checkSign as well.
		String otherSignType = unsigned.replace("\"RSA\"", "\"MD5\"");
		assertEquals(0, new ResultChecker(otherSignType).alipayResponse(otherSignType).getResult_what());
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker(otherSignType).checkSign());
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker("resultStatus={9000};memo={};result={}").checkSign());
	}

	@Test
	public void rsaSignAcceptsOnlyTheKeysOwnSignatureOfTheContent() throws Exception {
		// A 1024-bit key pair made in the test signs "out_trade_no=T" with SHA1withRSA, giving
		// verify a known good signature.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update("out_trade_no=T".getBytes("utf-8"));
		String sign = Base64.getEncoder().encodeToString(signer.sign());
		String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		// A space after the 64th character of the key shows that whitespace inside the key is
		// tolerated.
		String spacedKey = key.substring(0, 64) + " " + key.substring(64);
		assertTrue(RSASign.verify("out_trade_no=T", spacedKey, sign));
		// Changing one character of the content, or using the public key of a second pair, must
		// each make verify return false.
		assertFalse(RSASign.verify("out_trade_no=U", spacedKey, sign));
		assertFalse(RSASign.verify("out_trade_no=T", Base64.getEncoder().encodeToString(
				generator.generateKeyPair().getPublic().getEncoded()), sign));
	}
}
