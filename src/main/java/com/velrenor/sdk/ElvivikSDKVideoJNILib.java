/*
 * Declares the constants and static native methods through which the package reaches the
 * elvivik_android library. A native the library does not provide throws UnsatisfiedLinkError when
 * it is called. ElvivikSDK_Main uses InitNDKLibrary and DeInitNDKLibrary, ElvivikSDK_Network the
 * network, account and device calls, and ElvivikSDK_Video the video calls. Each wrapper passes
 * arguments and results through unchanged once its guard passes.
 */
package com.velrenor.sdk;

/**
 * Static native bindings into elvivik_android. The ElvivikSDK_Main, _Network and _Video wrappers call
 * some of these only after their own init checks. Calling them here directly skips those checks
 * and the -55 result.
 */
public class ElvivikSDKVideoJNILib{
	
	static{
		// ElvivikSDKJNICallBack loads the same library. A repeated loadLibrary of a name already
		// loaded in the same class loader does nothing.
		System.loadLibrary("elvivik_android");
	}
	
	static final boolean USE_ARM_NEON_CODER = true;
	
	/**
	 * Command response ids, one per operation, running consecutively from 0xA2F0 to 0xA303. Like
	 * every constant here they have package access, so code outside com.velrenor.sdk cannot refer
	 * to them by name.
	 */
	static final int
			GET_NONE_RESP						=		0xA2F0,
			GET_UPDATE_DEV_TIME_RESP			=		0xA2F1,
			GET_UPDATE_DEV_ALIAS_RESP			=		0xA2F2,
			GET_REBOOT_DEV_RESP					=		0xA2F3,
			GET_DISKSPACE_DEV_RESP				=		0xA2F4,
			GET_DELETEFILE_DEV_RESP				=		0xA2F5,
			GET_PLAY_DEV_FILE_RESP				=		0xA2F6,
			GET_DOWNLOAD_DEV_FILE_RESP			=		0xA2F7,
			GET_CLEARALL_DEV_FILES_RESP			=		0xA2F8,
			GET_UPDATE_USER_PWD_RESP			=		0xA2F9,
			GET_UPDATE_DEV_PWD_RESP				=		0xA2FA,
			GET_FORGOT_USER_PWD_RESP			=		0xA2FB,
			GET_USER_LOGIN_RESP					=		0xA2FC,
			GET_USER_ANNEX_RESP					=		0xA2FD,
			GET_WLAN_CONFIG_RESP				=		0xA2FE,
			GET_WLAN_SWITCH_MODE_RESP			=		0xA2FF,
			GET_NEW_USER_RESP					=		0xA300,
			GET_USER_ADD_DEV_RESP				=		0xA301,
			GET_USER_DEL_DEV_RESP				=		0xA302,
			GET_RESTORE_DEV_RESP				=		0xA303;
			
	/**
	 * ENABLE_STREAM_DATA and DISABLE_STREAM_DATA are 0xF010 and 0xF011, and ONLY_VIDEO_DATA_TYPE
	 * also equals 0xF011. A bare 0xF011 is therefore read by which argument it fills, not by its
	 * value.
	 */
	static final int
			ENABLE_STREAM_DATA					=		0xF010;
	
	static final int
			DISABLE_STREAM_DATA					=		0xF011;
	
	static final int
			ONLY_VIDEO_DATA_TYPE				=		0xF011;
	
	static final int
			ONLY_AUDIO_DATA_TYPE				=		0xF012;
	
	static final int
			AUDIO_VIDEO_DATA_TYPE				=		0xF013;
	
	/**
	 * The four WIFI encrypt types run 1 to 4 and the two network modes run 2 to 3, so the values 2
	 * and 3 mean different things in the two groups.
	 */
	static final int
			WIFI_ENCRYPT_TYPE_OPEN_SHARE		=		0x1;
	
	static final int
			WIFI_ENCRYPT_TYPE_WPA_PSK			=		0x2;
	
	static final int
			WIFI_ENCRYPT_TYPE_WPA2_PSK			=		0x3;
	
	static final int
			WIFI_ENCRYPT_TYPE_WEP_ASCII			=		0x4;
	
	static final int
			NETWORK_MODE_ST_LAN					=		0x2;
	
	static final int
			NETWORK_MODE_ST_AP					=		0x3;

