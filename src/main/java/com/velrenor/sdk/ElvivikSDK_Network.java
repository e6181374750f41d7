/*
 * Gates the network, account and device natives of ElvivikSDKVideoJNILib behind a flag held by
 * each instance. DoNet_InitNetwork sets the flag only if ElvivikSDK_Main's shared status is
 * nonzero and InitNetworkModule returns nonzero. After that, each guarded method forwards its
 * arguments and the native result unchanged. Until then the int methods return -55 without calling
 * native code and the two String getters return null, while DoNet_DeInitNetwork clears the flag
 * only on a nonzero native result.
 */
package com.velrenor.sdk;

public class ElvivikSDK_Network {

	/**
	 * Kept per instance, unlike ElvivikSDK_Main's static status, so each ElvivikSDK_Network needs its
	 * own DoNet_InitNetwork call.
	 */
	private int							init_network_var = 0;
	/**
	 * A new ElvivikSDK_Main only reads the shared static status and initializes nothing itself.
	 */
	private ElvivikSDK_Main				init_main = new ElvivikSDK_Main();
	
	/**
	 * Constructor
	 */
	public ElvivikSDK_Network() {
	}

	/**
	 * Returns 0 without any native call when the main SDK is not initialized, so a 0 here covers
	 * both that case and a native 0. A 0 never clears a flag set by an earlier successful call.
	 */
	public int DoNet_InitNetwork() {
		
		int ret = 0;
		
		// Destroy_Main_SDK zeroes this shared status but not init_network_var, so afterwards the
		// guarded methods of an already initialized instance still call native code.
		if (init_main.Check_Init_SDK_Status() == 0)
			System.out.println("Start Network Module Fail, Main Molule Need Init First...");
		else {
			ret = ElvivikSDKVideoJNILib.InitNetworkModule();
			if (ret != 0)
				init_network_var = 1;
		}

		return ret;
	}

	/**
	 * Calls the native even if this instance never initialized. A 0 result leaves init_network_var
	 * at 1, so guarded methods keep forwarding.
	 */
	public int DoNet_DeInitNetwork() {

		int ret = ElvivikSDKVideoJNILib.DeInitNetworkModule();
		if (ret != 0)
			init_network_var = 0;

		return ret;
	}

	public int DoNet_GetLocalNetworkMode() {
		int ret;
		
		// Each guard reads only this instance's flag. For example, DoNet_UserLogin on a new
		// ElvivikSDK_Network returns -55 even while another instance has initialized the network
		// module.
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.GetNetworkWorkMode();
		return ret;
	}

	public int DoNet_UserLogin(String strUser, String strPWD) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.UserLogin(strUser, strPWD);

		return ret;
	}

	public int DoNet_UserLogout() {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.UserLogoff();
		
		return ret;
	}

	public int DoNet_RegisterUser(String strUser, String strPWD, String strEMail, String strTel) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.RegisterUserInfo(strUser, strPWD, strEMail, strTel);

		return ret;
	}

	public int DoNet_ForgetUserPassword(String strUser, String strEMail, String strTel) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.ForgetUserPassword(strUser, strEMail, strTel);
		
		return ret;
	}

	public int DoNet_UpdateUserPassword(String OldPassword, String NewPassword) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.UpdateUserPass(OldPassword, NewPassword);
		
		return ret;
	}

	public int DoNet_UpdateUserEmail(String strEmail) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.SetUserEmail(strEmail);
		
		return ret;
	}

	public int DoNet_UpdateUserMobile(String strMobile) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.SetUserMobile(strMobile);
		
		return ret;
	}

	public String DoNet_GetUserEmail() {
		String strEmail;
		
		// Null, not -55, is the not-initialized result for the String getters.
		if (init_network_var == 0)
			strEmail = null;
		else
			strEmail = ElvivikSDKVideoJNILib.GetUserEmail();
		
		return strEmail;
	}

	public String DoNet_GetUserMobile() {
		String strMobile;
		
		if (init_network_var == 0)
			strMobile = null;
		else
			strMobile = ElvivikSDKVideoJNILib.GetUserMobile();
		
		return strMobile;
	}

	public int DoNet_UserAddDevice(String strDevName, String strDevPWD, String strDevAlias) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.AddDeviceToCurUser(strDevName, strDevPWD, strDevAlias);
		
		return ret;
	}

	public int DoNet_UserDeleteDevice(String strDevName) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.DelDeviceFromCurUser(strDevName);
		
		return ret;
	}

	public int DoNet_UserClearDevice() {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.ClearAllDeviceFromCurUser();
		
		return ret;
	}

	public int DoNet_UpdateDevicePassword(String strDevName, String OldPassword, String NewPassword) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.UpdateDevicePass(strDevName, OldPassword, NewPassword);
		
		return ret;
	}

	public int DoNet_UpdateDeviceAlias(String strDevName, String NewAlias) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.UpdateDeviceAlias(strDevName, NewAlias);
		
		return ret;
	}

	/**
	 * encrypt_type and the other arguments reach SetWIFIConfig without any range or null check.
	 */
	public int DoNet_ConfigWIFINetwork(String strDevName, String SSID, String PWD, int encrypt_type) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.SetWIFIConfig(strDevName, SSID, PWD, encrypt_type);
		
		return ret;
	}

	public int DoNet_SwitchWIFIAccessMode(String strDevName) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.SetWIFIWorkMode(strDevName);
		
		return ret;
	}

	/**
	 * enable and data_type pass straight through. The ENABLE_/DISABLE_STREAM_DATA and *_DATA_TYPE
	 * constants have package access, so callers outside com.velrenor.sdk must pass their numeric
	 * values.
	 */
	public int DoNet_ControlAVStreamData(String strDevName, int enable, int data_type) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.CtrlDeliverAVData(strDevName, enable, data_type);
		
		return ret;
	}

	public int DoNet_RebootDevice(String strDevName) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.RebootDevice(strDevName);
		
		return ret;
	}

	public int DoNet_RestoreDeviceSetting(String strDevName) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.RestoreDeviceConfig(strDevName);
		
		return ret;
	}

	/**
	 * play_switch and data_type are forwarded unchecked, as in DoNet_ControlAVStreamData.
	 */
	public int DoNet_PlayRemoteDeviceRecordFile(String strDevName, String FileName, int play_switch, int data_type) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.PlayDeviceRecordFile(strDevName, FileName, play_switch, data_type);
		
		return ret;
	}

	public int DoNet_StartDownloadRemoteDeviceRecordFile(String strDevName, String FileName) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.DownloadDeviceFile(strDevName, FileName);
		
		return ret;
	}

	public int DoNet_StopDownloadRemoteDeviceRecordFile(String strDevName) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.StopDownloadDeviceFile(strDevName);
		
		return ret;
	}

	/**
	 * The current and total counts come from two separate native calls. When uninitialized both
	 * return -55, so current divided by total gives 1 and reads as complete unless -55 is checked
	 * first.
	 */
	public int DoNet_GetDownloadFileCurrentBytes(String strDevName) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.GetDownloadFileCurrentBytes(strDevName);
		
		return ret;
	}

	public int DoNet_GetDownloadFileTotalBytes(String strDevName) {
		int ret;
		
		if (init_network_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.GetDownloadFileTotalBytes(strDevName);
		
		return ret;
	}
}
