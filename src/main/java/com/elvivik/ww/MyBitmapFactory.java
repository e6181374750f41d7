package com.elvivik.ww;

/**
 * Turns decoded video frames into pixels for Canvas.drawBitmap. A frame is 352 x 288 RGB24.
 */
public class MyBitmapFactory {

	/**
	 * Converts RGB24 bytes (R, G, B order) to opaque ARGB ints, one per 3 bytes. Returns null when
	 * there is no data.
	 */
	public static int[] convertByteToColor(byte[] data) {
		if(data == null || data.length == 0)
			return null;
		int[] color = new int[data.length / 3];
		for(int i = 0, j = 0; i < color.length; i++, j += 3) {
			color[i] = 0xFF000000 | ((data[j] & 0xFF) << 16) | ((data[j + 1] & 0xFF) << 8) | (data[j + 2] & 0xFF);
		}
		return color;
	}
}
