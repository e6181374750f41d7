/*
 * Runs a full-screen playback screen for one device id and one mode, both read from the launching
 * intent, with snapshot, record, audio, IR-light and quality controls wired to VideoJNILib calls.
 * onCreate reads the extras, registers a home-key receiver and a call-state listener, builds the
 * controls and starts a CheckDisplay thread that serves orientation flips until
 * MySurfaceView.run_thread_flag is cleared. The mode-dependent stop steps run from the back
 * button, the home key, an incoming call and the end of CheckDisplay, and each branches on
 * FILE_TYPE, LOCAL_TYPE or any other mode. Many fields are public static, so other classes share
 * them, and the receiver is unregistered under a lock on the activity so that only the first path
 * to reach it does so. Saved snapshots and recordings are added to the media store through
 * scanPhotos.
 */
package com.elvivik.ww;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvivik.ww.util.FileUtils;
import com.elvivik.ww.util.MyProgressDialog;
import com.elvivik.ww.util.StringUtil;

import java.io.File;
import java.util.Arrays;

public class Draw extends Activity 
{
    /**
     * A value of 1 asks CheckDisplay for an orientation flip; the thread resets it to 0 before
     * acting, so each request flips exactly once.
     */
    public static int change_screen = 0;
    public static int playvideo_end_flag;
    /**
     * These static toggles outlive any one activity instance, so onCreate resets them; the stop
     * paths read record_flag and audio_flag to decide what to release.
     */
    public static boolean record_flag = false;
    public static boolean audio_flag = false;
    public static boolean irlight_flag = false;
    public static boolean showirlight_flag = false;

    MtitlePopupWindow mtitlePopupWindow;
    int color_flag_1 = 0;
    int color_flag_2 = 0;
    
    private ImageView BtnPopMenu, BtnRecord, BtnIRLight, BtnSnapshot, BtnVoice;
    public static TextView title_text, rec_prompt;
    public static View view_child_title;
    private AudioManager audioManager;
    private PlaySound m_sndPlayer;
    public static MyProgressDialog mypd;
    public static String strSelDEVID;
    public static String strVIDType;
    /**
     * Filled by GetScreenSize in pixels for the current orientation, so width and height swap
     * after each rotation.
     */
    public static int screen_height , screen_width;
    /**
     * Set true in onCreate and false by each stop path.
     */
    private boolean run_thread_flag;
    int user_pause_flag = 0;
    
	private HomeKeyEventBroadCastReceiver receiver;
	private PhoneStateListener listener;
	
	public static StorageList objStorageList;
	
	private PowerManager pManager; 
    private PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Built first because snapshot and recording paths come from
		// objStorageList.getCurFilePath().
		objStorageList = new StorageList(this);
			
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// SEL_DEVID is the device id passed to the VideoJNILib calls, and it is also shown as the
		// title.
		strSelDEVID = bundle.getString("SEL_DEVID");		
		GetScreenSize();
		
		// VIDMODE selects the branch in every mode switch: FILE_TYPE, LOCAL_TYPE, or the remaining
		// branch that uses StartDeliverVideo and StopDeliverVideo.
		strVIDType = bundle.getString("VIDMODE");

		playvideo_end_flag = 0;
		
		receiver = new HomeKeyEventBroadCastReceiver();
		
