package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One simulated camera of the stand-in for elvivik_android (not a real device): its identity,
 * settings, SD card with its files, its own Wi-Fi settings and the networks it sees, and whether
 * it is the "elvivik" hotspot. Made from an entry of cameras.json or by a test. World hands out
 * copies; the fields of a copy can be read freely.
 */
public final class Camera {

	public String id, password, name, software, hardware;
	public boolean ir, irOn, online;
	/** Alarm values as the app stores them: motion and voice 240 + level, 161 on, 160 off, other values up to 224 not supported; trigger and alarm 241 on, 240 off. */
	public int motion, voice, trigger, alarm;
	/** SD card size in KB; 0 when there is no card. */
	public int cardKB;
	/** Names of the files on the card, in recording order. */
	public List<String> files;
	/** Wi-Fi networks the camera sees. */
	public List<String> networks;
	/** The camera's own Wi-Fi settings; encrypt 1 open, 2 WPA, 3 WPA2, 4 WEP. */
	public String ssid, wifiPassword;
	public int encrypt;
	/** True for the camera that is the "elvivik" hotspot, with its address and user. */
	public boolean hotspot;
	public String address, apUser;
	/** The video quality last asked for (1 HD, 2 SD, 3), 0 before any. */
	public int quality;

	/** The entry the camera was made from, for restoring its settings. */
	private JSONObject initial;
	/** JPEG files' bytes, made once. */
	private final Map<String, byte[]> jpegs = new HashMap<String, byte[]>();

	/** A camera from its data-file entry; only "id" is required. */
	static Camera parse(JSONObject o) throws JSONException {
		Camera c = new Camera();
		c.initial = o;
		c.id = o.getString("id").toUpperCase(Locale.US);
		c.password = o.optString("password", "");
		c.name = o.optString("name", c.id);
		c.software = o.optString("software", "V1.0.0");
		c.hardware = o.optString("hardware", "H1.0");
		c.ir = o.optBoolean("ir", false);
		c.online = o.optBoolean("online", true);
		c.cardKB = o.optInt("cardKB", 0);
		c.files = list(o.optJSONArray("files"));
		c.networks = list(o.optJSONArray("networks"));
		c.hotspot = o.optBoolean("hotspot", false);
		c.address = o.optString("address", "");
		c.apUser = o.optString("apUser", "");
		c.restore();
		return c;
	}

	private static List<String> list(JSONArray a) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optString(i));
		return l;
	}

	/** Puts back the settings the camera was made with: IR light, alarm values and Wi-Fi. */
	void restore() {
		irOn = initial.optBoolean("irOn", false);
		motion = initial.optInt("motion", 245);
		voice = initial.optInt("voice", 245);
		trigger = initial.optInt("trigger", 240);
		alarm = initial.optInt("alarm", 240);
		ssid = initial.optString("ssid", "");
		wifiPassword = initial.optString("wifiPassword", "");
		encrypt = initial.optInt("encrypt", wifiPassword.isEmpty() ? 1 : 3);
	}

	Camera copy() {
		Camera c = new Camera();
		c.id = id; c.password = password; c.name = name; c.software = software; c.hardware = hardware;
		c.ir = ir; c.irOn = irOn; c.online = online;
		c.motion = motion; c.voice = voice; c.trigger = trigger; c.alarm = alarm;
		c.cardKB = cardKB; c.files = new ArrayList<String>(files); c.networks = new ArrayList<String>(networks);
		c.ssid = ssid; c.wifiPassword = wifiPassword; c.encrypt = encrypt;
		c.hotspot = hotspot; c.address = address; c.apUser = apUser; c.quality = quality;
		c.initial = initial;
		return c;
	}

	/** Whether the name is a picture (JPEG) rather than a recording. */
	static boolean isPicture(String file) {
		String f = file.toLowerCase(Locale.US);
		return f.endsWith(".jpg") || f.endsWith(".jpeg");
	}

	/** Pattern seed of one of the camera's files. */
	String seed(String file) {
		return id + "/" + file;
	}

	/** Frames a file holds: 1 for a picture, 3 to 6 for a recording, fixed by camera and name. */
	int frames(String file) {
		return isPicture(file) ? 1 : 3 + Math.floorMod(Media.mix(seed(file).hashCode()), 4);
	}

	/** The file's bytes: a JPEG of its one frame, or an AVI of its frames. */
	byte[] bytes(String file) throws IOException {
		if (!isPicture(file))
			return Media.avi(seed(file), frames(file));
		byte[] b = jpegs.get(file);
		if (b == null) {
			b = Media.jpeg(Media.frame(seed(file), 0));
			jpegs.put(file, b);
		}
		return b;
	}

	int size(String file) {
		try {
			return isPicture(file) ? bytes(file).length : Media.aviSize(frames(file));
		}
		catch (IOException e) {
			return 0;
		}
	}

	/** Unused card space in KB. */
	int freeKB() {
		long used = 0;
		for (String f : files)
			used += (size(f) + 1023) / 1024;
		return (int) Math.max(0, cardKB - used);
	}
}
