/*
 * Start-up screen that decides how to reach the device network and then hands over to login or the
 * device list. onCreate checks Wi-Fi and looks for a network named elvivik. Depending on the
 * current connection and the user's answer, it either joins that network or initializes the native
 * library at once. A poller then runs every 100 to 200 ms. It idles while pause_handle_run is 1,
 * waits for a soft-AP address when connect_ap_flag is set, and polls server and mode until it can
 * start User_Login or Device_List. Cancelling the progress dialog sets force_close, which the
 * poller turns into finishing the activity.
 */
package com.elvivik.ww;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elvivik.ww.util.ExitApplication;
import com.elvivik.ww.util.WIFIUtil;
import com.velrenor.sdk.ElvivikSDKCallBack;
import com.velrenor.sdk.ElvivikSDK_CB_MsgRespInterface;
import com.velrenor.sdk.ElvivikSDK_CB_StreamDataInterface;

import java.util.List;
import java.util.Locale;

public class welcome extends Activity {
	
	private ProgressDialog pd;
	private WIFIUtil mWifiUtil;
	
	private final int WIFI_STATE_DISABLED = WifiManager.WIFI_STATE_DISABLED;
	private final int WIFI_STATE_DISABLING = WifiManager.WIFI_STATE_DISABLING;
	private final int WIFI_STATE_ENABLED = WifiManager.WIFI_STATE_ENABLED;
	private final int WIFI_STATE_ENABLING = 4;
	private List<ScanResult> list;
	private ScanResult mScanResult;
	
	private StringBuffer sb = new StringBuffer();
	//是否连接server标识
	private int connect_status = 0;
	//程序是否需要退出
	private int force_close = 0;
	//是否找到设备热点
	private int find_elvivik_flag = 0;
	//是否暂停handle
	private int pause_handle_run = 1;
	//是否等待softap连接
	private int connect_ap_flag = 0;
	
	//存储卡实例化类
	private StorageList objStorageList;
	
