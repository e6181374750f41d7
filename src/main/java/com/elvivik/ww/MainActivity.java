/*
 * Video display activity. DisplayThread is a View whose background thread schedules a redraw every
 * 100 ms while run_thread_flag is true, and each redraw pulls a decoded frame from VideoJNILib and
 * paints it. onBackPressed asks for confirmation; on confirm it shuts the native libraries down,
 * clears run_thread_flag to end that loop, and finishes.
 */
package com.elvivik.ww;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvivik.ww.Draw.MyView;

public class MainActivity extends Activity {
    private EditText username, userpass;
    private Button submit;
    private int displayWidth, displayHeight;
    private MyView mMyView1, mMyView2;
    /**
     * Shared with DisplayThread's loop; the back-press dialog sets it to false.
     */
    private boolean run_thread_flag; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
    }
    
    @Override
    public void onBackPressed() {
    	new AlertDialog.Builder(this)
        .setTitle("确认退出吗？")
        .setIcon(android.R.drawable.ic_dialog_info)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
         
         @Override
         public void onClick(DialogInterface dialog, int which) {
        	 VideoJNILib.DeInitAllLibrary();
        	 MainActivity.this.run_thread_flag = false;
        	 MainActivity.this.finish();
         }
        })
        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
         
         @Override
         public void onClick(DialogInterface dialog, int which) {
 
         }
        })
        .show();
    }
    
    public void initView() {
    	mMyView1 = (MyView)findViewById(R.id.myview1);
    	mMyView2 = (MyView)findViewById(R.id.myview2);
    }
 
    public void initLogic() {
    	
    }
    
    private int GetScreenSize()
	{
		DisplayMetrics dm = new DisplayMetrics();
		// Stores the default display's pixel size in displayWidth and displayHeight; the method
		// always returns 1.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;

		System.out.println("screen w = "+displayWidth +"h = "+ displayHeight);

		return 1;
	}

    class DisplayThread extends View implements Runnable {
		private boolean isRunning = true;
		Bitmap mSCBitmap = null;	
		byte[] displaydata = null;
		int[] colordata = null;
	
		/**
		 * Created along with the view, so the invalidate() calls posted from the background thread
		 * run on the constructing thread's looper, as View drawing requires.
		 */
		private Handler handler = new Handler();
	
		public DisplayThread(Context context) {
			super(context);
			new Thread(this).start();
			
			displaydata = new byte[304158];
			colordata = new int[304158];
		}
	
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// When GetDecData returns a positive value, displaydata is converted, drawn as 352 x
			// 288 pixels with a row stride of 352, and ResetDecData is called. Otherwise the last
			// converted colordata, if any, is drawn again, so the view keeps its previous image.
			if(VideoJNILib.GetDecData(displaydata) > 0)
			{			
				colordata = MyBitmapFactory.convertByteToColor(displaydata);
				if(colordata != null)
					canvas.drawBitmap(colordata, 0, 352, 0, 0, 352, 288, false, null);
				else
					System.out.println("get NULL data");
				VideoJNILib.ResetDecData();
			}
			else{
				if(colordata != null)
					canvas.drawBitmap(colordata, 0, 352, 0, 0, 352, 288, false, null);
				System.out.println("dec data is null");
			}
		}
		
		
		public void run() {
			// The loop ends at the first check after run_thread_flag becomes false, so at most one
			// more 100 ms sleep follows the back-press confirm.
			while(MainActivity.this.run_thread_flag) {
				handler.post(new Runnable() {
	
					@Override
					public void run() {
						invalidate();					
					}
					
				});
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
			}		
		}
    }
	class LocalClick implements View.OnClickListener{	
		public void onClick(View w) {	
			
			switch(w.getId()) {
			case R.id.submit:
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, Draw.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
		
	}

}
