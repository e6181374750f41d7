package standin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.velrenor.sdk.ElvivikSDKJNICallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The stand-in for what lies behind the native library elvivik_android: the library's own state,
 * the maker's cloud server and the cameras. Not the real thing: one plain, synchronized model that
 * the shadows of this package call, and that tests and the start command drive through the public
 * static methods at the top. Every answer is computed from the calls received and the model's
 * state. The server starts with no accounts; the cameras come from cameras.json.
 */
public final class World {

	/** Command results (GetCommandResult): 0 pending, DONE done, the others errors. */
	public static final int DONE = 0xffff, NAME_TAKEN = 3585, ALREADY_ADDED = 3586, WRONG_PASSWORD = 3601,
		UNKNOWN_USER = 3602, NO_CAMERA = 3604, USER_FULL = 3633, NO_CARD = 3650, OLD_PASSWORD = 0x0E11,
		UNKNOWN_ID = 0x0E12, WRONG_EMAIL = 0x0E24, WRONG_MOBILE = 0x0E25, DOWNLOADED = 0xf1f2,
		FAILED = 0xe1e2, PLAY_END = 0xF0F1, NEWER_VERSION = 0xf5f0, NO_NEWER_VERSION = 0xf5e0;
	/** Cameras one account may hold. */
	public static final int MAX_CAMERAS = 16;
	/** Download speed in bytes per second of SystemClock.uptimeMillis. */
	public static final int DOWNLOAD_RATE = 256 * 1024;
	/** Returns of the SDK's calls besides 0 (sent): library or module not initialised, server or camera out of reach, nobody logged in, bad argument. */
	public static final int ERR_NOT_INIT = -1, ERR_UNREACHABLE = -2, ERR_NO_USER = -3, ERR_ARGUMENT = -4;
	/** The SDK's command response ids (ElvivikSDKVideoJNILib.GET_*_RESP, which are package-private). */
	static final int RESP_ALIAS = 0xA2F2, RESP_REBOOT = 0xA2F3, RESP_DELETE_FILE = 0xA2F5, RESP_PLAY = 0xA2F6,
		RESP_DOWNLOAD = 0xA2F7, RESP_USER_PWD = 0xA2F9, RESP_DEV_PWD = 0xA2FA, RESP_FORGOT = 0xA2FB,
		RESP_LOGIN = 0xA2FC, RESP_ANNEX = 0xA2FD, RESP_WLAN_CONFIG = 0xA2FE, RESP_WLAN_MODE = 0xA2FF,
		RESP_NEW_USER = 0xA300, RESP_ADD_DEV = 0xA301, RESP_DEL_DEV = 0xA302, RESP_RESTORE = 0xA303;
	/** The SDK's stream switches and data types. */
	static final int ENABLE = 0xF010, DISABLE = 0xF011, VIDEO = 0xF011, AUDIO = 0xF012, AUDIO_VIDEO = 0xF013;
	private static final String HOTSPOT_SSID = "elvivik";
	/** Milliseconds between two rounds of the SDK stream thread (real time). */
	private static final int PUMP_MS = 40;
	/** How long the camera takes to list its card, in uptime milliseconds. */
	private static final int LIST_MS = 100;

	/** A server account; tests get copies. */
	public static final class Account {
		public String name, email, mobile, password;
		/** The account's cameras: id to the name the user gave it, in the order added. */
		public final Map<String, String> cameras = new LinkedHashMap<String, String>();

		Account copy() {
			Account a = new Account();
			a.name = name; a.email = email; a.mobile = mobile; a.password = password;
			a.cameras.putAll(cameras);
			return a;
		}
	}

	/** What GetDecData plays: live video of a camera, one of its files, or a local AVI file. */
	private static final class Source {
		String cam, seed;
		/** Frames it holds; -1 for live video. */
		int frames;
		File file;
		List<Long> offsets;
		int next;

		byte[] frame() {
			return file != null ? Media.aviFrame(file, offsets.get(next)) : Media.frame(seed, next);
		}
	}

	/** A stream the SDK receives through callbacks: live video/voice, or a played camera file. */
	private static final class Feed {
		String cam, seed;
		int frames = -1, next;
		boolean video, audio;
		long sample;
	}

	private static final class Download {
		String cam, name;
		int total, bytes;
		long start;
		boolean running;
	}

	private static World w = new World();

	// server
	private final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final List<String[]> feedback = new ArrayList<String[]>();
	private boolean serverOnline = true;
	private String latestVersion = "1.0";
	// library
	private boolean initialised, hotspotMode, networkModule, videoModule;
	private File root;
	private Account user;
	private ElvivikSDKJNICallBack callback;
	private final Map<String, Integer> results = new HashMap<String, Integer>();
	private final Map<String, long[]> later = new HashMap<String, long[]>();
	private int orientation, outWidth = Media.W, outHeight = Media.H;
	// streams
	private Source source;
	private byte[] pending, current;
	private String audioCam, audioSeed;
	private long audioSample, audioStart;
	private Media.AviWriter recorder;
	private String recordName = "";
	private Download download;
	private final List<Feed> feeds = new ArrayList<Feed>();
	private Thread pump;
	private List<Consumer<ElvivikSDKJNICallBack>> collect;

