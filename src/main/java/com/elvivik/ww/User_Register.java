/*
 * Collects the account, email, mobile and password, checks their lengths, and passes them to the
 * native registration request. The answer comes back later: a Runnable, run first by the submit
 * click, polls the NEWUSER command result every 200 ms on the main thread. On 0xffff it hands the
 * lower-cased account back to the caller as RESULT_OK with extra REGISTER_USER and finishes. Every
 * other final status shows a toast and stops polling, so the user can submit again.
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

public class User_Register extends Activity
{
	private EditText account;
	private EditText email;
	private EditText mobile;
    private EditText pass;
	private Runnable runnable;

	private  Handler handler;
	
    private Button submit;
    private boolean run_thread_flag;
    
    private TextView titleName = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.user_register);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(getString(R.string.register_title));
        
        account = (EditText) findViewById(R.id.register_edit_account);
        
        email = (EditText) findViewById(R.id.register_edit_email);
        mobile = (EditText) findViewById(R.id.register_edit_mobile);
        pass = (EditText) findViewById(R.id.register_edit_pwd);

        submit = (Button) findViewById(R.id.register_btn_register);
        submit.setOnClickListener(new LocalClick());
        
        handler = new Handler();
        
		runnable = new Runnable()
		{
			// One Runnable instance serves every submit, so wait_times carries over; each final
			// branch except success resets it.
			int wait_times = 0;
			int status     = 0;
			
			public void run()
			{
				wait_times ++;
				status = VideoJNILib.GetCommandResult("NEWUSER");
				// Status 0 means still pending: each tick adds 2, so 50 is reached after 25 ticks
				// of 200 ms, about 5 seconds, before the network warning.
				if(status == 0)
				{
					wait_times ++;
					if(wait_times >= 50)
					{
						wait_times = 0;
						Toast.makeText(User_Register.this, getString(R.string.network_abnormal),Toast.LENGTH_SHORT).show();
						handler.removeCallbacks(runnable);
					}	
					else
						handler.postDelayed(this, 200);
				}
				else if(0xffff == status)
				{
					Toast.makeText(User_Register.this, getString(R.string.register_account_ok),Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
					
					Intent intent = new Intent();
					
					// Lower-cased exactly as it was sent to RegisterUserInfo, so the login screen
					// shows the name as it was stored.
					intent.putExtra("REGISTER_USER",account.getText().toString().toLowerCase());

					User_Register.this.setResult(RESULT_OK, intent);

					finish();
				}
				else if(3585 == status)
				{
					wait_times = 0;
					Toast.makeText(User_Register.this, getString(R.string.register_fail_idexist),Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
				}
				else if(3602 == status)
				{
					wait_times = 0;
					Toast.makeText(User_Register.this, getString(R.string.register_fail_idinvalid),Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
				}
				else
				{
					wait_times = 0;
					Toast.makeText(User_Register.this, getString(R.string.register_fail_abnormal),Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
				}
			}
		};	
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(this, "横屏", Toast.LENGTH_SHORT).show();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Toast.makeText(this, "竖屏", Toast.LENGTH_SHORT).show();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy()
	{
		// Stops a pending result poll so it cannot show toasts after the screen is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	
	class LocalClick implements View.OnClickListener
	{
        public void onClick(View w)
        {
			switch(w.getId())
			{
			//listen to the register button
			case R.id.register_btn_register:
				// Account and password must be non-empty, and each may have a count of at most 20
				// from MyUtil.getWordCount.
				if((account.getText().length() < 1) 
				 ||(pass.getText().length() < 1)
				 ||(MyUtil.getWordCount(account.getText().toString()) > 20)
				 ||(MyUtil.getWordCount(pass.getText().toString()) > 20)
				)
				{
					Toast.makeText(User_Register.this, getString(R.string.register_fail_idpassNULL),Toast.LENGTH_SHORT).show();		
				}
				else if( ((email.getText().length() < 1) && (mobile.getText().length() < 1))
						 ||(MyUtil.getWordCount(email.getText().toString()) > 20)
						 ||(MyUtil.getWordCount(mobile.getText().toString()) > 11)
				)
				{
					Toast.makeText(User_Register.this, getString(R.string.register_fail_emailmobileNULL),Toast.LENGTH_SHORT).show();		
				}
				else
				{
					VideoJNILib.RegisterUserInfo(account.getText().toString().toLowerCase(), 
												 email.getText().toString(), 
												 mobile.getText().toString(), 
												 pass.getText().toString());
					// Calling run directly makes the first poll happen at once on the click; later
					// polls come through handler.
					runnable.run();
				}
				break;
		
			}
		}
	}
}
