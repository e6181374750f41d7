/*
 * Collects a device ID, name and password, asks the native layer to bind the device to the user
 * from the LOGIN_USER extra, and polls for the answer. A click validates the inputs, stores the
 * upper-cased ID and the name in fields, calls VideoJNILib.AddDevice and runs the polling Runnable
 * once. While the ADD_DEV result is 0, the Runnable re-posts itself every 200 ms through the
 * Handler. On 65535 the device is added to the local list, RESULT_OK is returned with the ID and
 * name, and the screen closes; other codes show matching toasts and stop polling.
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

import java.util.Locale;

public class Add_Device extends Activity {
	private Button submit;
	private EditText devname,devid,devpass;
	private TextView titleName = null;
	private String LoginUserName;
	private String strDevid, strDevname;
	private Handler handler;
	private Runnable runnable;
    private boolean run_thread_flag;
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          //自定义标题栏
          requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
          setContentView(R.layout.add_device);
          getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar); 
          
          titleName=(TextView) this.findViewById(R.id.titleName);
          titleName.setText(getString(R.string.add_device_title)); 
          //通过Intent的关联，接收传递过来的信息。
          Intent intent = this.getIntent();
          // Throws if the Intent has no extras. A missing LOGIN_USER key gives null, which is
          // later passed to AddDevice as it is.
          LoginUserName = intent.getExtras().getString("LOGIN_USER");
          devname = (EditText) this.findViewById(R.id.add_device_edit_name);
          devid = (EditText) this.findViewById(R.id.add_device_edit_devid);
          devpass = (EditText) this.findViewById(R.id.add_device_edit_pwd);
          submit = (Button) this.findViewById(R.id.add_device_btn);
          submit.setOnClickListener(new LocalClick());
          handler = new Handler();
          // The counter and last status are fields of this one Runnable, so they persist across
          // clicks. A timeout and each failure reset wait_times to 0; success does not, since the
          // activity then finishes.
          runnable = new Runnable() {
        	    int wait_times=0;
        	    int status;
                @Override
                public void run() {
                	   wait_times++;
                    //wait result
                	status = VideoJNILib.GetCommandResult("ADD_DEV");
                	if(status == 0){
                		//没收到返回时每200毫秒再查询，超时提示网络异常
                	    wait_times++;
                		// Each empty poll adds 2 to wait_times, so the timeout fires on the 25th
                		// empty result, after 24 waits of 200 ms, about 4.8 s plus the call time.
                		if(wait_times>=50){
                		    wait_times = 0;
                	           Toast.makeText(Add_Device.this, getString(R.string.network_abnormal), Toast.LENGTH_SHORT).show();
                	           handler.removeCallbacks(runnable);
                	    }else{
                    	    //延迟200毫秒再执行此process
                	    	handler.postDelayed(this, 200);		
                	    }
                	}else{ 	
                	    if(65535 ==status){
                	    	// The device joins the local list only after 65535 confirms it;
                	    	// strDevid and strDevname are the upper-cased ID and the name sent.
                	    	VideoJNILib.AddDeviceToList(strDevid, strDevname);
                            handler.removeCallbacks(runnable);
                    	    Toast.makeText(Add_Device.this, getString(R.string.add_device_ok), Toast.LENGTH_SHORT).show();
               		        //添加的新的设备名称胡能够返回上一个页面进行刷新
                    	    Intent intent = new Intent();
                   		    intent.putExtra("ADD_DEVICE_ID", strDevid);
                   		    intent.putExtra("ADD_DEVICE_NAME", strDevname);
                   		    //表示成功了还是失败了
               		        Add_Device.this.setResult(RESULT_OK, intent);			
               		        Add_Device.this.finish();	
                	    } else if(3586 ==status){
                	    	wait_times = 0;
               		        Toast.makeText(Add_Device.this, getString(R.string.add_fail_id_existed), Toast.LENGTH_SHORT).show();
               		        handler.removeCallbacks(runnable);
                	    } else if(3633 ==status){
                	    	wait_times = 0;
               		        Toast.makeText(Add_Device.this, getString(R.string.add_fail_user_FULL), Toast.LENGTH_SHORT).show();
               		        handler.removeCallbacks(runnable);
                	    } else if(3604 ==status){
                	    	wait_times = 0;
               		        Toast.makeText(Add_Device.this, getString(R.string.add_fail_id_illegal), Toast.LENGTH_SHORT).show();
               		        handler.removeCallbacks(runnable);
                	    } else if(3601 ==status){
                	    	wait_times = 0;
               		        Toast.makeText(Add_Device.this, getString(R.string.add_fail_pass_invalid), Toast.LENGTH_SHORT).show();
               		        handler.removeCallbacks(runnable);
                	    }else { //其他的原因都是不正常
                	    	wait_times = 0;
               		        Toast.makeText(Add_Device.this, getString(R.string.add_fail_abnormal), Toast.LENGTH_SHORT).show();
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
	       case R.id.add_device_btn: 
	    	   // Upper-cased with Locale.ROOT so the result does not depend on the device
	    	   // language, for example the Turkish dotted i. This stored value is the one sent and
	    	   // later added to the list.
	    	   strDevid=devid.getText().toString().toUpperCase(Locale.ROOT);
	    	   // Rejects an empty ID or password, or either one counting above 20 by
	    	   // MyUtil.getWordCount. The name is not checked and may be empty.
	    	   if(strDevid.length() < 1 || devpass.getText().length() < 1 || 
	    			   MyUtil.getWordCount(strDevid)>20 || 
	    			   MyUtil.getWordCount(devpass.getText().toString())>20) {
	                   //如果输入的设备编号和密码其中任意一个为空或超长,不允许添加
                  Toast.makeText(Add_Device.this, getString(R.string.add_fail_idpass_NULL), Toast.LENGTH_SHORT).show();
	           }else{
			       strDevname=devname.getText().toString();
			       // The password is read from its field at the moment of sending and is not kept
			       // in a field.
			       VideoJNILib.AddDevice(LoginUserName, strDevid,devpass.getText().toString(),strDevname);
			       // Calling run() directly makes the first poll happen at once, synchronously on
			       // the UI thread; later polls come from handler.postDelayed.
			       runnable.run();
			    } 
			 break;
	   	   } 
	     }
    }
}