	private World() {
		try (InputStream in = World.class.getResourceAsStream("cameras.json")) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0; )
				b.write(buf, 0, n);
			JSONArray a = new JSONObject(b.toString("UTF-8")).getJSONArray("cameras");
			for (int i = 0; i < a.length(); i++) {
				Camera c = Camera.parse(a.getJSONObject(i));
				cameras.put(c.id, c);
			}
		}
		catch (IOException | JSONException e) {
			throw new IllegalStateException("standin/cameras.json: " + e, e);
		}
	}

	// ---------------------------------------------------------------- for tests and the start command

	/** Back to the start: cameras from cameras.json, no accounts, nothing initialised, no streams. */
	public static synchronized void reset() {
		if (w.recorder != null) {
			try {
				w.recorder.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		w = new World();
	}

	/** Adds (or replaces) a camera with no SD card, IR light or visible networks. */
	public static void addCamera(String id, String password, String name) {
		try {
			addCamera(new JSONObject().put("id", id).put("password", password).put("name", name).toString());
		}
		catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Adds (or replaces) a camera described as one entry of cameras.json. */
	public static synchronized void addCamera(String json) {
		try {
			Camera c = Camera.parse(new JSONObject(json));
			w.cameras.put(c.id, c);
		}
		catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A copy of the camera's state, or null when there is no such camera. */
	public static synchronized Camera camera(String id) {
		Camera c = cam(id);
		return c == null ? null : c.copy();
	}

	public static synchronized List<String> cameraIds() {
		return new ArrayList<String>(w.cameras.keySet());
	}

	/** Takes a camera on or off line; the SDK hears of it. */
	public static synchronized void setCameraOnline(String id, boolean online) {
		Camera c = cam(id);
		if (c != null && c.online != online) {
			c.online = online;
			final String cid = c.id;
			emit(cb -> cb.JNICallbackGetPerDeviceOnOffLine(cid, online ? 1 : 0));
		}
	}

	public static synchronized void setServerOnline(boolean online) {
		w.serverOnline = online;
	}

	public static synchronized boolean isServerOnline() {
		return w.serverOnline;
	}

	/** The app version the server offers (default "1.0", the app's own). */
	public static synchronized void setLatestAppVersion(String version) {
		w.latestVersion = version;
	}

	/** Creates a server account, as a registration would. */
	public static synchronized void addAccount(String name, String email, String mobile, String password) {
		Account a = new Account();
		a.name = name.toLowerCase(Locale.US);
		a.email = email; a.mobile = mobile; a.password = password;
		w.accounts.put(a.name, a);
	}

	/** Gives an account a camera, as an added device would. */
	public static synchronized void addUserCamera(String user, String id, String name) {
		Account a = account0(user);
		if (a != null)
			a.cameras.put(id.toUpperCase(Locale.US), name);
	}

	/** A copy of the account, or null. */
	public static synchronized Account account(String name) {
		Account a = account0(name);
		return a == null ? null : a.copy();
	}

	public static synchronized List<String> accountNames() {
		return new ArrayList<String>(w.accounts.keySet());
	}

	/** Name of the logged-in user, or null. */
	public static synchronized String currentUser() {
		return w.user == null ? null : w.user.name;
	}

	/** Feedback the server received: {app name, phone model, system version, text, user info} each. */
	public static synchronized List<String[]> feedback() {
		return new ArrayList<String[]>(w.feedback);
	}

	public static synchronized boolean isInitialised() {
		return w.initialised;
	}

	/** The camera whose live video GetDecData delivers, or null. */
	public static synchronized String liveCamera() {
		return w.source != null && w.source.frames < 0 ? w.source.cam : null;
	}

	public static synchronized boolean isAudioOn() {
		return w.audioSeed != null;
	}

	public static synchronized boolean isRecording() {
		return w.recorder != null;
	}

	/** The last SetScreenOrientation value (1 landscape, 0 portrait). */
	public static synchronized int orientation() {
		return w.orientation;
	}

	// ---------------------------------------------------------------- helpers

	private static Camera cam(String id) {
		return id == null ? null : w.cameras.get(id.toUpperCase(Locale.US));
	}

	private static Account account0(String name) {
		return name == null ? null : w.accounts.get(name.trim().toLowerCase(Locale.US));
	}

	private static boolean serverUp() {
		return w.initialised && w.serverOnline && !w.hotspotMode;
	}

	/** The camera when the library can reach it now (through the server, or as the joined hotspot). */
	private static Camera reach(String id) {
		Camera c = cam(id);
		if (c == null || !c.online || !w.initialised || (w.hotspotMode ? !c.hotspot : !w.serverOnline))
			return null;
		return c;
	}

	private static Camera hotspotCamera() {
		for (Camera c : w.cameras.values())
			if (c.hotspot && c.online)
				return c;
		return null;
	}

	/** True while the phone's Wi-Fi is joined to the "elvivik" hotspot of a camera. */
	@SuppressWarnings("deprecation")
	private static boolean phoneOnHotspot() {
		if (hotspotCamera() == null)
			return false;
		try {
			WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null || !wm.isWifiEnabled() ? null : wm.getConnectionInfo();
			String ssid = info == null ? null : info.getSSID();
			return ssid != null && ssid.replace("\"", "").equalsIgnoreCase(HOTSPOT_SSID);
		}
		catch (RuntimeException e) {
			return false;
		}
	}

	private static int set(String key, int value) {
		w.later.remove(key);
		w.results.put(key, value);
		return value;
	}

	/** Passes an event to the SDK's callback object, if one is registered. */
	private static void emit(Consumer<ElvivikSDKJNICallBack> event) {
		if (w.callback == null)
			return;
		if (w.collect != null)
			w.collect.add(event);
		else
			event.accept(w.callback);
	}

	private static void resp(int id, int value) {
		emit(cb -> cb.JNICallbackMsgResp(id, value));
	}

	/** Tells the SDK the current device list. */
	private static void emitDevices() {
		if (w.callback == null)
			return;
		int n = deviceCount();
		String[] ids = new String[n], names = new String[n];
		int[] online = new int[n];
		deviceList(ids, names, online);
		emit(cb -> cb.JNICallbackGetAllDeviceInfo(ids, names, online));
	}

	private static void emitStorage(Camera c) {
		if (c.cardKB > 0) {
			int free = c.freeKB();
			emit(cb -> cb.JNICallbackGetDeviceStorageSpace(c.id, c.cardKB, free));
		}
	}

	private static File dir(String name) {
		return new File(w.root, "elvivik/" + name);
	}

	/** A new file in dir named by the current date and time (and a count when taken). */
	private static File newFile(File dir, String ext) {
		dir.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File f = new File(dir, stamp + ext);
		for (int i = 1; f.exists(); i++)
			f = new File(dir, stamp + "_" + i + ext);
		return f;
	}

	/** Splits a dotted version into numbers; other characters separate too. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	// ---------------------------------------------------------------- library

	/** Opens the library with storage under root: makes root/elvivik/{snapshot,record,download}. 0 when it cannot. */
	static synchronized int init(String rootPath) {
		if (rootPath == null || rootPath.isEmpty())
			return 0;
		File r = new File(rootPath);
		for (String d : new String[] {"snapshot", "record", "download"}) {
			File f = new File(r, "elvivik/" + d);
			if (!f.mkdirs() && !f.isDirectory() || !f.canWrite())
				return 0;
		}
		w.root = r;
		w.initialised = true;
		w.hotspotMode = phoneOnHotspot();
		return 1;
	}

	/** Closes everything: streams, recording, download, session, modules, results, callback. */
	static synchronized int deinit() {
		stopRecord();
		w.source = null;
		w.pending = w.current = null;
		w.audioSeed = w.audioCam = null;
		w.feeds.clear();
		w.download = null;
		w.user = null;
		w.results.clear();
		w.later.clear();
		w.initialised = w.hotspotMode = w.networkModule = w.videoModule = false;
		w.callback = null;
		return 1;
	}

	static synchronized int serverOnLine() {
		return serverUp() ? DONE : 0;
	}

	static synchronized int checkServer() {
		return serverUp() ? 1 : 0;
	}

	static synchronized int workMode() {
		return w.hotspotMode ? 3 : 2;
	}

	static synchronized String softAPAddress() {
		return phoneOnHotspot() ? hotspotCamera().address : "";
	}

	static synchronized String softAPUser() {
		return phoneOnHotspot() ? hotspotCamera().apUser : "";
	}

	static synchronized int result(String key) {
		if ("DOWNVID".equals(key)) {
			advanceDownload();
			if (w.download != null && w.download.running)
				return DONE;
		}
		long[] l = w.later.get(key);
		if (l != null && SystemClock.uptimeMillis() >= l[1]) {
			w.later.remove(key);
			w.results.put(key, (int) l[0]);
		}
		Integer r = w.results.get(key);
		return r == null ? 0 : r;
	}

	/** Clears a result that has arrived; one still on its way is not affected. */
	static synchronized int resetResult(String key) {
		w.results.remove(key);
		return 1;
	}

	static synchronized int checkAppVersion(String appName, String version) {
		if (!serverUp())
			return set("VER", 0);
		return set("VER", compareVersions(w.latestVersion, version == null ? "" : version) > 0 ? NEWER_VERSION : NO_NEWER_VERSION);
	}

	static synchronized int submitFeedback(String app, String model, String system, String text, String userInfo) {
		if (!serverUp())
			return set("FEEDBACK", 0);
		w.feedback.add(new String[] {app, model, system, text, userInfo});
		return set("FEEDBACK", DONE);
	}

	// ---------------------------------------------------------------- users

	/** Logs in; the SDK then hears the user's devices, and each one's on/off line state, versions and storage. */
	static synchronized int login(String name, String password) {
		if (!serverUp())
			return set("USER_LOGIN", 0);
		Account a = account0(name);
		int r = a == null ? UNKNOWN_USER : !a.password.equals(password) ? WRONG_PASSWORD : DONE;
		set("USER_LOGIN", r);
		resp(RESP_LOGIN, r);
		if (r == DONE) {
			w.user = a;
			emitDevices();
			for (String id : a.cameras.keySet()) {
				Camera c = cam(id);
				if (c != null) {
					emit(cb -> cb.JNICallbackGetPerDeviceOnOffLine(c.id, c.online ? 1 : 0));
					if (c.online) {
						emit(cb -> cb.JNICallbackGetDeviceVersion(c.id, c.software, c.hardware));
						emitStorage(c);
					}
				}
			}
		}
		return r;
	}

	static synchronized int register(String name, String email, String mobile, String password) {
		if (!serverUp())
			return set("NEWUSER", 0);
		int r = name == null || name.trim().isEmpty() || password == null || password.isEmpty() ? UNKNOWN_USER
			: account0(name) != null ? NAME_TAKEN : DONE;
		if (r == DONE)
			addAccount(name.trim(), email == null ? "" : email, mobile == null ? "" : mobile, password);
		set("NEWUSER", r);
		resp(RESP_NEW_USER, r);
		return r;
	}

	/** The server checks the e-mail and mobile given (an empty one is not checked) and sends the password. */
	static synchronized int forgetPassword(String name, String email, String mobile) {
		if (!serverUp())
			return set("GETPASS", 0);
		Account a = account0(name);
		int r = a == null ? UNKNOWN_ID
			: email != null && !email.isEmpty() && !email.equalsIgnoreCase(a.email) ? WRONG_EMAIL
			: mobile != null && !mobile.isEmpty() && !mobile.equals(a.mobile) ? WRONG_MOBILE : DONE;
		set("GETPASS", r);
		resp(RESP_FORGOT, r);
		return r;
	}

	static synchronized int updateUserPass(String name, String oldPassword, String newPassword) {
		if (!serverUp())
			return set("USERPWD", 0);
		Account a = account0(name);
		int r = a == null ? UNKNOWN_ID : !a.password.equals(oldPassword) || newPassword == null ? OLD_PASSWORD : DONE;
		if (r == DONE)
			a.password = newPassword;
		set("USERPWD", r);
		resp(RESP_USER_PWD, r);
		return r;
	}

	/** The library's login user: the account, when it exists. */
	static synchronized int addLoginUser(String name) {
		Account a = account0(name);
		if (a == null)
			return 0;
		w.user = a;
		return 1;
	}

	// saved accounts: lines of URL-encoded name and password, most recent first, beside the
	// elvivik folder (inside it the file manager would list it)

	private static File usersFile() {
		return w.root == null ? null : new File(w.root, ".elvivik_users");
	}

	private static List<String[]> savedUsers() {
		List<String[]> l = new ArrayList<String[]>();
		File f = usersFile();
		if (f == null || !f.isFile())
			return l;
		try {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				String[] p = line.split("\t", -1);
				if (p.length == 2)
					l.add(new String[] {URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8")});
			}
		}
		catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		return l;
	}

	private static int saveUsers(List<String[]> l) {
		File f = usersFile();
		if (f == null)
			return 0;
		StringBuilder b = new StringBuilder();
		try {
			for (int i = 0; i < l.size() && i < 20; i++)
				b.append(URLEncoder.encode(l.get(i)[0], "UTF-8")).append('\t')
					.append(URLEncoder.encode(l.get(i)[1], "UTF-8")).append('\n');
			Files.write(f.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
			return 1;
		}
		catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	private static int savedIndex(List<String[]> l, String name) {
		for (int i = 0; i < l.size(); i++)
			if (l.get(i)[0].equals(name))
				return i;
		return -1;
	}

	static synchronized int readUsers(String[] names, String[] passwords) {
		List<String[]> l = savedUsers();
		int n = names == null || passwords == null ? 0 : Math.min(l.size(), Math.min(names.length, passwords.length));
		for (int i = 0; i < n; i++) {
			names[i] = l.get(i)[0];
			passwords[i] = l.get(i)[1];
		}
		return n;
	}

	/** Saves the account first in the list; 0 when the name was saved already (its password is updated). */
	static synchronized int addUser(String name, String password) {
		if (name == null || password == null)
			return 0;
		List<String[]> l = savedUsers();
		int i = savedIndex(l, name);
		if (i >= 0) {
			l.get(i)[1] = password;
			saveUsers(l);
			return 0;
		}
		l.add(0, new String[] {name, password});
		return saveUsers(l);
	}

	static synchronized int moveUserToFront(String name) {
		List<String[]> l = savedUsers();
		int i = savedIndex(l, name);
		if (i < 0)
			return 0;
		l.add(0, l.remove(i));
		return saveUsers(l);
	}

	static synchronized int delUser(String name) {
		List<String[]> l = savedUsers();
		int i = savedIndex(l, name);
		if (i < 0)
			return 0;
		l.remove(i);
		return saveUsers(l);
	}

	// ---------------------------------------------------------------- devices of the user

	static synchronized int addDevice(String userName, String id, String password, String name) {
		if (!serverUp())
			return set("ADD_DEV", 0);
		Account a = account0(userName);
		Camera c = cam(id);
		int r = a == null ? UNKNOWN_USER : c == null ? NO_CAMERA : a.cameras.containsKey(c.id) ? ALREADY_ADDED
			: a.cameras.size() >= MAX_CAMERAS ? USER_FULL : !c.password.equals(password) ? WRONG_PASSWORD : DONE;
		if (r == DONE)
			a.cameras.put(c.id, name == null || name.isEmpty() ? c.name : name);
		set("ADD_DEV", r);
		resp(RESP_ADD_DEV, r);
		if (r == DONE && a == w.user)
			emitDevices();
		return r;
	}

	static synchronized int delDevice(String userName, String id) {
		if (!serverUp())
			return set("DELFILE", 0);
		Account a = account0(userName);
		int r = a == null ? UNKNOWN_USER : id == null || a.cameras.remove(id.toUpperCase(Locale.US)) == null ? NO_CAMERA : DONE;
		set("DELFILE", r);
		resp(RESP_DEL_DEV, r);
		if (r == DONE && a == w.user)
			emitDevices();
		return r;
	}

	/** Puts a device in the current user's list (or renames it there). */
	static synchronized int addToList(String id, String name) {
		if (w.user == null || id == null)
			return 0;
		w.user.cameras.put(id.toUpperCase(Locale.US), name == null ? "" : name);
		emitDevices();
		return 1;
	}

	static synchronized int updateListName(String id, String name) {
		if (w.user == null || id == null || !w.user.cameras.containsKey(id.toUpperCase(Locale.US)))
			return 0;
		return addToList(id, name);
	}

	static synchronized int clearDevices() {
		w.user.cameras.clear();
		resp(RESP_DEL_DEV, DONE);
		emitDevices();
		return 0;
	}

	/** Renames the camera, and the current user's entry for it. */
	static synchronized int renameDevice(String id, String name) {
		Camera c = cam(id);
		if (c != null && reach(id) == null)
			return set("DEVALIAS", 0);
		int r = c == null || name == null ? NO_CAMERA : DONE;
		if (r == DONE) {
			c.name = name;
			if (w.user != null && w.user.cameras.containsKey(c.id))
				w.user.cameras.put(c.id, name);
		}
		set("DEVALIAS", r);
		resp(RESP_ALIAS, r);
		if (r == DONE)
			emitDevices();
		return r;
	}

	static synchronized int updateDevicePass(String id, String oldPassword, String newPassword) {
		Camera c = cam(id);
		if (c != null && reach(id) == null)
			return set("DEVPWD", 0);
		int r = c == null ? NO_CAMERA : !c.password.equals(oldPassword) || newPassword == null ? OLD_PASSWORD : DONE;
		if (r == DONE)
			c.password = newPassword;
		set("DEVPWD", r);
		resp(RESP_DEV_PWD, r);
		return r;
	}

	private static int deviceCount() {
		if (w.hotspotMode)
			return hotspotCamera() == null ? 0 : 1;
		return w.user == null ? 0 : w.user.cameras.size();
	}

	/** The current user's devices (in hotspot mode the hotspot camera), online 1 or 0; returns how many were filled. */
	static synchronized int deviceList(String[] ids, String[] names, int[] online) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (w.hotspotMode && hotspotCamera() != null)
			m.put(hotspotCamera().id, hotspotCamera().name);
		else if (!w.hotspotMode && w.user != null)
			m.putAll(w.user.cameras);
		int i = 0;
		for (Map.Entry<String, String> e : m.entrySet()) {
			if (ids == null || names == null || online == null || i >= Math.min(ids.length, Math.min(names.length, online.length)))
				break;
			ids[i] = e.getKey();
			names[i] = e.getValue();
			online[i++] = reach(e.getKey()) != null ? 1 : 0;
		}
		return i;
	}

	// ---------------------------------------------------------------- device settings

	static synchronized int wifiScan(String id) {
		Camera c = reach(id);
		if (c == null)
			return set("GETWIFI", cam(id) == null ? NO_CAMERA : 0);
		String[] list = c.networks.toArray(new String[0]);
		emit(cb -> cb.JNICallbackGetWIFIListByDeviceScanner(c.id, list));
		return set("GETWIFI", DONE);
	}

	static synchronized int wifiList(String id, String[] ssid) {
		Camera c = reach(id);
		int n = c == null || ssid == null ? 0 : Math.min(ssid.length, c.networks.size());
		for (int i = 0; i < n; i++)
			ssid[i] = c.networks.get(i);
		return n;
	}

	static synchronized int setWifi(String id, String ssid, String password, int encrypt) {
		Camera c = reach(id);
		if (c == null || ssid == null)
			return 0;
		c.ssid = ssid;
		c.wifiPassword = password == null ? "" : password;
		c.encrypt = encrypt;
		resp(RESP_WLAN_CONFIG, DONE);
		return 1;
	}

	static synchronized int storageStatus(String id) {
		Camera c = reach(id);
		if (c == null)
			return 0;
		emitStorage(c);
		return c.cardKB > 0 ? DONE : NO_CARD;
	}

	static synchronized int storageInfo(String id, int[] space) {
		Camera c = reach(id);
		if (c == null || c.cardKB == 0 || space == null || space.length < 2)
			return 0;
		space[0] = c.cardKB;
		space[1] = c.freeKB();
		emitStorage(c);
		return 1;
	}

	static synchronized int format(String id) {
		Camera c = reach(id);
		if (c == null || c.cardKB == 0)
			return 0;
		c.files.clear();
		emitStorage(c);
		return 1;
	}

	static synchronized int restore(String id) {
		Camera c = reach(id);
		if (c == null)
			return 0;
		c.restore();
		resp(RESP_RESTORE, DONE);
		return 1;
	}

	static synchronized String version(String id, boolean software) {
		Camera c = reach(id);
		return c == null ? "" : software ? c.software : c.hardware;
	}

	static synchronized int irExists(String id) {
		Camera c = reach(id);
		return c != null && c.ir ? 1 : 0;
	}

	static synchronized int setIR(String id, int value) {
		Camera c = reach(id);
		if (c == null || !c.ir)
			return 0;
		c.irOn = value != 0;
		return 1;
	}

	/** One alarm value: 'm' motion, 'v' voice, 't' trigger action, 'a' alarm event; 0 when out of reach. */
	static synchronized int alarm(String id, char which) {
		Camera c = reach(id);
		return c == null ? 0 : which == 'm' ? c.motion : which == 'v' ? c.voice : which == 't' ? c.trigger : c.alarm;
	}

	static synchronized int setAlarm(String id, char which, int value) {
		Camera c = reach(id);
		if (c == null)
			return 0;
		if (which == 'm')
			c.motion = value;
		else if (which == 'v')
			c.voice = value;
		else if (which == 't')
			c.trigger = value;
		else
			c.alarm = value;
		return 1;
	}

	// ---------------------------------------------------------------- device files

	/** Asks for the card's list; the answer arrives LIST_MS later (a reset meanwhile does not lose it). */
	static synchronized int listFiles(String id) {
		Camera c = reach(id);
		if (c == null)
			return set("GETFILE", cam(id) == null ? NO_CAMERA : 0);
		if (c.cardKB == 0)
			return set("GETFILE", NO_CARD);
		w.results.remove("GETFILE");
		w.later.put("GETFILE", new long[] {DONE, SystemClock.uptimeMillis() + LIST_MS});
		String[] names = c.files.toArray(new String[0]);
		int[] types = new int[names.length];
		for (int i = 0; i < names.length; i++)
			types[i] = Camera.isPicture(names[i]) ? 0 : 1;
		emit(cb -> cb.JNICallbackGetDeviceFileList(c.id, names, types));
		return 1;
	}

	/** Names and types (0 picture, 1 recording) of the card's files; returns how many were filled. */
	static synchronized int files(String id, String[] names, int[] types) {
		Camera c = reach(id);
		if (c == null || c.cardKB == 0 || names == null || types == null)
			return 0;
		int n = Math.min(c.files.size(), Math.min(names.length, types.length));
		for (int i = 0; i < n; i++) {
			names[i] = c.files.get(i);
			types[i] = Camera.isPicture(names[i]) ? 0 : 1;
		}
		return n;
	}

	static synchronized int delFile(String id, String name) {
		Camera c = reach(id);
		if (c == null)
			return set("DELFILE", 0);
		int r = c.cardKB > 0 && c.files.remove(name) ? DONE : FAILED;
		set("DELFILE", r);
		resp(RESP_DELETE_FILE, r);
		if (r == DONE)
			emitStorage(c);
		return r;
	}

	/** Starts copying a card file to root/elvivik/download/name, a picture to snapshot/ where the app opens it; one at a time. */
	static synchronized int download(String id, String name) {
		advanceDownload();
		if (w.download != null && w.download.running)
			return 0;
		Camera c = reach(id);
		if (c == null || c.cardKB == 0 || !c.files.contains(name)) {
			set("DOWNVID", FAILED);
			resp(RESP_DOWNLOAD, FAILED);
			return 0;
		}
		Download d = new Download();
		d.cam = c.id;
		d.name = name;
		d.total = c.size(name);
		d.start = SystemClock.uptimeMillis();
		d.running = true;
		w.download = d;
		set("DOWNVID", DONE);
		resp(RESP_DOWNLOAD, DONE);
		wake();
		return 1;
	}

	/** Moves the download on to the current time: bytes rise at DOWNLOAD_RATE, then the file is written. */
	private static void advanceDownload() {
		Download d = w.download;
		if (d == null || !d.running)
			return;
		Camera c = reach(d.cam);
		int r = 0;
		if (c == null || !c.files.contains(d.name))
			r = FAILED;
		else {
			int bytes = (int) Math.min(d.total, (SystemClock.uptimeMillis() - d.start) * DOWNLOAD_RATE / 1000);
			if (bytes != d.bytes) {
				d.bytes = bytes;
				emit(cb -> cb.JNICallbackGetCurrentDownloadFileBytes(d.cam, d.total, bytes));
			}
			if (bytes >= d.total) {
				File f = new File(dir(d.name.endsWith(".avi") ? "download" : "snapshot"), d.name);
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					out.write(c.bytes(d.name));
					r = DOWNLOADED;
				}
				catch (IOException e) {
					f.delete();
					r = FAILED;
				}
			}
		}
		if (r != 0) {
			d.running = false;
			set("DOWNVID", r);
			resp(RESP_DOWNLOAD, r);
		}
	}

	static synchronized int stopDownload(String id) {
		Download d = w.download;
		if (d == null || !d.running || cam(id) == null || !cam(id).id.equals(d.cam))
			return 0;
		w.download = null;
		set("DOWNVID", 0);
		return 1;
	}

	static synchronized int downloadBytes(String id, boolean total) {
		advanceDownload();
		Download d = w.download;
		if (d == null || cam(id) == null || !cam(id).id.equals(d.cam))
			return 0;
		return total ? d.total : d.bytes;
	}

	// ---------------------------------------------------------------- streams of the app

	/** A new source clears the last end of playback; a stop (null) keeps it for the screen that reads it. */
	private static void setSource(Source s) {
		w.source = s;
		w.pending = w.current = null;
		if (s != null)
			w.results.remove("PLAYEND");
	}

	static synchronized int startVideo(String id, int quality) {
		Camera c = reach(id);
		if (c == null)
			return 0;
		c.quality = quality;
		if (w.source == null || w.source.frames >= 0 || !c.id.equals(w.source.cam)) {
			Source s = new Source();
			s.cam = s.seed = c.id;
			s.frames = -1;
			setSource(s);
		}
		return 1;
	}

	/** Stops the camera's live video, and its voice with it. */
	static synchronized int stopVideo(String id) {
		Camera c = cam(id);
		if (c != null && w.source != null && w.source.frames < 0 && c.id.equals(w.source.cam))
			setSource(null);
		return stopAudio(id);
	}

	static synchronized int startAudio(String id) {
		Camera c = reach(id);
		if (c == null)
			return 0;
		audio(c.id, c.id);
		return 1;
	}

	private static void audio(String cam, String seed) {
		w.audioCam = cam;
		w.audioSeed = seed;
		w.audioSample = 0;
		w.audioStart = System.nanoTime();
	}

	static synchronized int stopAudio(String id) {
		Camera c = cam(id);
		if (c == null || !c.id.equals(w.audioCam))
			return 0;
		w.audioCam = w.audioSeed = null;
		return 1;
	}

	static synchronized int playDeviceFile(String id, String name) {
		Camera c = reach(id);
		if (c == null || c.cardKB == 0 || !c.files.contains(name)) {
			set("PLAYVID", FAILED);
			resp(RESP_PLAY, FAILED);
			return 0;
		}
		Source s = new Source();
		s.cam = c.id;
		s.seed = c.seed(name);
		s.frames = c.frames(name);
		setSource(s);
		set("PLAYVID", DONE);
		resp(RESP_PLAY, DONE);
		return 1;
	}

	static synchronized int stopDeviceFile(String id) {
		Camera c = cam(id);
		if (c != null && w.source != null && w.source.file == null && w.source.frames >= 0 && c.id.equals(w.source.cam))
			setSource(null);
		return stopAudio(id);
	}

	/** The voice of the camera file being played. */
	static synchronized int playFileAudio(String id) {
		Camera c = cam(id);
		if (c == null || w.source == null || w.source.frames < 0 || !c.id.equals(w.source.cam))
			return 0;
		audio(c.id, w.source.seed);
		return 1;
	}

	/** Plays a local AVI (a recording or download); one that cannot be read ends at once. */
	static synchronized int playLocal(String path) {
		Source s = new Source();
		s.file = new File(path == null ? "" : path);
		s.offsets = Media.aviFrames(s.file);
		if (s.offsets == null)
			s.offsets = new ArrayList<Long>();
		s.frames = s.offsets.size();
		setSource(s);
		return s.frames > 0 ? 1 : 0;
	}

	static synchronized int stopLocal() {
		if (w.source != null && w.source.file != null)
			setSource(null);
		return 1;
	}

	static synchronized int clearFifo() {
		w.pending = null;
		return 1;
	}

	/** Copies the waiting frame (taking the next one when none waits); 0 when there is none. */
	static synchronized int decData(byte[] buf) {
		Source s = w.source;
		if (buf == null || s == null || s.cam != null && reach(s.cam) == null)
			return 0;
		if (w.pending == null) {
			byte[] f = s.next < s.frames || s.frames < 0 ? s.frame() : null;
			if (f == null) {
				playEnd();
				return 0;
			}
			w.pending = w.current = f;
			record(f);
		}
		int n = Math.min(buf.length, Media.FRAME);
		System.arraycopy(w.pending, 0, buf, 0, n);
		return n;
	}

	/** Marks the waiting frame consumed; after a file's last frame the playback ends. */
	static synchronized int resetDec() {
		Source s = w.source;
		if (w.pending != null && s != null) {
			w.pending = null;
			if (++s.next >= s.frames && s.frames >= 0)
				playEnd();
		}
		return 1;
	}

	private static void playEnd() {
		w.results.put("PLAYEND", PLAY_END);
		if (w.source.file == null && w.source.seed.equals(w.audioSeed))
			w.audioCam = w.audioSeed = null;
		if (w.source.cam != null)
			resp(RESP_PLAY, PLAY_END);
	}

	static synchronized int setOrientation(int landscape) {
		w.orientation = landscape;
		return 1;
	}

	/** PCM of the voice being delivered, paced at 8000 samples a second after 200 ms ahead; 0 when none. */
	static synchronized int audioData(byte[] buf) {
		if (buf == null || w.audioSeed == null || reach(w.audioCam) == null)
			return 0;
		long due = 1600 + (System.nanoTime() - w.audioStart) * Media.SAMPLE_RATE / 1000000000L;
		int n = (int) Math.min(buf.length / 2, due - w.audioSample);
		if (n <= 0)
			return 0;
		Media.pcm(w.audioSeed, w.audioSample, buf, n);
		w.audioSample += n;
		return n * 2;
	}

	// ---------------------------------------------------------------- snapshot and record

	/** The frame on screen: the last delivered, else the one a stream would deliver now. */
	private static byte[] frameNow() {
		if (w.current != null)
			return w.current;
		if (w.source != null && (w.source.frames < 0 || w.source.next < w.source.frames))
			return w.source.frame();
		for (Feed f : w.feeds)
			if (f.video)
				return Media.frame(f.seed, f.next);
		return null;
	}

	/** Writes the current frame as a JPEG under root/elvivik/snapshot; its path, or null with no frame. */
	static synchronized String snapshot() {
		byte[] f = frameNow();
		if (f == null || w.root == null)
			return null;
		File file = newFile(dir("snapshot"), ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(Media.jpeg(f));
			return file.getPath();
		}
		catch (IOException e) {
			file.delete();
			return null;
		}
	}

	/** Starts recording the delivered frames (the current one first) to rootPath/elvivik/record; the file's path or null. */
	static synchronized String startRecord(String rootPath) {
		if (w.recorder != null || rootPath == null)
			return null;
		File file = newFile(new File(rootPath, "elvivik/record"), ".avi");
		try {
			w.recorder = new Media.AviWriter(file);
		}
		catch (IOException e) {
			return null;
		}
		w.recordName = file.getPath();
		if (w.current != null)
			record(w.current);
		return w.recordName;
	}

	private static void record(byte[] f) {
		if (w.recorder != null) {
			try {
				w.recorder.add(f);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Ends the recording: 1 when a file with frames was written (an empty one is removed), else 0. */
	static synchronized int stopRecord() {
		Media.AviWriter r = w.recorder;
		if (r == null)
			return 0;
		w.recorder = null;
		try {
			r.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		if (r.frames > 0)
			return 1;
		new File(w.recordName).delete();
		return 0;
	}

	static synchronized String recordName() {
		return w.recordName;
	}

	// ---------------------------------------------------------------- the SDK

	static synchronized void setCallback(ElvivikSDKJNICallBack cb) {
		w.callback = cb;
		wake();
	}

	static synchronized int module(boolean network, boolean open) {
		boolean was = network ? w.networkModule : w.videoModule;
		boolean now = open && w.initialised;
		if (network)
			w.networkModule = now;
		else
			w.videoModule = now;
		return open ? (now ? 1 : 0) : (was ? 1 : 0);
	}

	/** 0 when the SDK's network calls can reach the server (and someone is logged in, if asked), else the error. */
	static synchronized int net(boolean needUser) {
		if (!w.initialised || !w.networkModule)
			return ERR_NOT_INIT;
		if (!serverUp())
			return ERR_UNREACHABLE;
		return needUser && w.user == null ? ERR_NO_USER : 0;
	}

	/** 0 when the SDK's network calls can reach the camera now, else the error. */
	static synchronized int netCamera(String id) {
		if (!w.initialised || !w.networkModule)
			return ERR_NOT_INIT;
		return cam(id) == null ? ERR_ARGUMENT : reach(id) == null ? ERR_UNREACHABLE : 0;
	}

	static synchronized String userName() {
		return w.user == null ? null : w.user.name;
	}

	static synchronized int logoff() {
		if (!w.initialised || !w.networkModule)
			return ERR_NOT_INIT;
		if (w.user == null)
			return ERR_NO_USER;
		w.user = null;
		return 0;
	}

	/** The logged-in user's e-mail ('e') or mobile ('m'): sets it when value is not null. */
	static synchronized String userInfo(char which, String value) {
		if (w.user == null)
			return null;
		if (value != null) {
			if (which == 'e')
				w.user.email = value;
			else
				w.user.mobile = value;
			resp(RESP_ANNEX, DONE);
		}
		return which == 'e' ? w.user.email : w.user.mobile;
	}

	static synchronized int displaySize(int width, int height) {
		if (!w.videoModule)
			return ERR_NOT_INIT;
		if (width <= 0 || height <= 0)
			return ERR_ARGUMENT;
		w.outWidth = width;
		w.outHeight = height;
		return 0;
	}

	static synchronized boolean videoModule() {
		return w.initialised && w.videoModule;
	}

	static synchronized String root() {
		return w.root == null ? null : w.root.getPath();
	}

	/** Switches the camera between being the "elvivik" hotspot and joining its configured network. */
	static synchronized int switchWifiMode(String id) {
		Camera c = cam(id);
		c.hotspot = !c.hotspot;
		resp(RESP_WLAN_MODE, DONE);
		return 0;
	}

	/** The camera goes off line and comes back; its streams stop. */
	static synchronized int reboot(String id) {
		Camera c = cam(id);
		w.feeds.removeIf(f -> f.cam.equals(c.id));
		stopVideo(c.id);
		stopDeviceFile(c.id);
		resp(RESP_REBOOT, DONE);
		emit(cb -> cb.JNICallbackGetPerDeviceOnOffLine(c.id, 0));
		emit(cb -> cb.JNICallbackGetPerDeviceOnOffLine(c.id, 1));
		emit(cb -> cb.JNICallbackGetDeviceVersion(c.id, c.software, c.hardware));
		return 0;
	}

	/** Turns the SDK's live video and/or voice of the camera on or off. */
	static synchronized int deliver(String id, int deliver, int type) {
		if (deliver != ENABLE && deliver != DISABLE || type < VIDEO || type > AUDIO_VIDEO)
			return ERR_ARGUMENT;
		Camera c = cam(id);
		Feed f = feed(c.id, null);
		if (f == null) {
			f = new Feed();
			f.cam = f.seed = c.id;
			w.feeds.add(f);
		}
		boolean on = deliver == ENABLE;
		if (type != AUDIO)
			f.video = on;
		if (type != VIDEO)
			f.audio = on;
		if (!f.video && !f.audio)
			w.feeds.remove(f);
		wake();
		return 0;
	}

	/** Starts or stops the SDK's playback of a camera file through the stream callbacks. */
	static synchronized int playRecordFile(String id, String name, int play, int type) {
		if (play != ENABLE && play != DISABLE || type < VIDEO || type > AUDIO_VIDEO)
			return ERR_ARGUMENT;
		Camera c = cam(id);
		Feed old = feed(c.id, "");
		if (old != null)
			w.feeds.remove(old);
		if (play == DISABLE)
			return 0;
		if (c.cardKB == 0 || !c.files.contains(name)) {
			resp(RESP_PLAY, FAILED);
			return ERR_ARGUMENT;
		}
		Feed f = new Feed();
		f.cam = c.id;
		f.seed = c.seed(name);
		f.frames = c.frames(name);
		f.video = type != AUDIO;
		f.audio = type != VIDEO;
		w.feeds.add(f);
		resp(RESP_PLAY, DONE);
		wake();
		return 0;
	}

	/** The camera's live feed (file null) or file feed (file not null). */
	private static Feed feed(String cam, String file) {
		for (Feed f : w.feeds)
			if (f.cam.equals(cam) && (f.frames < 0) == (file == null))
				return f;
		return null;
	}

	private static boolean pumpNeeded() {
		return w.callback != null && w.initialised && (!w.feeds.isEmpty() || w.download != null && w.download.running);
	}

	/** Starts the daemon that raises the SDK's stream and download events while any is running. */
	private static void wake() {
		if (w.pump != null || !pumpNeeded())
			return;
		final World me = w;
		me.pump = new Thread(() -> pumpLoop(me), "standin-sdk-streams");
		me.pump.setDaemon(true);
		me.pump.start();
	}

	/** Every PUMP_MS: one frame and 40 ms of voice per feed, and download progress; events go out unlocked. Ends on reset, DeInit or when nothing runs. */
	private static void pumpLoop(World me) {
		while (true) {
			List<Consumer<ElvivikSDKJNICallBack>> out;
			ElvivikSDKJNICallBack cb;
			synchronized (World.class) {
				if (w != me || !pumpNeeded()) {
					me.pump = null;
					return;
				}
				me.collect = new ArrayList<Consumer<ElvivikSDKJNICallBack>>();
				try {
					pumpRound();
				}
				finally {
					out = me.collect;
					me.collect = null;
				}
				cb = me.callback;
			}
			for (Consumer<ElvivikSDKJNICallBack> e : out) {
				try {
					e.accept(cb);
				}
				catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			}
			try {
				Thread.sleep(PUMP_MS);
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}

	private static void pumpRound() {
		advanceDownload();
		for (Feed f : new ArrayList<Feed>(w.feeds)) {
			if (reach(f.cam) == null)
				continue;
			if (f.video) {
				byte[] frame = Media.frame(f.seed, f.next);
				w.current = frame;
				record(frame);
				int[] px = Media.argb(frame, w.outWidth, w.outHeight);
				emit(cb -> cb.JNICallbackGetBitmapStreamData(f.cam, px, px.length));
			}
			if (f.audio) {
				byte[] pcm = new byte[Media.SAMPLE_RATE * PUMP_MS / 1000 * 2];
				Media.pcm(f.seed, f.sample, pcm, pcm.length / 2);
				f.sample += pcm.length / 2;
				emit(cb -> cb.JNICallbackGetVoiceStreamData(f.cam, pcm, pcm.length));
			}
			if (++f.next >= f.frames && f.frames >= 0) {
				w.feeds.remove(f);
				resp(RESP_PLAY, PLAY_END);
			}
		}
	}
}
