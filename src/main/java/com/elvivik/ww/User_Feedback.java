/*
 * Collects a contact address and a feedback text, checks them and submits them through VideoJNILib
 * together with the app name, phone model and system version from MyUtil. After submitting, the
 * click handler runs the polling Runnable once. While GetCommandResult("FEEDBACK") returns 0, the
 * Runnable reposts itself on the Handler every 200 ms until a result arrives or the wait limit is
 * reached. 0xFFFF shows a success message, clears the fields and closes the screen, and any other
 * nonzero result shows a failure message and leaves the input in place.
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

public class User_Feedback extends Activity 
{
	private String LoginUserName;	
	private TextView titleName = null;	
	private EditText feedback_email;	
	private EditText feedback_text;	
		private Button submit;

	private String strUserInfo_Text;
	private String strFeedback_Text;
	
	private Handler handler;
	private Runnable runnable;
	private boolean run_thread_flag;
        
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.user_feedback);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		titleName = (TextView)findViewById(R.id.titleName);
		titleName.setText(getString(R.string.sumit_feedback_title));
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		LoginUserName = bundle.getString("LOGIN_USER");

		feedback_email = (EditText) findViewById(R.id.feedback_edit_useremail);
		feedback_text = (EditText) findViewById(R.id.feedback_edit_context);	
		submit = (Button)findViewById(R.id.feedback_btn);
		
		submit.setOnClickListener(new LocalClick());

		handler = new Handler();			
		runnable = new Runnable()
		{
			// Poll counter held by the Runnable, so it carries across polls and submissions. Each
			// poll that returns 0 raises it by 2, so the limit of 50 is reached on the 25th empty
			// poll, after 24 waits of 200 ms, about 4.8 seconds.
			int wait_times=0;
			int status=0;
			@Override
			public void run()
			{
				wait_times++;
				// A result of 0 is treated as not yet answered, 0xFFFF as success and any other
				// value as a failure code.
				status = VideoJNILib.GetCommandResult("FEEDBACK");

				if(status == 0)
				{
					wait_times++;
					if(wait_times>=50)
					{
						wait_times = 0;
						Toast.makeText(User_Feedback.this, getString(R.string.network_abnormal), Toast.LENGTH_SHORT).show();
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
					Toast.makeText(User_Feedback.this, getString(R.string.sumit_feedback_ok_message), Toast.LENGTH_SHORT).show();
					// The fields are cleared only after the server took the feedback, so a
					// rejected, failed or empty attempt keeps what the user typed.
					feedback_email.setText("");
					feedback_text.setText("");
					feedback_email.setFocusable(true);
					finish();					
				}			
				else if(0x0e02 == status)
				{	
					wait_times=0;
					Toast.makeText(User_Feedback.this, getString(R.string.add_fail_id_existed), Toast.LENGTH_SHORT).show();
					handler.removeCallbacks(runnable);
				}
				else if(0x0E31 == status)
				{
					wait_times=0;
					Toast.makeText(User_Feedback.this, getString(R.string.add_fail_user_FULL), Toast.LENGTH_SHORT).show();	
					handler.removeCallbacks(runnable);				
				}			
				else if(0x0E14 == status)
				{
					wait_times=0;
					Toast.makeText(User_Feedback.this, getString(R.string.add_fail_id_illegal), Toast.LENGTH_SHORT).show();	
					handler.removeCallbacks(runnable);					
				}			
				else if(0x0E11 == status)
				{
					wait_times=0;
					Toast.makeText(User_Feedback.this, getString(R.string.add_fail_pass_invalid), Toast.LENGTH_SHORT).show();	
					handler.removeCallbacks(runnable);					
				}				
				else
				{
					// Any other nonzero code gets the general failure message.
					wait_times=0;
					Toast.makeText(User_Feedback.this, getString(R.string.add_fail_abnormal), Toast.LENGTH_SHORT).show();	
					handler.removeCallbacks(runnable);								
				}
			}
		};	    	

	}
	
	/**
	 * Called only for configuration changes the activity declares it handles; shows a short
	 * orientation message, then hands the change to the superclass.
	 */
	@Override 
	public  void onConfigurationChanged(Configuration newConfig)
	{
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				Toast.makeText(User_Feedback.this, "\u6a2a\u5c4f", Toast.LENGTH_SHORT).show();
			}
			else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
					Toast.makeText(User_Feedback.this, "\u7ad6\u5c4f", Toast.LENGTH_SHORT).show();
			}
			super.onConfigurationChanged(newConfig);
	}        	
    
	class LocalClick implements View.OnClickListener
    {
		public void onClick(View w)
		{		
			switch(w.getId()) {

                case R.id.feedback_btn:
		    		{
		    			// Both fields are read as typed, without trimming, so a field holding only
		    			// spaces passes the empty check below.
		    			strUserInfo_Text=feedback_email.getText().toString();
		    			strFeedback_Text=feedback_text.getText().toString();
		    			
		    			// An empty address or text ends the click silently, with no message and no
		    			// submission.
		    			if(strUserInfo_Text.length()<1 || strFeedback_Text.length()<1)
		    			{
		    				return;
		    			}
		    			
		    			// MyUtil.getWordCount sets the limit: a count of 249 is accepted, and 250
		    			// or more is rejected with a message and nothing is sent.
		    			if(MyUtil.getWordCount(strFeedback_Text)>=250)
		    			{
							Toast.makeText(User_Feedback.this, getString(R.string.sumit_feedback_fail_toLong), Toast.LENGTH_SHORT).show();
		    			}
		    			else
		    			{
		    				// The result is polled at once; the poll shows success or the failure.
		    				VideoJNILib.SubmitUserFeedback(MyUtil.GetAppName(User_Feedback.this), MyUtil.GetMobileModel(),
		    						MyUtil.GetSystemVersion(), strFeedback_Text, strUserInfo_Text	);
		    				// Calling run directly makes the first poll on the click's thread;
		    				// later polls come from postDelayed on the handler created in
		    				// onCreate.
		    				runnable.run();
		    			}

		    			break;
		    		}
                default:
                    break;
			}
		}
 	
    }
    
}
