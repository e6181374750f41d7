/*
 * Shows the state of a device's storage card and lets the user format it. onCreate asks
 * VideoJNILib for the card status, and only the ready code 0xFFFF leads to reading the total and
 * free sizes into a two-element array, showing them as MB or GB and enabling the format button.
 * Any other status shows an abnormal label with zero sizes and a disabled button. The format
 * button opens a confirmation dialog, and only its positive button calls FormatDeviceStorage for
 * the same device id.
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

import java.text.DecimalFormat;

public class StorageCard extends Activity 
{
	private EditText et_cardstatus = null;
	private	EditText et_totalsize = null;
	private EditText et_unusedsize = null;
	
	private Button btn_formatcard;
	private int nCardstatus = 0;
	private int nTotalsize = 0;
	private int nUnusedsize = 0;

	/**
	 * Device id from the SEL_DEVID extra; the status, size and format calls all use it.
	 */
	private String strSelDEVID;
	private TextView titleName = null;	
	
	private Handler handler;
	private Runnable runnable;
	private boolean run_thread_flag;
	/**
	 * Filled by GetDeviceStorageInfo: index 0 holds the total size and index 1 the free size, both
	 * in units that one division by 1024 turns into MB.
	 */
	int[] storagecard_value = new int[2];
        
        
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.storagecard);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		titleName = (TextView)findViewById(R.id.titleName);
		titleName.setText(getString(R.string.storage_card_title));

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		strSelDEVID = bundle.getString("SEL_DEVID");	

		et_cardstatus = (EditText)findViewById(R.id.storage_card_status_text);
		et_totalsize = (EditText)findViewById(R.id.storage_card_toalsize_text);
		et_unusedsize = (EditText)findViewById(R.id.storage_card_unusedsize_text);
		
		btn_formatcard = (Button)findViewById(R.id.storage_card_format_btn);
		btn_formatcard.setOnClickListener(new LocalClick());
		
		// 0xFFFF is the only status treated as a ready card, and sizes are read only in that case.
		nCardstatus = VideoJNILib.GetDeviceStorageStatus(strSelDEVID);
		if(nCardstatus == 0xFFFF)
		{
			// Sizes are fetched only after the ready check; the abnormal branch writes fixed texts
			// instead of reading this array.
			VideoJNILib.GetDeviceStorageInfo(strSelDEVID, storagecard_value);
			et_cardstatus.setText(getString(R.string.storage_card_normalstatus_label));
			
                        String size_text;
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        // The test uses integer division and the output uses float division. For
                        // example, 2097152 gives 2048, which is at least 1024, so it shows
                        // "2.00 GB". A value of 512000 gives 500, which shows "500.00 MB", and 512
                        // shows "0.50 MB".
                        if((storagecard_value[0]/1024) >= 1024)
			{
                          size_text = decimalFormat.format(storagecard_value[0]/1024.0f/1024.0f);
                          et_totalsize.setText(size_text + " GB");
                        }
                        else
                        {
                          size_text = decimalFormat.format(storagecard_value[0]/1024.0f);
                          et_totalsize.setText(size_text + " MB");
                        }

                        // The free size follows the same MB or GB rule on its own, so total and
                        // free can show different units, for example 2.00 GB total with 500.00 MB
                        // free.
                        if((storagecard_value[1]/1024) >= 1024)
			{
                          size_text = decimalFormat.format(storagecard_value[1]/1024.0f/1024.0f);
                          et_unusedsize.setText(size_text + " GB");
                        }
                        else
                        {
                          size_text = decimalFormat.format(storagecard_value[1]/1024.0f);
                          et_unusedsize.setText(size_text + " MB");
                        }
			btn_formatcard.setEnabled(true);
		}
		else
		{
			// Any status other than 0xFFFF shows the abnormal label with fixed 0 MB sizes and
			// disables the button, so a card that did not report ready cannot be formatted from
			// here.
			et_cardstatus.setText(getString(R.string.storage_card_abnormalstatus_label));
                        et_totalsize.setText("0 MB");
                        et_unusedsize.setText("0 MB");
			btn_formatcard.setEnabled(false);
		}
		
		handler = new Handler();
		
		runnable = new Runnable()
		{
			int wait_times=0;
			int status=0;
			@Override
			public void run()
			{
				wait_times++;
				status = VideoJNILib.GetCommandResult("DEVALIAS");

				if(status == 0)
				{
					wait_times++;
					if(wait_times>=50)
					{
						wait_times = 0;
						Toast.makeText(StorageCard.this, getString(R.string.network_abnormal), Toast.LENGTH_SHORT).show();
						handler.removeCallbacks(runnable);
					}
					else
					{
						handler.postDelayed(this,200);		
					}				
				}			
				else if(0xFFFF == status)
				{			
					// success: nothing more to do
				}			
				else 
				{
					wait_times=0;
					Toast.makeText(StorageCard.this, getString(R.string.modify_alias_abnormal), Toast.LENGTH_SHORT).show();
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
				Toast.makeText(StorageCard.this, "\u6a2a\u5c4f", Toast.LENGTH_SHORT).show();
			}
			else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
					Toast.makeText(StorageCard.this, "\u7ad6\u5c4f", Toast.LENGTH_SHORT).show();
			}
			super.onConfigurationChanged(newConfig);
	}

	/**
	 * One listener for the activity's clickable views; only the format button id leads to any
	 * action.
	 */
	class LocalClick implements View.OnClickListener
	{
		public void onClick(View w) 
		{
			switch(w.getId()) 
			{
				case R.id.storage_card_format_btn:
				{
					// The click only opens a confirmation dialog, and FormatDeviceStorage runs
					// only from its positive button. The negative button's listener is empty, so
					// tapping it just closes the dialog.
					new AlertDialog.Builder(StorageCard.this)
					.setTitle(getString(R.string.storage_card_format_tips))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(getString(R.string.yes_prompt), 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							VideoJNILib.FormatDeviceStorage(strSelDEVID);
						}
					}).setNegativeButton(getString(R.string.cancel_prompt), 
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
						}
					}).show();  
					break;
				}	
				default:
					break;
        }
    }
  }
}
