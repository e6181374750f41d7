package com.velrenor.sdk;

/**
 * Device state callbacks, registered through SetCBAddress_DeviceProperty, with one listener shared
 * by all instances.
 */
public interface ElvivikSDK_CB_DevicePropertyInterface {
	public void GetAllDeviceInfo(String[] devId, String[] devAlias, int[] online);
	public void GetPerDeviceOnOffLine(String devId, int status);
	public void GetWIFIListByDeviceScanner(String DevID, String[] SSID);
	public void GetDeviceVersion(String DevID, String softwareVer, String hardwareVer);
	public void GetDeviceStorageSpace(String DevID, int total_size, int unused_size);
}
