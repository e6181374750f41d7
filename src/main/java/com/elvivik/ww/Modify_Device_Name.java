/*
 * Device-alias screen: it receives a device id and its current name through the launching Intent,
 * shows both read-only, and lets the user type a new name. On submit it calls
 * VideoJNILib.UpdateDeviceName and polls GetCommandResult("DEVALIAS") through a Handler every 200
 * ms. On success it updates the local device record and returns the id and new name to the caller
 * before finishing. Failure or timeout only shows a Toast and leaves the form open.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 修改设备别名界面
 *
 */
public class Modify_Device_Name extends Activity{	
	private EditText devid, devname, devnameN;
	private Button submit;
	private String strSelDEVID, strSelDEVName;
	private String strNewDEVName;
	private boolean run_thread_flag; 
	private TextView titleName = null;
	private Handler handler;	 
	private Runnable runnable;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modify_dev_name);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		titleName = (TextView)findViewById(R.id.titleName);
		titleName.setText(getString(R.string.modify_devicename_title));
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects the extras SEL_DEVID and SEL_DEVNAME. getExtras returns null when the Intent
		// carries none, in which case these lines throw.
		strSelDEVID = bundle.getString("SEL_DEVID");
		strSelDEVName = bundle.getString("SEL_DEVNAME");
		
		devid=(EditText)findViewById(R.id.modify_devicename_edit_devid);
		devname=(EditText)findViewById(R.id.modify_devicename_edit_old_devname);	
		devnameN=(EditText)findViewById(R.id.modify_devicename_edit_new_devname);	
		
		devid.setText(strSelDEVID);
		devname.setText(strSelDEVName);
		devid.setEnabled(false);
		devname.setEnabled(false);
		
		submit = (Button)findViewById(R.id.modify_devicename_btn);
		submit.setOnClickListener(new LocalClick());
        		 
        handler = new Handler();		 
		// One Runnable serves every submit. The first poll runs directly from the click handler,
		// and later polls are posted with a 200 ms delay.
		runnable = new Runnable() {
			int wait_times = 0;
			int status = 0;
			@Override
			public void run(){							
				wait_times++;				
				status=VideoJNILib.GetCommandResult("DEVALIAS");
				if(0 == status)
				{
					// Counting the entry increment, each pending poll adds 2, so the timeout comes
					// on the 25th poll, about 4.8 s after the first (24 × 200 ms).
					wait_times++;
					if(wait_times >= 50)
					{
						wait_times = 0;
						Toast.makeText(Modify_Device_Name.this, getString(R.string.network_abnormal), Toast.LENGTH_SHORT).show();
						handler.removeCallbacks(runnable);
					}
					else
						handler.postDelayed(this, 200);
				}
				else if(0xFFFF == status)
				{
					// On success the local device record is updated, and the id and the new name
					// sent go back to the caller with RESULT_OK.
					VideoJNILib.UpdateDeviceBaseInfo(devid.getText().toString(), strNewDEVName);					
					handler.removeCallbacks(runnable);
					Toast.makeText(Modify_Device_Name.this, getString(R.string.modify_alias_ok), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();					
	        		intent.putExtra("MODIFY_DEVICENAME_ID", devid.getText().toString());
	        		intent.putExtra("MODIFY_DEVICENAME_NAME", strNewDEVName);
	        		Modify_Device_Name.this.setResult(RESULT_OK, intent);
	        		finish();
				}
				else //其它失败
				{
					wait_times = 0;
					Toast.makeText(Modify_Device_Name.this, getString(R.string.modify_alias_abnormal), Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
				}
			}
		};	
	}
	
	class LocalClick implements View.OnClickListener{	
		public void onClick(View w) {		
			
			switch(w.getId()) {
			case R.id.modify_devicename_btn:
				// Rejects an empty id, an empty new name, or a new name whose MyUtil.getWordCount
				// exceeds 20, all with the same message.
				if((devid.getText().length()<1) || (devnameN.getText().length()<1) || (MyUtil.getWordCount(devnameN.getText().toString()) > 20))
				{
					Toast.makeText(Modify_Device_Name.this, getString(R.string.modify_alias_idNULL), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Saved in a field before sending because the success branch reports this
					// exact name back, even if the box is edited while polling.
					strNewDEVName = devnameN.getText().toString();
					VideoJNILib.UpdateDeviceName(strSelDEVID, strNewDEVName);
					runnable.run();
				}
			break;
			default:
			break;
			}
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) //横屏
		{
			Toast.makeText(Modify_Device_Name.this, "横屏", Toast.LENGTH_SHORT).show();
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)//竖屏
		{
			Toast.makeText(Modify_Device_Name.this, "竖屏", Toast.LENGTH_SHORT).show();
		}
		super.onConfigurationChanged(newConfig);
	}

}
