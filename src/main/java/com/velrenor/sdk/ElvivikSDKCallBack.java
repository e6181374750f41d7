/*
 * Holds one listener per callback group in static fields and routes events passed in from
 * ElvivikSDKJNICallBack to them. The setters are instance methods but write the static fields, so
 * registering through any instance replaces the listener seen by every instance. The last
 * registration wins, and passing null unregisters that group. Each sdk_ dispatcher checks its
 * group's field and either forwards its arguments unchanged or prints a line and drops the event.
 */
package com.velrenor.sdk;

public class ElvivikSDKCallBack{

	/**
	 * Constructor
	 */
	public ElvivikSDKCallBack() {
	}
	
	/**
	 * Static and shared by every instance: cb_devproperty serves five dispatchers, cb_files and
	 * cb_stream two each, and cb_msg_resp one.
	 */
	private static ElvivikSDK_CB_MsgRespInterface				cb_msg_resp = null;
	private static ElvivikSDK_CB_DevicePropertyInterface		cb_devproperty = null;
	private static ElvivikSDK_CB_FilesInterface				cb_files = null;
	private static ElvivikSDK_CB_StreamDataInterface			cb_stream = null;
	
	/**
	 * Prints a banner and a confirmation line whatever address is, including null.
	 */
	public void SetCBAddress_MsgResp(ElvivikSDK_CB_MsgRespInterface address){
		System.out.println("********************");
		cb_msg_resp = address;
		System.out.println("Set Msg Resp Callback Address OK");
	}
	
	public void SetCBAddress_DeviceProperty(ElvivikSDK_CB_DevicePropertyInterface address){
		System.out.println("********************");
		cb_devproperty = address;
		System.out.println("Set Device Property Callback Address OK");
	}
	
	public void SetCBAddress_Files(ElvivikSDK_CB_FilesInterface address){
		System.out.println("********************");
		cb_files = address;
		System.out.println("Set Device Files Callback Address OK");
	}
	
	public void SetCBAddress_StreamData(ElvivikSDK_CB_StreamDataInterface address){
		System.out.println("********************");
		cb_stream = address;
		System.out.println("Set Stream Data Callback Address OK");
	}
	
	/**
	 * The sdk_ dispatchers have package access and are reached only through ElvivikSDKJNICallBack.
	 */
	void sdk_Resp_msg(int id, int resp){
		// With no listener the event is printed and lost, not queued, so a listener registered
		// later never sees it.
		if (cb_msg_resp == null)
			System.out.println("OBJ == NULL, Resp msg");
		else
			cb_msg_resp.GetCommandResp(id, resp);
	}
	
	void sdk_GetAllDeviceInfo(String[] devId, String[] devAlias, int[] online){
		if (cb_devproperty == null)
			System.out.println("OBJ == NULL, Get All Device");
		else
			cb_devproperty.GetAllDeviceInfo(devId, devAlias, online);
	}
	
	void sdk_GetPerDeviceOnOffLine(String devId, int status){
		if (cb_devproperty == null)
			System.out.println("OBJ == NULL, Get Per Device");
		else
			cb_devproperty.GetPerDeviceOnOffLine(devId, status);
	}
	
	void sdk_GetWIFIListByDeviceScanner(String DevID, String[] SSID){
		if (cb_devproperty == null)
			System.out.println("OBJ == NULL, Get WIFI Config");
		else
			cb_devproperty.GetWIFIListByDeviceScanner(DevID, SSID);
	}
	
	void sdk_GetDeviceStorageSpace(String DevID, int total_size, int unused_size){
		if (cb_devproperty == null)
			System.out.println("OBJ == NULL, Get Storage");
		else
			cb_devproperty.GetDeviceStorageSpace(DevID, total_size, unused_size);
	}
	
	/**
	 * Both file events go to cb_files, so one listener object receives both the file list and the
	 * download progress.
	 */
	void sdk_GetDeviceFileList(String DevID, String[] files, int[] file_type){
		if (cb_files == null)
			System.out.println("OBJ == NULL, Get File List");
		else
			cb_files.GetDeviceFileList(DevID, files, file_type);
	}
	
	void sdk_GetCurrentDownloadFileBytes(String DevID, int total_size, int finished_size){
		if (cb_files == null)
			System.out.println("OBJ == NULL, Get Downloading bytes");
		else
			cb_files.GetCurrentDownloadFileBytes(DevID, total_size, finished_size);
	}
	
	void sdk_GetDeviceVersion(String DevID, String softwareVer, String hardwareVer){
		if (cb_devproperty == null)
			System.out.println("OBJ == NULL, Get Version");
		else
			cb_devproperty.GetDeviceVersion(DevID, softwareVer, hardwareVer);
	}
	
	/**
	 * data and length are forwarded together unchanged, so the listener decides how much of the
	 * array to read.
	 */
	void sdk_GetVoiceStreamData(String DevID, byte data[], int length){
		if (cb_stream == null)
			System.out.println("OBJ == NULL, Get Voice");
		else
			cb_stream.GetVoiceStreamData(DevID, data, length);
	}
	
	/**
	 * Bitmap data arrives as int[] while voice arrives as byte[], and both share cb_stream.
	 */
	void sdk_GetBitmapStreamData(String DevID, int data[], int length){
		if (cb_stream == null)
			System.out.println("OBJ == NULL, Get Bitmap");
		else
			cb_stream.GetBitmapStreamData(DevID, data, length);
	}
}
