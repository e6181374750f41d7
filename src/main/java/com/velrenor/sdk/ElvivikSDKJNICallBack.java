/*
 * Forwards each public JNICallback method to one static ElvivikSDKCallBack, whose sdk_ dispatchers
 * pass the arguments on to the registered listeners. ElvivikSDK_Main.Init_Main_SDK creates an
 * instance and calls Set_Local_Callback_Class, which runs the native SetJNIObjectClass, just
 * before InitNDKLibrary.
 */
package com.velrenor.sdk;

/**
 * Public entry points that pass each callback on unchanged to the shared ElvivikSDKCallBack
 * dispatcher.
 */
public class ElvivikSDKJNICallBack {

	static{
		// ElvivikSDKVideoJNILib loads the same library. Whichever class is used first loads it, and
		// the second call does nothing within the same class loader.
		System.loadLibrary("elvivik_android");
	}
	
	/**
	 * Created once during class initialization and shared by every instance. The listener fields
	 * it reads are static, so listeners registered on any other ElvivikSDKCallBack still reach it.
	 */
	private static ElvivikSDKCallBack 	 javacallback = new ElvivikSDKCallBack();
	static final boolean USE_ARM_NEON_CODER = true;

	/**
	 * Reachable only after the static block has loaded the library; if loading fails, the class
	 * fails to initialize and this call throws instead.
	 */
	public void Set_Local_Callback_Class() {
		SetJNIObjectClass();
	}

	public void JNICallbackMsgResp(int respId, int respValue) {
		javacallback.sdk_Resp_msg(respId, respValue);
	}

	public void JNICallbackGetAllDeviceInfo(String[] devId, String[] devAlias, int[] online) {
		javacallback.sdk_GetAllDeviceInfo(devId, devAlias, online);
	}
	
	public void JNICallbackGetPerDeviceOnOffLine(String devId, int status){
		javacallback.sdk_GetPerDeviceOnOffLine(devId, status);
	}
	
	public void JNICallbackGetWIFIListByDeviceScanner(String DevID, String[] SSID){
		javacallback.sdk_GetWIFIListByDeviceScanner(DevID, SSID);
	}
	
	public void JNICallbackGetDeviceStorageSpace(String DevID, int total_size, int unused_size){
		javacallback.sdk_GetDeviceStorageSpace(DevID, total_size, unused_size);
	}
	
	public void JNICallbackGetDeviceFileList(String DevID, String[] files, int[] file_type){
		javacallback.sdk_GetDeviceFileList(DevID, files, file_type);
	}
	
	public void JNICallbackGetCurrentDownloadFileBytes(String DevID, int total_size, int finished_size){
		javacallback.sdk_GetCurrentDownloadFileBytes(DevID, total_size, finished_size);
	}
	
	public void JNICallbackGetDeviceVersion(String DevID, String softwareVer, String hardwareVer){
		javacallback.sdk_GetDeviceVersion(DevID, softwareVer, hardwareVer);
	}
	
	public void JNICallbackGetVoiceStreamData(String DevID, byte data[], int length){
		javacallback.sdk_GetVoiceStreamData(DevID, data, length);
	}
	
	public void JNICallbackGetBitmapStreamData(String DevID, int data[], int length){
		javacallback.sdk_GetBitmapStreamData(DevID, data, length);
	}

	// native functions
	public native void SetJNIObjectClass();
}
