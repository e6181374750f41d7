/*
 * Routes each native of VideoJNILib to World, whose whole state reset clears between tests. Calls
 * that reach the server or a camera pass World's result through sent, so any nonzero answer
 * becomes 1 and 0 stays 0; their outcome is then read with GetCommandResult. Local lists, settings
 * and playback calls return World's value as it is. StopDeliverVideo and StopPlayDeviceFile return
 * 1 whatever World does, and SaveSnapshot gives "" for a missing path. InitRecordLibrary gives 1
 * only when World returns a path, and InitNDKLibrary passes on only FilePath.
 */
package standin;

import com.elvivik.ww.VideoJNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the app's side of the native library elvivik_android (not the real library): every
 * native of VideoJNILib, answered by the simulated library, server and cameras in World. Commands
 * return 1 when sent and 0 when they could not be; their results are read with GetCommandResult.
 */
@Implements(VideoJNILib.class)
public class ShadowVideoJNILib {

	/** Called after every test (through WorldReset): the world starts afresh. */
	@Resetter
	public static void reset() {
		World.reset();
	}

	// library and server

	@Implementation
	protected static int InitNDKLibrary(String LocalIP, String FilePath, String RecPath) {
		return World.init(FilePath);
	}

	@Implementation
	protected static int DeInitAllLibrary() {
		return World.deinit();
	}

	@Implementation
	protected static int GetServerOnLine() {
		return World.serverOnLine();
	}

	@Implementation
	protected static int CheckServerOnLine() {
		return World.checkServer();
	}

	@Implementation
	protected static int GetNetworkWorkMode() {
		return World.workMode();
	}

	@Implementation
	protected static String GetSoftAPModeIPAddress() {
		return World.softAPAddress();
	}

	@Implementation
	protected static String GetSoftAPUser() {
		return World.softAPUser();
	}

	@Implementation
	protected static int GetCommandResult(String Key) {
		return World.result(Key);
	}

	@Implementation
	protected static int ResetCommandResult(String Key) {
		return World.resetResult(Key);
	}

	@Implementation
	protected static int CheckAppVersion(String AppName, String AppVersion) {
		return sent(World.checkAppVersion(AppName, AppVersion));
	}

	@Implementation
	protected static int SubmitUserFeedback(String AppName, String MobileModel, String SystemVersion, String Feedback, String UserInfo) {
		return sent(World.submitFeedback(AppName, MobileModel, SystemVersion, Feedback, UserInfo));
	}

	/** 1 when the command got an answer, 0 when it is left pending (nothing reached the server). */
	private static int sent(int result) {
		return result == 0 ? 0 : 1;
	}

	// users

	@Implementation
	protected static int VerifyUserInfo(String UserName, String UserPassword) {
		return sent(World.login(UserName, UserPassword));
	}

	@Implementation
	protected static int RegisterUserInfo(String UserName, String UserEMail, String UserMobile, String UserPassword) {
		return sent(World.register(UserName, UserEMail, UserMobile, UserPassword));
	}

	@Implementation
	protected static int ForgetUserPassword(String UserName, String UserEMail, String UserMobile) {
		return sent(World.forgetPassword(UserName, UserEMail, UserMobile));
	}

	@Implementation
	protected static int UpdateUserPass(String UserName, String OldPassword, String NewPassword) {
		return sent(World.updateUserPass(UserName, OldPassword, NewPassword));
	}

	@Implementation
	protected static int ReadUserList(String[] UserName, String[] UserPassword) {
		return World.readUsers(UserName, UserPassword);
	}

	@Implementation
	protected static int AddUserName(String UserName, String UserPassword) {
		return World.addUser(UserName, UserPassword);
	}

	@Implementation
	protected static int UpdateUserName(String UserName) {
		return World.moveUserToFront(UserName);
	}

	@Implementation
	protected static int DelUserName(String UserName) {
		return World.delUser(UserName);
	}

	@Implementation
	protected static int AddLoginUserID(String UserName) {
		return World.addLoginUser(UserName);
	}

	// devices of the current user

	@Implementation
	protected static int AddDevice(String UserName, String DevID, String DevPassword, String DevName) {
		return sent(World.addDevice(UserName, DevID, DevPassword, DevName));
	}

	@Implementation
	protected static int DelDevice(String UserName, String DevID) {
		return sent(World.delDevice(UserName, DevID));
	}

	@Implementation
	protected static int AddDeviceToList(String DevID, String DevName) {
		return World.addToList(DevID, DevName);
	}

	@Implementation
	protected static int UpdateDeviceBaseInfo(String DevID, String DevName) {
		return World.updateListName(DevID, DevName);
	}

	@Implementation
	protected static int UpdateDeviceName(String DevID, String DevName) {
		return sent(World.renameDevice(DevID, DevName));
	}

	@Implementation
	protected static int UpdateDevicePass(String DevID, String OldPassword, String NewPassword) {
		return sent(World.updateDevicePass(DevID, OldPassword, NewPassword));
	}

	// device settings

	@Implementation
	protected static int GetWIFIConfigCMD(String UserName, String DevID) {
		return sent(World.wifiScan(DevID));
	}

	@Implementation
	protected static int GetWIFIConfigResult(String DevID, String[] SSID) {
		return World.wifiList(DevID, SSID);
	}

