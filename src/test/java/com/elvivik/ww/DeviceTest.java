/*
 * Drives the device list under Robolectric, end to end. Before each test, User_Login logs in as
 * alice, who has two cameras. The test then uses rows, long-press entries and options-menu items,
 * and follows the screens they start. Helpers turn views into short strings, so one assertEquals
 * can check a whole screen, and click() returns the toast a click raised. Screens start by class
 * name from the intents the list fires. back() hands a screen's result to the list so it can
 * refresh, and World is checked after each action for what the screens changed.
 */
package com.elvivik.ww;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.World;

/**
 * The device list of a user with two cameras, logged in through the login
 * screen, the screens its entries open, and MainActivity's exit confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * Kept so tests can drive lifecycle steps, such as pause then resume, which make the list read
	 * its cameras again.
	 */
	private ActivityController<Device_List> listCtl;
	private Device_List list;

	@Before
	public void setUp() {
		// The external storage path is given as both directory arguments, and the library is
		// initialised before World is filled and before the login.
		String root = Environment.getExternalStorageDirectory().getPath();
		VideoJNILib.InitNDKLibrary("", root, root);
		World.addAccount("alice", "alice@example.org", "5550100", "secret1");
		World.addUserCamera("alice", "EV100001", "Front door");
		World.addUserCamera("alice", "EV100002", "Garden");
		// login() returns the intent User_Login started, so asserting its class makes every test
		// fail early if the login did not lead to Device_List.
		Intent next = login("alice", "secret1");
		assertEquals(Device_List.class.getName(), next.getComponent().getClassName());
		// setup() takes the list through create, start and resume, so its rows can be read at
		// once.
		listCtl = Robolectric.buildActivity(Device_List.class, next).setup();
		list = listCtl.get();
	}

	@Test
	public void listShowsCamerasOpensTheirScreensAndExits() throws Exception {
		assertEquals("Front door EV100001 Online|Garden EV100002 Online|", rows());
		World.setCameraOnline("EV100002", false);
		// No restart is needed: after pause and resume Garden reads Offline.
		listCtl.pause().resume();
		assertEquals("Front door EV100001 Online|Garden EV100002 Offline|", rows());

		((ListView) list.findViewById(R.id.device_list_listview)).performItemClick(null, 0, 0);
		// A plain row click starts Draw in live mode for that row's camera, and World then reports
		// that camera as streaming.
		Intent live = shadowOf(list).getNextStartedActivity();
		assertEquals(Draw.class.getName(), live.getComponent().getClassName());
		assertEquals("EV100001 LIVE_TYPE", live.getStringExtra("SEL_DEVID") + " " + live.getStringExtra("VIDMODE"));
		assertEquals("EV100001", World.liveCamera());

		// The other entries are followed by the tests below.
		Intent files = entry(1, Device_List.ITEM1);
		// ITEM1 on the second row opens FileManager with Garden's id.
		assertEquals(FileManager.class.getName(), files.getComponent().getClassName());
		assertEquals("EV100002", files.getStringExtra("SEL_DEVID"));
		// Exiting through ITEM13 finishes the list and leaves the library no longer initialised.
		option(Device_List.ITEM13);
		assertTrue(list.isFinishing());
		assertFalse(World.isInitialised());
	}

	@Test
	public void deleteDeviceAsksThenRemovesRowAndUserCamera() {
		// Delete only opens a confirmation dialog, so no screen starts and entry returns null.
		assertNull(entry(1, Device_List.ITEM8));
		answer(R.string.manage_TFdeldevice, BUTTON_NEGATIVE);
		assertEquals(2, World.account("alice").cameras.size());
		entry(1, Device_List.ITEM8);
		// Confirming removes the row and the account's camera at once, without restarting the
		// list.
		answer(R.string.manage_TFdeldevice, BUTTON_POSITIVE);
		assertEquals("Front door EV100001 Online|", rows());
		assertEquals("[EV100001]", World.account("alice").cameras.keySet().toString());
	}

	@Test
	public void logOutOpensLoginWithoutAutoLogin() throws Exception {
		Intent next = option(Device_List.ITEM12);
		assertTrue(list.isFinishing());
		// Log out finishes the list and passes RELOGIN to the login screen it starts.
		assertTrue(next.getBooleanExtra("RELOGIN", false));
		User_Login login = start(next);
		assertEquals("alice", text(login, R.id.login_edit_account));
		// Two seconds of looper time pass with no screen started: the login screen fills in the
		// account but waits for the button.
		idle(2000);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void addDeviceReturnsItUpperCasedToTheList() throws Exception {
		list.findViewById(R.id.device_add_btn).performClick();
		// The intent is kept because back() needs it to route Add_Device's result to the list.
		Intent started = shadowOf(list).getNextStartedActivity();
		Add_Device add = start(started);
		type(add, R.id.add_device_edit_name, "Nursery");
		// The id is typed lower case; the rows below show it stored and shown upper case.
		assertEquals(str(R.string.add_device_ok), add(add, "ev100003", "888888"));
		back(started, add);
		// The added camera appears with the name typed on the add screen, and Offline.
		assertEquals("Front door EV100001 Online|Garden EV100002 Online|Nursery EV100003 Offline|", rows());
		assertEquals("Nursery", World.account("alice").cameras.get("EV100003"));
	}

	@Test
	public void addDeviceCodes() throws Exception {
		// The ITEM9 options entry opens the same add screen as the add button.
		Add_Device add = start(option(Device_List.ITEM9));
		// Failures in order: empty id, overlong password, an id already on the account (matched
		// though typed lower case), an id World does not know, a wrong camera password, and a full
		// account.
		assertEquals(str(R.string.add_fail_idpass_NULL), add(add, "", "888888"));
		assertEquals(str(R.string.add_fail_idpass_NULL), add(add, "EV100003", "888888888888888888888"));
		assertEquals(str(R.string.add_fail_id_existed), add(add, "ev100001", "123456"));
		assertEquals(str(R.string.add_fail_id_illegal), add(add, "EV999999", "123456"));
		assertEquals(str(R.string.add_fail_pass_invalid), add(add, "EV100003", "000000"));
		// Two cameras are already there, so MAX_CAMERAS - 2 spares fill the account, with ids
		// EV200010, EV200011 and upward.
		for (int i = 0; i < World.MAX_CAMERAS - 2; i++)
			World.addUserCamera("alice", "EV2000" + (10 + i), "Spare");
		assertEquals(str(R.string.add_fail_user_FULL), add(add, "EV100003", "888888"));
		// None of the refused attempts added the camera.
		assertFalse(World.account("alice").cameras.containsKey("EV100003"));
	}

	@Test
	public void renameChecksNameThenRenamesInList() throws Exception {
		Intent started = entry(0, Device_List.ITEM6);
		Modify_Device_Name m = start(started);
		assertEquals("Front door", text(m, R.id.modify_devicename_edit_old_devname));
		// Renaming without a new name is refused; so is the 21-character name typed next, with the
		// same toast.
		assertEquals(str(R.string.modify_alias_idNULL), click(m, R.id.modify_devicename_btn));
		type(m, R.id.modify_devicename_edit_new_devname, "Porch by the old gate");
		assertEquals(str(R.string.modify_alias_idNULL), click(m, R.id.modify_devicename_btn));
		type(m, R.id.modify_devicename_edit_new_devname, "Porch");
		assertEquals(str(R.string.modify_alias_ok), click(m, R.id.modify_devicename_btn));
		// The accepted rename finishes the screen, and its result updates the first row in place.
		back(started, m);
		assertEquals("Porch EV100001 Online|Garden EV100002 Online|", rows());
		assertEquals("Porch", World.camera("EV100001").name);
	}

	@Test
	public void devicePasswordChecksOldThenChangesIt() throws Exception {
		// password() runs the refusal cases, then succeeds with 123456 as the old password,
		// leaving abcdef on the camera.
		Modify_Device_Password m = start(entry(0, Device_List.ITEM7));
		assertEquals(str(R.string.modify_devicepass_title), text(m, R.id.titleName));
		assertEquals("EV100001", text(m, R.id.modify_devicepass_edit_devid));
		assertEquals(str(R.string.modify_pass_ok), password(m, R.id.modify_devicepass_edit_old_devpass,
			R.id.modify_devicepass_edit_new_devpass, R.id.modify_devicepass_btn, "123456"));
		assertEquals("abcdef", World.camera("EV100001").password);
	}

	@Test
	public void userPasswordChangesLogin() throws Exception {
		// The old password this screen checks is alice's login password.
		Modify_User_Password m = start(option(Device_List.ITEM10));
		assertEquals("alice", text(m, R.id.modify_userpass_edit_devid));
		assertEquals(str(R.string.modify_pass_ok), password(m, R.id.modify_userpass_edit_old_devpass,
			R.id.modify_userpass_edit_new_devpass, R.id.modify_userpass_btn, "secret1"));
		// After the change the old password gets a toast and no screen, while abcdef logs in.
		assertNull(login("alice", "secret1"));
		assertEquals(str(R.string.login_pass_invalid), ShadowToast.getTextOfLatestToast());
		assertNotNull(login("alice", "abcdef"));
	}

	@Test
	public void smartAlarmShowsSavesAllFourAndReopens() throws Exception {
		// alarm() reads six controls in order: motion switch, motion bar, voice switch, voice bar,
		// record box, app box.
		Smart_Manager s = start(entry(0, Device_List.ITEM2));
		assertEquals("on 5 on 3 on on", alarm(s));
		for (int id : new int[] {R.id.switch_motion_detect, R.id.switch_voice_detect})
			assertNotNull("no on/off mark", ((CompoundButton) s.findViewById(id)).getButtonDrawable());
		((SeekBar) s.findViewById(R.id.voice_seekbar)).setProgress(7);
		// The clicks switch motion and both boxes off, and Save writes all four camera fields at
		// once.
		s.findViewById(R.id.switch_motion_detect).performClick();
		s.findViewById(R.id.alarm_type_record_label).performClick();
		s.findViewById(R.id.alarm_type_doyogapp_label).performClick();
		s.findViewById(R.id.smartmanager_btn_save).performClick();
		standin.Camera c = World.camera("EV100001");
		// Every field changes in a single save; the values are compared as stored, not decoded.
		assertEquals("160 247 240 240", c.motion + " " + c.voice + " " + c.trigger + " " + c.alarm);
		// What was switched off comes back off but enabled, so it can be switched on again.
		s = start(entry(0, Device_List.ITEM2));
		// Voice keeps the 7 set before saving.
		assertEquals("off 0x on 7 off off", alarm(s));
		// Second round: motion back on, voice off, record box back on, then save.
		for (int id : new int[] {R.id.switch_motion_detect, R.id.switch_voice_detect, R.id.alarm_type_record_label, R.id.smartmanager_btn_save})
			s.findViewById(id).performClick();
		c = World.camera("EV100001");
		assertEquals("161 160 241 240", c.motion + " " + c.voice + " " + c.trigger + " " + c.alarm);
		// A third opening shows the second save kept.
		assertEquals("on 0 off 0x on off", alarm(start(entry(0, Device_List.ITEM2))));
	}

	@Test
	public void alarmThresholds() {
		// 224 or less but 160 (off) and 161 (on): switch off, disabled; below 240: box cleared, disabled.
		assertEquals("offx 0x off 0x offx offx", alarm(screen(Smart_Manager.class, "EV100002")));
		// screen() opens a camera not on alice's account by passing its id directly.
		assertEquals("on 10 on 8 on off", alarm(screen(Smart_Manager.class, "EV100003")));
		// Motion at 224 clears and disables both boxes whatever their values.
		World.addCamera("{\"id\":\"EV100009\",\"motion\":224,\"voice\":241,\"trigger\":241,\"alarm\":241}");
		// Voice is read on its own and stays switched on.
		assertEquals("offx 0x on 1 offx offx", alarm(screen(Smart_Manager.class, "EV100009")));
	}

	@Test
	public void deviceWifiListsNetworksAndSendsSettings() throws Exception {
		Intent started = entry(0, Device_List.ITEM3);
		// A list opened after a login passes NET_MODE SLAVE on to the Wi-Fi screen.
		assertEquals("SLAVE", started.getStringExtra("NET_MODE"));
		WIFI_Device w = start(started);
		assertEquals("HomeNet", text(w, R.id.wifi_device_edit_ssid));
		// Window focus is given before the arrow opens the drop-down popup, which lists three
		// networks.
		w.onWindowFocusChanged(true);
		w.findViewById(R.id.wifi_device_ImgBtn_Down).performClick();
		// The popup is taken from the application shadow's latest popup window.
		ListView drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		assertEquals(3, drop.getAdapter().getCount());
		type(w, R.id.wifi_device_edit_pass, "typed");
		drop.getAdapter().getView(1, null, drop).performClick();
		idle(0);
		// Picking the second network replaces the SSID and clears the password typed before; the
		// trailing space is text()'s separator before that empty password.
		assertEquals("HomeNet-5G ", text(w, R.id.wifi_device_edit_ssid, R.id.wifi_device_edit_pass));

		type(w, R.id.wifi_device_edit_ssid, "");
		// An empty SSID gets a toast before any dialog.
		assertEquals(str(R.string.wifi_fail_ssidNULL), click(w, R.id.wifi_device_btn_setup));
		type(w, R.id.wifi_device_edit_ssid, "HomeNet-5G");
		click(w, R.id.wifi_device_btn_setup);
		// With no password a dialog asks first, and declining leaves the camera on HomeNet.
		answer(R.string.wifi_TFpass_NULL, BUTTON_NEGATIVE);
		assertEquals("HomeNet", World.camera("EV100001").ssid);
		type(w, R.id.wifi_device_edit_pass, "5g-pass");
		click(w, R.id.wifi_device_btn_setup);
		answer(R.string.wifi_prompt_title, BUTTON_POSITIVE);
		standin.Camera c = World.camera("EV100001");
		// With a password, confirming sends SSID, password and an encrypt value of 3 to the
		// camera.
		assertEquals("HomeNet-5G 5g-pass 3", c.ssid + " " + c.wifiPassword + " " + c.encrypt);
		// In SLAVE mode the library stays initialised, unlike the hotspot case below.
		assertTrue(World.isInitialised());
	}

	@Test
	public void deviceWifiInHotspotModeDropsPhoneWifiAndExits() throws Exception {
		// The library is restarted only after the phone is set on the network named elvivik, and
		// the list then opens in MASTER mode for the user GetSoftAPUser returns.
		VideoJNILib.DeInitAllLibrary();
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration holds the SSID in quotes, while WifiInfo's is set without them.
		config.SSID = "\"elvivik\"";
		int net = wm.addNetwork(config);
		wm.enableNetwork(net, true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("elvivik");
		shadowOf(info).setNetworkId(net);
		shadowOf(wm).setConnectionInfo(info);
		String root = Environment.getExternalStorageDirectory().getPath();
		VideoJNILib.InitNDKLibrary("", root, root);
		list = Robolectric.buildActivity(Device_List.class, new Intent()
			.putExtra("LOGIN_USER", VideoJNILib.GetSoftAPUser()).putExtra("NET_MODE", "MASTER")).setup().get();
		assertEquals("Nursery EV100003 Online|", rows());

		WIFI_Device w = start(entry(0, Device_List.ITEM3));
		type(w, R.id.wifi_device_edit_pass, "home2026");
		click(w, R.id.wifi_device_btn_setup);
		answer(R.string.wifi_prompt_title, BUTTON_POSITIVE);
		assertEquals("HomeNet", World.camera("EV100003").ssid);
		// Sending settings in this mode disables the phone's network entry, deinitialises the
		// library and finishes both screens.
		assertFalse(shadowOf(wm).isNetworkEnabled(net));
		assertFalse(World.isInitialised());
		assertTrue(w.isFinishing() && list.isFinishing());
	}

	@Test
	public void aboutShowsVersionsAndRestores() throws Exception {
		// Motion is set through the library first, so the restore's effect on it can be seen.
		VideoJNILib.SetMotionDetectStatus("EV100001", 250);
		AboutDevice a = start(entry(0, Device_List.ITEM5));
		assertEquals("EV100001 V3.2.15 HW2.1", text(a,
			R.id.about_device_ID_text, R.id.about_device_software_text, R.id.about_device_hardware_text));
		a.findViewById(R.id.about_device_restore_btn).performClick();
		// Restore only asks; the value holds until the dialog is confirmed.
		assertEquals(250, World.camera("EV100001").motion);
		answer(R.string.about_device_restore_tips, BUTTON_POSITIVE);
		assertEquals(245, World.camera("EV100001").motion);
	}

	@Test
	public void storageCardShowsSizesAndFormats() throws Exception {
		StorageCard s = start(entry(0, Device_List.ITEM4));
		assertEquals("Working 7.28 GB 7.28 GB", storage(s));
		s.findViewById(R.id.storage_card_format_btn).performClick();
		// Format also asks first; the camera's three files remain until confirmed.
		assertEquals(3, World.camera("EV100001").files.size());
		answer(R.string.storage_card_format_tips, BUTTON_POSITIVE);
		assertTrue(World.camera("EV100001").files.isEmpty());
	}

	@Test
	public void storageSizeRule() {
		World.addCamera("{\"id\":\"EV100007\",\"cardKB\":1048576}");
		// Exactly 1048576 KB shows in GB and one KB less in MB, so the unit switches at 1024 ×
		// 1024 KB. 1048575 / 1024 = 1023.999 MB rounds to 1024.00.
		assertEquals("Working 1.00 GB 1.00 GB", storage(screen(StorageCard.class, "EV100007")));
		World.addCamera("{\"id\":\"EV100008\",\"cardKB\":1048575}");
		assertEquals("Working 1024.00 MB 1024.00 MB", storage(screen(StorageCard.class, "EV100008")));
		// Garden shows the abnormal status, 0 MB, and a disabled format button.
		assertEquals(str(R.string.storage_card_abnormalstatus_label) + " 0 MB 0 MB (no format)",
			storage(screen(StorageCard.class, "EV100002")));
	}

	@Test
	public void feedbackChecksTextThenReachesServer() throws Exception {
		User_Feedback f = start(option(Device_List.ITEM11));
		// With empty fields, or only the email filled, the click shows no toast.
		assertNull(click(f, R.id.feedback_btn));
		type(f, R.id.feedback_edit_useremail, "alice@example.org");
		assertNull(click(f, R.id.feedback_btn));
		type(f, R.id.feedback_edit_context, "a".repeat(250));
		// 250 characters are refused and 249 accepted, so the limit lies between them; a refusal
		// sends nothing.
		assertEquals(str(R.string.sumit_feedback_fail_toLong), click(f, R.id.feedback_btn));
		assertTrue(World.feedback().isEmpty());
		type(f, R.id.feedback_edit_context, "a".repeat(249));
		// With the server away the answer is awaited, then the failure shows and the text stays.
		World.setServerOnline(false);
		// The click shows nothing at first; the failure toast comes only after five seconds of
		// looper time.
		assertNull(click(f, R.id.feedback_btn));
		idle(5000);
		assertEquals(str(R.string.network_abnormal), ShadowToast.getTextOfLatestToast());
		assertEquals("alice@example.org " + "a".repeat(249), text(f, R.id.feedback_edit_useremail, R.id.feedback_edit_context));
		assertFalse(f.isFinishing());
		World.setServerOnline(true);
		// With the server back, a click succeeds, finishes the screen and empties both fields.
		assertEquals(str(R.string.sumit_feedback_ok_message), click(f, R.id.feedback_btn));
		assertTrue(f.isFinishing());
		assertEquals(" ", text(f, R.id.feedback_edit_useremail, R.id.feedback_edit_context));
		// Each sent feedback is stored as app name, device model, Android release, text, then
		// email.
		assertArrayEquals(new String[] {str(R.string.app_name), Build.MODEL, Build.VERSION.RELEASE, "a".repeat(249),
			"alice@example.org"}, World.feedback().get(0));
	}

	@Test
	public void mainActivityBackAsksBeforeExit() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Back opens a confirmation; answer gets 0, so its title is not checked.
		m.onBackPressed();
		answer(0, BUTTON_NEGATIVE);
		assertFalse(m.isFinishing());
		assertTrue(World.isInitialised());
		m.onBackPressed();
		answer(0, BUTTON_POSITIVE);
		assertTrue(m.isFinishing());
		assertFalse(World.isInitialised());
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in on the login screen as after a log out; the screen it opens, or null. */
	private static Intent login(String user, String password) {
		// These are the extras a log out passes; with RELOGIN the screen waits for the button
		// rather than logging in by itself.
		ActivityController<User_Login> c = Robolectric.buildActivity(User_Login.class,
			new Intent().putExtra("CONNECT", 1).putExtra("RELOGIN", true)).setup();
		type(c.get(), R.id.login_edit_account, user);
		type(c.get(), R.id.login_edit_pwd, password);
		c.get().findViewById(R.id.login_btn_login).performClick();
		// Half a second lets the login answer arrive. A refused login starts nothing, so next is
		// null.
		idle(500);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		// Tearing the screen down lets a test log in several times, as userPasswordChangesLogin
		// does.
		c.pause().stop().destroy();
		return next;
	}

	/** Starts the screen an intent names, as the system does. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		// The intent picks the class; if it is not the type the caller expects, a
		// ClassCastException comes at the caller's assignment.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A device screen started with the extras Device_List gives it. */
	private static <T extends Activity> T screen(Class<T> screen, String devid) {
		// Skips the list, so any camera id can be shown, even one not on alice's account.
		return Robolectric.buildActivity(screen, new Intent().putExtra("LOGIN_USER", "alice")
			.putExtra("NET_MODE", "SLAVE").putExtra("SEL_DEVID", devid)).setup().get();
	}

	/** Picks a long-press entry of a row; the screen it starts, or null. */
	private Intent entry(final int row, int item) {
		// The menu item's info names the row as both position and id, as a long press on that row
		// would.
		list.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, row, row);
			}
		});
		// getNextStartedActivity consumes the intent, so each started screen is read once; no
		// screen gives null.
		return shadowOf(list).getNextStartedActivity();
	}

	private Intent option(int item) {
		shadowOf(list).clickMenuItem(item);
		return shadowOf(list).getNextStartedActivity();
	}

	/** Hands a finished screen's result back to the list. */
	private void back(Intent started, Activity child) {
		assertTrue(child.isFinishing());
		// receiveResult delivers the child's code and data to the list's onActivityResult for the
		// request that started it.
		shadowOf(list).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The list's rows as shown: "name id state|" each. */
	private String rows() {
		ListView lv = list.findViewById(R.id.device_list_listview);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build fresh row views from its current data.
			View v = lv.getAdapter().getView(i, null, lv);
			for (int id : new int[] {R.id.ItemName, R.id.ItemId, R.id.ItemStatus})
				b.append(((TextView) v.findViewById(id)).getText()).append(id == R.id.ItemStatus ? "|" : " ");
		}
		return b.toString();
	}

	/** Switches and boxes "on"/"off" and seek bars' progress, each followed by "x" when disabled. */
	private static String alarm(Activity s) {
		StringBuilder b = new StringBuilder();
		for (int id : new int[] {R.id.switch_motion_detect, R.id.motion_seekbar, R.id.switch_voice_detect,
				R.id.voice_seekbar, R.id.alarm_type_record_label, R.id.alarm_type_doyogapp_label}) {
			View v = s.findViewById(id);
			// Views other than seek bars must be CompoundButtons; a disabled view gets x right
			// after its value, e.g. "0x".
			b.append(v instanceof SeekBar ? String.valueOf(((SeekBar) v).getProgress())
				: ((CompoundButton) v).isChecked() ? "on" : "off").append(v.isEnabled() ? " " : "x ");
		}
		// trim drops the space after the last value.
		return b.toString().trim();
	}

	private static String storage(Activity s) {
		// Status, total size and free size joined by spaces, then " (no format)" when formatting
		// is disabled.
		return text(s, R.id.storage_card_status_text, R.id.storage_card_toalsize_text, R.id.storage_card_unusedsize_text)
			+ (s.findViewById(R.id.storage_card_format_btn).isEnabled() ? "" : " (no format)");
	}

	/** Tries empty, too long and wrong old passwords, then the right one; its toast. */
	private static String password(Activity m, int oldId, int newId, int button, String right) {
		// Order: empty fields; the right old password with a 21-letter new one; a wrong old
		// password with a valid new one. The screen must stay open through all three, and only the
		// last click finishes it.
		assertEquals(str(R.string.modify_pass_passNULL), click(m, button));
		type(m, oldId, right);
		type(m, newId, "abcdefghijklmnopqrstu");
		assertEquals(str(R.string.modify_pass_passNULL), click(m, button));
		type(m, oldId, "wrong0");
		type(m, newId, "abcdef");
		assertEquals(str(R.string.modify_pass_oldpass_err), click(m, button));
		assertFalse(m.isFinishing());
		type(m, oldId, right);
		String toast = click(m, button);
		assertTrue(m.isFinishing());
		return toast;
	}

	private static String add(Activity add, String id, String password) {
		// Both fields are overwritten on each call, so nothing carries over between tries on one
		// screen.
		type(add, R.id.add_device_edit_devid, id);
		type(add, R.id.add_device_edit_pwd, password);
		return click(add, R.id.add_device_btn);
	}

	/** Checks the latest dialog's title (unless 0) and presses one of its buttons. */
	private static void answer(int title, int which) {
		// Only the most recent dialog is seen, so this must directly follow the action that opened
		// it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (title != 0)
			assertEquals(str(title), shadowOf(d).getTitle().toString());
		d.getButton(which).performClick();
		// idle(0) runs what the button posted without moving the clock.
		idle(0);
	}

	/** Clicks a view; the toast it shows, or null. */
	private static String click(Activity a, int id) {
		// The reset makes null mean this click showed no toast, not that an earlier one was still
		// latest.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		idle(0);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The views' texts, separated by spaces. */
	private static String text(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < ids.length; i++)
			b.append(i > 0 ? " " : "").append(((TextView) a.findViewById(ids[i])).getText());
		return b.toString();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void idle(long ms) {
		// Advances the looper clock by ms and runs what falls due; 0 runs only what is due now.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}
}
