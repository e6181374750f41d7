/*
 * Answers the SDK's native calls from the shared World without running any native code. Most
 * requests first check World.net (true where a logged-in user is needed) or World.netCamera for
 * the device, and return that error code when it is nonzero. Only on 0 do they hand the request to
 * World, whose events then reach the registered callback object. Downloads turn World's 1 into 0
 * and any other result into ERR_ARGUMENT. Stopping a download and reading its byte counts only
 * check that the library is initialized.
 */
package standin;

import com.velrenor.sdk.ElvivikSDKVideoJNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the SDK's side of the native library elvivik_android (not the real library): the
 * natives that ElvivikSDK_Main, _Network and _Video call, plus the device list and audio the app
 * reads, over the same World as the app. Requests return 0 when sent, else a World.ERR_* code;
 * their answers come as ElvivikSDKJNICallBack events.
 */
@Implements(ElvivikSDKVideoJNILib.class)
public class ShadowElvivikSDKVideoJNILib {

	// main, modules and video

	/** recFile is the storage folder the elvivik folder goes under; 0 when the id or folder is missing. */
	@Implementation
	protected static int InitNDKLibrary(String ElviVikID, String recFile) {
		return ElviVikID == null || ElviVikID.isEmpty() ? 0 : World.init(recFile);
	}

	@Implementation
	protected static int DeInitNDKLibrary() {
		return World.deinit();
	}

	@Implementation
	protected static int InitNetworkModule() {
		return World.module(true, true);
	}

	@Implementation
	protected static int DeInitNetworkModule() {
		return World.module(true, false);
	}

	@Implementation
	protected static int InitVideoModule() {
		return World.module(false, true);
	}

	@Implementation
	protected static int DeInitVideoModule() {
		return World.module(false, false);
	}

	/** The size of the pictures the stream callbacks carry. */
	@Implementation
	protected static int SetDisplaySize(int width, int height) {
		return World.displaySize(width, height);
	}

	@Implementation
	protected static int GetAudioData(byte[] data) {
		return World.audioData(data);
	}

	@Implementation
	protected static String InitRecordLibrary() {
		return World.videoModule() ? World.startRecord(World.root()) : null;
	}

	@Implementation
	protected static int DeInitRecordLibrary() {
		return World.stopRecord();
	}

	@Implementation
	protected static String SaveSnapshot() {
		return World.videoModule() ? World.snapshot() : null;
	}

	@Implementation
	protected static int GetNetworkWorkMode() {
		return World.workMode();
	}

	// users

	@Implementation
	protected static int UserLogin(String UserName, String UserPassword) {
		int e = World.net(false);
		if (e == 0)
			World.login(UserName, UserPassword);
		return e;
	}

	@Implementation
	protected static int UserLogoff() {
		return World.logoff();
	}

	@Implementation
	protected static int RegisterUserInfo(String UserName, String UserPassword, String UserEMail, String UserMobile) {
		int e = World.net(false);
		if (e == 0)
			World.register(UserName, UserEMail, UserMobile, UserPassword);
		return e;
	}

	@Implementation
	protected static int ForgetUserPassword(String UserName, String UserEMail, String UserMobile) {
		int e = World.net(false);
		if (e == 0)
			World.forgetPassword(UserName, UserEMail, UserMobile);
		return e;
	}

	@Implementation
	protected static int UpdateUserPass(String OldPassword, String NewPassword) {
		int e = World.net(true);
		if (e == 0)
			World.updateUserPass(World.userName(), OldPassword, NewPassword);
		return e;
	}

	@Implementation
	protected static int SetUserEmail(String Email) {
		int e = World.net(true);
		if (e == 0 && Email == null)
			e = World.ERR_ARGUMENT;
		if (e == 0)
			World.userInfo('e', Email);
		return e;
	}

	@Implementation
	protected static int SetUserMobile(String Mobile) {
		int e = World.net(true);
		if (e == 0 && Mobile == null)
			e = World.ERR_ARGUMENT;
		if (e == 0)
			World.userInfo('m', Mobile);
		return e;
	}

	/** The logged-in user's e-mail, null when nobody is. */
	@Implementation
	protected static String GetUserEmail() {
		return World.net(true) == World.ERR_NOT_INIT ? null : World.userInfo('e', null);
	}