	/**
	 * ElvivikSDK_Main stores this result. The network and video wrappers take any nonzero value as
	 * success.
	 */
	public static native int InitNDKLibrary(String ElviVikID, String recFile);
	/**
	 * Destroy_Main_SDK calls this and then sets the shared status to 0 whatever this returns.
	 */
	public static native int DeInitNDKLibrary();
	/**
	 * ElvivikSDK_Network sets its flag when InitNetworkModule returns nonzero and clears it when
	 * DeInitNetworkModule returns nonzero.
	 */
	public static native int InitNetworkModule();
	public static native int DeInitNetworkModule();
	/**
	 * ElvivikSDK_Video wraps SetDisplaySize, InitVideoModule, DeInitVideoModule,
	 * InitRecordLibrary, DeInitRecordLibrary and SaveSnapshot. When its flag is 0, its wrappers of
	 * the String-returning InitRecordLibrary and SaveSnapshot give null, not -55.
	 */
	public static native int SetDisplaySize(int width, int height);
	public static native int InitVideoModule();
	public static native int DeInitVideoModule();
	/**
	 * GetBitmapData takes int[] and GetAudioData takes byte[], the same element types the bitmap
	 * and voice stream callbacks deliver.
	 */
	public static native int GetBitmapData(int[] pixel);
	public static native int GetAudioData(byte[] data);
	public static native String InitRecordLibrary();
	public static native int DeInitRecordLibrary();
	public static native String SaveSnapshot();
	public static native String stringFromJNI();
	public static native int GetNetworkRespResult(int id);
	
	public static native int GetNetworkWorkMode();
	public static native int UserLogin(String UserName, String UserPassword);
	public static native int UserLogoff();
	public static native int RegisterUserInfo(String UserName, String UserPassword, String UserEMail, String UserMobile);
	public static native int ForgetUserPassword(String UserName, String UserEMail, String UserMobile);
	public static native int UpdateUserPass(String OldPassword, String NewPassword);
	public static native int UpdateDevicePass(String DevID, String OldPassword, String NewPassword);
	public static native int UpdateDeviceAlias(String DevID, String NewAlias);
	public static native int SetUserEmail(String Email);
	public static native int SetUserMobile(String Mobile);
	public static native String GetUserEmail();
	public static native String GetUserMobile();
	public static native int AddDeviceToCurUser(String Name, String Password, String Alias);
	public static native int DelDeviceFromCurUser(String Name);
	public static native int ClearAllDeviceFromCurUser();
	/**
	 * Takes three caller-allocated arrays with the same types as those GetAllDeviceInfo delivers
	 * to the device property listener.
	 */
	public static native int ManualGetAllDeviceInfoByCurUser(String[] DeviceId, String[] DeviceAlias, int[] DeviceOnline);
	
	public static native int ManualSetDeviceDateTime(String DevID);
	public static native int ManualGetDeviceStorageStatus(String DevID);
	public static native int ManualGetWIFIConfigCMD(String DevID);
	public static native int SetWIFIConfig(String DevID, String SSID, String PWD, int encrypt_type);
	public static native int GetWIFIConfigResult(String DevID, String[] SSID);
	public static native int SetWIFIWorkMode(String DevID);
	public static native int RebootDevice(String DevID);
	public static native int RestoreDeviceConfig(String DevID);
	
	public static native int GetDeviceStorageInfo(String DevID, int[] space);
	/**
	 * CtrlDeliverAVData and PlayDeviceRecordFile each end in two int arguments, which
	 * ElvivikSDK_Network passes through without checking them.
	 */
	public static native int CtrlDeliverAVData(String DevID, int deliver, int data_type);
	public static native int GetDeviceFilesCMD(String strDevID);
	public static native int GetDeviceFilesResult(String strDevID, String[] strDevFiles, int[] fileType);
	public static native int PlayDeviceRecordFile(String DeviceID, String RemoteFileName, int play_switch, int data_type);
	/**
	 * The download start, stop and byte-count calls back ElvivikSDK_Network's download methods,
	 * each guarded by that instance's flag.
	 */
	public static native int DownloadDeviceFile(String strDevID, String strFileName);
	public static native int StopDownloadDeviceFile(String strDevID);
	public static native int GetDownloadFileCurrentBytes(String strDevID);
	public static native int GetDownloadFileTotalBytes(String strDevID);
	
	public static native int DelDeviceFile(String strDevID, String strDevFilename);
	
	public static native int GetIRLightStatus(String DevID);
	public static native int SetIRLightStatus(String DevID, int value);
	public static native int GetIRLightExist(String DevID);
	public static native int GetMotionDetectStatus(String DevID);
	public static native int SetMotionDetectStatus(String DevID, int value);
	
	public static native int PlayLocalFile(String file);
	public static native int StopPlayLocalFile();
	public static native String GetDeviceHardwareVersion(String DevID);
	public static native String GetDeviceSoftwareVersion(String DevID);
}
