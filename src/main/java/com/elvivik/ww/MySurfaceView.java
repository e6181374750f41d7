package com.elvivik.ww;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The video surface of layout media. Inflating it starts the render thread, which draws the
 * library's decoded 352 x 288 frames scaled to the view until run_thread_flag is cleared.
 * exit_thread_flag is set once that thread has ended; Draw's back path waits for it.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	public static volatile boolean run_thread_flag = false;
	public static volatile boolean exit_thread_flag = true;

	private static final int FRAME_WIDTH = 352;
	private static final int FRAME_HEIGHT = 288;
	/** Milliseconds between two polls of the decoder. */
	private static final int POLL_MS = 40;
	/** Playback end result of the "PLAYEND" key in file and local mode. */
	private static final int PLAY_END = 61681;

	/** The newest surface's thread. A thread that is no longer this one stops at its next poll. */
	private static volatile Thread render_thread;

	private SurfaceHolder holder;
	private Handler ui_handler;
	private volatile boolean surface_ready = false;

	public MySurfaceView(Context context)
	{
		super(context);
		init();
	}

	public MySurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	/**
	 * Raises run_thread_flag before Draw's CheckDisplay loop starts, then starts the render thread.
	 */
	private void init()
	{
		holder = getHolder();
		holder.addCallback(this);
		ui_handler = new Handler(Looper.getMainLooper());

		run_thread_flag = true;
		exit_thread_flag = false;
		render_thread = new RenderThread();
		render_thread.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		surface_ready = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		surface_ready = false;
	}

	/**
	 * A tap on the video asks Draw for one landscape/portrait turn.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_UP:
				performClick();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick()
	{
		Draw.change_screen = 1;
		return super.performClick();
	}

	/**
	 * In file and local mode, true once the library reports that the played file has run out.
	 */
	private boolean isPlaybackEnd()
	{
		String type = Draw.strVIDType;
		if (!"FILE_TYPE".equals(type) && !"LOCAL_TYPE".equals(type)) {
			return false;
		}
		return PLAY_END == VideoJNILib.GetCommandResult("PLAYEND");
	}

	/**
	 * Once the surface exists, takes each new frame, draws it when the surface gives a canvas and
	 * marks it consumed, so no frame is lost before the surface comes. The
	 * first frame dismisses Draw's loading dialog on the UI thread. Ends when run_thread_flag is
	 * cleared, playback ends or a newer surface replaces this one, and then
	 * always sets exit_thread_flag.
	 */
	class RenderThread extends Thread
	{
		@Override
		public void run()
		{
			byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3];
			Bitmap bitmap = null;
			boolean first_frame = true;
			try {
				while (run_thread_flag && render_thread == this)
				{
					if (surface_ready && VideoJNILib.GetDecData(frame) > 0)
					{
						int[] colors = MyBitmapFactory.convertByteToColor(frame);
						Canvas canvas = (colors != null && surface_ready) ? holder.lockCanvas() : null;
						if (canvas != null) {
							try {
								if (bitmap == null) {
									bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
								}
								bitmap.setPixels(colors, 0, FRAME_WIDTH, 0, 0, FRAME_WIDTH, FRAME_HEIGHT);
								canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
							}
							finally {
								holder.unlockCanvasAndPost(canvas);
							}
						}
						VideoJNILib.ResetDecData();

						if (first_frame) {
							first_frame = false;
							ui_handler.post(new Runnable() {
								@Override
								public void run() {
									if (Draw.mypd != null) {
										Draw.mypd.dismiss();
									}
								}
							});
						}
					}
					if (isPlaybackEnd()) {
						Draw.playvideo_end_flag = 1;
						run_thread_flag = false;
						break;
					}
					Thread.sleep(POLL_MS);
				}
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			finally {
				if (bitmap != null) {
					bitmap.recycle();
				}
				// A replaced thread leaves the flag to the newer one.
				if (render_thread == this) {
					exit_thread_flag = true;
				}
			}
		}
	}
}
