/*
 * Shows the software and hardware versions of one device, whose ID arrives in the SEL_DEVID extra,
 * and offers update and restore actions behind confirmation dialogs. onCreate reads the ID, asks
 * VideoJNILib for both version strings and fills three text fields. It then attaches a LocalClick
 * listener to each of the two buttons. The update button starts disabled. A Handler and a Runnable
 * that checks the DEVALIAS command result every 200 ms are also built in onCreate.
 */
package com.elvivik.ww;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class AboutDevice extends Activity {
	private TextView titleName = null;
	private EditText devsoftver,devhardver,devid;
	private String strSoftVer,strHardVer;
	private String strSelDEVID;		//当前选择的设备ID
	private Button btn_update,btn_restore;
    private Handler handler;
	private Runnable runnable;
	private boolean run_thread_flag;	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //自定义标题栏
        requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
        setContentView(R.layout.aboutdevice);
        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE ,R.layout.titlebar); 
        titleName=(TextView) this.findViewById(R.id.titleName);
        titleName.setText(getString(R.string.about_device_title));                
        //通过Intent的关联，接收传递过来的信息。
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Precondition: the launching Intent must carry extras holding SEL_DEVID. With no extras,
        // getExtras() returns null and this line throws.
        strSelDEVID = bundle.getString("SEL_DEVID");
    	devid = (EditText) this.findViewById(R.id.about_device_ID_text);
    	devsoftver = (EditText) this.findViewById(R.id.about_device_software_text);
    	devhardver = (EditText) this.findViewById(R.id.about_device_hardware_text);
    	// Both version strings come straight from the native library for the selected ID and are
    	// shown unchanged in their fields.
    	strSoftVer=VideoJNILib.GetDeviceSoftwareVersion(strSelDEVID);
    	strHardVer=VideoJNILib.GetDeviceHardwareVersion(strSelDEVID);
    	devid.setText(strSelDEVID);
    	devsoftver.setText(strSoftVer);
    	devhardver.setText(strHardVer);
    	
    	btn_update=(Button)this.findViewById(R.id.about_device_update_btn);
    	btn_restore=(Button)this.findViewById(R.id.about_device_restore_btn);
        btn_update.setOnClickListener(new LocalClick());
        btn_restore.setOnClickListener(new LocalClick());
        // Update starts disabled while restore stays usable, so only the restore dialog can be
        // opened until the button is enabled.
        btn_update.setEnabled(false);
        
        handler = new Handler();
        // The poll state lives in this anonymous Runnable's own fields, so wait_times carries over
        // between runs until a timeout or a failure resets it to 0.
        runnable = new Runnable() {
         	int wait_times=0;
         	int status = 0;
                @Override
                public void run() {
                	wait_times++;
                	//wait result
                	status = VideoJNILib.GetCommandResult("DEVALIAS");
                	if(status == 0){
                    	//没收到返回时每200毫秒再查询，超时提示网络异常
                    	wait_times++;
                	    // wait_times rises by 2 on each run that sees 0, so the limit of 50 is
                	    // reached on the 25th empty poll, after 24 waits of 200 ms, about 4.8 s.
                	    if(wait_times>=50){
                		   wait_times = 0;
                	       Toast.makeText(AboutDevice.this, getString(R.string.network_abnormal), Toast.LENGTH_SHORT).show();
                	       handler.removeCallbacks(runnable);
                	    }else{
                           //延迟200毫秒再执行此process
              	           handler.postDelayed(this, 200);
                    	}
                    }else{
                    	// Status 65535 ends polling with no message. Any other non-zero status
                    	// shows modify_alias_abnormal and resets the counter so a later poll
                    	// starts from zero.
                    	if(65535 != status){
                    		wait_times = 0;
                		    Toast.makeText(AboutDevice.this, getString(R.string.modify_alias_abnormal), Toast.LENGTH_SHORT).show();
                    		handler.removeCallbacks(runnable);
                    	}
                    }
                }            
            };
   }
    //横屏竖屏的事件监听
   public void onConfigurationChanged(Configuration newConfig){
    	// Toasts the new orientation, then passes the change on to the base Activity.
    	if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
    		Toast.makeText(this,"横屏", Toast.LENGTH_SHORT).show();
    	}else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
    		Toast.makeText(this,"竖屏", Toast.LENGTH_SHORT).show();
    	}
    	super.onConfigurationChanged(newConfig);
    }	
   /**
    * Both buttons share this listener class, which switches on the clicked view ID; each action
    * runs only from its dialog's positive button.
    */
   class LocalClick implements View.OnClickListener{
        public  void onClick(View w){
           switch(w.getId()){
           case R.id.about_device_update_btn: 
        	   new AlertDialog.Builder(AboutDevice.this).setTitle(getString(R.string.about_device_update_tips)).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(getString(R.string.yes_prompt), new DialogInterface.OnClickListener() {
   				@Override
   				public void onClick(DialogInterface dialog,int whichButton) {
   					// Confirming update calls DeInitAllLibrary on the native layer and clears
   					// run_thread_flag.
   					VideoJNILib.DeInitAllLibrary();
   					run_thread_flag=false;
   				}
   			}).setNegativeButton(getString(R.string.cancel_prompt),new DialogInterface.OnClickListener(){
   				// Cancel has no action; the dialog just closes.
   				@Override
   				public void onClick(DialogInterface dialog, int which) {				
   				}
   			}).show();
   			break;
           case R.id.about_device_restore_btn:
        	   new AlertDialog.Builder(AboutDevice.this).setTitle(getString(R.string.about_device_restore_tips)).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(getString(R.string.yes_prompt), new DialogInterface.OnClickListener() {
                  @Override
  				public void onClick(DialogInterface dialog,int whichButton) {
                	  // Restore sends the selected device ID to the native layer; no result is
                	  // polled or shown for it here.
                	  VideoJNILib.RestoreDeviceConfig(strSelDEVID);  
  				}
  			    }).setNegativeButton(getString(R.string.cancel_prompt),new DialogInterface.OnClickListener(){
  				@Override
  				public void onClick(DialogInterface dialog, int which) {				
  				}
  			    }).show();
  			    break;
           }
        }
    }
}
