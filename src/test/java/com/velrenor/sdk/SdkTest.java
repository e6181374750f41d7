/*
 * Drives the SDK's public classes (the main, network and video modules and the ElvivikSDKCallBack
 * registrar) the way an app would, and checks their effects through World, which the tests also
 * seed with accounts, cameras and online changes. Events records every callback, and listenAll
 * registers it before each test. close destroys the main SDK and clears the listeners, because
 * init status and listeners are static and would otherwise carry over into the next test. network
 * and loggedIn follow the order the SDK needs: main init, then network init, then login. Stream
 * events come from another thread, so await and quiet poll in real time, while download progress
 * advances only when the Robolectric main looper is idled.
 */
package com.velrenor.sdk;

import static com.velrenor.sdk.ElvivikSDKVideoJNILib.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.util.Log;

import com.elvivik.ww.VideoJNILib;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.World;

/**
 * The SDK's public calls as a caller uses them, through the stand-in of the native
 * library. ElvivikSDK_Main's status and the listeners are static, so each test sets up its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

	/**
	 * Camera that loggedIn always attaches to the test account; most streaming and query checks
	 * use it.
	 */
	private static final String CAM = "EV100001";

	/** A listener of every kind: events as lines of text, stream data counted. */
	private static class Events implements ElvivikSDK_CB_MsgRespInterface, ElvivikSDK_CB_DevicePropertyInterface,
			ElvivikSDK_CB_FilesInterface, ElvivikSDK_CB_StreamDataInterface {
		/**
		 * CopyOnWriteArrayList because callbacks may add lines from the library's thread while the
		 * test thread reads or clears the list.
		 */
		final List<String> log = new CopyOnWriteArrayList<String>();
		/**
		 * volatile so the polling in await and quiet sees counts written on the stream thread;
		 * pictures counts frames, voice sums audio byte lengths.
		 */
		volatile int pictures, voice;
		/**
		 * Only the latest frame is kept, so its length shows the current output size, e.g. 352*288
		 * = 101376 pixels.
		 */
		volatile int[] picture;
		volatile String streamCam;

		public void GetCommandResp(int id, int resp) {
			log.add(resp(id, resp));
		}

		public void GetAllDeviceInfo(String[] ids, String[] names, int[] online) {
			log.add("devices " + Arrays.toString(ids) + Arrays.toString(names) + Arrays.toString(online));
		}

		public void GetPerDeviceOnOffLine(String id, int status) {
			log.add("online " + id + " " + status);
		}

		public void GetWIFIListByDeviceScanner(String id, String[] ssid) {
			log.add("wifi " + id + " " + Arrays.toString(ssid));
		}

		public void GetDeviceVersion(String id, String software, String hardware) {
			log.add("version " + id + " " + software + " " + hardware);
		}

		public void GetDeviceStorageSpace(String id, int total, int free) {
			// Free space appears only as whether it is below total, so an expected line like
			// "storage EV100001 7634944 some used" does not depend on the exact free figure.
			log.add("storage " + id + " " + total + (free < total ? " some used" : ""));
		}

		public void GetDeviceFileList(String id, String[] files, int[] types) {
			log.add("files " + id + " " + Arrays.toString(files) + Arrays.toString(types));
		}

		public void GetCurrentDownloadFileBytes(String id, int total, int done) {
			log.add("download " + id + " " + total + " " + done);
		}

		public void GetVoiceStreamData(String id, byte[] data, int length) {
			streamCam = id;
			// Summing lengths makes voice > 0 mean that at least one non-empty audio chunk
			// arrived.
			voice += length;
		}

		public void GetBitmapStreamData(String id, int[] data, int length) {
			streamCam = id;
			// Copying the first length entries makes picture.length equal the reported pixel count
			// and gives the test its own array.
			picture = Arrays.copyOf(data, length);
			pictures++;
		}
	}

	private final Events events = new Events();
	/**
	 * JUnit builds a new test object for each test method, so every test gets its own Events and
	 * main.
	 */
	private final ElvivikSDK_Main main = new ElvivikSDK_Main();

	@Before
	public void listenAll() {
		// Registering again before every test undoes any listener swap a previous test made, such
		// as the one in listenersGetTheLibraryEvents.
		listen(events);
	}

	@After
	public void close() {
		// Destroy resets the shared init status; listen(null) then clears all four listener kinds,
		// so later events reach no Events object.
		main.Destroy_Main_SDK();
		listen(null);
	}

	private static String resp(int id, int value) {
		// Both parts are in hex, e.g. id 0x10 with value 2 gives "10=2"; expected lines are built
		// the same way from the named constants.
		return Integer.toHexString(id) + "=" + Integer.toHexString(value);
	}

	/** Sets e for every kind, through a new ElvivikSDKCallBack. */
	private static void listen(Events e) {
		// Any ElvivikSDKCallBack instance sets the shared listeners, so a new one replaces the
		// earlier ones; passing null clears every kind.
		ElvivikSDKCallBack cb = new ElvivikSDKCallBack();
		cb.SetCBAddress_MsgResp(e);
		cb.SetCBAddress_DeviceProperty(e);
		cb.SetCBAddress_Files(e);
		cb.SetCBAddress_StreamData(e);
	}

	private static String root() {
		// Robolectric app's external files dir; the tests expect elvivik/record, snapshot and
		// download directories under this root.
		return RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath();
	}

	/** Main SDK initialised, and a network module of it. */
	private ElvivikSDK_Network network() {
		// 1 is success; the module inits below depend on it, as modulesGiveMinus55 shows.
		assertEquals(1, main.Init_Main_SDK("TestApp", root()));
		ElvivikSDK_Network net = new ElvivikSDK_Network();
		assertEquals(1, net.DoNet_InitNetwork());
		return net;
	}

	/** A network module logged in as alice, who has CAM and the cameras given. */
	private ElvivikSDK_Network loggedIn(String... cameras) {
		// The account and its cameras must exist before login, because login reports the account's
		// device list. Names for the extra ids are read from World.camera, so those ids must be
		// cameras World already knows.
		World.addAccount("alice", "alice@example.com", "5550100", "secret");
		World.addUserCamera("alice", CAM, "Front door");
		for (String id : cameras)
			World.addUserCamera("alice", id, World.camera(id).name);
		ElvivikSDK_Network net = network();
		// 0 only means the call was accepted; the login answer arrives later through
		// GetCommandResp.
		assertEquals(0, net.DoNet_UserLogin("alice", "secret"));
		return net;
	}

	/** Waits (real time: stream events come from the library's own thread) until done. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 checks 10 ms apart, about 5 s, then one more check, so a timeout fails with
		// the condition still false.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	/** Waits until no picture has come for 300 ms. */
	private void quiet() throws InterruptedException {
		// n starts at -1 so at least one round runs. The loop ends when a 300 ms sleep brings no
		// new picture, or after 20 rounds (about 6 s) even if frames keep coming.
		for (int n = -1, i = 0; n != events.pictures && i < 20; i++) {
			n = events.pictures;
			Thread.sleep(300);
		}
	}

	private static String printed(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush means everything printed is in buf before it is read; the finally block
		// restores System.out even if r's assertion throws.
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		}
		finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void mainInitKeepsItsResultForEveryInstanceAndDestroyCloses() {
		// An empty app id makes init return 0. Reading the status through a new instance shows the
		// result is shared, not per object.
		assertEquals(0, main.Init_Main_SDK("", root()));
		assertEquals(0, new ElvivikSDK_Main().Check_Init_SDK_Status());
		assertEquals(1, main.Init_Main_SDK("TestApp", root()));
		assertEquals(1, new ElvivikSDK_Main().Check_Init_SDK_Status());
		assertTrue(World.isInitialised());
		assertTrue(new File(root(), "elvivik/record").isDirectory());
		// Once main is initialised, online changes reach the listener without any login. After
		// Destroy the same kind of change logs nothing, so the size stays 1.
		World.setCameraOnline("EV100002", false);
		assertEquals(Arrays.asList("online EV100002 0"), events.log);

		main.Destroy_Main_SDK();
		assertFalse(World.isInitialised());
		assertEquals(0, new ElvivikSDK_Main().Check_Init_SDK_Status());
		World.setCameraOnline("EV100002", true);
		assertEquals(1, events.log.size());
	}

	@Test
	public void networkCallsChangeTheServerAndCameras() {
		ElvivikSDK_Network net = network();
		assertEquals(NETWORK_MODE_ST_LAN, net.DoNet_GetLocalNetworkMode());
		assertEquals(0, net.DoNet_RegisterUser("Bob", "pw1", "bob@example.com", "5550111"));
		World.Account bob = World.account("bob");
		assertEquals("pw1 bob@example.com 5550111", bob.password + " " + bob.email + " " + bob.mobile);
		assertEquals(0, net.DoNet_ForgetUserPassword("bob", "bob@example.com", ""));
		// Both calls return 0; the wrong email shows only in the asynchronous answer, WRONG_EMAIL.
		assertEquals(0, net.DoNet_ForgetUserPassword("bob", "eve@example.com", ""));
		assertEquals(Arrays.asList(resp(GET_NEW_USER_RESP, World.DONE), resp(GET_FORGOT_USER_PWD_RESP, World.DONE),
				resp(GET_FORGOT_USER_PWD_RESP, World.WRONG_EMAIL)), events.log);

		assertEquals(0, net.DoNet_UserLogin("bob", "pw1"));
		assertEquals("bob", World.currentUser());
		assertEquals(0, net.DoNet_UpdateUserPassword("pw1", "pw2"));
		assertEquals(0, net.DoNet_UpdateUserEmail("bob@example.org"));
		assertEquals(0, net.DoNet_UpdateUserMobile("5550122"));
		assertEquals("bob@example.org", net.DoNet_GetUserEmail());
		assertEquals("5550122", net.DoNet_GetUserMobile());
		assertEquals("pw2", World.account("bob").password);

		assertEquals(0, net.DoNet_UserAddDevice(CAM, "123456", "Porch"));
		assertEquals(0, net.DoNet_UserAddDevice("EV100002", "654321", "Garden"));
		assertEquals(0, net.DoNet_UpdateDeviceAlias(CAM, "Door"));
		// After the alias and password updates, the World checks below show the new alias and
		// password on the camera.
		assertEquals(0, net.DoNet_UpdateDevicePassword(CAM, "123456", "abcdef"));
		assertEquals("{EV100001=Door, EV100002=Garden}", World.account("bob").cameras.toString());
		assertEquals("Door abcdef", World.camera(CAM).name + " " + World.camera(CAM).password);

		// WIFI_ENCRYPT_TYPE_WPA_PSK is stored in the camera's encrypt field as 2, as the next
		// assertion shows.
		assertEquals(0, net.DoNet_ConfigWIFINetwork(CAM, "Neighbour", "nb-pass", WIFI_ENCRYPT_TYPE_WPA_PSK));
		assertEquals("Neighbour nb-pass 2", World.camera(CAM).ssid + " " + World.camera(CAM).wifiPassword + " " + World.camera(CAM).encrypt);
		// Restore puts the ssid back to HomeNet, undoing the config above.
		assertEquals(0, net.DoNet_RestoreDeviceSetting(CAM));
		assertEquals("HomeNet", World.camera(CAM).ssid);
		assertEquals(0, net.DoNet_SwitchWIFIAccessMode(CAM));
		assertTrue(World.camera(CAM).hotspot);
		// The log is cleared so containsAll looks only at reboot events: its answer, then offline
		// and online reports; containsAll does not check their order.
		events.log.clear();
		assertEquals(0, net.DoNet_RebootDevice(CAM));
		assertTrue(events.log.containsAll(Arrays.asList(resp(GET_REBOOT_DEV_RESP, World.DONE), "online EV100001 0", "online EV100001 1")));

		assertEquals(0, net.DoNet_UserDeleteDevice("EV100002"));
		assertEquals("[EV100001]", World.account("bob").cameras.keySet().toString());
		assertEquals(0, net.DoNet_UserClearDevice());
		assertTrue(World.account("bob").cameras.isEmpty());
		assertEquals(0, net.DoNet_UserLogout());
		assertNull(World.currentUser());
	}

	@Test
	public void streamPlaybackAndDownloadRunThroughTheNetworkModule() throws Exception {
		ElvivikSDK_Network net = loggedIn();
		// Starts audio and video. Frames arrive on the library's thread, so await polls for more
		// than two pictures and some voice bytes.
		assertEquals(0, net.DoNet_ControlAVStreamData(CAM, ENABLE_STREAM_DATA, AUDIO_VIDEO_DATA_TYPE));
		await(() -> events.pictures > 2 && events.voice > 0);
		assertEquals(CAM, events.streamCam);
		// With no output size set, frames are 352x288.
		assertEquals(352 * 288, events.picture.length);
		assertEquals(0, net.DoNet_ControlAVStreamData(CAM, DISABLE_STREAM_DATA, AUDIO_VIDEO_DATA_TYPE));
		// quiet lets frames already sent drain after disabling; the counts taken next must then
		// stay unchanged for another 200 ms.
		quiet();
		int pictures = events.pictures, voice = events.voice;
		Thread.sleep(200);
		assertEquals(pictures + " " + voice, events.pictures + " " + events.voice);

		events.log.clear();
		// Playback answers DONE first and PLAY_END last; this file adds exactly four frames to the
		// count left by the stopped live stream.
		assertEquals(0, net.DoNet_PlayRemoteDeviceRecordFile(CAM, "20261201_101500.avi", ENABLE_STREAM_DATA, ONLY_VIDEO_DATA_TYPE));
		await(() -> events.log.contains(resp(GET_PLAY_DEV_FILE_RESP, World.PLAY_END)));
		assertEquals(resp(GET_PLAY_DEV_FILE_RESP, World.DONE), events.log.get(0));
		assertEquals(pictures + 4, events.pictures);

		String file = "20261201_114230.avi";
		assertEquals(0, net.DoNet_StartDownloadRemoteDeviceRecordFile(CAM, file));
		// Total must exceed DOWNLOAD_RATE so that one second of progress leaves the download
		// unfinished.
		int total = net.DoNet_GetDownloadFileTotalBytes(CAM);
		assertTrue(total > World.DOWNLOAD_RATE);
		// Download progress runs on the main looper: idling it for 1000 ms advances current bytes
		// by exactly DOWNLOAD_RATE.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(World.DOWNLOAD_RATE, net.DoNet_GetDownloadFileCurrentBytes(CAM));
		await(() -> events.log.contains("download " + CAM + " " + total + " " + World.DOWNLOAD_RATE));
		assertEquals(0, net.DoNet_StopDownloadRemoteDeviceRecordFile(CAM));
		// After stop, idling another 60 s gives no more progress: current bytes read 0 and no
		// partial file is left under download.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(0, net.DoNet_GetDownloadFileCurrentBytes(CAM));
		assertFalse(new File(root(), "elvivik/download/" + file).exists());
	}

	@Test
	public void videoModuleSizesRecordsAndSnapshots() throws Exception {
		ElvivikSDK_Network net = loggedIn();
		ElvivikSDK_Video video = new ElvivikSDK_Video();
		assertEquals(1, video.DoVideo_InitVideo());
		// The size applies to frames passed to the listener; await waits for one with 176*144 =
		// 25344 pixels.
		assertEquals(0, video.DoVideo_SetPictureOutputSize(176, 144));
		assertEquals(0, net.DoNet_ControlAVStreamData(CAM, ENABLE_STREAM_DATA, ONLY_VIDEO_DATA_TYPE));
		await(() -> events.picture != null && events.picture.length == 176 * 144);

		String rec = video.DoVideo_StartRecordFile();
		assertTrue(rec, rec.startsWith(root() + "/elvivik/record/") && rec.endsWith(".avi"));
		int n = events.pictures;
		await(() -> events.pictures > n + 2);
		assertEquals(1, video.DoVideo_StopRecordFile());
		assertFalse(World.isRecording());
		// The bound 3*352*288*3 = 912384 bytes is three full 352x288 frames at 3 bytes a pixel,
		// even though the listener is receiving 176x144 at this point.
		assertTrue(new File(rec).length() > 3 * 352 * 288 * 3);

		// Back to full size, so the snapshot and events.picture can be compared pixel by pixel.
		assertEquals(0, video.DoVideo_SetPictureOutputSize(352, 288));
		await(() -> events.picture.length == 352 * 288);
		assertEquals(0, net.DoNet_ControlAVStreamData(CAM, DISABLE_STREAM_DATA, ONLY_VIDEO_DATA_TYPE));
		// With the stream off and quiet, events.picture holds the last frame, the one the snapshot
		// should show.
		quiet();
		String jpg = video.DoVideo_SnapshotOnePicture();
		assertTrue(jpg, jpg.startsWith(root() + "/elvivik/snapshot/") && jpg.endsWith(".jpg"));
		BufferedImage img = ImageIO.read(new File(jpg));
		assertEquals(352 + "x" + 288, img.getWidth() + "x" + img.getHeight());
		// Scans row 144, the middle row. A column is alike when each of red, green and blue
		// differs by less than 40.
		int same = 0;
		for (int x = 0; x < 352; x++) {
			int a = img.getRGB(x, 144), b = events.picture[144 * 352 + x], d = 0;
			// s = 0, 8, 16 picks blue, green and red from the packed ARGB int; alpha is not
			// compared.
			for (int s = 0; s < 24; s += 8)
				d = Math.max(d, Math.abs((a >> s & 0xFF) - (b >> s & 0xFF)));
			same += d < 40 ? 1 : 0;
		}
		// the JPEG blurs only the bar edges; the next frame (8 pixels on) would leave about 290 alike
		assertTrue("columns alike: " + same, same > 330);
	}

	@Test
	public void listenersGetTheLibraryEventsAndANewOneReplacesTheOld() {
		loggedIn("EV100002");
		// Login alone produces the login answer, the device list with names and online flags, an
		// online report for each camera, and version and storage for CAM.
		assertTrue(events.log.toString(), events.log.containsAll(Arrays.asList(resp(GET_USER_LOGIN_RESP, World.DONE),
				"devices [EV100001, EV100002][Front door, Garden][1, 1]", "online EV100001 1", "online EV100002 1",
				"version EV100001 V3.2.15 HW2.1", "storage EV100001 7634944 some used")));

		// The SDK has no call of its own that asks for these two lists: the app's binding does.
		VideoJNILib.GetWIFIConfigCMD("alice", CAM);
		VideoJNILib.GetDeviceFilesCMD(CAM);
		// Online changes after login still reach events, together with the wifi and file lists
		// asked for above.
		World.setCameraOnline("EV100002", false);
		assertTrue(events.log.containsAll(Arrays.asList("wifi EV100001 [HomeNet, HomeNet-5G, Neighbour]",
				"files EV100001 [20261201_101500.avi, 20261201_114230.avi, 20261201_120005.jpg][1, 1, 0]",
				"online EV100002 0")));

		Events other = new Events();
		// The second listen swaps every listener: the next online change reaches only other, and
		// events' log keeps its size.
		listen(other);
		int before = events.log.size();
		World.setCameraOnline("EV100002", true);
		assertEquals(Arrays.asList("online EV100002 1"), other.log);
		assertEquals(before, events.log.size());
	}

	@Test
	public void modulesGiveMinus55UntilInitialisedOnThatInstance() {
		ElvivikSDK_Network net = new ElvivikSDK_Network();
		ElvivikSDK_Video video = new ElvivikSDK_Video();
		main.Init_Main_SDK("", root());
		// Main init failed (empty app id), so each module init returns 0 and prints the message
		// checked below; one lambda captures both outputs.
		String out = printed(() -> assertEquals(0, net.DoNet_InitNetwork() + video.DoVideo_InitVideo()));
		assertTrue(out, out.contains("Main Molule Need Init First"));

		World.addAccount("alice", "alice@example.com", "5550100", "secret");
		// network() initialises main and a different network instance. net and video here stay
		// uninitialised, so their calls give -55 or null even though a fresh Video instance now
		// initialises.
		network();
		assertEquals(1, new ElvivikSDK_Video().DoVideo_InitVideo());
		assertEquals(-55, net.DoNet_RegisterUser("bob", "pw", "", ""));
		assertEquals(-55, net.DoNet_UserLogin("alice", "secret"));
		assertEquals(-55, net.DoNet_UserAddDevice(CAM, "123456", "Door"));
		assertEquals(-55, net.DoNet_GetLocalNetworkMode());
		assertNull(net.DoNet_GetUserEmail());
		assertEquals(-55, video.DoVideo_SetPictureOutputSize(176, 144));
		assertNull(video.DoVideo_StartRecordFile());
		assertEquals(-55, video.DoVideo_StopRecordFile());
		assertNull(video.DoVideo_SnapshotOnePicture());
		// None of the refused calls changed World: no new account, no login, no recording and no
		// events.
		assertEquals(Arrays.asList("alice"), World.accountNames());
		assertNull(World.currentUser());
		assertFalse(World.isRecording());
		assertTrue(events.log.isEmpty());
	}

	@Test
	public void withoutAListenerEventsArePrintedAndDropped() {
		ElvivikSDK_Network net = network();
		World.addAccount("alice", "alice@example.com", "5550100", "secret");
		World.addUserCamera("alice", CAM, "Front door");
		// Cleared after setup so login events have no receiver; each kind prints an "OBJ == NULL"
		// line instead.
		listen(null);
		String out = printed(() -> assertEquals(0, net.DoNet_UserLogin("alice", "secret")));
		for (String event : new String[] {"Resp msg", "Get All Device", "Get Per Device", "Get Version", "Get Storage"})
			assertTrue(out, out.contains("OBJ == NULL, " + event));
		// Registering again shows the dropped events were not queued: the log holds only the new
		// online change.
		listen(events);
		World.setCameraOnline(CAM, false);
		assertEquals(Arrays.asList("online EV100001 0"), events.log);
	}

	/** The README's SDK example, as written there. */
	@Test
	public void readmeExampleRuns() throws Exception {
		World.addAccount("alice", "alice@example.com", "5550100", "secret");
		Context context = RuntimeEnvironment.getApplication();

		// Listeners are shared by every SDK object; setting one replaces the one before.
		ElvivikSDKCallBack callBack = new ElvivikSDKCallBack();
		// A lambda works here because the MsgResp listener has a single method taking the id and
		// the answer.
		callBack.SetCBAddress_MsgResp((id, resp) -> Log.i("sdk", Integer.toHexString(id) + " answered " + resp));
		callBack.SetCBAddress_StreamData(new ElvivikSDK_CB_StreamDataInterface() {
			public void GetVoiceStreamData(String devId, byte[] data, int length) { /* play it */ }
			public void GetBitmapStreamData(String devId, int[] argb, int length) { /* show it */ }
		});

		ElvivikSDK_Main sdk = new ElvivikSDK_Main();	// context: your app's Context
		// The result goes unchecked here; a 0 would mean the later module inits fail.
		sdk.Init_Main_SDK("MyAppId", context.getExternalFilesDir(null).getPath());	// 0: failed

		ElvivikSDK_Network net = new ElvivikSDK_Network();
		net.DoNet_InitNetwork();	// the other calls give -55 until this succeeds
		net.DoNet_UserLogin("alice", "secret");	// answers come to the MsgResp listener
		net.DoNet_UserAddDevice("EV100001", "123456", "Front door");
		net.DoNet_ControlAVStreamData("EV100001", 0xF010, 0xF013);	// on, video and voice

		ElvivikSDK_Video video = new ElvivikSDK_Video();
		video.DoVideo_InitVideo();
		String picture = video.DoVideo_SnapshotOnePicture();	// path of a JPEG of the current frame
		Log.i("sdk", "snapshot: " + picture);

		// Destroy runs before the asserts; afterwards the snapshot file and the account's camera
		// list remain, while the init flag is cleared.
		sdk.Destroy_Main_SDK();

		// The width 352 matches the default output size, since no picture size was set.
		assertEquals(352, ImageIO.read(new File(picture)).getWidth());
		assertEquals("{EV100001=Front door}", World.account("alice").cameras.toString());
		assertFalse(World.isInitialised());
	}
}
