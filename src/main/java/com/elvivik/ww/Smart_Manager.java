/*
 * Loads a device's motion and voice detection settings and its two alarm action flags through
 * VideoJNILib, shows them on switches, seekbars and checkboxes, and writes all four back when Save
 * is tapped. The four int status fields are the shared state: onCreate fills them from the device,
 * the switch listeners, checkbox clicks and seekbar callbacks each overwrite one of them, and
 * LocalClick sends them to the device as they stand. Detection values use 160 for off, 161 for on
 * and 240 plus the seekbar progress for a level; action values use 240 for off and 241 for on.
 */
package com.elvivik.ww;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class Smart_Manager extends Activity implements SeekBar.OnSeekBarChangeListener
{
	private String LoginUserName;
	/**
	 * Device id from the SEL_DEVID extra; every VideoJNILib read and write in this class is keyed
	 * by it.
	 */
	private String strSelDEVID;
	
	private TextView titleName = null;	
	
	private RadioButton btn_on, btn_off;
	private CompoundButton mSwitchMotionBtn,mSwitchVoiceBtn;
	private SeekBar mSeekBarMotion, mSeekBarVoice;

	private CheckBox chk_email, chk_mobile, chk_record, chk_doyogapp;
	private EditText text_email, text_shortmsg;
	private Button btn_save, btn_shortmsg;
	private TextView md_type;
	
	/**
	 * Detection statuses in the device's encoding: 160 off, 161 on, or 240 plus seekbar progress,
	 * so a progress of 15 is stored as 255.
	 */
	private int motion_alarm_status;
	private int voice_alarm_status;
	
	/**
	 * Action flags: this screen writes 240 for off and 241 for on, and onCreate treats any loaded
	 * value below 240 as unavailable.
	 */
	private int enable_record_status;
	private int enable_app_status;
	
	private Handler handler;
	private Runnable runnable;
	private boolean run_thread_flag;
        
        
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);

		// Android requires the custom title to be requested before setContentView, and the title
		// layout can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.smartmanager);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		titleName = (TextView)findViewById(R.id.titleName);
		titleName.setText(getString(R.string.manage_smart_title));
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		LoginUserName = bundle.getString("LOGIN_USER");
		strSelDEVID = bundle.getString("SEL_DEVID");	

		// All four values are read before the widgets are set up, because the branches below pick
		// each control's state from them.
		motion_alarm_status = VideoJNILib.GetMotionDetectStatus(strSelDEVID);
		voice_alarm_status = VideoJNILib.GetVoiceDetectStatus(strSelDEVID);
		enable_record_status = VideoJNILib.GetTriggerAction(strSelDEVID);
		enable_app_status = VideoJNILib.GetAlarmEvent(strSelDEVID);

		btn_save= (Button) findViewById(R.id.smartmanager_btn_save);
		btn_save.setOnClickListener(new LocalClick());

		chk_record = (CheckBox)findViewById(R.id.alarm_type_record_label);
		chk_doyogapp = (CheckBox)findViewById(R.id.alarm_type_doyogapp_label);

		chk_record.setOnClickListener(new LocalClick());
		chk_doyogapp.setOnClickListener(new LocalClick());
		
        mSwitchMotionBtn = (CompoundButton) findViewById(R.id.switch_motion_detect);
        mSwitchVoiceBtn = (CompoundButton) findViewById(R.id.switch_voice_detect);
        mSeekBarMotion = (SeekBar) findViewById(R.id.motion_seekbar);
        // The seekbar listener is attached before the initial setProgress calls below, so whenever
        // those calls change the progress, onProgressChanged runs and rewrites the matching status
        // as progress plus 240.
        mSeekBarMotion.setOnSeekBarChangeListener(this);
        mSeekBarVoice = (SeekBar) findViewById(R.id.voice_seekbar);
        mSeekBarVoice.setOnSeekBarChangeListener(this);

    	// A stored value below 240 disables the checkbox and clears it. 240 (off) and higher
    	// values enable it, checked when above 240.
    	if(enable_record_status < 240)
		{
    		chk_record.setChecked(false);
    		chk_record.setEnabled(false);
		}
		else
		{
    		chk_record.setChecked(enable_record_status > 240);
    		chk_record.setEnabled(true);
		}

    	if(enable_app_status < 240)
		{
    		chk_doyogapp.setChecked(false);
    		chk_doyogapp.setEnabled(false);
		}
		else
		{	
    		chk_doyogapp.setChecked(enable_app_status > 240);
    		chk_doyogapp.setEnabled(true);
		}

    	// A motion value of 224 or less, other than the switch's own 160 (off) and 161 (on),
    	// disables the motion controls, zeroes the voice seekbar and clears and disables both
    	// checkboxes. This overrides the checkbox setup above, so it must stay after it.
    	if(motion_alarm_status <= 224 && motion_alarm_status != 160 && motion_alarm_status != 161)
		{
    		mSwitchMotionBtn.setChecked(false);
    		mSwitchMotionBtn.setEnabled(false);
    		mSeekBarMotion.setProgress(0);
    		mSeekBarMotion.setEnabled(false);

    		// The voice progress zeroed here can still be replaced by the voice block below when
    		// the voice status carries a level.
    		mSeekBarVoice.setProgress(0);
    		chk_record.setChecked(false);
    		chk_doyogapp.setChecked(false);
    		chk_record.setEnabled(false);
    		chk_doyogapp.setEnabled(false);
		}
		else
		{
    		mSwitchMotionBtn.setEnabled(true);
    		mSeekBarMotion.setEnabled(true);
			
    		// Of the values that reach this branch, only 160 counts as off; 161 and everything
    		// above 224 count as on.
    		if(motion_alarm_status <= 160)
			{
    			mSwitchMotionBtn.setChecked(false);
	    		mSeekBarMotion.setEnabled(false);
    			mSeekBarMotion.setProgress(0);
			}
			else
			{
    			mSwitchMotionBtn.setChecked(true);
	    		mSeekBarMotion.setEnabled(true);
    			// For 255 this sets progress 15; for 161 or 225 to 239 the difference is negative
    			// and the seekbar keeps the progress at 0.
    			mSeekBarMotion.setProgress(motion_alarm_status-240);			
			}
		}
		
    	// Voice uses the same bands as motion, but a disabled voice state leaves the motion
    	// controls and the checkboxes as they are.
    	if(voice_alarm_status <= 224 && voice_alarm_status != 160 && voice_alarm_status != 161)
		{	
    		mSwitchVoiceBtn.setChecked(false);
    		mSwitchVoiceBtn.setEnabled(false);
    		mSeekBarVoice.setProgress(0);
    		mSeekBarVoice.setEnabled(false);
		}
		else
		{
    		mSwitchVoiceBtn.setEnabled(true);
    		mSeekBarVoice.setEnabled(true);
    		// Unlike the motion block, the off case here does not reset the voice progress.
    		if(voice_alarm_status <= 160)
			{
    			mSwitchVoiceBtn.setChecked(false);
				mSeekBarVoice.setEnabled(false);
			}
			else
			{
				mSwitchVoiceBtn.setChecked(true);	
	    		mSeekBarVoice.setEnabled(true);
    			mSeekBarVoice.setProgress(voice_alarm_status-240);
			}
        }

    	// The switch listeners are attached only after the initial setChecked calls, so loading
    	// the screen does not replace a stored level with 160 or 161. Turning a switch on stores
    	// 161 rather than a level; a level is stored again only once the seekbar moves.
    	mSwitchMotionBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
    	{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(mSwitchMotionBtn == buttonView)
				{
					if (isChecked) 
					{
						System.out.println("motion == ON");
						motion_alarm_status = 161;
			    		mSeekBarMotion.setEnabled(true);
					}
					else 
					{
						System.out.println("motion == OFF");
						motion_alarm_status = 160;
			    		mSeekBarMotion.setEnabled(false);
					}
				}
			}
		});
		mSwitchVoiceBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
    	{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(mSwitchVoiceBtn == buttonView)
				{
					if (isChecked) 
					{
						System.out.println("voice == ON");
						voice_alarm_status = 161;
			    		mSeekBarVoice.setEnabled(true);
					}
					else 
					{
						System.out.println("voice == OFF");
						voice_alarm_status = 160;
			    		mSeekBarVoice.setEnabled(false);
					}
				}
			}
		});    	
    	
		handler = new Handler();			
		runnable = new Runnable()
		{
			int wait_times=0;
			int status=0;
			@Override
			public void run()
			{
				wait_times++;
				status = VideoJNILib.GetCommandResult("FEEDBACK");

				if(status == 0)
				{
					wait_times++;
					if(wait_times>=50)
					{
						wait_times = 0;
						Toast.makeText(Smart_Manager.this, getString(R.string.network_abnormal), Toast.LENGTH_SHORT).show();
						handler.removeCallbacks(runnable);
					}
					else
					{
						handler.postDelayed(this,200);		
					}
				}		
				else if(0xFFFF == status)
				{	
					handler.removeCallbacks(runnable);
					Toast.makeText(Smart_Manager.this, getString(R.string.sumit_feedback_ok_message), Toast.LENGTH_SHORT).show();
					finish();					
				}			
				else if(0x0e02 == status)
				{	
					wait_times=0;
					Toast.makeText(Smart_Manager.this, getString(R.string.add_fail_id_existed), Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
				}
				else if(0x0E31 == status)
				{
					wait_times=0;
					Toast.makeText(Smart_Manager.this, getString(R.string.add_fail_user_FULL), Toast.LENGTH_SHORT).show();	
					handler.removeCallbacks(runnable);				
				}			
				else if(0x0E14 == status)
				{
					wait_times=0;
					Toast.makeText(Smart_Manager.this, getString(R.string.add_fail_id_illegal), Toast.LENGTH_SHORT).show();	
					handler.removeCallbacks(runnable);					
				}			
				else if(0x0E11 == status)
				{
					wait_times=0;
					Toast.makeText(Smart_Manager.this, getString(R.string.add_fail_pass_invalid), Toast.LENGTH_SHORT).show();	
					handler.removeCallbacks(runnable);					
				}				
				else
				{
					wait_times=0;
					Toast.makeText(Smart_Manager.this, getString(R.string.add_fail_abnormal), Toast.LENGTH_SHORT).show();	
					handler.removeCallbacks(runnable);								
				}
			}
		};	    	
    	
	}
	
	/**
	 * Android calls this only for configuration changes the activity declares it handles; it shows
	 * a short orientation message and then passes the change to the superclass.
	 */
	@Override 
	public  void onConfigurationChanged(Configuration newConfig)
	{
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				Toast.makeText(Smart_Manager.this, "\u6a2a\u5c4f", Toast.LENGTH_SHORT).show();
			}
			else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
					Toast.makeText(Smart_Manager.this, "\u7ad6\u5c4f", Toast.LENGTH_SHORT).show();
			}
			super.onConfigurationChanged(newConfig);
	}


	/**
	 * Handles clicks for the two checkboxes and Save, chosen by view id; each of the three views
	 * gets its own instance.
	 */
	class LocalClick implements View.OnClickListener
    {
		public void onClick(View w)
		{		
			switch(w.getId())
			{
	        case R.id.alarm_type_record_label:
		    	{
	        	  // A checkbox has already toggled when its click listener runs, so isChecked
	        	  // gives the new state, stored as 241 for on and 240 for off.
	        	  if(((CheckBox)findViewById(R.id.alarm_type_record_label)).isChecked())
	        	  {
	        		System.out.println("recrod == on");
	        		enable_record_status = 241;
	        		  }
	        	  else
	        	  {
	        		System.out.println("recrod == off");
	        		enable_record_status = 240;	        		  
	        	  }
		    	}	
		    	break;	
	        case R.id.alarm_type_doyogapp_label:
		    	{
	        	  if(((CheckBox)findViewById(R.id.alarm_type_doyogapp_label)).isChecked())
	        	  {
	        		System.out.println("elvivik app == on");
	        		enable_app_status = 241;
	        	  }
	        	  else
	        	  {
	        		System.out.println("elvivik app == off");
	        		enable_app_status = 240;	        		  
	        	  }
		    	}	
		    	break;	
                case R.id.smartmanager_btn_save:
		    	{
		        	// Save sends all four fields as they stand, including loaded values the user
		        	// never touched, such as a record status below 240 behind a disabled checkbox;
		        	// the screen stays open afterwards.
		        	VideoJNILib.SetMotionDetectStatus(strSelDEVID, motion_alarm_status);
		        	VideoJNILib.SetVoiceDetectStatus(strSelDEVID, voice_alarm_status);
		        	VideoJNILib.SetTriggerAction(strSelDEVID, enable_record_status);
		        	VideoJNILib.SetAlarmEvent(strSelDEVID, enable_app_status);
		    	}	
                    break;
                default:
                    break;
			}
		}
 	
    }


	/**
	 * Touch start and stop need no action, because the status fields follow every progress change.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		
	}

	/**
	 * Maps progress straight into the device encoding by adding 240, so progress 0 stores 240 and
	 * progress 30 stores 270. It also runs for programmatic setProgress calls, and any other
	 * seekbar id leaves both fields alone.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) 
	{
		System.out.println("seekid:" + seekBar.getId() + ", progess" + progress);
		
		switch(seekBar.getId())
		{
			case R.id.motion_seekbar:
			{
				motion_alarm_status = progress+240;
				break;
			}
			case R.id.voice_seekbar:
			{
				voice_alarm_status = progress+240;
				break;
			}
		}
		
	}
    
}
