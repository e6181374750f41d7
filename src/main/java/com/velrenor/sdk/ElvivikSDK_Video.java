/*
 * Gates the video, display-size, recording and snapshot natives behind init_video_var.
 * DoVideo_InitVideo sets it only when ElvivikSDK_Main's shared status and the InitVideoModule
 * result are both nonzero.
 */
package com.velrenor.sdk;

/**
 * Follows the same pattern as ElvivikSDK_Network, with its own per-instance flag. Guarded int
 * methods return -55 and file-name getters return null until DoVideo_InitVideo succeeds.
 */
public class ElvivikSDK_Video {
	
	private int							init_video_var = 0;
	private ElvivikSDK_Main				init_main = new ElvivikSDK_Main();

	/**
	 * Constructor
	 */
	public ElvivikSDK_Video() {
	}
	
	public int DoVideo_InitVideo() {
		
		int ret = 0;
		
		// Without main initialization this logs a line and returns 0 without a native call. A 0
		// never clears a flag set earlier.
		if (init_main.Check_Init_SDK_Status() == 0)
			System.out.println("Start Network Module Fail, Main Molule Need Init First...");
		else {
			ret = ElvivikSDKVideoJNILib.InitVideoModule();
			if (ret != 0)
				init_video_var = 1;
		}

		return ret;
	}
	
	/**
	 * Calls the native unconditionally and clears the flag only on a nonzero result, so a 0 leaves
	 * guarded calls forwarding.
	 */
	public int DoVideo_DeInitVideo() {
		int ret = ElvivikSDKVideoJNILib.DeInitVideoModule();

		if (ret != 0)
			init_video_var = 0;

		return ret;
	}
	
	public int DoVideo_SetPictureOutputSize(int width, int height) {
		int ret;

		if (init_video_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.SetDisplaySize(width, height);

		return ret;
	}

	public String DoVideo_StartRecordFile() {
		String strFileName;

		if (init_video_var == 0)
			strFileName = null;
		else
			strFileName = ElvivikSDKVideoJNILib.InitRecordLibrary();

		return strFileName;
	}

	public int DoVideo_StopRecordFile() {
		int ret;

		if (init_video_var == 0)
			ret = -55;
		else
			ret = ElvivikSDKVideoJNILib.DeInitRecordLibrary();

		return ret;
	}

	public String DoVideo_SnapshotOnePicture() {
		String strFileName;

		if (init_video_var == 0)
			strFileName = null;
		else
			strFileName = ElvivikSDKVideoJNILib.SaveSnapshot();

		return strFileName;
	}
}
