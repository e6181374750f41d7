package com.velrenor.sdk;

/**
 * Receives the id and value passed to JNICallbackMsgResp.
 */
public interface ElvivikSDK_CB_MsgRespInterface {
	public void GetCommandResp(int id, int resp);
}
