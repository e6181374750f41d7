/*
 * Robolectric tests that drive the welcome, login, register, forgotten-password and QR-scanner
 * screens as a user would. Native calls go to ShadowVideoJNILib, and World holds the accounts, the
 * server state and the init flag. Each test builds screens with Robolectric, types into fields,
 * presses buttons, and then advances the main looper so delayed work runs. It reads the outcome
 * from started intents, toasts, dialogs and the saved-accounts list. Helpers at the bottom wrap
 * typing and submitting, opening screens, reading the saved list, scanning a QR code and
 * simulating the camera's Wi-Fi hotspot.
 */
package com.elvivik.ww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import standin.ShadowVideoJNILib;
import standin.World;

/**
 * Start-up, hotspot, login, QR login, register and forgotten password, run from welcome
 * through the stand-in, then the rules and branches they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	// ---------------------------------------------------------------- user paths

	@Test
	public void startUpOnFreshInstallOpensLogin() {
		welcome w = start();
		assertTrue(World.isInitialised());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "elvivik/record").isDirectory());
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals(User_Login.class.getName(), next.getComponent().getClassName());
		// The RELOGIN getter defaults to true, so this check also fails if welcome leaves the
		// extra out.
		assertEquals(1, next.getIntExtra("CONNECT", 0));
		assertFalse(next.getBooleanExtra("RELOGIN", true));
		assertTrue(w.isFinishing());
		User_Login l = Robolectric.buildActivity(User_Login.class, next).setup().get();
		assertEquals("", text(l, R.id.login_edit_account));
		// No toast means no error was reported and the version check stayed silent.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotspotConnectJoinsItAndOpensDevicesAsMaster() {
		ShadowWifiManager wifi = hotspotNearby();
		welcome w = start();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(w.getString(R.string.is_connect_AP), shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs the tasks already posted, which is where the hotspot network gets added.
		idle(0);
		WifiConfiguration added = wifiManager().getConfiguredNetworks().get(0);
		// WifiConfiguration expects the SSID in double quotes. KeyMgmt.NONE marks an open network,
		// matching the "[ESS]"-only scan result from hotspotNearby.
		assertEquals("\"elvivik\"", added.SSID);
		assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		// Two seconds on the clock without joining must not start any screen, because welcome
		// waits for the phone to be on the hotspot.
		idle(2000);
		assertNull(shadowOf(w).getNextStartedActivity());
		join(wifi);
		idle(1000);
		assertMaster(w);
	}

	@Test
	public void loginSavesAccountAndOpensDeviceList() {
		World.addAccount("bob", "", "", "pw1");
		User_Login l = login(false).get();
		// The name is typed as "  Bob " but the account is "bob", so login trims spaces and
		// lowercases before it verifies and saves.
		submit(l, R.id.login_btn_login, LOGIN, "  Bob ", "pw1");
		assertDevices(l, "bob");
		assertEquals(Collections.singletonList("bob"), saved());
		assertEquals("", text(l, R.id.login_edit_account));
		assertTrue(l.isFinishing());
	}

	@Test
	public void qrLoginSplitsScannedCodeAndLogsIn() throws Exception {
		World.addAccount("bob", "", "", "pw1");
		User_Login l = login(false).get();
		// A colon is not the split marker, so the code is rejected and the account field stays
		// empty.
		assertEquals(l.getString(R.string.QR_code_invalid), scan(l, "bob:pw1"));
		assertEquals("", text(l, R.id.login_edit_account));
		// A name and a password joined by the marker string scan without a toast and go straight
		// to the device list.
		assertNull(scan(l, "bob" + "U_@elvivik&_C" + "pw1"));
		assertDevices(l, "bob");
	}

	@Test
	public void registerCreatesAccountAndReturnsNameToLogin() {
		User_Login l = login(false).get();
		User_Register r = open(l, R.id.device_add_btn, User_Register.class);
		IntentForResult asked = shadowOf(l).getNextStartedActivityForResult();
		assertEquals(240, asked.requestCode);
		assertEquals(r.getString(R.string.register_account_ok), submit(r, R.id.register_btn_register, REGISTER, "NewUser", "n@example.com", "", "secret"));
		// The account was typed as "NewUser" and is stored under "newuser", with the password kept
		// exactly as typed.
		assertEquals("secret", World.account("newuser").password);
		assertTrue(r.isFinishing());
		shadowOf(l).receiveResult(asked.intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals("newuser", text(l, R.id.login_edit_account));
	}

	@Test
	public void forgotPasswordSendsItForRegisteredEmail() {
		World.addAccount("bob", "bob@example.com", "13800000000", "pw1");
		User_Login l = login(false).get();
		Get_UserPassword g = open(l, R.id.findpass_btn_login, Get_UserPassword.class);
		assertEquals(g.getString(R.string.forget_pass_verify_email_ok), submit(g, R.id.forget_pass_btn, FORGOT, "bob", "bob@example.com", ""));
		assertTrue(g.isFinishing());
	}

	// ---------------------------------------------------------------- rules and branches

	@Test
	public void startUpFailureClosesAppAndBackCancelsWait() throws Exception {
		// A plain file named elvivik sits where the app needs a folder, so start-up cannot create
		// elvivik/record and reports failure.
		File blocker = new File(Environment.getExternalStorageDirectory(), "elvivik");
		assertTrue(blocker.createNewFile());
		welcome w = start();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(w.getString(R.string.network_invalid_tips), shadowOf(failed).getTitle());
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(w.isFinishing());

		blocker.delete();
		// With the server offline, the wait dialog is still showing after 2 s; Back must cancel it
		// without initialising.
		World.setServerOnline(false);
		w = start();
		Dialog wait = ShadowDialog.getLatestDialog();
		idle(2000);
		assertTrue(wait.isShowing());
		wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(200);
		assertFalse(World.isInitialised());
		assertTrue(w.isFinishing());
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	/** No address from the hotspot within 20 s: the whole reason shows as the title, and OK closes the app. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void hotspotWithoutAddressShowsWholeReasonAndCloses() {
		hotspotNearby();
		welcome w = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 25 s passes the 20 s address timeout, so the failure dialog is showing by now.
		idle(25000);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		// alertTitle is a platform id, looked up through system resources. NATIVE graphics makes
		// the layout measure real text, so a zero ellipsis count on the last line means the title
		// was not cut short.
		TextView title = failed.findViewById(Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
		assertEquals(w.getString(R.string.softap_network_abnormal), title.getText().toString());
		assertEquals(0, title.getLayout().getEllipsisCount(title.getLineCount() - 1));
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(w.isFinishing());
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	/** Back while the hotspot's address is awaited ends start-up; a failed init once joined shows one dialog. */
	@Test
	public void hotspotWaitEndsOnBackAndFailedInitShowsOneDialog() throws Exception {
		ShadowWifiManager wifi = hotspotNearby();
		welcome w = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(400);
		assertTrue(w.isFinishing());
		join(wifi);
		idle(1000);
		assertFalse(World.isInitialised());

		// An empty WifiInfo takes the phone off the hotspot, so the second start asks the question
		// again.
		wifi.setConnectionInfo(ShadowWifiInfo.newInstance());
		// The blocking file forces init to fail once the phone joins, which lets the test count
		// the failure dialogs.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "elvivik").createNewFile());
		w = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(400);
		join(wifi);
		idle(1000);
		int failed = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && w.getString(R.string.network_invalid_tips).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				failed++;
		assertEquals(1, failed);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(w.isFinishing());
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void hotspotLaterGoesToLoginAndJoinedGoesStraightToDevices() {
		ShadowWifiManager wifi = hotspotNearby();
		welcome w = start();
		// The negative button is "later": login opens and no network is added.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(300);
		assertEquals(User_Login.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(wifiManager().getConfiguredNetworks().isEmpty());

		// Back on the question acts like later: one key press gives one wait dialog, gone at login.
		w = start();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Both the down and the up events are sent, as one real key press. Afterwards no shown
		// dialog may still be up.
		ask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(300);
		assertEquals(User_Login.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());

		// Joining before start skips the question, and welcome opens the device list as master
		// within 1 s.
		join(wifi);
		w = start();
		idle(1000);
		assertMaster(w);
	}

	@Test
	public void loginResultCodesAndChecks() {
		World.addAccount("bob", "", "", "pw1");
		User_Login l = login(false).get();
		// "abcdefghijklmnopqrst" has 20 letters, so it passes the local checks and the server
		// rejects it as unknown. At 21 letters, in the name or in the password, the screen rejects
		// it locally with login_info_invalid. Empty fields are rejected locally too.
		String[][] cases = {{"abcdefghijklmnopqrst", "pw1"}, {"bob", "bad"}, {"", "pw1"}, {"bob", ""}, {"abcdefghijklmnopqrstu", "pw1"}, {"bob", "abcdefghijklmnopqrstu"}};
		int[] expected = {R.string.login_id_invalid, R.string.login_pass_invalid, R.string.login_info_invalid,
			R.string.login_info_invalid, R.string.login_info_invalid, R.string.login_info_invalid};
		for (int i = 0; i < cases.length; i++)
			assertEquals(cases[i][0], l.getString(expected[i]), submit(l, R.id.login_btn_login, LOGIN, cases[i]));
		// Offline, login shows network_abnormal, starts nothing and saves nothing.
		World.setServerOnline(false);
		assertEquals(l.getString(R.string.network_abnormal), submit(l, R.id.login_btn_login, LOGIN, "bob", "pw1"));
		assertNull(shadowOf(l).getNextStartedActivity());
		assertTrue(saved().isEmpty());
	}

	/** A code with no message of its own shows login failed; "already logged on" (3587) its message; 3592 just ends the wait. */
	@Test
	@Config(shadows = OddServer.class)
	public void loginOtherCodesEndTheWait() {
		World.addAccount("bob", "", "", "pw1");
		User_Login l = login(false).get();
		// USER_FULL has no message of its own, so the generic login_fail toast shows.
		OddServer.code = World.USER_FULL;
		assertEquals(l.getString(R.string.login_fail), submit(l, R.id.login_btn_login, LOGIN, "bob", "pw1"));
		OddServer.code = 3587;
		assertEquals(l.getString(R.string.login_id_has_logon), submit(l, R.id.login_btn_login, LOGIN, "bob", "pw1"));
		OddServer.code = 3592;
		// 3592 gives no toast, but the wait dialog must still close.
		assertNull(submit(l, R.id.login_btn_login, LOGIN, "bob", "pw1"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void savedAccountsPickLoginMovesToFrontAndDelete() {
		// ann is saved first and bob second. The most recent entry fills the fields, so bob shows,
		// and row 1 of the drop-down is ann.
		ActivityController<User_Login> c = login(true, "ann", "pa", "bob", "pb");
		User_Login l = c.get();
		assertEquals("bob", text(l, R.id.login_edit_account));
		assertEquals("pb", text(l, R.id.login_edit_pwd));
		ListView list = dropDown(c);
		list.getChildAt(1).performClick();
		idle(0);
		assertEquals("ann", text(l, R.id.login_edit_account));
		assertEquals("pa", text(l, R.id.login_edit_pwd));
		l.findViewById(R.id.login_btn_login).performClick();
		idle(300);
		assertDevices(l, "ann");
		// Logging in with ann moves ann to the front: ann, bob.
		assertEquals(Arrays.asList("ann", "bob"), saved());

		c = login(true);
		assertEquals("ann", text(c.get(), R.id.login_edit_account));
		list = dropDown(c);
		list.getChildAt(0).findViewById(R.id.option_item_delete).performClick();
		idle(0);
		// Delete only asks first; the list is unchanged until the positive button is pressed.
		assertEquals(Arrays.asList("ann", "bob"), saved());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(Collections.singletonList("bob"), saved());
		// The adapter shrinks with the file, so row 0 is now bob.
		assertEquals(1, list.getAdapter().getCount());
		// A pick after a delete fills the picked account.
		list.getChildAt(0).performClick();
		idle(0);
		assertEquals("bob", text(c.get(), R.id.login_edit_account));
		assertEquals("pb", text(c.get(), R.id.login_edit_pwd));
	}

	@Test
	public void autoLoginWithSavedAccountUnlessRelogin() {
		User_Login l = login(true, "bob", "pw1").get();
		// With RELOGIN true, no auto login happens even after 1.5 s.
		idle(1500);
		assertNull(shadowOf(l).getNextStartedActivity());
		l = login(false).get();
		idle(1000);
		assertDevices(l, "bob");
	}

	@Test
	public void versionCheckShowsUpdateDialogOnlyForNewerVersion() {
		login(true);
		Dialog before = ShadowDialog.getLatestDialog();
		idle(500);
		// With the default version there is no new dialog and no toast after 500 ms.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		// A newer version on the server makes the login screen show UpdateManager's dialog.
		World.setLatestAppVersion("1.1");
		User_Login l = login(true).get();
		idle(500);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(l.getString(R.string.update_version_title), shadowOf(update).getTitle());
		assertTrue(update.isShowing());
	}

	@Test
	public void registerChecksAndTakenName() {
		World.addAccount("bob", "", "", "pw1");
		User_Register r = open(login(false).get(), R.id.device_add_btn, User_Register.class);
		String[][] cases = {{"", "e@x.cn", "", "pw"}, {"ann", "e@x.cn", "", ""}, {"abcdefghijklmnopqrstu", "e@x.cn", "", "pw"},
			{"ann", "", "", "pw"}, {"ann", "", "138000000001", "pw"}, {"ann", "abcdefghij@klmnopq.rst", "", "pw"}, {"Bob", "", "13800000000", "pw"}};
		int[] expected = {R.string.register_fail_idpassNULL, R.string.register_fail_idpassNULL, R.string.register_fail_idpassNULL,
			R.string.register_fail_emailmobileNULL, R.string.register_fail_emailmobileNULL, R.string.register_fail_emailmobileNULL,
			R.string.register_fail_idexist};
		for (int i = 0; i < cases.length; i++)
			assertEquals(cases[i][0], r.getString(expected[i]), submit(r, R.id.register_btn_register, REGISTER, cases[i]));
		assertFalse(r.isFinishing());
		// No case creates an account, and the screen stays open.
		assertEquals(Collections.singletonList("bob"), World.accountNames());
	}

	@Test
	public void forgotPasswordChecksAndRecoveryCodes() {
		World.addAccount("bob", "bob@example.com", "13800000000", "pw1");
		User_Login l = login(false).get();
		Get_UserPassword g = open(l, R.id.findpass_btn_login, Get_UserPassword.class);
		// The cases run in this order: an empty name, neither email nor mobile, an unknown name,
		// the wrong email, the wrong mobile, the right mobile only, and both right.
		String[][] cases = {{"", "bob@example.com", ""}, {"bob", "", ""}, {"ann", "bob@example.com", ""},
			{"bob", "ann@example.com", ""}, {"bob", "", "13900000000"}, {"bob", "", "13800000000"}, {"bob", "bob@example.com", "13800000000"}};
		int[] expected = {R.string.forget_pass_idNULL, R.string.forget_pass_emailmobileNULL, R.string.forget_pass_verify_id_fail,
			R.string.forget_pass_verify_email_fail, R.string.forget_pass_verify_mobile_fail, R.string.forget_pass_verify_mobile_ok,
			R.string.forget_pass_verify_emailmobile_ok};
		for (int i = 0; i < cases.length; i++) {
			assertFalse(g.isFinishing());
			assertEquals(Arrays.toString(cases[i]), g.getString(expected[i]), submit(g, R.id.forget_pass_btn, FORGOT, cases[i]));
			// A success finishes the screen, so the next case needs a fresh one.
			if (g.isFinishing())
				g = open(l, R.id.findpass_btn_login, Get_UserPassword.class);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The stand-in, except that the server answers a login with the code the test sets. */
	@Implements(VideoJNILib.class)
	public static class OddServer extends ShadowVideoJNILib {
		/**
		 * Static, because Robolectric calls the shadow's static methods; each test sets it before
		 * the submit it affects.
		 */
		static int code;

		@Implementation
		protected static int GetCommandResult(String key) {
			int r = ShadowVideoJNILib.GetCommandResult(key);
			// Only a finished USER_LOGIN is replaced. Pending results pass through, so the screen
			// keeps waiting as usual until the command is done.
			return "USER_LOGIN".equals(key) && r == World.DONE ? code : r;
		}
	}

	private static final int[] LOGIN = {R.id.login_edit_account, R.id.login_edit_pwd};
	private static final int[] REGISTER = {R.id.register_edit_account, R.id.register_edit_email, R.id.register_edit_mobile, R.id.register_edit_pwd};
	private static final int[] FORGOT = {R.id.forget_pass_edit_name, R.id.forget_pass_edit_email, R.id.forget_pass_edit_mobile};

	/**
	 * Moves the main looper's clock forward by ms and runs every task due by then.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types the values into the fields, presses the button, waits 300 ms; the toast shown, or null. */
	private static String submit(Activity a, int button, int[] fields, String... values) {
		// Clearing the toasts first makes null mean that this submit showed no toast.
		ShadowToast.reset();
		for (int i = 0; i < fields.length; i++)
			((EditText) a.findViewById(fields[i])).setText(values[i]);
		a.findViewById(button).performClick();
		idle(300);
		return ShadowToast.getTextOfLatestToast();
	}

	private static welcome start() {
		return Robolectric.buildActivity(welcome.class).setup().get();
	}

	/** The login screen as welcome opens it (RELOGIN as log out sets it), after saving the given name/password pairs as logged-in accounts. */
	private static ActivityController<User_Login> login(boolean relogin, String... accounts) {
		// welcome is started first to get the exact intent it sends to login. World.addAccount
		// lets the server accept each pair, and AddUserName puts it in the saved list, so the last
		// pair given ends up first.
		Intent next = shadowOf(start()).getNextStartedActivity();
		for (int i = 0; i < accounts.length; i += 2) {
			World.addAccount(accounts[i], "", "", accounts[i + 1]);
			VideoJNILib.AddUserName(accounts[i], accounts[i + 1]);
		}
		// putExtra replaces the RELOGIN value welcome set.
		return Robolectric.buildActivity(User_Login.class, next.putExtra("RELOGIN", relogin)).setup();
	}

	/** Presses the button on the login screen and opens the screen it starts. */
	private static <T extends Activity> T open(User_Login l, int button, Class<T> screen) {
		l.findViewById(button).performClick();
		return Robolectric.buildActivity(screen, shadowOf(l).getNextStartedActivity()).setup().get();
	}

	/** Names in the saved-accounts file, most recent first. */
	private static List<String> saved() {
		String[] names = new String[20];
		// The returned count cuts the 20-slot array down to the names actually written.
		return Arrays.asList(names).subList(0, VideoJNILib.ReadUserList(names, new String[20]));
	}

	/** Gives the screen focus and opens the saved-accounts drop-down; its list. */
	private static ListView dropDown(ActivityController<User_Login> c) {
		c.windowFocusChanged(true);
		c.get().findViewById(R.id.ImgBtn_Down).performClick();
		idle(0);
		// The list lives in the popup window and not in the activity, so it is looked up through
		// the application's latest popup.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
	}

	private static void assertDevices(User_Login l, String user) {
		Intent next = shadowOf(l).getNextStartedActivity();
		assertEquals(Device_List.class.getName(), next.getComponent().getClassName());
		assertEquals(user, next.getStringExtra("LOGIN_USER"));
		// Login always leads to SLAVE mode with the account name, while joining the hotspot in
		// welcome leads to MASTER with the hotspot's user.
		assertEquals("SLAVE", next.getStringExtra("NET_MODE"));
	}

	private static void assertMaster(welcome w) {
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals(Device_List.class.getName(), next.getComponent().getClassName());
		assertEquals("MASTER", next.getStringExtra("NET_MODE"));
		assertEquals(World.camera("EV100003").apUser, next.getStringExtra("LOGIN_USER"));
	}

	/** Presses QR login, shows the code to the scanner's camera and hands its result back; the toast shown, or null. */
	private static String scan(User_Login l, String code) throws Exception {
		ShadowToast.reset();
		l.findViewById(R.id.login_btncode_login).performClick();
		IntentForResult asked = shadowOf(l).getNextStartedActivityForResult();
		CaptureActivity cam = Robolectric.buildActivity(CaptureActivity.class, asked.intent).setup().get();
		// The frame is built as NV21: 640×480 = 307200 luma bytes plus half that, 153600, of
		// interleaved chroma, for 460800 bytes in all.
		int w = 640, h = 480;
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is neutral chroma. The luma bytes are then overwritten: 0 for dark QR modules in the
		// 400×400 top-left area and 255 for everything else.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				nv21[y * w + x] = (byte) (x < 400 && y < 400 && qr.get(x, y) ? 0 : 255);
		// The frame goes straight to the scanner's preview callback, with no camera involved, and
		// a successful decode finishes the scanner.
		cam.onPreviewFrame(nv21, null);
		assertTrue(cam.isFinishing());
		shadowOf(l).receiveResult(asked.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		idle(300);
		return ShadowToast.getTextOfLatestToast();
	}

	private static WifiManager wifiManager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** Wi-Fi on, and the camera's hotspot in the scan results. */
	private static ShadowWifiManager hotspotNearby() {
		ShadowWifiManager wifi = shadowOf(wifiManager());
		wifiManager().setWifiEnabled(true);
		// The capability string is only "[ESS]", with no WPA or WEP entry, so the hotspot looks
		// open. The signal is -40 dBm on 2412 MHz.
		wifi.setScanResults(Collections.singletonList(ShadowScanResult.newInstance("elvivik", "02:00:00:00:00:03", "[ESS]", -40, 2412)));
		return wifi;
	}

	/** The phone joins the hotspot. */
	private static void join(ShadowWifiManager wifi) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("elvivik");
		wifi.setConnectionInfo(info);
	}
}