		// Home presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra; the receiver
		// must be unregistered only once, which the synchronized null checks elsewhere ensure.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); 
        
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        // Only CALL_STATE_RINGING is acted on: it mutes the microphone, runs the mode's stop steps
        // and finishes, while other states fall through to the default handling.
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING: {// 电话呼入
	                    audioManager.setMicrophoneMute(true);
	                    // Setting this to 1 before the stop calls makes CheckDisplay skip its own
	                    // stop steps when its loop ends.
	                    user_pause_flag = 1;
	                    if (strVIDType.equals("FILE_TYPE")) {
	               		 VideoJNILib.StopPlayDeviceFile(strSelDEVID);
	                    }
	                    else if (strVIDType.equals("LOCAL_TYPE")) {
	                   	 VideoJNILib.StopPlayLocalFile();
	                    }
	                    else {
	                        // This path calls DeInitRecordLibrary whether or not record_flag is
	                        // set, and a return of 1 leads to GetRecordFileName() being registered
	                        // as a video.
	                        int ret = VideoJNILib.DeInitRecordLibrary();
	                        VideoJNILib.StopDeliverVideo(strSelDEVID);
	                        if (ret == 1) {
	                       	 scanPhotos(2, VideoJNILib.GetRecordFileName());
	                        }
	                    }                    
	                    run_thread_flag = false;
	                    // Clearing MySurfaceView.run_thread_flag is what ends the CheckDisplay
	                    // loop.
	                    MySurfaceView.run_thread_flag = false;
	                    VideoJNILib.ClearVideoFIFO();
						finish();
						break;
                    }
                    default:
                        break;
                }// end of switch
                super.onCallStateChanged(state, incomingNumber);
            }
        };
		
        TelephonyManager telephonymanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call-state changes reach the listener until onDestroy switches it to LISTEN_NONE.
        telephonymanager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// Static flags persist across instances in the process, so they are reset here before any
		// control or the thread can read them.
		user_pause_flag = 0;        
    	run_thread_flag = true;
        record_flag = false;
        audio_flag = false;
        irlight_flag = false;
        
        mypd = new MyProgressDialog(this);        
        mypd.initDialog();
         
        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        							WindowManager.LayoutParams.FLAG_FULLSCREEN);    
        setContentView(R.layout.media);
        
        BtnSnapshot = (ImageView)findViewById(R.id.Btn_Snapshot);
        BtnRecord = (ImageView)findViewById(R.id.Btn_Record);
        BtnVoice = (ImageView)findViewById(R.id.Btn_Voice);
        BtnIRLight = (ImageView)findViewById(R.id.Btn_IRLight);
     
        rec_prompt = (TextView)findViewById(R.id.rec_prompt);
    
        title_text = (TextView)findViewById(R.id.tv_headerTitle);
        title_text.setText(strSelDEVID);

        ImageButton imageButton = (ImageButton)findViewById(R.id.btn_title_popmenu);
        imageButton.setOnClickListener(new LocalClick());
        Button BtnBack = (Button)findViewById(R.id.btn_title_back);
        BtnBack.setOnClickListener(new LocalClick());
        
        // The two labels map to list positions 0 and 1 in the popup.
        String[] items = {getString(R.string.HD_Video),getString(R.string.SD_Video)};
        mtitlePopupWindow = new MtitlePopupWindow(this);
        mtitlePopupWindow.changeData(Arrays.asList(items)); 	
        
        mtitlePopupWindow.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {
            @Override
            public void onPopupWindowItemClick(int position) 
            {
            	// Position n sends a quality argument of n + 1, so 0 gives 1, 1 gives 2 and 2
            	// gives 3.
            	if (position == 0) {
	            	  VideoJNILib.StartDeliverVideo(strSelDEVID, 1);
            	}
            	else if (1 == position) {
            		  VideoJNILib.StartDeliverVideo(strSelDEVID, 2);
            	}
            	else if (2 == position) {
            		  VideoJNILib.StartDeliverVideo(strSelDEVID, 3);
            	}            	
            }
        });
                
        rec_prompt.setVisibility(View.INVISIBLE);
      
        // The IR button is shown only when GetIRLightExist returns 1 and the mode is neither
        // FILE_TYPE nor LOCAL_TYPE; the second check overrides the first.
        BtnIRLight.setVisibility(View.INVISIBLE);
        if (1 == VideoJNILib.GetIRLightExist(strSelDEVID)) {
        	BtnIRLight.setVisibility(View.VISIBLE);	
        }
        if (strVIDType.equals("FILE_TYPE") || strVIDType.equals("LOCAL_TYPE")) {
        	BtnIRLight.setVisibility(View.INVISIBLE);
        }
        showirlight_flag = false;
       
        // LocalClick holds no state and dispatches on the view id, so each button can take its own
        // instance.
        BtnSnapshot.setOnClickListener(new LocalClick());
        BtnRecord.setOnClickListener(new LocalClick());
        BtnVoice.setOnClickListener(new LocalClick());
        BtnIRLight.setOnClickListener(new LocalClick());    
  
        BtnSnapshot.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.camera_off_60));    
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                	((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.camera_on_60));
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // and takes the snapshot; this listener only swaps the pressed and released icons.
                return false;  
            }  
        });   
                
        // Started last, after the views exist, because the thread may change orientation and later
        // finish the activity.
        CheckDisplay m_thread = new CheckDisplay();
        m_thread.start();
	}
	
   /**
    * Polls every 500 ms while MySurfaceView.run_thread_flag is set and carries out change_screen
    * toggles. When the loop ends, it tears down only if user_pause_flag is still 0. Back, home and
    * an incoming call set it to 1 because they already did the teardown.
    */
   public class CheckDisplay extends Thread 
   {
       @Override
       public void run()
       {
           while (MySurfaceView.run_thread_flag) 
           {
				if (1 == change_screen) {
					change_screen = 0;
				    // Each request flips from the current setting: anything other than landscape
				    // becomes landscape, and landscape becomes portrait.
				    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				        // 设置横屏显示   
				        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				    } else {
				        // 设置竖屏显示   
				        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				    }
				}
               try {
                   // The 500 ms sleep limits how soon a flip request is served and how long after
                   // the flag clears the thread takes to exit.
                   Thread.sleep(500);
               }
               catch(InterruptedException e)
               {
                   e.printStackTrace();
               }
           }
       
           System.out.println("exit111 ");
            // The back path frees the player and clears audio_flag before stopping the loop, so
            // the player is not freed twice on that path; the home and call paths only mute the
            // microphone.
            if (audio_flag) {
            	audioManager.setMicrophoneMute(true);
                m_sndPlayer.free();
           }
            
            System.out.println("exit 222 ");
           if (0 == user_pause_flag)
           {
                System.out.println("exit 333 ");
				// The receiver is nulled after unregistering because back, home, this thread and
				// onDestroy may each try it. A second unregisterReceiver call on the same receiver
				// throws IllegalArgumentException, so each checks and clears it under the lock.
				synchronized (Draw.this) {
					if (receiver != null) {
						unregisterReceiver(receiver);
						receiver = null;
					}
				}
                System.out.println("exit 444 ");
                if (strVIDType.equals("FILE_TYPE")) {
                	 VideoJNILib.StopPlayDeviceFile(strSelDEVID);
                }
                else if (strVIDType.equals("LOCAL_TYPE")) {
               	 VideoJNILib.StopPlayLocalFile();
                }
                else {
                	// Here DeInitRecordLibrary runs only if recording was started, unlike the
                	// back, home and call paths.
                	if (record_flag) {
                		int ret = VideoJNILib.DeInitRecordLibrary();
	                	if (ret == 1) {
	                		 scanPhotos(2, VideoJNILib.GetRecordFileName());
	                	}
                	}

                    VideoJNILib.StopDeliverVideo(strSelDEVID);
                }
                System.out.println("exit 555 ");
        	    run_thread_flag = false;
        	    VideoJNILib.ClearVideoFIFO();
                System.out.println("exit 666 ");
				// A caller that started this activity for a result receives RESULT_OK with no
				// extras.
				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
                System.out.println("exit 777 ");
				finish();
           }
       } 
   }   
   
   
	public void saveVideoPicture(Bitmap mSCBitmap) 
	{
		// The path is built from the storage root, a snapshot folder and a date string, for
		// example a root of /sdcard/ww gives /sdcard/ww/snapshot/<date>.jpg.
		String pictureFilePath =  objStorageList.getCurFilePath() + "/snapshot/" + StringUtil.getImageDateString() + ".jpg";
		File pictureFile = new File(pictureFilePath);
		// An existing file with the same name is deleted first, so the bitmap is written to a
		// fresh file.
		if (pictureFile.exists()) {
			pictureFile.delete();
		}
		
		FileUtils.writeBitmapByPath(pictureFilePath, mSCBitmap);
	}
   
	/**
	 * Stores the default display's pixel size in the static fields and always returns 1.
	 */
	private int GetScreenSize()
	{
        DisplayMetrics dm = new DisplayMetrics(); 
        
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        screen_width = dm.widthPixels;
        screen_height  = dm.heightPixels;
        System.out.println("screen w = " + screen_width + "h = " + screen_height);
        return 1;
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
		GetScreenSize();

        // Landscape hides both tool bars and passes 1 to SetScreenOrientation; portrait shows them
        // again and passes 0; any other orientation changes nothing except the stored size.
        if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
        {
        	LinearLayout ll = (LinearLayout) findViewById(R.id.ID_title_rec_tools);
        	ll.setVisibility(View.GONE);
        	LinearLayout ll1 = (LinearLayout) findViewById(R.id.ID_status_tools);
        	ll1.setVisibility(View.GONE);
    		VideoJNILib.SetScreenOrientation(1);
        }
        else  if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
        {
        	LinearLayout ll = (LinearLayout) findViewById(R.id.ID_title_rec_tools);
        	ll.setVisibility(View.VISIBLE);
        	LinearLayout ll1 = (LinearLayout) findViewById(R.id.ID_status_tools);  
        	ll1.setVisibility(View.VISIBLE);
    		VideoJNILib.SetScreenOrientation(0);
        }
        super.onConfigurationChanged(newConfig);
	}

	class LocalClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			switch (view.getId()) 
			{
				case R.id.btn_title_popmenu:
					mtitlePopupWindow.showAsDropDown(view);
					break;

				case R.id.btn_title_back:
					onBackPressed();	
					break;

				case R.id.Btn_Snapshot:
					// The name SaveSnapshot returns is registered as a JPEG image through
					// scanPhotos(1, ...), and the toast is shown without checking the result.
					String curFilename = VideoJNILib.SaveSnapshot();				
					Toast.makeText(Draw.this, getString(R.string.save_snapshot_ok), Toast.LENGTH_SHORT).show();
		            scanPhotos(1, curFilename);
					break;
				case R.id.Btn_Record:
					if (!record_flag) 
					{	
						String curFilepath = objStorageList.getCurFilePath();
						// Recording counts as started only when InitRecordLibrary returns 1; any
						// other value leaves the prompt hidden and the flag false.
						int  ret = VideoJNILib.InitRecordLibrary(curFilepath);
						if (1 == ret) {
							rec_prompt.setVisibility(View.VISIBLE);
							record_flag = true;
						}
						else {
							rec_prompt.setVisibility(View.INVISIBLE);
							record_flag = false;
						}
					}
					else 
					{
						rec_prompt.setVisibility(View.INVISIBLE);
                        // On stop, the toast is shown whatever DeInitRecordLibrary returns, but
                        // the file is added to the media store only when it returns 1.
                        int ret = VideoJNILib.DeInitRecordLibrary();					                                            
						record_flag = false;
											
						Toast.makeText(Draw.this, getString(R.string.save_record_ok), Toast.LENGTH_SHORT).show();
		                if (ret == 1) {
							scanPhotos(2, VideoJNILib.GetRecordFileName());
						}
					}
					break;
					
				case R.id.Btn_Voice:
					if (!audio_flag) 
					{						
						// FILE_TYPE starts device-file audio, LOCAL_TYPE makes no native audio
						// call, and any other mode calls StartDeliverAudio; PlaySound is created
						// and started in all three cases.
						if (strVIDType.equals("FILE_TYPE")) {
							VideoJNILib.PlayDeviceFileAudio(strSelDEVID);
						}
						else if (!strVIDType.equals("LOCAL_TYPE")){
							VideoJNILib.StartDeliverAudio(strSelDEVID);
						}
						
						m_sndPlayer = new PlaySound();
						m_sndPlayer.init();
						m_sndPlayer.start();
						
						audio_flag = true;
						BtnVoice.setImageDrawable(getResources().getDrawable(R.drawable.voice_off_60));
						// The microphone is unmuted only while audio is on, and every stop path
						// mutes it again.
						audioManager.setMicrophoneMute(false);
					}
					else {	
             		
						if (strVIDType.equals("FILE_TYPE")) {
							VideoJNILib.StopPlayDeviceFileAudio(strSelDEVID);
						}
						else if (!strVIDType.equals("LOCAL_TYPE")){
							VideoJNILib.StopDeliverAudio(strSelDEVID);
						}						
						// A new PlaySound is created on each switch-on, and this frees the one
						// from the last start.
						m_sndPlayer.free();
						audio_flag = false;
						BtnVoice.setImageDrawable(getResources().getDrawable(R.drawable.voice_on_60));
						audioManager.setMicrophoneMute(true);
					}
					break;
					
				case R.id.Btn_IRLight:
					// The icon, the flag and the value sent to SetIRLightStatus (1 for on, 0 for
					// off) change together, so the button shows the last state that was sent.
					if (!irlight_flag) 
					{	
						BtnIRLight.setImageDrawable(getResources().getDrawable(R.drawable.irlight_on_60));
						irlight_flag = true;
						VideoJNILib.SetIRLightStatus(strSelDEVID, 1);
					}
					else
					{
						BtnIRLight.setImageDrawable(getResources().getDrawable(R.drawable.irlight_off_60));
						irlight_flag = false;
						VideoJNILib.SetIRLightStatus(strSelDEVID, 0);
					}
					break;
					
				default:
					break;
			}
		}
		
	}
	
	/**
	 * Type 1 adds curFilename as a JPEG to the image table and type 2 adds it as an AVI-type video
	 * to the video table; only these two values select a MIME type and a table.
	 */
	public void scanPhotos(int type, String curFilename) 
	{
		String type_string = null, description = null;
		Uri uri = null;
		if (type == 1) {
			type_string = "image/jpeg";
			description = "save image ---";
		}
		else if (type == 2) {
			type_string = "video/x-msvideo";
			description = "save video ---";
			System.out.println(curFilename);
		}
		ContentValues values = new ContentValues();
		// The Images column constants are used for both kinds, and the row holds the file's path
		// in the DATA column.
		values.put(MediaStore.Images.Media.DATA, curFilename);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.MIME_TYPE, type_string);
		ContentResolver resolver = getContentResolver();		
		if (type == 1) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if (type == 2) {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		}
		
		resolver.insert(uri, values);
	}
	
	/**
	 * Delegates to the default handling, so the back key still reaches onBackPressed.
	 */
	@Override
	public boolean onKeyDown(int key, KeyEvent event) 
	{
		return super.onKeyDown(key, event);
	}

	@Override
	public void onBackPressed() 
	{
		// Locked on the activity, the same monitor that CheckDisplay, the home receiver and
		// onDestroy use, so only one of them unregisters the receiver.
		synchronized (this) {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		}

        // Audio is released and audio_flag cleared here so that CheckDisplay does not free the
        // player a second time after its loop ends.
        if (audio_flag) {
        	audioManager.setMicrophoneMute(true);
            m_sndPlayer.free();
            audio_flag = false;
        }     
        user_pause_flag = 1;
        if (strVIDType.equals("FILE_TYPE")) {
        	 VideoJNILib.StopPlayDeviceFile(strSelDEVID);
        }
        else if (strVIDType.equals("LOCAL_TYPE")) {
       	 VideoJNILib.StopPlayLocalFile();
        }
        else {
            // As on the call and home paths, DeInitRecordLibrary is called whatever record_flag
            // holds.
            int ret = VideoJNILib.DeInitRecordLibrary();
            VideoJNILib.StopDeliverVideo(strSelDEVID);
            if (ret == 1) {
           	 scanPhotos(2, VideoJNILib.GetRecordFileName());
            }
        }
        
	    run_thread_flag = false;
	    MySurfaceView.run_thread_flag = false;
	    VideoJNILib.ClearVideoFIFO();
	    // Polls every 200 ms until MySurfaceView sets exit_thread_flag, so finish() runs only
	    // after that thread reports it has left.
	    while (!MySurfaceView.exit_thread_flag ) {
	    	try {
	    		Thread.sleep(200);
	    	}
	    	catch(InterruptedException e)
	    	{
	    		e.printStackTrace();
	    	}
	    	System.out.println("wait exit...");
	    }
		finish();
	}
	
    @Override  
    protected void onDestroy() {  
		// Unregisters the receiver if no earlier path did, then stops call-state delivery with
		// LISTEN_NONE so the listener is no longer called for this finished activity.
		synchronized (this) {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		}
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);

        super.onDestroy();  
    }  

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume creates and acquires a new screen-bright wake lock, and onPause releases it,
        // so acquire and release stay paired for each visible period.
        pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
        							getClass().getCanonicalName());
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause that comes before any resume has created the lock.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }
  
    /*监听Home键需要自定义广播接收者*/ 
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {  
        /**
         * The reason extra is what tells a home press apart from the recent-apps request, and both
         * are sent with the same action.
         */
        static final String SYSTEM_REASON = "reason";  
        static final String SYSTEM_HOME_KEY = "homekey";  
        static final String SYSTEM_RECENT_APPS = "recentapps";  
  
        @Override
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
                String reason = intent.getStringExtra(SYSTEM_REASON);  
                if (reason != null) {  
                    // A home press runs the same stop steps as an incoming call and then finishes;
                    // user_pause_flag is set first so CheckDisplay does not repeat them.
                    if (reason.equals(SYSTEM_HOME_KEY)) // 点击了home键
                    { 
                    	audioManager.setMicrophoneMute(true);
                    	user_pause_flag = 1;
        				synchronized (Draw.this) {
        					if (receiver != null) {
        						unregisterReceiver(receiver);
        						receiver = null;
        					}
        				}if (strVIDType.equals("FILE_TYPE")) {
            	    		 VideoJNILib.StopPlayDeviceFile(strSelDEVID);
                        }
                        else if (strVIDType.equals("LOCAL_TYPE")) {
                       	 VideoJNILib.StopPlayLocalFile();
                        }
    				    else {
    	                    int ret = VideoJNILib.DeInitRecordLibrary();
    	                    VideoJNILib.StopDeliverVideo(strSelDEVID);
    	                    if (ret == 1) {
    	                   	 scanPhotos(2, VideoJNILib.GetRecordFileName());
    	                    }
    				    }                    
    				    // Clearing MySurfaceView.run_thread_flag lets CheckDisplay and the surface
    				    // thread wind down after the native stop calls.
    				    run_thread_flag = false;
    				    MySurfaceView.run_thread_flag = false;
    				    VideoJNILib.ClearVideoFIFO();
						finish();
                    }  
                    else if (reason.equals(SYSTEM_RECENT_APPS))  // 长按Home键 
                    {  
                    }  
                }
            }  
        }  
    }  

    /**
     * Registers itself as the callback of its own surface holder, and all three callbacks are
     * empty.
     */
    class MyView extends SurfaceView implements SurfaceHolder.Callback {
        SurfaceHolder holder = getHolder();

        public MyView(Context context) {
            super(context);
            holder.addCallback(this);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }
}
