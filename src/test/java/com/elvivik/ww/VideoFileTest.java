package com.elvivik.ww;

import static org.junit.Assert.assertArrayEquals;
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
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.World;

/**
 * Live video, the phone's files and the camera's files, run from the device list
 * of a logged-in user through the stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFileTest {

	private static final String CAM = "EV100001";
	private static final int DOWNLOAD = Menu.FIRST + 1, DELETE = Menu.FIRST + 2;
	private final Context app = RuntimeEnvironment.getApplication();
	private String root;

	/** Logs "ann" in with the cameras Front door (IR, card) and Garden (no card), as User_Login does. */
	@Before
	public void logIn() {
		root = Environment.getExternalStorageDirectory().getPath();
		assertEquals(1, VideoJNILib.InitNDKLibrary("127.0.0.1", root, root));
		World.addAccount("ann", "ann@example.com", "5550100", "secret");
		World.addUserCamera("ann", CAM, "Front door");
		World.addUserCamera("ann", "EV100002", "Garden");
		VideoJNILib.VerifyUserInfo("ann", "secret");
		assertEquals(World.DONE, VideoJNILib.GetCommandResult("USER_LOGIN"));
		VideoJNILib.AddLoginUserID("ann");
	}

	/** Ends what a failed test left running; a passing one has ended its threads itself. */
	@After
	public void stopThreads() {
		MySurfaceView.run_thread_flag = false;
		threadsEnded();
	}

	@Test
	public void liveVideoFromTheDeviceList() {
		Device_List l = deviceList();
		Draw d = live(l, 0).get();
		assertEquals(CAM, World.liveCamera());
		assertEquals(CAM, ((TextView) d.findViewById(R.id.tv_headerTitle)).getText().toString());
		assertTrue(ShadowDialog.getShownDialogs().contains(Draw.mypd));
		firstFrame();
		d.findViewById(R.id.btn_title_back).performClick();
		assertTrue("back returned before the render thread ended", MySurfaceView.exit_thread_flag);
		assertTrue(d.isFinishing());
		assertNull(World.liveCamera());
		threadsEnded();

		// Back on the list: nothing shows with the server there; with it lost, a prompt logs in again.
		shadowOf(l).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), null);
		assertSame(Draw.mypd, ShadowAlertDialog.getLatestAlertDialog());
		d = live(l, 0).get();
		World.setServerOnline(false);
		close(d);
		shadowOf(l).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.manage_connect_fail_relogin), shadowOf(ask).getTitle());
		shadowOf(l).clearNextStartedActivities();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tick(0);
		Intent next = shadowOf(l).getNextStartedActivity();
		assertEquals(User_Login.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("RELOGIN", false));
	}

	@Test
	public void snapshotAndRecordOnOffSaveFilesAndRegisterThem() throws Exception {
		Draw d = live(0).get();
		firstFrame();
		d.findViewById(R.id.Btn_Snapshot).performClick();
		assertEquals(app.getString(R.string.save_snapshot_ok), ShadowToast.getTextOfLatestToast());
		File shot = registered(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		assertEquals(new File(root, "elvivik/snapshot"), shot.getParentFile());
		byte[] b = Files.readAllBytes(shot.toPath());
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(b, 2));

		View rec = d.findViewById(R.id.rec_prompt);
		d.findViewById(R.id.Btn_Record).performClick();
		assertEquals(View.VISIBLE, rec.getVisibility());
		assertTrue(World.isRecording());
		d.findViewById(R.id.Btn_Record).performClick();
		assertEquals(View.INVISIBLE, rec.getVisibility());
		assertFalse(World.isRecording());
		assertEquals(app.getString(R.string.save_record_ok), ShadowToast.getTextOfLatestToast());
		File avi = registered(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		assertEquals(new File(root, "elvivik/record"), avi.getParentFile());
		assertTrue(avi.length() > 352 * 288 * 3);
		close(d);
	}

	@Test
	public void voiceIrLightAndQualityReachTheCamera() {
		Draw d = live(0).get();
		firstFrame();
		ImageView voice = d.findViewById(R.id.Btn_Voice), ir = d.findViewById(R.id.Btn_IRLight);
		voice.performClick();
		assertTrue(World.isAudioOn());
		assertEquals(R.drawable.voice_off_60, shadowOf(voice.getDrawable()).getCreatedFromResId());
		assertEquals(1, appThreads(true).size());
		voice.performClick();
		assertFalse(World.isAudioOn());
		assertEquals(R.drawable.voice_on_60, shadowOf(voice.getDrawable()).getCreatedFromResId());
		assertTrue(appThreads(true).isEmpty());

		assertEquals(View.VISIBLE, ir.getVisibility());
		ir.performClick();
		assertTrue(World.camera(CAM).irOn);
		ir.performClick();
		assertFalse(World.camera(CAM).irOn);

		for (int item : new int[] {1, 0}) {
			d.findViewById(R.id.btn_title_popmenu).performClick();
			assertTrue(d.mtitlePopupWindow.isShowing());
			shadowOf((ListView) d.mtitlePopupWindow.getContentView()).performItemClick(item);
			assertEquals(item + 1, World.camera(CAM).quality);
		}
		close(d);

		// No IR light on Garden; Back with its voice on stops the voice too.
		Draw garden = live(1).get();
		assertEquals(View.INVISIBLE, garden.findViewById(R.id.Btn_IRLight).getVisibility());
		garden.findViewById(R.id.Btn_Voice).performClick();
		assertEquals(1, appThreads(true).size());
		close(garden);
		assertFalse(World.isAudioOn());
		assertFalse("the sound player is left to be freed again", Draw.audio_flag);
	}

	@Test
	public void tapAsksForTurnAndRotationHidesToolbars() {
		ActivityController<Draw> c = live(0);
		Draw d = c.get();
		View video = d.findViewById(R.id.video_surface);
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		until(() -> d.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		assertEquals(0, Draw.change_screen);

		View title = d.findViewById(R.id.ID_title_rec_tools), tools = d.findViewById(R.id.ID_status_tools);
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.GONE, tools.getVisibility());
		assertEquals(1, World.orientation());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.VISIBLE, tools.getVisibility());
		assertEquals(0, World.orientation());
		close(d);
	}

	/** The home key and an incoming call each stop the stream and the recording, keep its file and close; later calls leave the closed screens alone. */
	@Test
	public void homeKeyAndCallStopStreamKeepRecordingAndClose() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		for (int way = 0; way < 2; way++) {
			ActivityController<Draw> c = live(0);
			Draw d = c.get();
			firstFrame();
			d.findViewById(R.id.Btn_Record).performClick();
			if (way == 0)
				app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
			else
				shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550199");
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(d.isFinishing());
			assertNull(World.liveCamera());
			assertFalse(World.isRecording());
			File avi = registered(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			assertEquals(VideoJNILib.GetRecordFileName(), avi.getPath());
			assertTrue(avi.length() > 0);
			threadsEnded();
			c.pause().stop().destroy();
		}
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setMicrophoneMute(false);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550199");
		assertFalse(audio.isMicrophoneMute());
	}

	/**
	 * Rows of the phone's files with their icons; a download named like a recording maps to the
	 * download folder by its icon, so deleting it leaves the recording.
	 */
	@Test
	public void localFilesListOpenPlayDelete() throws Exception {
		File[] made = capture(3);
		File shot = made[0], avi = made[1], dl = new File(root, "elvivik/download/" + avi.getName());
		Files.copy(avi.toPath(), dl.toPath());
		FileManager fm = files(0);
		assertEquals(Arrays.asList(avi.getName() + R.drawable.download_icon_36, avi.getName() + R.drawable.record_icon_36,
			shot.getName() + R.drawable.image_icon_36), rows(fm));

		shadowOf(list(fm)).performItemClick(2);
		Intent view = shadowOf(fm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/jpeg", view.getType());
		assertEquals(Uri.fromFile(shot), view.getData());

		playToEnd(fm, 1);
		assertEquals(app.getString(R.string.manage_playback_end), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		menu(fm, DELETE, 0);
		assertFalse(dl.exists());
		assertTrue(avi.exists());
		assertEquals(Arrays.asList(avi.getName() + R.drawable.record_icon_36, shot.getName() + R.drawable.image_icon_36), rows(fm));
	}

	/** No frame is taken before the surface exists; Back before a file's end returns no result; an end with the server gone asks to log in again. */
	@Test
	public void playbackEndRule() throws Exception {
		capture(60);
		FileManager fm = files(0);
		shadowOf(list(fm)).performItemClick(0);
		Draw d = openWithoutSurface(fm).get();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("a frame was taken before the surface existed", Draw.mypd.isShowing());
		close(d);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
		shadowOf(fm).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), null);
		assertSame(Draw.mypd, ShadowAlertDialog.getLatestAlertDialog());

		World.setServerOnline(false);
		playToEnd(fm, 0);
		assertEquals(app.getString(R.string.manage_connect_fail_relogin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void remoteFilesListPlayDownloadDelete() {
		FileManager fm = files(0);
		fm.findViewById(R.id.remote_file_label).performClick();
		Dialog scan = ShadowDialog.getLatestDialog();
		assertTrue(scan.isShowing());
		tick(1000);
		assertFalse(scan.isShowing());
		List<String> names = World.camera(CAM).files;
		assertEquals(titles(names), rows(fm));

		playToEnd(fm, 0);
		assertEquals(app.getString(R.string.manage_playback_end), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		menu(fm, DOWNLOAD, 0);
		for (int s = 0; s < 10 && fm.findViewById(R.id.manage_downloadfile_tips).getVisibility() == View.VISIBLE; s++)
			tick(1000);
		assertEquals(app.getString(R.string.download_file_finished), ShadowToast.getTextOfLatestToast());
		menu(fm, DOWNLOAD, 2);
		tick(1000);
		fm.findViewById(R.id.local_file_label).performClick();
		assertEquals(Arrays.asList(names.get(0) + R.drawable.download_icon_36, names.get(2) + R.drawable.image_icon_36), rows(fm));
		assertTrue(new File(root, "elvivik/download/" + names.get(0)).isFile());
		// A picture lands where the local list opens and deletes it.
		File jpg = new File(root, "elvivik/snapshot/" + names.get(2));
		shadowOf(list(fm)).performItemClick(1);
		assertEquals(Uri.fromFile(jpg), shadowOf(fm).getNextStartedActivity().getData());
		assertTrue(jpg.isFile());
		menu(fm, DELETE, 1);
		assertFalse(jpg.exists());

		fm.findViewById(R.id.remote_file_label).performClick();
		tick(1000);
		menu(fm, DELETE, 2);
		assertEquals(3, rows(fm).size());
		tick(1000);
		assertEquals(titles(names.subList(0, 2)), rows(fm));
		assertEquals(names.subList(0, 2), World.camera(CAM).files);

		// A delete the camera never confirms keeps its row; one confirmed after a switch to the
		// phone's files leaves that list alone, though it holds the same name.
		World.setCameraOnline(CAM, false);
		menu(fm, DELETE, 0);
		tick(7000);
		assertEquals(titles(names.subList(0, 2)), rows(fm));
		World.setCameraOnline(CAM, true);
		menu(fm, DELETE, 0);
		fm.findViewById(R.id.local_file_label).performClick();
		tick(1000);
		assertEquals(Arrays.asList(names.get(0) + R.drawable.download_icon_36), rows(fm));
		assertEquals(names.subList(1, 2), World.camera(CAM).files);
	}

	/** The poller of the file screen ends with the screen, however it closes. */
	@Test
	public void fileScreenStopsPollingWhenDestroyed() {
		Device_List l = deviceList();
		menu(l, Device_List.ITEM1, 0);
		ActivityController<FileManager> c = Robolectric.buildActivity(FileManager.class, shadowOf(l).getNextStartedActivity()).setup();
		tick(2000);
		assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		c.pause().stop().destroy();
		tick(0);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/** The moving icon is drawn, and its thread ends when the view leaves the window. */
	@Test
	public void movingIconIsDrawnUntilItsViewLeaves() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		temp_Draw icon = new temp_Draw(a);
		a.setContentView(icon);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		icon.draw(canvas);
		assertTrue(shadowOf(canvas).getDescription(), shadowOf(canvas).getDescription().contains("ic_launcher"));
		a.setContentView(new View(a));
		until(() -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement e : stack)
					if (e.getClassName().equals(temp_Draw.class.getName()))
						return false;
			return true;
		});
	}

	/** No card: a tip and no scan; names of five characters or fewer are left out. */
	@Test
	public void remoteListNeedsCardAndSkipsShortNames() {
		World.addCamera("{\"id\":\"EV100009\",\"name\":\"Shed\",\"cardKB\":1000,\"files\":[\"a.avi\",\"b_01.avi\"]}");
		World.addUserCamera("ann", "EV100009", "Shed");
		FileManager garden = files(1);
		garden.findViewById(R.id.remote_file_label).performClick();
		assertEquals(app.getString(R.string.storage_card_notexist_tips), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		FileManager shed = files(2);
		shed.findViewById(R.id.remote_file_label).performClick();
		tick(1000);
		assertEquals(titles(Arrays.asList("b_01.avi")), rows(shed));
	}

	/** Progress in Bytes, KB and MB; meanwhile other actions wait, and Back asks and stops it. */
	@Test
	public void downloadProgressWaitAndCancel() {
		// Drawing then leaves the clock alone, so the poller's ticks fall on whole seconds.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		FileManager fm = files(0);
		fm.findViewById(R.id.remote_file_label).performClick();
		tick(1000);
		TextView tip = fm.findViewById(R.id.manage_downloadfile_tips);
		String tips = app.getString(R.string.manage_downloadfile_stringtips);
		tick(998);
		menu(fm, DOWNLOAD, 2);
		tick(2);
		assertTrue(tip.getText().toString(), tip.getText().toString().matches(tips + " \\(524Bytes / \\d+KB\\)"));
		tick(1000);
		assertEquals(View.INVISIBLE, tip.getVisibility());

		menu(fm, DOWNLOAD, 0);
		tick(1000);
		assertEquals(tips + " (256KB / 1MB)", tip.getText().toString());
		int toasts = ShadowToast.shownToastCount();
		shadowOf(list(fm)).performItemClick(1);
		menu(fm, DELETE, 1);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.download_file_doing), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(fm).getNextStartedActivity());
		tick(3000);
		assertEquals(tips + " (1MB / 1MB)", tip.getText().toString());

		fm.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.manage_cancel_downloadfile), shadowOf(ask).getTitle());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tick(3000);
		assertEquals(View.INVISIBLE, tip.getVisibility());
		assertFalse(new File(root, "elvivik/download/" + World.camera(CAM).files.get(0)).exists());
		assertFalse(fm.isFinishing());
		assertEquals(3, World.camera(CAM).files.size());
	}

	// ------------------------------------------------------------------ helpers

	/** Opens the device list and clicks the row's camera: live video. */
	private ActivityController<Draw> live(int row) {
		return live(deviceList(), row);
	}

	private static ActivityController<Draw> live(Device_List l, int row) {
		shadowOf((ListView) l.findViewById(R.id.device_list_listview)).performItemClick(row);
		return open(l);
	}

	private Device_List deviceList() {
		Intent i = new Intent(app, Device_List.class).putExtra("LOGIN_USER", "ann").putExtra("NET_MODE", "SLAVE");
		return Robolectric.buildActivity(Device_List.class, i).setup().get();
	}

	/** Starts the Draw that the screen asked for with request 245; its surface comes as a phone's window system makes it. */
	private static ActivityController<Draw> open(Activity from) {
		ActivityController<Draw> c = openWithoutSurface(from);
		MySurfaceView video = c.get().findViewById(R.id.video_surface);
		video.surfaceCreated(video.getHolder());
		return c;
	}

	private static ActivityController<Draw> openWithoutSurface(Activity from) {
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(245, next.requestCode);
		return Robolectric.buildActivity(Draw.class, next.intent).setup();
	}

	/** Back on the video screen: it closes and its threads end. */
	private static void close(Draw d) {
		d.findViewById(R.id.btn_title_back).performClick();
		assertTrue(d.isFinishing());
		threadsEnded();
	}

	/** The file screen of the device list's row, through its context menu. */
	private FileManager files(int row) {
		Device_List l = deviceList();
		menu(l, Device_List.ITEM1, row);
		Intent next = shadowOf(l).getNextStartedActivity();
		return Robolectric.buildActivity(FileManager.class, next).setup().get();
	}

	/** Picks a context-menu entry on a list row, as a long press does. */
	private static void menu(Activity a, int item, int row) {
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, row, row);
		a.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	private static ListView list(FileManager fm) {
		return fm.findViewById(R.id.file_list_listview);
	}

	/** Each row's title followed by its icon id. */
	private static List<String> rows(FileManager fm) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(fm).getAdapter().getCount(); i++) {
			Map<?, ?> m = (Map<?, ?>) list(fm).getAdapter().getItem(i);
			rows.add("" + m.get("ItemTitle") + m.get("ItemImage"));
		}
		return rows;
	}

	/** Rows of camera files: pictures with the image icon, recordings with the record icon. */
	private static List<String> titles(List<String> names) {
		List<String> rows = new ArrayList<String>();
		for (String n : names)
			rows.add(n + (n.endsWith(".jpg") ? R.drawable.image_icon_36 : R.drawable.record_icon_36));
		return rows;
	}

	/** Clicks the row, plays it in Draw until Draw closes at its end and hands the result back. */
	private void playToEnd(FileManager fm, int row) {
		shadowOf(list(fm)).performItemClick(row);
		Draw d = open(fm).get();
		until(d::isFinishing);
		assertFalse("no frame was shown", Draw.mypd.isShowing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		threadsEnded();
		shadowOf(fm).receiveResult(d.getIntent(), Activity.RESULT_OK, shadowOf(d).getResultIntent());
	}

	/** A snapshot and a recording of frames + 1 live frames, made through the library. */
	private File[] capture(int frames) {
		byte[] buf = new byte[352 * 288 * 3];
		VideoJNILib.StartDeliverVideo(CAM, 1);
		VideoJNILib.GetDecData(buf);
		File shot = new File(VideoJNILib.SaveSnapshot());
		VideoJNILib.InitRecordLibrary(root);
		for (int i = 0; i < frames; i++) {
			VideoJNILib.ResetDecData();
			VideoJNILib.GetDecData(buf);
		}
		assertEquals(1, VideoJNILib.DeInitRecordLibrary());
		VideoJNILib.StopDeliverVideo(CAM);
		return new File[] {shot, new File(VideoJNILib.GetRecordFileName())};
	}

	/** The file of the latest MediaStore insert, checked to be in the table. */
	private File registered(Uri table) {
		List<InsertStatement> all = shadowOf(app.getContentResolver()).getInsertStatements();
		InsertStatement last = all.get(all.size() - 1);
		assertEquals(table, last.getUri());
		return new File(last.getContentValues().getAsString(MediaStore.Images.Media.DATA));
	}

	private static void firstFrame() {
		until(() -> !Draw.mypd.isShowing());
	}

	/** The live threads of Draw's CheckDisplay and of PlaySound. */
	private static List<Thread> appThreads(boolean soundOnly) {
		List<Thread> l = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && (t.getClass().getEnclosingClass() == PlaySound.class || !soundOnly && t instanceof Draw.CheckDisplay))
				l.add(t);
		return l;
	}

	/** Waits for the render thread, CheckDisplay and PlaySound to end. */
	private static void threadsEnded() {
		until(() -> MySurfaceView.exit_thread_flag && appThreads(false).isEmpty());
	}

	/** Lets the app's clock run ms milliseconds. */
	private static void tick(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper (without moving the clock) while the app's threads work, for at most 10 s. */
	private static void until(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
