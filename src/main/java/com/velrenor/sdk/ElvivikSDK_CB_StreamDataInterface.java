package com.velrenor.sdk;

/**
 * Registered through SetCBAddress_StreamData. length arrives unchanged beside the array.
 */
public interface ElvivikSDK_CB_StreamDataInterface {
	public void GetVoiceStreamData(String DevID, byte data[], int length);
	public void GetBitmapStreamData(String DevID, int data[], int length);
}