	/**
	 * Returns 1 if any scan result is named "elvivik" (case ignored), otherwise 0.
	 */
	public int getElvivikNetwork(){
		if(sb != null){
			sb = new StringBuffer();
		}
		mWifiUtil.startScan();
		list = mWifiUtil.getWifiList();
		if(list != null){
			for(int i = 0 ; i < list.size(); i++){
				mScanResult = list.get(i);
	            // Needs an exact name match ignoring case. This differs from onCreate's check of
	            // the connected SSID, which only needs the name somewhere inside it and keeps
	            // case.
	            if(mScanResult.SSID.equalsIgnoreCase("elvivik")) 
	            {
	            	return 1;
	            }
			}
		}
		return 0;
	}
	/**
	 * Drops the current connection and adds an open network, with no key management, for the given
	 * name; it returns 1 whatever happens.
	 */
	public int ConnectElvivik(String SSID)
	{
		  WifiConfiguration config = new WifiConfiguration();
		  mWifiUtil.disConnectionWifi();
	      // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
	      config.SSID = "\"" + SSID + "\"";
	      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	      
	      mWifiUtil.addNetWork(config);
	      return 1;
	}
	//注册命令返回回调
	public void Register_Command_Resp()
	{
		// Hands a ReceiveCmdResp to the SDK as the command-response callback.
		ElvivikSDKCallBack javacallback = new ElvivikSDKCallBack();
		javacallback.SetCBAddress_MsgResp(new ReceiveCmdResp());
	}
	public boolean init_main()
	{
		// Returns at once after one success, which lets the poller call it on every tick.
		if(1 == connect_status)
			return true;
		
		objStorageList = new StorageList(this);
		//获取本地区域语言
		local_language = Locale.getDefault().getLanguage();
		
		verText = (TextView)findViewById(R.id.app_version_string);
		// The version label is filled in but hidden; a lookup failure only prints a stack trace.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			verText.setText("ver : " + info.versionName + " --- acmecam");
			//隐藏
			verText.setVisibility(android.view.View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("language = " + local_language);
		//初始化NDK库
        if(0 == VideoJNILib.InitNDKLibrary(mWifiUtil.GetLocalHostIP(),
        		                           objStorageList.getCurFilePath(),
        		                           objStorageList.getCurFilePath()))
        {
        	// On failure an error dialog is left open whose OK finishes this screen and exits the
        	// app, and false is returned while it waits.
        	connect_status = 0;
			new AlertDialog.Builder(welcome.this).setTitle(
			    getString(R.string.network_invalid_tips)).setIcon(
					    android.R.drawable.ic_dialog_info).setPositiveButton(
					    		"ok",
						       new DialogInterface.OnClickListener() {
						    		 public void onClick(DialogInterface dialog, int which) {
						    			 welcome.this.finish();
						    			 ExitApplication.getInstance().exit();
						    		 }
						    	  }).show();
				return false;
        }
        connect_status = 1;
		return true;
	}
	
    private Handler handler;
    private Runnable runnable;
	private TextView verText;
	//本地区域语言
	private String local_language;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.welcome);
        mWifiUtil = new WIFIUtil(this);
        // Each start-up path below that clears pause_handle_run also opens the progress dialog pd,
        // which the poller later dismisses.
        if(mWifiUtil.checkState() == WIFI_STATE_ENABLED){
        	find_elvivik_flag = getElvivikNetwork();
        	if(find_elvivik_flag == 1){
        		String now_ssid = mWifiUtil.getSSID();
        		if(now_ssid.indexOf("elvivik") >= 0)
        		{
					// Its result is ignored here. After a failure connect_status stays 0, which
					// the poller reads as mode 2, so it ends at User_Login with CONNECT 0.
					init_main();
	        		// Clearing the pause lets the poller proceed.
	        		pause_handle_run = 0;
		    		//登录对话框
		    		pd = ProgressDialog.show(this, getString(R.string.welcome_login_title), getString(R.string.welcome_login_prompt));
		    		pd.setOnKeyListener(onKeyListener);
		    	
        		}
        		else
        		{
        			// The phone is near the network but not on it. Back takes the plain start-up,
        			// yes joins elvivik first and defers init_main until a soft-AP address
        			// appears, and no starts without joining.
        			new AlertDialog.Builder(welcome.this).setTitle(
        			    getString(R.string.is_connect_AP)).setIcon(
        			    android.R.drawable.ic_dialog_info).setOnKeyListener(new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
									init_main();
					        		pause_handle_run = 0;
					        		//登录对话框
					        		pd = ProgressDialog.show(welcome.this, getString(R.string.welcome_login_title), getString(R.string.welcome_login_prompt));
					        		//监听dialog的取消，退出登录
					        		pd.setOnKeyListener(onKeyListener);
									
								}
								return false;
							}
						}).setPositiveButton(
        			    		getString(R.string.yes_connect),
    						    new DialogInterface.OnClickListener() {
        			    		 public void onClick(DialogInterface dialog, int which) {
        			    			//连接设备热点
        			    			 ConnectElvivik("elvivik");
        			    			 // With this flag set, the poller waits for the soft-AP
        			    			 // address before it calls init_main.
        			    			 connect_ap_flag = 1;
        			    			 pause_handle_run = 0;
        			    			//登陆对话框(连接网络中...)
        					    	pd = ProgressDialog.show(welcome.this, getString(R.string.welcome_login_title), getString(R.string.welcome_login_prompt));
        					    	//监听dialog的取消，退出登录
        					    	pd.setOnKeyListener(onKeyListener);
        			    		 }
        				      }).setNegativeButton(
        			    		 getString(R.string.next_connect),
    						    new DialogInterface.OnClickListener() {
        			    		 public void onClick(DialogInterface dialog, int which) {
        			    			 init_main();
        			    			 pause_handle_run = 0;
        			    			//登陆对话框(连接网络中...)
        					    	pd = ProgressDialog.show(welcome.this, getString(R.string.welcome_login_title), getString(R.string.welcome_login_prompt));
        					    	//监听dialog的取消，退出登录
        					    	pd.setOnKeyListener(onKeyListener);
        					    	 
        			    		 }
        			    	  }).show();

        		}
        	}
        	else
        	{
        		// Returning here leaves the poller unbuilt; only the error dialog from init_main
        		// remains.
        		if(false == init_main())
        		{
        			return;
        		}
        		pause_handle_run = 0;
        		//登录对话框
        		pd = ProgressDialog.show(this, getString(R.string.welcome_login_title), getString(R.string.welcome_login_prompt));
        		//监听dialog的取消，退出登录
        		pd.setOnKeyListener(onKeyListener);
        	}
        }
        else
        {
        	init_main();
        	// Without Wi-Fi the pause is cleared only after a successful init; otherwise the
        	// poller idles at 200 ms behind the error dialog.
        	if(1 == connect_status)
        	{
        		pause_handle_run = 0;
        		//登录对话框
        		pd = ProgressDialog.show(this, getString(R.string.welcome_login_title), getString(R.string.welcome_login_prompt));
        		//监听dialog的取消，退出登录
        		pd.setOnKeyListener(onKeyListener);
        		
        	}
        }
        
  		//设置服务器等待定时器
        handler = new Handler();
  		// The counters live on this Runnable instance and so persist between ticks. The first tick
  		// runs synchronously at the end of onCreate.
  		runnable = new Runnable() {
      			
  			int wait_times = 0;
  			int status = 0;
  			int wait_softap_address_times = 0;
  			@Override 
  			public void run() {
  				if(1 == pause_handle_run)
  				{
  		  			handler.postDelayed(this, 200);
  		  			return;
  				}
  				// After a cancel the address is no longer awaited, so the next check ends the activity.
  				if(1 == connect_ap_flag && 0 == force_close)
  				{
  					if(VideoJNILib.GetSoftAPModeIPAddress().length() <= 0)
  					{
  						wait_softap_address_times ++;
  						// 100 retries at 200 ms give the soft-AP address about 20 seconds before
  						// the exit dialog appears.
  						if(wait_softap_address_times > 100)
  						{
  							new AlertDialog.Builder(welcome.this).setTitle(
  				                     getString(R.string.softap_network_abnormal)).setIcon(
  				                  android.R.drawable.ic_dialog_info).setPositiveButton(
  				                         	"ok",
  				                         	new DialogInterface.OnClickListener()
  				                 {
																	
										public void onClick(DialogInterface dialog, int which)
										{
																		
										   welcome.this.finish();
										   ExitApplication.getInstance().exit();	
										}
									}).show();
  							handler.removeCallbacks(runnable);
  							return;
  						}
  			  			handler.postDelayed(this, 200);
  			  			return;
  					}
  					else
  					{
  						// connect_ap_flag stays set, so this runs on every later tick. init_main
  						// returns at once after its first success. After a failure the pause is set
  						// again, as at start-up, while its dialog waits for OK.
  						if(!init_main())
  							pause_handle_run = 1;
  					}
  				}
  				// Set by dismissDialog or onBackPressed; the poller then stops without starting
  				// another screen.
  				if(1 == force_close)
  				{
  					handler.removeCallbacks(runnable);
  					welcome.this.finish();	
  				}
  				else
  				{	
  					wait_times ++;
  					// The mode is read from the fifth tick on, or as soon as GetServerOnLine
  					// returns 65535.
  					if((wait_times >=5)||(65535 == VideoJNILib.GetServerOnLine()))
  					{	
  						status = VideoJNILib.GetNetworkWorkMode();
  						// A failed init overrides the reported mode with 2, the login path.
  						if(connect_status == 0)
  			  				status = 2;
  						// Modes other than 1, 2 or 3 post nothing, so polling ends on this screen.
  						if(status == 2)
  						{
  							// Mode 2 keeps polling every 100 ms until the server check returns
  							// 65535 or 600 ticks pass, about a minute, and then opens User_Login.
  							if((wait_times < 600)&&(65535 != VideoJNILib.GetServerOnLine()))
  				  			{
  				  			   handler.postDelayed(this, 100);
  				  			}
  				  			else
  				  			{
  				  		 		pd.dismiss();
  						   		//执行定时去掉
  							    handler.removeCallbacks(runnable);
  						  		wait_times = 0;
  						  		Intent intent = new Intent();
  								intent.setClass(welcome.this, User_Login.class);
  								// CONNECT carries connect_status, which is 1 after a good init and
  								// 0 otherwise.
  								intent.putExtra("CONNECT", connect_status);
  								intent.putExtra("RELOGIN", false);
  								
  								startActivity(intent);
  						  		welcome.this.finish();
  				  			}  
  						}
  						else if((status == 1)||(status == 3))
  						{
		  		 			// Modes 1 and 3 skip login: the soft-AP user name is sent as
		  		 			// LOGIN_USER along with NET_MODE MASTER.
		  		 			pd.dismiss();
		  				    //执行定时去掉
							handler.removeCallbacks(runnable);
						    wait_times = 0;
						    String username = VideoJNILib.GetSoftAPUser();
						    Intent intent = new Intent();
							intent.setClass(welcome.this, Device_List.class);
		  			  	    intent.putExtra("LOGIN_USER", username);
		  			  	    intent.putExtra("NET_MODE", "MASTER");
							startActivity(intent);
							welcome.this.finish();
  						}
  					}
  					else
  					{
  						// Until the mode is read, the poller re-posts itself every 100 ms.
  						handler.postDelayed(this, 100);
  					}	
  				}
  			}
  		};
  		//开始定时检测结果
        runnable.run();
  		
	}
	
	// 监听dialog退出事件
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener(){
		
		// Only back-key presses going down cancel the login; returning false leaves further
		// handling to the dialog.
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){  
				
		        dismissDialog();
		    }  
		   return false; 
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	protected void onStop(){ 
		super.onStop();
	}
		
	public void dismissDialog(){
		// Acts only while pd is showing on a live activity, so repeat calls do nothing. The
		// dismissal alone does not end the screen; the poller does that on its next tick.
		if(!welcome.this.isFinishing() && pd != null && pd.isShowing()){
			force_close = 1;
			VideoJNILib.DeInitAllLibrary();
			pd.dismiss();
		
		}
	}
	
	public void onBackPressed(){
		
		// While pd is showing, back cancels the login instead of leaving; otherwise the default
		// back behaviour applies.
		if(pd != null && pd.isShowing()){
			force_close = 1;
			VideoJNILib.DeInitAllLibrary();
			dismissDialog();
		}
		else
			super.onBackPressed();
	}
	
	//释放所有NDK资源
	public void releaseAllLibrary(){
	   VideoJNILib.DeInitAllLibrary();
    }
	
	//接收设备命令返回及流媒体数据
	public class ReceiveCmdResp implements ElvivikSDK_CB_MsgRespInterface, ElvivikSDK_CB_StreamDataInterface
	{
		@Override
		public void GetCommandResp(int respId, int respValue) {
			// Responses are only logged; the stream callbacks below ignore their data.
			System.out.println("resp id = " + respId + " value = " + respValue);
				
		}
		@Override
		public void GetVoiceStreamData(String DevID, byte[] data, int length) {
		}
		@Override
		public void GetBitmapStreamData(String DevID,int[] data, int length) {
		}

	}
	

}
