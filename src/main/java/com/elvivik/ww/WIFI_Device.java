/*
 * Sends a Wi-Fi SSID and password to the device chosen on the previous screen. In MASTER network
 * mode it then disconnects Wi-Fi through WIFIUtil and exits the app. onCreate asks the native
 * library for the device's SSIDs and starts a poller that loads them into datas and prefills the
 * SSID field. On first window focus a drop-down popup is built over that list, and the adapter's
 * picks and deletions come back through handleMessage. The setup button checks the fields, sends
 * the configuration and shows the follow-up dialogs.
 */
package com.elvivik.ww;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvivik.ww.util.ExitApplication;
import com.elvivik.ww.util.WIFIUtil;

import java.util.ArrayList;

public class WIFI_Device extends Activity implements Handler.Callback{

	private ImageButton  hImgBtn;
	private EditText     hSSID;
	private EditText     hPASS;
	private Button       hScanBtn;
	private Button       hSetupBtn;
	private String       strSelDEVID;
	private String       LoginUserName;
	/**
	 * Compared against "MASTER" after a setup is sent; only that value disconnects Wi-Fi, releases
	 * the native library and exits the app.
	 */
	private String       Network_Mode;
	
	private PopupWindow  selectPopupWindow  = null;
	private OptionsAdapter optionsAdapter = null;
	/**
	 * One list shared by three users: the poller clears and refills it, the popup adapter displays
	 * it, and handleMessage reads and removes entries by index.
	 */
	private ArrayList<String> datas = new ArrayList<String>();
	private Handler handler;
	private ListView listView = null;
	private int pwidth;
	
	/**
	 * Set true once the popup has been built; the drop-down button does nothing until then.
	 */
	private boolean flag = false;
	
