/*
 * Shows the login screen, fills it from the account list kept by VideoJNILib, and sends the typed
 * credentials to that library, which answers later through polled command results. One Runnable
 * starts in onCreate and re-posts itself on the main-thread Handler every 100 ms. It drives a
 * delayed auto-login click, the app version check result, and the login result while
 * user_login_flag is 2. LocalClick starts the requests and sets the flags that the poller reads;
 * when the poller reads 0xffff it saves the account and opens Device_List. A drop-down PopupWindow
 * lists the saved names, is built on the first window focus, and sends its events back as Handler
 * messages to handleMessage.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvivik.ww.util.WIFIUtil;

import java.util.ArrayList;

public class User_Login extends Activity implements Handler.Callback
{
	private ImageButton BtnDown;
	private TextView verText;
    private Button BtnLogin;
    private Button BtnRegister;
    private Button BtnForgotPass;
    private Button BtnCodeLogin;
    private Button button;
    private EditText EditAccount;
    private EditText EditPassword;
    private PopupWindow selectPopupWindow = null;
    private OptionsAdapter optionsAdapter = null;
    private ImageButton BtnOption;
    /**
     * Names for the drop-down, taken from strUserName with null and empty slots skipped. The
     * adapter holds this same list object, so any change needs notifyDataSetChanged.
     */
    private ArrayList<String> datas = new ArrayList<String>();
	private ListView listView = null;
	private Handler net_handler;
	private Runnable runnable;
	private ProgressDialog pd;
	/**
	 * Stays false until initWedget has run on the first window focus; until then the drop-down
	 * button does nothing.
	 */
	private boolean flag = false;
	private TextView titleName = null;
	/**
	 * Popup width, copied from the account field at first focus, once layout has given the field a
	 * real width.
	 */
	private int pwidth;
	private WIFIUtil mWifiUtil;
    String curUserName;
    String curUserPass;
	private Handler handler;
	private RelativeLayout parent;
	private boolean location_ok = false;
	private boolean auto_login_flag = false;
	private boolean network_status = false;
	/**
	 * 0 at start, 2 while the poller waits for the USER_LOGIN result, 1 once a final status ends
	 * that wait.
	 */
	private int user_login_flag = 0;
	/**
	 * 3 for the check made at launch, 2 for a check that should report when no newer version
	 * exists, 1 once a VER result has been handled.
	 */
	private int update_version_flag = 0;
	private UpdateManager mUpdateManager;
	/**
	 * Counts the ticks spent waiting for a login result; each login click and each final status
	 * resets it.
	 */
	private int wait_times = 0;
    Bundle data;
    /**
     * Twenty slots filled by VideoJNILib.ReadUserList; index i of both arrays belongs to the same
     * saved account.
     */
    String[] strUserName = new String[20];
    String[] strUserPwd  = new String[20];
    private StorageList objStorageList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.user_login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(getString(R.string.login_title));

       	user_login_flag = 0;
       	update_version_flag = 0;
       	mWifiUtil = new WIFIUtil(this);
       	objStorageList = new StorageList(this);
       	verText = (TextView) this.findViewById(R.id.app_version_string);
		try{
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			verText.setText("ver : "+info.versionName+" --- by acmesoft");
			verText.setVisibility(View.INVISIBLE);
		}catch(Exception e){
	 		e.printStackTrace();
	  	}

        BtnRegister = (Button) this.findViewById(R.id.device_add_btn);
        BtnRegister.setVisibility(View.VISIBLE);
        BtnRegister.setOnClickListener(new LocalClick());
		BtnRegister.setText(getString(R.string.register_button));

		BtnLogin = (Button) this.findViewById(R.id.login_btn_login);
		BtnCodeLogin = (Button) this.findViewById(R.id.login_btncode_login);
        BtnForgotPass = (Button) this.findViewById(R.id.findpass_btn_login);
        
		BtnDown = (ImageButton) findViewById(R.id.ImgBtn_Down);
		
		EditAccount = (EditText) this.findViewById(R.id.login_edit_account);
		EditPassword = (EditText) this.findViewById(R.id.login_edit_pwd);
		BtnLogin.setOnClickListener(new LocalClick());
		BtnRegister.setOnClickListener(new LocalClick());
		BtnForgotPass.setOnClickListener(new LocalClick());
		BtnCodeLogin.setOnClickListener(new LocalClick());
		
    	Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();
    	// The caller must pass extras: CONNECT 0 means no network and any other value means
    	// network; RELOGIN turns auto-login off.
    	if( 0 == bundle.getInt("CONNECT"))
    		network_status = false;
    	else
    		network_status = true;
    	boolean re_login = bundle.getBoolean("RELOGIN");
		initDatas();
		
		// A positive return means saved users were read: slot 0 fills the fields and every
		// non-empty name goes into the drop-down list.
		if(VideoJNILib.ReadUserList(strUserName,strUserPwd) > 0)
		{
			EditAccount.setText(strUserName[0]);
			EditPassword.setText(strUserPwd[0]);
			for(int i=0;i< 20;i++)
			{
				if((strUserName[i] != null)&&(strUserName[i].length() > 0))
					addDataItem(strUserName[i]);
			}
		}
		else
			System.out.println("read file fail\r\n");
		if((EditAccount.getText().length() <= 0) || (EditPassword.getText().length() <= 0))
			auto_login_flag = false;
		else
		{
			System.out.println("read file fail 11\r\n");
			// A saved account logs in by itself, unless this is a re-login or there is no network.
			auto_login_flag = true;
			if((re_login == true)||(network_status == false))
				auto_login_flag = false;
		}
		System.out.println("r 222\r\n");
	
		if(network_status == false)
			Toast.makeText(User_Login.this, getString(R.string.data_net_invalid),Toast.LENGTH_SHORT).show();
		// Any server state other than 0xffff shows a network warning; the same test gates the
		// login, register and password-recovery clicks.
		if( 0xffff != VideoJNILib.GetServerOnLine())
			Toast.makeText(User_Login.this, getString(R.string.network_abnormal),Toast.LENGTH_SHORT).show();
			
		net_handler = new Handler();
		
		// Because the same instance re-posts itself, status, ret and times keep their values from
		// tick to tick.
		runnable = new Runnable()
		{
			int status = 0;
			int ret    = 0;
			int times  = 0;

			public void run()
			{
				if(auto_login_flag == true)
				{
					// The first run is immediate and later runs come every 100 ms, so times
					// reaches 5 on the sixth run, about 500 ms in; the flag is then cleared so
					// Login is clicked only once.
					if(times++ >= 5)
					{
						auto_login_flag = false;
						BtnLogin.performClick();
					}
				}

				// VER is polled until 0xf5f0 or 0xf5e0 arrives and flag 1 stops the polling;
				// because the launch check uses 3, the no-new-version toast appears only for 2.
				if((2 == update_version_flag)||(3 == update_version_flag))
				{	
					status = VideoJNILib.GetCommandResult("VER");
					if(0xf5f0 == status)
					{
						update_version_flag = 1;
    					mUpdateManager = new UpdateManager(User_Login.this);
    					mUpdateManager.checkUpdateInfo();
					}
					else if(0xf5e0 == status)
					{
						if(2 == update_version_flag)
							Toast.makeText(User_Login.this, getString(R.string.have_none_version_message),Toast.LENGTH_SHORT).show();
						update_version_flag = 1;
					}
				}
				if(2 == user_login_flag)
				{
					wait_times++;
					status = VideoJNILib.GetCommandResult("USER_LOGIN");
					System.out.println("status = " + status + "  times = " + wait_times);
					// These statuses keep the wait going: each tick adds 2 to wait_times and polls
					// again in 200 ms, returning before the 100 ms post at the end. Reaching 500
					// takes 250 such ticks, about 50 seconds, after which the dialog closes with a
					// network warning.
					if(	(status == 0) ||
						(status == 3588)||
						(status == 3590) )
					{
						wait_times++;
						if(wait_times >= 500)
						{	
							wait_times = 0;
							pd.dismiss();
							Toast.makeText(User_Login.this, getString(R.string.network_abnormal),Toast.LENGTH_SHORT).show();
							user_login_flag = 1;
							// removeCallbacks clears only posts already queued; the post at the
							// end of run still schedules the next tick, so auto-login and version
							// polling go on.
							net_handler.removeCallbacks(runnable);
						}
						else
						{
							net_handler.postDelayed(this, 200);
							return;
						}
					}	
					else if(status == 0xffff)
					{
						pd.dismiss();
						//save account information
						VideoJNILib.AddLoginUserID(curUserName);
						ret = VideoJNILib.AddUserName(curUserName,curUserPass);
						if( 0 == ret)
							VideoJNILib.UpdateUserName(curUserName);	
						user_login_flag = 1;
  						net_handler.removeCallbacks(runnable);
 						Intent intent = new Intent();
						intent.setClass(User_Login.this, Device_List.class);
    					intent.putExtra("LOGIN_USER",curUserName);
    					intent.putExtra("NET_MODE","SLAVE");
						startActivity(intent);
						EditAccount.setText("");
						EditPassword.setText("");
						finish();
					}
					else if(status == 3602)
					{
						pd.dismiss();
						wait_times = 0;
						Toast.makeText(User_Login.this, getString(R.string.login_id_invalid),Toast.LENGTH_SHORT).show();
						user_login_flag = 1;
					}
					else if(status == 3601)
					{
						pd.dismiss();
						wait_times = 0;
						Toast.makeText(User_Login.this, getString(R.string.login_pass_invalid),Toast.LENGTH_SHORT).show();
						user_login_flag = 1;
					}
					else if(status == 3587)
					{
						pd.dismiss();
						wait_times = 0;
						Toast.makeText(User_Login.this, getString(R.string.login_id_has_logon),Toast.LENGTH_SHORT).show();
						user_login_flag = 1;
					}
					else if(status == 3589)
					{
						pd.dismiss();
						wait_times = 0;
					}
					else if(status == 3592)
					{
						pd.dismiss();
						wait_times = 0;
						user_login_flag = 1;
					}
					else
					{
						pd.dismiss();
						wait_times = 0;
						Toast.makeText(User_Login.this, getString(R.string.login_fail),Toast.LENGTH_SHORT).show();
						user_login_flag = 1;
					}
				}	
				// Every path except the pending-login branch reaches this post, so the loop lives
				// until onDestroy removes it.
				net_handler.postDelayed(this, 100);
			}
		};	

		// The first tick runs inside onCreate, before CheckAppVersion is called, so VER polling
		// starts from the next tick.
		runnable.run();
		
		VideoJNILib.CheckAppVersion(MyUtil.GetAppName(this),MyUtil.GetAppVersion(this));
		// Setting the flag after the request makes the poller start reading VER, and 3 keeps a
		// no-new-version answer silent.
		update_version_flag = 3;
	}
	
	@Override
	protected void onDestroy()
	{
		// Without this, the self-posting poller would keep touching views of a destroyed activity.
		net_handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 240 is the request code used to start User_Register; its result puts the registered,
		// lower-cased name into the account field.
		if( (requestCode == 240)
	 		&&(resultCode == RESULT_OK ))
    	{
			String register_user = data.getExtras().getString("REGISTER_USER");
			EditAccount.setText(register_user);
		}
		// Result code 255 comes from the scanner, started with request code 0. The text is the
		// user name, the 13-character separator, then the password. Example: "bob" + separator +
		// "pw" gives pos 3, and the password starts at 3 + 13 = 16.
		if(resultCode == 255)
    	{
    		int pos;
    		String tmpUsername;
    		String tmpUserpass;
    		String QR_Code = data.getExtras().getString("QR_String");
			pos = QR_Code.indexOf("U_@elvivik&_C");
    		if(pos < 0)
    			Toast.makeText(User_Login.this, getString(R.string.QR_code_invalid),Toast.LENGTH_SHORT).show();
			else
			{
    			tmpUsername = QR_Code.substring(0, pos);
				tmpUserpass = QR_Code.substring(pos+13);
				EditAccount.setText(tmpUsername);
				EditPassword.setText(tmpUserpass);
				BtnLogin.performClick();
			}
		}
	}
	@Override
	public void onBackPressed()
	{
		VideoJNILib.DeInitAllLibrary();
		finish();
		// Releases the native libraries before ending the process, so Back on this screen exits
		// the whole app.
		System.exit(0);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);

		// The body runs at most once because flag turns true after it. It runs at focus time
		// because getWidth returns 0 before layout.
		while(flag == false)
		{
			initWedget();
			flag = true;			
		}
	}
	
	private void initWedget()
	{
		// Uses this activity as the Callback; it is handed to OptionsAdapter so that list events
		// reach handleMessage on the main thread.
		handler = new Handler(this);
		parent = (RelativeLayout) findViewById(R.id.RelativeLayout02);
		
		pwidth = EditAccount.getWidth();
		
		BtnDown.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if(flag == true) 
					popupWindwShowing();
			}
		});
		
		initPopuWindow();
	}

	private void initDatas()
	{
		datas.clear();
	}
	
    private void addDataItem(String strItem)
    {
    	datas.add(strItem);	
    }
    
	private void initPopuWindow()
	{
		View optionsView = getLayoutInflater().inflate(R.layout.options, null);
		
		listView = (ListView) optionsView.findViewById(R.id.list);
		optionsAdapter = new OptionsAdapter(this, handler, datas, true);
		listView.setAdapter(optionsAdapter);
		
		// Being focusable and having a background drawable lets a touch outside close the popup.
		selectPopupWindow = new PopupWindow(optionsView, pwidth, LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void popupWindwShowing() { // 显示某个区域。如果有坐标，在指定XY轴开始显示。
		selectPopupWindow.showAsDropDown(EditAccount, 0, -3);
	}

	public void dismiss() 
	{

		selectPopupWindow.dismiss();		
	}

	@Override
	public boolean handleMessage(Message message)
	{
		// Kept in a field because the delete dialog's click handler reads delIndex after
		// handleMessage has returned.
		data = message.getData();
		
		switch(message.what)
		{
		case 1:
			// selIndex indexes strUserName and strUserPwd directly, so it matches only while datas
			// has the same order as those arrays with no empty slot before it.
			int selIndex = data.getInt("selIndex");
			EditAccount.setText(strUserName[selIndex]);
			EditPassword.setText(strUserPwd[selIndex]);
			dismiss();
			break;
			
		case 2:
			
			new AlertDialog.Builder(this).setTitle(getString(R.string.delete_prompt))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton(getString(R.string.yes_prompt), new DialogInterface.OnClickListener()
			{ 
				public void onClick(DialogInterface dialog, int which)
				{ 
					int delIndex = data.getInt("delIndex");
					
					String delName = datas.get(delIndex);
					VideoJNILib.DelUserName(delName);
					datas.remove(delIndex);
					// Re-reads the native list so that both arrays follow datas after the
					// deletion.
					VideoJNILib.ReadUserList(strUserName,strUserPwd);
					
					if(datas.isEmpty())
					{
						EditAccount.setText("");
						EditPassword.setText("");
					}
					else
					{
						// Example: with three names, deleting the third while it is shown leaves a
						// size of 2, so delIndex 2 becomes 1 and the fields show the second
						// account.
						if( (EditAccount.getText().toString().equals(delName) )
						 &&	(delIndex >= datas.size())
						  )
						{
							delIndex--;
							EditAccount.setText(strUserName[delIndex]);
							EditPassword.setText(strUserPwd[delIndex]);
						}
					}
					
					optionsAdapter.notifyDataSetChanged();
				} 
			} ) 
			.setNegativeButton(getString(R.string.cancel_prompt), new DialogInterface.OnClickListener()
			{ 
			public void onClick(DialogInterface dialog, int which)
			{ 
				} 
			})
			.show();
					
			break;
			
		default:
			break;
		}
		
		// Returning false lets Handler also run its own handleMessage, which is empty for a plain
		// Handler.
		return false;
	}
	
	class LocalClick implements View.OnClickListener
	{
        public void onClick(View w)
        {
			switch(w.getId())
			{
			// Both register ids share this branch; request code 240 pairs with the check in
			// onActivityResult.
			case R.id.register_btn_login:
			case R.id.device_add_btn:
				if(0xffff != VideoJNILib.GetServerOnLine())
					Toast.makeText(User_Login.this, getString(R.string.network_abnormal),Toast.LENGTH_SHORT).show();		
				else
				{
					Intent intent = new Intent();
					intent.setClass(User_Login.this, User_Register.class);
					startActivityForResult(intent,240);
		        }
		        break;

			case R.id.login_btncode_login:
				Intent openCameraIntent = new Intent(User_Login.this,CaptureActivity.class);
				// The scan result is recognised by result code 255 in onActivityResult, not by
				// this request code.
				startActivityForResult(openCameraIntent, 0);
				break;

			case R.id.login_btn_login:
				if(0xffff != VideoJNILib.GetServerOnLine())
					Toast.makeText(User_Login.this, getString(R.string.network_abnormal),Toast.LENGTH_SHORT).show();
				else
				{
					curUserName = EditAccount.getText().toString();
					curUserName = curUserName.toLowerCase();
			       	curUserPass = EditPassword.getText().toString();
					// Both counts from MyUtil.getWordCount must be between 1 and 20; the name is
					// lower-cased before the check and trimmed only afterwards.
					if((MyUtil.getWordCount(curUserName) <= 20)
			 		&&(MyUtil.getWordCount(curUserPass) <= 20)
					&&(MyUtil.getWordCount(curUserName) >= 1)
					&&(MyUtil.getWordCount(curUserPass) >= 1) )
			 		{
						curUserName = curUserName.trim();
						// This call only starts the request. Setting user_login_flag to 2 makes
						// the poller read the answer, and on success it uses curUserName and
						// curUserPass.
						VideoJNILib.VerifyUserInfo(curUserName,curUserPass);

						//show the progress dialog
				 		pd = ProgressDialog.show(User_Login.this, getString(R.string.welcome_login_title), getString(R.string.login_doing));
						user_login_flag = 2;
						wait_times = 0;
					}
					else
					{
						Toast.makeText(User_Login.this, getString(R.string.login_info_invalid),Toast.LENGTH_SHORT).show();
					}
		        }
		        break;

		        case R.id.findpass_btn_login:
				if(0xffff != VideoJNILib.GetServerOnLine())
					Toast.makeText(User_Login.this, getString(R.string.network_abnormal),Toast.LENGTH_SHORT).show();		
				else
				{
					Intent intent = new Intent();
				    intent.setClass(User_Login.this, Get_UserPassword.class);
					startActivity(intent);
					
		        }
				break;
		
			}
		}
	}
}
