package com.velrenor.sdk;

public class ElvivikSDK_Main {

	// shared so that the network and video modules see the state set by Init_Main_SDK
	private static int					init_main_sdk_var = 0;

	/**
	 * Constructor
	 */
	public ElvivikSDK_Main() {
	}

	public int Init_Main_SDK(String ElviVikID, String recFile) {
		
		// Cleared first, so if callback registration throws, the status reads 0 instead of an
		// earlier result.
		init_main_sdk_var = 0;
		
		ElvivikSDKJNICallBack callback = new ElvivikSDKJNICallBack();
		callback.Set_Local_Callback_Class();
		
		int ret = ElvivikSDKVideoJNILib.InitNDKLibrary(ElviVikID, recFile);
		init_main_sdk_var = ret;
		return ret;
	}

	public void Destroy_Main_SDK() {
		ElvivikSDKVideoJNILib.DeInitNDKLibrary();
		init_main_sdk_var = 0;
	}

	/**
	 * Nonzero means initialized. Destroy_Main_SDK clears this value.
	 */
	public int Check_Init_SDK_Status() {
		return init_main_sdk_var;
	}
}