	/** An empty password sets an open network, any other WPA2. */
	@Implementation
	protected static int SetWIFIConfig(String UserName, String DevID, String SSID, String PWD) {
		return World.setWifi(DevID, SSID, PWD, PWD == null || PWD.isEmpty() ? 1 : 3);
	}

	@Implementation
	protected static int GetDeviceStorageStatus(String DevID) {
		return World.storageStatus(DevID);
	}

	@Implementation
	protected static int GetDeviceStorageInfo(String DevID, int[] space) {
		return World.storageInfo(DevID, space);
	}

	@Implementation
	protected static int FormatDeviceStorage(String DevID) {
		return World.format(DevID);
	}

	@Implementation
	protected static int RestoreDeviceConfig(String DevID) {
		return World.restore(DevID);
	}

	@Implementation
	protected static String GetDeviceSoftwareVersion(String DevID) {
		return World.version(DevID, true);
	}

	@Implementation
	protected static String GetDeviceHardwareVersion(String DevID) {
		return World.version(DevID, false);
	}

	@Implementation
	protected static int GetIRLightExist(String DevID) {
		return World.irExists(DevID);
	}

	@Implementation
	protected static int SetIRLightStatus(String DevID, int value) {
		return World.setIR(DevID, value);
	}

	@Implementation
	protected static int GetMotionDetectStatus(String DevID) {
		return World.alarm(DevID, 'm');
	}

	@Implementation
	protected static int SetMotionDetectStatus(String DevID, int value) {
		return World.setAlarm(DevID, 'm', value);
	}

	@Implementation
	protected static int GetVoiceDetectStatus(String DevID) {
		return World.alarm(DevID, 'v');
	}

	@Implementation
	protected static int SetVoiceDetectStatus(String DevID, int value) {
		return World.setAlarm(DevID, 'v', value);
	}

	@Implementation
	protected static int GetTriggerAction(String DevID) {
		return World.alarm(DevID, 't');
	}

	@Implementation
	protected static int SetTriggerAction(String DevID, int value) {
		return World.setAlarm(DevID, 't', value);
	}

	@Implementation
	protected static int GetAlarmEvent(String DevID) {
		return World.alarm(DevID, 'a');
	}

	@Implementation
	protected static int SetAlarmEvent(String DevID, int value) {
		return World.setAlarm(DevID, 'a', value);
	}

	// device files

	@Implementation
	protected static int GetDeviceFilesCMD(String DevID) {
		return sent(World.listFiles(DevID));
	}

	@Implementation
	protected static int GetDeviceFilesResult(String DevID, String[] FileName, int[] FileType) {
		return World.files(DevID, FileName, FileType);
	}

	@Implementation
	protected static int DelDeviceFile(String DevID, String FileName) {
		return sent(World.delFile(DevID, FileName));
	}

	@Implementation
	protected static int DownloadDeviceFile(String DevID, String FileName) {
		return World.download(DevID, FileName);
	}

	@Implementation
	protected static int StopDownloadDeviceFile(String DevID) {
		return World.stopDownload(DevID);
	}

	@Implementation
	protected static int GetDownloadFileCurrentBytes(String DevID) {
		return World.downloadBytes(DevID, false);
	}

	@Implementation
	protected static int GetDownloadFileTotalBytes(String DevID) {
		return World.downloadBytes(DevID, true);
	}

	// streams and playback

	@Implementation
	protected static int StartDeliverVideo(String DevID, int quality) {
		return World.startVideo(DevID, quality);
	}

	@Implementation
	protected static int StopDeliverVideo(String DevID) {
		World.stopVideo(DevID);
		return 1;
	}

	@Implementation
	protected static int StartDeliverAudio(String DevID) {
		return World.startAudio(DevID);
	}

	@Implementation
	protected static int StopDeliverAudio(String DevID) {
		return World.stopAudio(DevID);
	}

	@Implementation
	protected static int PlayDeviceFile(String DevID, String FileName) {
		return World.playDeviceFile(DevID, FileName);
	}

	@Implementation
	protected static int StopPlayDeviceFile(String DevID) {
		World.stopDeviceFile(DevID);
		return 1;
	}

	@Implementation
	protected static int PlayDeviceFileAudio(String DevID) {
		return World.playFileAudio(DevID);
	}

	@Implementation
	protected static int StopPlayDeviceFileAudio(String DevID) {
		return World.stopAudio(DevID);
	}

	@Implementation
	protected static int PlayLocalFile(String FileName) {
		return World.playLocal(FileName);
	}

	@Implementation
	protected static int StopPlayLocalFile() {
		return World.stopLocal();
	}

	@Implementation
	protected static int ClearVideoFIFO() {
		return World.clearFifo();
	}

	@Implementation
	protected static int GetDecData(byte[] data) {
		return World.decData(data);
	}

	@Implementation
	protected static int ResetDecData() {
		return World.resetDec();
	}

	@Implementation
	protected static int SetScreenOrientation(int landscape) {
		return World.setOrientation(landscape);
	}

	// snapshot and record

	/** The JPEG's path, or "" when there was no frame to save. */
	@Implementation
	protected static String SaveSnapshot() {
		String path = World.snapshot();
		return path == null ? "" : path;
	}

	@Implementation
	protected static int InitRecordLibrary(String FilePath) {
		return World.startRecord(FilePath) == null ? 0 : 1;
	}

	@Implementation
	protected static int DeInitRecordLibrary() {
		return World.stopRecord();
	}

	@Implementation
	protected static String GetRecordFileName() {
		return World.recordName();
	}
}
