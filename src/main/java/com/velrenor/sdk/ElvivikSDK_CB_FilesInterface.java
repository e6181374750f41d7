package com.velrenor.sdk;

/**
 * Registered through SetCBAddress_Files, with one listener for all instances.
 */
public interface ElvivikSDK_CB_FilesInterface {
	public void GetDeviceFileList(String DevID, String[] files, int[] file_type);
	public void GetCurrentDownloadFileBytes(String DevID, int total_size, int finished_size);
}
