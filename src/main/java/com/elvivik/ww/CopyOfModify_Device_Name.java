/*
 * Renames one device. The ID and current name come from the SEL_DEVID and SEL_DEVNAME extras and
 * are shown in disabled fields, and the user types a new name. A click sends UpdateDeviceName for
 * the selected ID, keeps the new name in strNewDEVName and runs the polling Runnable once; the
 * Runnable re-posts itself every 200 ms while the DEVALIAS result is 0. On 65535 it updates the
 * local record, returns RESULT_OK with the ID and new name, and finishes; any other result or a
 * timeout shows a toast and stops polling.
 */
package com.elvivik.ww;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class CopyOfModify_Device_Name extends Activity {
	private Button submit;
	private EditText devid, devname,devnameN;
	private String strSelDEVID,strSelDEVName;		//选择
	private String strNewDEVName;
	private Handler handler;
	private Runnable runnable;
	private boolean run_thread_flag;
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.modify_dev_name);
          Intent intent = this.getIntent();
          Bundle bundle = intent.getExtras();
          // Throws if launched without extras. Both values are used only to fill the read-only
          // fields and for the rename call.
          strSelDEVID = bundle.getString("SEL_DEVID");
          strSelDEVName = bundle.getString("SEL_DEVNAME");
          devid = (EditText) this.findViewById(R.id.modify_devicename_edit_devid);
          devname = (EditText) this.findViewById(R.id.modify_devicename_edit_old_devname);
          devnameN = (EditText) this.findViewById(R.id.modify_devicename_edit_new_devname);
          devid.setText(strSelDEVID);
          devname.setText(strSelDEVName);
          // The ID and old name are display-only, so devid keeps the SEL_DEVID value that the
          // click check and the success path both read.
          devid.setEnabled(false);
          devname.setEnabled(false);
          submit = (Button) this.findViewById(R.id.modify_devicename_btn);
          submit.setOnClickListener(new LocalClick());
          
          handler = new Handler();
          // The counter and status are fields of this single Runnable, so they persist between
          // clicks and are reset to 0 only on a timeout or a failure.
          runnable = new Runnable() {
        	    int wait_times=0;
         	    int status = 0;
                @Override
                public void run() {
                    wait_times++;
                    status = VideoJNILib.GetCommandResult("DEVALIAS");
                	if(status == 0){
                    //没收到返回时每200毫秒再查询，超时提示网络异常
                		wait_times++;
                		// wait_times gains 2 per empty poll, so 50 is reached on the 25th, after
                		// roughly 4.8 s of 200 ms waits.
                		if(wait_times>=50){
                		    wait_times = 0;
                	        Toast.makeText(CopyOfModify_Device_Name.this, getString(R.string.network_abnormal), Toast.LENGTH_SHORT).show();
                	        handler.removeCallbacks(runnable);

                	    }else{
                           //延迟200毫秒再执行此process
              	           handler.postDelayed(this, 200);
                    	}
                    }else{
                    	if(65535 == status){
                   	        // The local record changes only after 65535 confirms, with the new name
                   	        // sent at click time.
                   	        VideoJNILib.UpdateDeviceBaseInfo(devid.getText().toString(), strNewDEVName);
                            handler.removeCallbacks(runnable);
                            Toast.makeText(CopyOfModify_Device_Name.this, getString(R.string.modify_alias_ok), Toast.LENGTH_SHORT).show();
               		        Intent intent = new Intent();
               		        intent.putExtra("MODIFY_DEVICENAME_ID", devid.getText().toString());
               		        intent.putExtra("MODIFY_DEVICENAME_NAME", strNewDEVName);
               		        // The caller reads MODIFY_DEVICENAME_ID and MODIFY_DEVICENAME_NAME.
               		        CopyOfModify_Device_Name.this.setResult(RESULT_OK, intent);			
               		        CopyOfModify_Device_Name.this.finish();
                    	} else {//其他的原因都是不正常
                    		    wait_times = 0;
               		        Toast.makeText(CopyOfModify_Device_Name.this, getString(R.string.modify_alias_abnormal), Toast.LENGTH_SHORT).show();
               		        handler.removeCallbacks(runnable);
                    	}
                    }
                }
            };
    }
    
    //	横屏竖屏的事件监听
    public void onConfigurationChanged(Configuration newConfig){
    	    	
    	// Toasts the new orientation, then passes the change on to the base Activity.
    	if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
    		Toast.makeText(this,"横屏", Toast.LENGTH_SHORT).show();
    	}else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
    		Toast.makeText(this,"竖屏", Toast.LENGTH_SHORT).show();
    	}
    	super.onConfigurationChanged(newConfig);
    }
    
    class LocalClick implements View.OnClickListener
    {
        public  void onClick(View w){
            
           switch(w.getId()){
	       case R.id.modify_devicename_btn: 
	       //如果设备编号和新名称其中任意一个为空,不允许修改
	           if(devid.getText().length() < 1 || devnameN.getText().length() < 1) {
                  Toast.makeText(CopyOfModify_Device_Name.this, getString(R.string.modify_alias_idNULL), Toast.LENGTH_SHORT).show();
               } else {
            	   strNewDEVName = devnameN.getText().toString();
            	   // The rename targets strSelDEVID, while the success path reads devid's text;
            	   // the two match because the field cannot be edited.
            	   VideoJNILib.UpdateDeviceName(strSelDEVID,strNewDEVName);
                   //查询修改结果
                   runnable.run();
               }	
	           break;
           }
        }
    }
}