	@Implementation
	protected static String GetUserMobile() {
		return World.net(true) == World.ERR_NOT_INIT ? null : World.userInfo('m', null);
	}

	// devices of the current user

	@Implementation
	protected static int AddDeviceToCurUser(String Name, String Password, String Alias) {
		int e = World.net(true);
		if (e == 0)
			World.addDevice(World.userName(), Name, Password, Alias);
		return e;
	}

	@Implementation
	protected static int DelDeviceFromCurUser(String Name) {
		int e = World.net(true);
		if (e == 0)
			World.delDevice(World.userName(), Name);
		return e;
	}

	@Implementation
	protected static int ClearAllDeviceFromCurUser() {
		int e = World.net(true);
		return e != 0 ? e : World.clearDevices();
	}

	@Implementation
	protected static int ManualGetAllDeviceInfoByCurUser(String[] DeviceId, String[] DeviceAlias, int[] DeviceOnline) {
		return World.deviceList(DeviceId, DeviceAlias, DeviceOnline);
	}

	@Implementation
	protected static int UpdateDevicePass(String DevID, String OldPassword, String NewPassword) {
		int e = World.netCamera(DevID);
		if (e == 0)
			World.updateDevicePass(DevID, OldPassword, NewPassword);
		return e;
	}

	@Implementation
	protected static int UpdateDeviceAlias(String DevID, String NewAlias) {
		int e = World.netCamera(DevID);
		if (e == 0)
			World.renameDevice(DevID, NewAlias);
		return e;
	}

	// device settings, streams and files

	@Implementation
	protected static int SetWIFIConfig(String DevID, String SSID, String PWD, int encrypt_type) {
		int e = World.netCamera(DevID);
		if (e == 0 && (SSID == null || SSID.isEmpty() || encrypt_type < 1 || encrypt_type > 4))
			e = World.ERR_ARGUMENT;
		if (e == 0)
			World.setWifi(DevID, SSID, PWD, encrypt_type);
		return e;
	}

	@Implementation
	protected static int SetWIFIWorkMode(String DevID) {
		int e = World.netCamera(DevID);
		return e != 0 ? e : World.switchWifiMode(DevID);
	}

	@Implementation
	protected static int RebootDevice(String DevID) {
		int e = World.netCamera(DevID);
		return e != 0 ? e : World.reboot(DevID);
	}

	@Implementation
	protected static int RestoreDeviceConfig(String DevID) {
		int e = World.netCamera(DevID);
		if (e == 0)
			World.restore(DevID);
		return e;
	}

	/** deliver 0xF010 on / 0xF011 off; data_type 0xF011 video, 0xF012 voice, 0xF013 both. */
	@Implementation
	protected static int CtrlDeliverAVData(String DevID, int deliver, int data_type) {
		int e = World.netCamera(DevID);
		return e != 0 ? e : World.deliver(DevID, deliver, data_type);
	}

	@Implementation
	protected static int PlayDeviceRecordFile(String DeviceID, String RemoteFileName, int play_switch, int data_type) {
		int e = World.netCamera(DeviceID);
		return e != 0 ? e : World.playRecordFile(DeviceID, RemoteFileName, play_switch, data_type);
	}

	@Implementation
	protected static int DownloadDeviceFile(String strDevID, String strFileName) {
		int e = World.netCamera(strDevID);
		return e != 0 ? e : World.download(strDevID, strFileName) == 1 ? 0 : World.ERR_ARGUMENT;
	}

	@Implementation
	protected static int StopDownloadDeviceFile(String strDevID) {
		int e = World.net(false) == World.ERR_NOT_INIT ? World.ERR_NOT_INIT : 0;
		return e != 0 ? e : World.stopDownload(strDevID) == 1 ? 0 : World.ERR_ARGUMENT;
	}

	@Implementation
	protected static int GetDownloadFileCurrentBytes(String strDevID) {
		return World.net(false) == World.ERR_NOT_INIT ? World.ERR_NOT_INIT : World.downloadBytes(strDevID, false);
	}

	@Implementation
	protected static int GetDownloadFileTotalBytes(String strDevID) {
		return World.net(false) == World.ERR_NOT_INIT ? World.ERR_NOT_INIT : World.downloadBytes(strDevID, true);
	}
}
