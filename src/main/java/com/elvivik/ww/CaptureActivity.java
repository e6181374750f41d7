package com.elvivik.ww;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR login scanner started by User_Login. The back camera's preview frames (NV21, at the preview
 * size the camera reports when opened) are decoded as they arrive; the first QR code found is
 * returned with result code 255 and its text in "QR_String". When no camera can be opened the
 * screen closes with no result.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	/** Result code User_Login checks for a scanned code. */
	private static final int RESULT_QR = 255;

	private Camera camera;
	private SurfaceHolder holder;
	private boolean has_surface = false;
	private boolean decoded_flag = false;
	private int preview_width, preview_height;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);

		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		holder = preview.getHolder();
		holder.addCallback(this);
	}

	/**
	 * Opens the camera and registers this screen for its preview frames. The preview itself starts
	 * once the surface exists.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		decoded_flag = false;
		try {
			camera = Camera.open();
		}
		catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			finish();
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		preview_width = size.width;
		preview_height = size.height;
		camera.setPreviewCallback(this);
		if (has_surface) {
			startPreview();
		}
	}

	@Override
	protected void onPause()
	{
		closeCamera();
		super.onPause();
	}

	private void startPreview()
	{
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the preview and frees the camera for other apps. Safe to call more than once.
	 */
	private void closeCamera()
	{
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		has_surface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		has_surface = false;
	}

	/**
	 * Decodes one preview frame. The first code found ends the scan: the camera is let go and the
	 * text goes back to the caller.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam)
	{
		if (decoded_flag) {
			return;
		}
		String text = decodeFrame(data, preview_width, preview_height);
		if (text != null) {
			decoded_flag = true;
			closeCamera();
			setResult(RESULT_QR, new Intent().putExtra("QR_String", text));
			finish();
		}
	}

	/**
	 * Reads a QR code from the luminance (Y) plane at the start of an NV21 frame of the given
	 * size. Returns its text, or null when the frame is too short or holds no readable code.
	 */
	static String decodeFrame(byte[] data, int width, int height)
	{
		if ((data == null) || (width <= 0) || (height <= 0) || (data.length < width * height)) {
			return null;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
									0, 0, width, height, false);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		}
		catch (ReaderException e) {
			return null;
		}
	}
}
