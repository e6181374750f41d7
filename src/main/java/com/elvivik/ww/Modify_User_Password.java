/*
 * User-password change screen: the logged-in user name comes from the LOGIN_USER extra and is
 * shown read-only, and the user types the old and new passwords. Submitting calls
 * VideoJNILib.UpdateUserPass and polls GetCommandResult("USERPWD") through a Handler every 200 ms.
 * Success shows a Toast and finishes. 0x0E11 reports a wrong old password, other non-zero codes a
 * general failure, and a run of pending polls a network message, leaving the form open for another
 * try.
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
 * 修改用户密码界面
 *
 */
public class Modify_User_Password extends Activity{	
	private EditText username, olduserpass, newuserpass;
	private Button submit;
	private boolean run_thread_flag;
	private String LoginUserName;
	private TextView titleName = null;
	private Handler handler;	 
	private Runnable runnable;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modify_user_pwd);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		titleName = (TextView)findViewById(R.id.titleName);
		titleName.setText(getString(R.string.modify_devicepass_title));
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The request sends LoginUserName, not the disabled text box. getExtras returns null if
		// the Intent has no extras.
		LoginUserName = bundle.getString("LOGIN_USER");
		
		username = (EditText)findViewById(R.id.modify_userpass_edit_devid);
		olduserpass = (EditText)findViewById(R.id.modify_userpass_edit_old_devpass);	
		newuserpass = (EditText)findViewById(R.id.modify_userpass_edit_new_devpass);	
		
		username.setText(LoginUserName);
		username.setEnabled(false);
		
		submit = (Button)findViewById(R.id.modify_userpass_btn);
		submit.setOnClickListener(new LocalClick());
		 
		handler = new Handler();		 
		// One Runnable is reused for every submit; its wait_times counter is reset only by the
		// failure and timeout branches.
		runnable = new Runnable() {
			int wait_times = 0;
			int status = 0;
			@Override
			public void run(){							
				wait_times++;				
				status=VideoJNILib.GetCommandResult("USERPWD");
				if(0 == status)
				{
					// Each pending poll adds 2, so the timeout at 50 fires on the 25th poll, after
					// about 4.8 s (24 × 200 ms).
					wait_times++;
					if(wait_times >= 50)
					{
						wait_times = 0;
						Toast.makeText(Modify_User_Password.this, getString(R.string.network_abnormal), Toast.LENGTH_SHORT).show();
						handler.removeCallbacks(runnable);
					}
					else
						handler.postDelayed(this, 200);
				}
				else if(0xFFFF == status)
				{
					// This poll is the one running, so removeCallbacks only ensures no copy stays
					// queued before finish().
					handler.removeCallbacks(runnable);
					Toast.makeText(Modify_User_Password.this, getString(R.string.modify_pass_ok), Toast.LENGTH_SHORT).show();
					finish();
				}
				else if(0x0E11 == status)
				{
					wait_times = 0;
					Toast.makeText(Modify_User_Password.this, getString(R.string.modify_pass_oldpass_err), Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
				}
				else //其它失败
				{
					wait_times = 0;
					Toast.makeText(Modify_User_Password.this, getString(R.string.modify_pass_abnormal), Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
				}
			}
		};	
	}
	
	class LocalClick implements View.OnClickListener{	
		public void onClick(View w) {		
			
			switch(w.getId()) {
			case R.id.modify_userpass_btn:
				// Both passwords need at least one character and a MyUtil.getWordCount of at most
				// 20; any violation shows the same message.
				if((olduserpass.getText().length()<1) || (newuserpass.getText().length()<1)
					|| (MyUtil.getWordCount(olduserpass.getText().toString()) > 20) 
					|| (MyUtil.getWordCount(newuserpass.getText().toString()) > 20))
				{
					Toast.makeText(Modify_User_Password.this, getString(R.string.modify_pass_passNULL), Toast.LENGTH_SHORT).show();
				}
				else
				{
					VideoJNILib.UpdateUserPass(LoginUserName, olduserpass.getText().toString(), newuserpass.getText().toString());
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
			Toast.makeText(Modify_User_Password.this, "横屏", Toast.LENGTH_SHORT).show();
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)//竖屏
		{
			Toast.makeText(Modify_User_Password.this, "竖屏", Toast.LENGTH_SHORT).show();
		}
		super.onConfigurationChanged(newConfig);
	}
}
