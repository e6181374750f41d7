/*
 * A worker thread shifts the bitmap's x position and posts invalidate() through a Handler, so
 * redraws run on the thread that built the view, and onDraw paints the bitmap at (left, top).
 */
package com.elvivik.ww;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

/**
 * Moves the launcher icon horizontally once per second from a background thread started in the
 * constructor and interrupted when the view leaves its window.
 */
public class temp_Draw extends View implements Runnable{
	
	private int left = 0; 
	private int top = 0;
	private int dx=5; 
	private int dy=5;
	
	private Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
	private Handler  handler;
	private Thread thread;
	public temp_Draw(Context context) {
		super(context);
		handler = new Handler();
		thread = new Thread(this);
		thread.start();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		thread.interrupt();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		canvas.drawBitmap(bmp, left, top, null);
	    System.out.println("on draw");
	    
	}

	@Override
	public void run() {
		while(!Thread.currentThread().isInterrupted()){
			// dx flips sign when left is outside 0 to width minus bitmap width, so the bitmap
			// overshoots an edge by up to one step before turning. For example, with a view 100
			// wide and a bitmap 48 wide, left 50 goes to 55, then back to 50. dy is flipped the
			// same way, but top never moves.
			dx = left>=0&&left<=getWidth()-bmp.getWidth()?dx:-dx;
			dy = top>=0&&top<=getHeight()-bmp.getHeight()?dy:-dy;
			left+=dx;
			handler.post(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			});
			try{
				Thread.sleep(1000);
			}catch(InterruptedException e){
				Thread.currentThread().interrupt();
			}
             System.out.println("sfsafsfasf");
		}
		System.out.println("exit thread");
	}

}
