/*
 * Declares the Java side of the native elvivik_android library as static native methods, grouped
 * by what they act on: the library and server, user accounts, devices and their settings, device
 * files, live streams and playback, and snapshots and recording. The static initializer runs on
 * the first use of any member, so the library is always loaded before a native call is made. The
 * class has no fields, so whatever state links one call to the next is kept outside Java. Most
 * methods return an int status. A few take caller-allocated arrays, and a few return a String.
 */
package com.elvivik.ww;

/**
 * The app's static native bindings into elvivik_android. Commands return at once; their results
 * are read later with GetCommandResult under the command's key (0 pending, 65535 done).
 */
public class VideoJNILib {

	static{
		// ElvivikSDKVideoJNILib and ElvivikSDKJNICallBack load the same library. A repeated
		// loadLibrary of a name already loaded in the same class loader does nothing.
		System.loadLibrary("elvivik_android");
	}

	// library and server
	public static native int InitNDKLibrary(String LocalIP, String FilePath, String RecPath);
	/**
	 * Takes no argument, so it can only act on what InitNDKLibrary set up inside the library; this
	 * class keeps no handle to pass back.
	 */
	public static native int DeInitAllLibrary();
	public static native int GetServerOnLine();
	public static native int CheckServerOnLine();
	public static native int GetNetworkWorkMode();
	public static native String GetSoftAPModeIPAddress();
	public static native String GetSoftAPUser();
	/**
	 * Codes other than the two in the class comment also come back here. In the test, once
	 * USER_LOGIN is done, OddServer returns 3587, 3592 or World.USER_FULL instead, so callers must
	 * handle more than pending and done.
	 */
	public static native int GetCommandResult(String Key);
	public static native int ResetCommandResult(String Key);
	public static native int CheckAppVersion(String AppName, String AppVersion);
	public static native int SubmitUserFeedback(String AppName, String MobileModel, String SystemVersion, String Feedback, String UserInfo);

	// users
	public static native int VerifyUserInfo(String UserName, String UserPassword);
	public static native int RegisterUserInfo(String UserName, String UserEMail, String UserMobile, String UserPassword);
	public static native int ForgetUserPassword(String UserName, String UserEMail, String UserMobile);
	public static native int UpdateUserPass(String UserName, String OldPassword, String NewPassword);
	/**
	 * The caller allocates both arrays. The test passes two arrays of 20 and treats the returned
	 * int as the number of names written. The names come most recent first: after logging in as
	 * ann with ann and bob saved, the list reads ann, bob.
	 */
	public static native int ReadUserList(String[] UserName, String[] UserPassword);
	/**
	 * The test calls this with a name and password to put accounts into the saved list that the
	 * login screen reads.
	 */
	public static native int AddUserName(String UserName, String UserPassword);
	public static native int UpdateUserName(String UserName);
	public static native int DelUserName(String UserName);
	public static native int AddLoginUserID(String UserName);

	// devices of the current user
	public static native int AddDevice(String UserName, String DevID, String DevPassword, String DevName);
	public static native int DelDevice(String UserName, String DevID);
	public static native int AddDeviceToList(String DevID, String DevName);
	public static native int UpdateDeviceBaseInfo(String DevID, String DevName);
	public static native int UpdateDeviceName(String DevID, String DevName);
	public static native int UpdateDevicePass(String DevID, String OldPassword, String NewPassword);

	// device settings
	public static native int GetWIFIConfigCMD(String UserName, String DevID);
	/**
	 * Java arrays are passed by reference, so an array parameter here and in GetDeviceStorageInfo,
	 * GetDeviceFilesResult and ReadUserList is where native code can write values back. The int
	 * return is a separate value.
	 */
	public static native int GetWIFIConfigResult(String DevID, String[] SSID);
	public static native int SetWIFIConfig(String UserName, String DevID, String SSID, String PWD);
	public static native int GetDeviceStorageStatus(String DevID);
	public static native int GetDeviceStorageInfo(String DevID, int[] space);
	public static native int FormatDeviceStorage(String DevID);
	public static native int RestoreDeviceConfig(String DevID);
	public static native String GetDeviceSoftwareVersion(String DevID);
	public static native String GetDeviceHardwareVersion(String DevID);
	public static native int GetIRLightExist(String DevID);
	public static native int SetIRLightStatus(String DevID, int value);
	public static native int GetMotionDetectStatus(String DevID);
	public static native int SetMotionDetectStatus(String DevID, int value);
	public static native int GetVoiceDetectStatus(String DevID);
	public static native int SetVoiceDetectStatus(String DevID, int value);
	public static native int GetTriggerAction(String DevID);
	public static native int SetTriggerAction(String DevID, int value);
	public static native int GetAlarmEvent(String DevID);
	public static native int SetAlarmEvent(String DevID, int value);

	// device files
	public static native int GetDeviceFilesCMD(String DevID);
	public static native int GetDeviceFilesResult(String DevID, String[] FileName, int[] FileType);
	public static native int DelDeviceFile(String DevID, String FileName);
	public static native int DownloadDeviceFile(String DevID, String FileName);
	public static native int StopDownloadDeviceFile(String DevID);
	public static native int GetDownloadFileCurrentBytes(String DevID);
	public static native int GetDownloadFileTotalBytes(String DevID);

	// streams and playback
	public static native int StartDeliverVideo(String DevID, int quality);
	public static native int StopDeliverVideo(String DevID);
	public static native int StartDeliverAudio(String DevID);
	public static native int StopDeliverAudio(String DevID);
	public static native int PlayDeviceFile(String DevID, String FileName);
	public static native int StopPlayDeviceFile(String DevID);
	public static native int PlayDeviceFileAudio(String DevID);
	public static native int StopPlayDeviceFileAudio(String DevID);
	public static native int PlayLocalFile(String FileName);
	public static native int StopPlayLocalFile();
	public static native int ClearVideoFIFO();
	/**
	 * The caller must allocate data at its full size first, because a Java array cannot be grown
	 * from native code.
	 */
	public static native int GetDecData(byte[] data);
	public static native int ResetDecData();
	public static native int SetScreenOrientation(int landscape);

	// snapshot and record
	public static native String SaveSnapshot();
	/**
	 * Takes its own FilePath, separate from the RecPath already given to InitNDKLibrary;
	 * DeInitRecordLibrary below takes nothing.
	 */
	public static native int InitRecordLibrary(String FilePath);
	public static native int DeInitRecordLibrary();
	/**
	 * Like SaveSnapshot, GetSoftAPUser and the version getters, this returns a String and not a
	 * status code, so failure cannot be read from an int here.
	 */
	public static native String GetRecordFileName();
}