	private TextView titleName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.wifi_device);
		
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);  
		
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText(getString(R.string.wifi_device_title));
		
		Intent      intent  = this.getIntent();
        Bundle bundle       = intent.getExtras();
        
        mWifiUtil = new WIFIUtil(this);
        
        strSelDEVID   = bundle.getString("SEL_DEVID"); 
		LoginUserName = bundle.getString("LOGIN_USER");
		Network_Mode  = bundle.getString("NET_MODE");
        
		hSSID = (EditText)findViewById(R.id.wifi_device_edit_ssid);
		hPASS = (EditText)findViewById(R.id.wifi_device_edit_pass);
		hScanBtn = (Button)findViewById(R.id.wifi_device_btn_scan);
		hSetupBtn = (Button)findViewById(R.id.wifi_device_btn_setup);
		hImgBtn = (ImageButton)findViewById(R.id.wifi_device_ImgBtn_Down);
		
		hScanBtn.setOnClickListener(new LocalClick());
		hSetupBtn.setOnClickListener(new LocalClick());
		  
		// Hidden on start; LocalClick's switch has no case for this button, so a click would do
		// nothing anyway.
		hScanBtn.setVisibility(android.view.View.INVISIBLE);
		  
		initDatas();
		 
		//65535: 上次获取wifi信息已成功
		int wifi_status = VideoJNILib.GetCommandResult("GETWIFI");
		// When the last fetch did not succeed, a new one is requested for this user and device;
		// the poller below collects the result either way.
		if(65535 != wifi_status)
		{
			VideoJNILib.GetWIFIConfigCMD(LoginUserName,strSelDEVID);
		}
	    //设置wifi信息等待定时器
		net_handler = new Handler();
		// The first run happens synchronously at the end of onCreate; later runs are re-posted
		// every 200 ms only while the status is 0. The counters live on this Runnable instance, so
		// they persist between runs.
		runnable = new Runnable() {
    			
			int wait_times = 0;
			int status = 0;
			int ret = 0;
			// Receives up to 16 SSIDs from GetWIFIConfigResult, whose return value is used as the
			// count to read.
			String []strSSID = new String[16];
			@Override 
			public void run() {
				
				wait_times ++;
				//获取wifi信息
				status = VideoJNILib.GetCommandResult("GETWIFI");
				// Any status other than 0 or 65535 posts nothing, so polling ends without loading
				// a list.
				if(status == 0)
				{ //ap自动收索中等待
					// The counter is bumped twice per waiting tick, so the limit of 50 is reached
					// after 25 ticks, about 5 seconds at 200 ms.
					wait_times ++;
					if(wait_times >= 50)
					{ //等待超时
						wait_times = 0;
						//执行定时去掉
					    net_handler.removeCallbacks(runnable);
						
					}
					else
					{
						net_handler.postDelayed(this, 200);
					}
				}
				else if(65535 == status)
				{ //ap收索成功
					net_handler.removeCallbacks(runnable);	
					//获取收索结果
					ret = VideoJNILib.GetWIFIConfigResult(strSelDEVID, strSSID);
					System.out.println("get all device = " + ret);
					// Cleared before refilling so a repeated result does not duplicate entries.
					initDatas();
					for (int j = 0; j < ret; j++) {
						if(strSSID[j] != null)
						{
						   if(strSSID[j].length() > 0)
						      addDataItem(strSSID[j]);
						   System.out.println("app  " + strSSID[j]);							   
						}
					}
					hSSID.setText(strSSID[0]);
				}
			}
		};
		//开始定时检测结果
		runnable.run();
		
		ExitApplication.getInstance().addActivity(this);
	}
    
    private WIFIUtil mWifiUtil;	
	private ProgressDialog pd;
	//设置ap 定时
	private Handler net_handler;
	private Runnable runnable;
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			Toast.makeText(this, "横屏", Toast.LENGTH_SHORT).show();
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			Toast.makeText(this, "竖屏", Toast.LENGTH_SHORT).show();
		
		super.onConfigurationChanged(newConfig);
	}
	  
    
	public void onWindowFocusChanged(boolean hasFocus) {

	    super.onWindowFocusChanged(hasFocus);
	    // The body runs once, because flag is set inside it and later focus changes skip it. By
	    // first focus the SSID field has been laid out, so the getWidth call in initWedget returns
	    // its real width.
	    while(!flag) {
	    	initWedget();
	    	flag = true;
	    }
	}
	
	private void initWedget() {
		handler = new Handler(this);
		pwidth = hSSID.getWidth();
		//初始化下拉图标功能
		hImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(flag) {
						popupWindwShowing();
					}
				}
			});
			 

		initPopuWindow();
	}

	private void initDatas() {

		datas.clear();
	}
	
	//更新Dev的SSID
	private void addDataItem(String strItem)
	{
	 	datas.add(strItem);
	}
		
	private void initPopuWindow() {
		View optionsView = this.getLayoutInflater().inflate(R.layout.options, null);
		listView = (ListView) optionsView.findViewById(R.id.list);
		// The adapter is given datas and the handler whose messages arrive in handleMessage.
		optionsAdapter = new OptionsAdapter(this, handler, datas, false);
		listView.setAdapter(optionsAdapter);
		// Sized to the SSID field's width; the true argument makes the popup focusable.
		selectPopupWindow = new PopupWindow(optionsView, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	//显示下拉框
	public void popupWindwShowing() {
		selectPopupWindow.showAsDropDown(hSSID,0,-3);
	}
	
	//取消下拉框
	public void dismiss() {
		selectPopupWindow.dismiss();
	}
	
	class LocalClick implements View.OnClickListener {
		public void onClick(View v) {
			switch(v.getId()) {
			  case R.id.wifi_device_btn_setup:
			    if(hSSID.getText().length()<1)
			    {
				   Toast.makeText( WIFI_Device.this,
					   		      getString(R.string.wifi_fail_ssidNULL),
					   		      Toast.LENGTH_SHORT).show();
				   hSSID.setFocusable(true);
			    }
			    else
			    {
			      if(hPASS.getText().length()<1)
			      {
				     new AlertDialog.Builder(WIFI_Device.this).setTitle(getString(R.string.wifi_TFpass_NULL)).setIcon(
				     android.R.drawable.ic_dialog_info).setPositiveButton(getString(R.string.yes_prompt),
					                                                    new DialogInterface.OnClickListener() {
										    		 public void onClick(DialogInterface dialog, int which)
												     {
										    			 // Once confirmed, the configuration is sent and this
										    			 // screen is finished before any mode-specific
										    			 // follow-up.
										    			 VideoJNILib.SetWIFIConfig(LoginUserName,strSelDEVID,
										    					                   hSSID.getText().toString(),
										    			                           hPASS.getText().toString());
										    			 WIFI_Device.this.finish();
										    			 if(Network_Mode.equals("MASTER"))
										    			 {
										    				 // In MASTER mode Wi-Fi is disconnected and a notice
										    				 // is shown. Without waiting for it, the native
										    				 // library is released and the app exits.
										    				 mWifiUtil.disConnectionWifi();
										    				 new AlertDialog.Builder(WIFI_Device.this).setTitle(
										    						getString(R.string.wifi_prompt_title)).setMessage(
										    				        getString(R.string.wifi_config_ok_switch_net)).setPositiveButton(
								    							    getString(R.string.yes_prompt),null).show();
										    				 
										    				 VideoJNILib.DeInitAllLibrary();
										    				ExitApplication.getInstance().exit();
										    			 }
										    			 else
										    			 {
										    				 new AlertDialog.Builder(WIFI_Device.this).setTitle(
												    					getString(R.string.wifi_prompt_title)).setIcon(
												    			        android.R.drawable.ic_dialog_info).setPositiveButton(
										    						    getString(R.string.wifi_config_ok),
										    						    new DialogInterface.OnClickListener(){
										    					        public void onClick(DialogInterface dialog, int which)
												                        {
										    					        	if(Network_Mode.equals("MASTER"))
									    			                        {
										    					        	VideoJNILib.DeInitAllLibrary();
										    					        	ExitApplication.getInstance().exit();
										    					        	}
												                        }
										    				            }).show();
										    			 }
										             }
									              }).setNegativeButton(
										    		 getString(R.string.wifi_pass_again),
										    		 new DialogInterface.OnClickListener() {
										    		 // Declining just closes the dialog so that a
										    		 // password can be entered.
										    		 public void onClick(DialogInterface dialog, int which) {
						    				    	 }
						    				          }).show();
			      }
			      else
			      {
			    	// With a password the configuration is sent at once. The dialog only decides,
			    	// on OK, whether MASTER mode tears the connection down and exits.
			    	VideoJNILib.SetWIFIConfig(LoginUserName,strSelDEVID,
					                          hSSID.getText().toString(),
					                          hPASS.getText().toString());
			    	new AlertDialog.Builder(WIFI_Device.this).setTitle(
					     getString(R.string.wifi_prompt_title)).setIcon(
				         android.R.drawable.ic_dialog_info).setPositiveButton(
						 getString(R.string.wifi_config_ok),
						 new DialogInterface.OnClickListener(){
					     public void onClick(DialogInterface dialog, int which)
				         {
					    	if(Network_Mode.equals("MASTER"))  
				            {
					    	  mWifiUtil.disConnectionWifi();
							  VideoJNILib.DeInitAllLibrary();
							  ExitApplication.getInstance().exit();
				            }
				         }
				       }).show();
			      }
			    }
		     break;
			}
		}
	 }

	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		
		// A what of 1 puts entry selIndex into the SSID field, clears the password and closes the
		// popup. A what of 2 removes entry delIndex and refreshes the adapter. Other values are
		// ignored. Both indexes must lie within datas.
		switch(msg.what) {
		case 1:
			int selIndex = data.getInt("selIndex");
			hSSID.setText(datas.get(selIndex));
			hPASS.setText("");
			this.dismiss();
			break;
		case 2:
			int delIndex = data.getInt("delIndex");
			datas.remove(delIndex);
			optionsAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Returns false in every case, so the message is not marked as handled.
		return false;
	}
}
