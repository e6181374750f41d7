/*
 * Password-recovery screen: the user enters a name plus an email and/or a mobile number. The click
 * handler checks these and passes them to VideoJNILib.ForgetUserPassword, then a Runnable polls
 * VideoJNILib.GetCommandResult("GETPASS") on a Handler every 200 ms until it gets a result or
 * times out. The Runnable reads strEmail and strMobile, which the click handler sets, to pick the
 * success message. Every outcome is shown in a Toast, and only success closes the activity.
 */
package com.elvivik.ww;

import android.app.Activity;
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
 * 找回用户密码界面
 *
 */
public class Get_UserPassword extends Activity{	
	private EditText hName;
	private EditText hEmail;
	private EditText hMobile;
	private Button hSubmit;
	private String strName, strEmail, strMobile;
	private TextView titleName = null;
	private Handler handler;	 
	private Runnable runnable;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// requestWindowFeature must come before setContentView or Android throws. The titlebar
		// layout is attached afterwards so that titleName below can be found.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.forget_password);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		titleName = (TextView)findViewById(R.id.titleName);
		titleName.setText(getString(R.string.forget_password_title));
		
		hName = (EditText)findViewById(R.id.forget_pass_edit_name);
		hEmail = (EditText)findViewById(R.id.forget_pass_edit_email);
		hMobile = (EditText)findViewById(R.id.forget_pass_edit_mobile);
		hSubmit = (Button) findViewById(R.id.forget_pass_btn);
		hSubmit.setOnClickListener(new LocalClick());
        
        handler = new Handler();		 
		// The same Runnable object is reused for every submit, so wait_times carries over between
		// submits except where a branch resets it to 0. The first poll runs synchronously from the
		// click handler; later polls arrive through postDelayed.
		runnable = new Runnable() {
			int wait_times = 0;
			int status = 0;
			@Override
			public void run(){							
				wait_times++;				
				status=VideoJNILib.GetCommandResult("GETPASS");
				if(0 == status)
				{
					// With the increment at entry, each pending poll adds 2, so the limit of 50 is
					// reached on the 25th poll, after 24 delays of 200 ms, about 4.8 s.
					wait_times++;
					if(wait_times >= 50)
					{
						wait_times = 0;
						Toast.makeText(Get_UserPassword.this, getString(R.string.network_abnormal), Toast.LENGTH_SHORT).show();
						handler.removeCallbacks(runnable);
					}
					else
						handler.postDelayed(this, 200);
				}
				else if(0xFFFF == status)
				{
					// removeCallbacks drops any queued copy of this Runnable so no further result
					// is read before finish().
					handler.removeCallbacks(runnable);
					// The success message depends on which contact fields were filled: both, only
					// email, or only mobile. finish() runs after this choice regardless.
					if((strEmail.length()>1) && (strMobile.length()>1))
					{
						Toast.makeText(Get_UserPassword.this, getString(R.string.forget_pass_verify_emailmobile_ok), Toast.LENGTH_LONG).show();
					}
					else if((strEmail.length()>1) && (strMobile.length()<1))
					{
						Toast.makeText(Get_UserPassword.this, getString(R.string.forget_pass_verify_email_ok), Toast.LENGTH_LONG).show();
					}
					else if((strEmail.length()<1) && (strMobile.length()>1))
					{
						Toast.makeText(Get_UserPassword.this, getString(R.string.forget_pass_verify_mobile_ok), Toast.LENGTH_LONG).show();
					}
					finish();
				}
				else if(0x0E12 == status)
				{
					wait_times = 0;
					Toast.makeText(Get_UserPassword.this, getString(R.string.forget_pass_verify_id_fail), Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
				}
				else if(0x0E24 == status)
				{
					wait_times = 0;
					Toast.makeText(Get_UserPassword.this, getString(R.string.forget_pass_verify_email_fail), Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
				}
				else if(0x0E25 == status)
				{
					wait_times = 0;
					Toast.makeText(Get_UserPassword.this, getString(R.string.forget_pass_verify_mobile_fail), Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
				}
				else //其它失败
				{
					wait_times = 0;
					Toast.makeText(Get_UserPassword.this, getString(R.string.forget_pass_verify_fail), Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
				}
			}
		};	
	}
	
	class LocalClick implements View.OnClickListener{	
		public void onClick(View w) {
			switch(w.getId()) {
			case R.id.forget_pass_btn:			
				strName = hName.getText().toString();
				strEmail = hEmail.getText().toString();
				strMobile = hMobile.getText().toString();
				// The name must be non-empty with a MyUtil.getWordCount of at most 20, and at
				// least one of email or mobile is needed before the request is sent.
				if((strName.length()>=1) && (MyUtil.getWordCount(strName) <= 20))
				{
					if ((strEmail.length() < 1) && (strMobile.length() < 1)) 
					{
						Toast.makeText(Get_UserPassword.this, getString(R.string.forget_pass_emailmobileNULL), Toast.LENGTH_SHORT).show();
					}
					else
					{
						VideoJNILib.ForgetUserPassword(strName, strEmail, strMobile);
						runnable.run();
					}
				}
				else
					Toast.makeText(Get_UserPassword.this, getString(R.string.forget_pass_idNULL), Toast.LENGTH_SHORT).show();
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
			Toast.makeText(Get_UserPassword.this, "横屏", Toast.LENGTH_SHORT).show();
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)//竖屏
		{
			Toast.makeText(Get_UserPassword.this, "竖屏", Toast.LENGTH_SHORT).show();
		}
		super.onConfigurationChanged(newConfig);
	}
}
