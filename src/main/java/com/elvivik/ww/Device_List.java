package com.elvivik.ww;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvivik.ww.util.ExitApplication;
import com.velrenor.sdk.ElvivikSDKVideoJNILib;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The device list: the login user's cameras with name, id and online state. A click opens live
 * video, a long press the device's screens, and the options menu the user's own entries.
 */
public class Device_List extends Activity
{
	/** Most devices read from the library at once. */
	private static final int MAX_DEVICES = 100;

	/** Request codes of the screens whose result is handled. */
	private static final int REQ_VIDEO = 245;
	private static final int REQ_ADD_DEVICE = 246;
	private static final int REQ_MODIFY_NAME = 247;

	private String LoginUserName;
	/** "MASTER" when joined to the camera's hotspot, "SLAVE" when logged in to the server. */
	private String NetMode;
	private int displayWidth, displayHeight;
	private HomeKeyEventBroadCastReceiver receiver;

	private String KEY_DEVNAME = "devname";   /* key of device name */
	private String KEY_DEVID = "devid";       /* key of device id */
	private String KEY_STATUS = "online";     /* key of device status text */

	// context menu item ids, in menu order
	static final int ITEM1 = Menu.FIRST;        /* files */
	static final int ITEM2 = Menu.FIRST + 1;    /* smart alarm */
	static final int ITEM3 = Menu.FIRST + 2;    /* device Wi-Fi */
	static final int ITEM4 = Menu.FIRST + 3;    /* storage card */
	static final int ITEM5 = Menu.FIRST + 4;    /* about device */
	static final int ITEM6 = Menu.FIRST + 5;    /* rename device */
	static final int ITEM7 = Menu.FIRST + 6;    /* device password */
	static final int ITEM8 = Menu.FIRST + 7;    /* delete device */
	// options menu item ids, in menu order
	static final int ITEM9 = Menu.FIRST + 8;    /* add device */
	static final int ITEM10 = Menu.FIRST + 9;   /* user password */
	static final int ITEM11 = Menu.FIRST + 10;  /* feedback */
	static final int ITEM12 = Menu.FIRST + 11;  /* log out */
	static final int ITEM13 = Menu.FIRST + 12;  /* exit */

	private TextView titleName = null;
	private Button BtnAdd;
	private SimpleAdapter sa = null;

	/** Backing list of the adapter, one map of KEY_DEVNAME, KEY_DEVID and KEY_STATUS per row. */
	ArrayList<HashMap<String, Object>> list_template =
		new ArrayList<HashMap<String, Object>>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.device_list);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText(getString(R.string.device_list_title));

		// welcome and User_Login always pass LOGIN_USER and NET_MODE.
		Bundle bundle = this.getIntent().getExtras();
		LoginUserName = bundle.getString("LOGIN_USER");
		NetMode = bundle.getString("NET_MODE");
		if(NetMode == null)
			NetMode = "SLAVE";
		System.out.println("login name = " + LoginUserName + "  mode = " + NetMode);

		receiver = new HomeKeyEventBroadCastReceiver();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		GetScreenSize();

		BtnAdd = (Button) findViewById(R.id.device_add_btn);
		BtnAdd.setVisibility(View.VISIBLE);
		BtnAdd.setText(getString(R.string.device_add_button));
		BtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start_device_screen(Add_Device.class, null, REQ_ADD_DEVICE);
			}
		});

		ListView listview = (ListView) findViewById(R.id.device_list_listview);
		sa = new SimpleAdapter(this,
		                       list_template,
		                       R.layout.device_list_item,
		                       new String[] {KEY_DEVNAME, KEY_DEVID, KEY_STATUS},
		                       new int[] {R.id.ItemName, R.id.ItemId, R.id.ItemStatus});
		listview.setAdapter(sa);
		registerForContextMenu(listview);

		// A click opens live video: Draw is started first, then the device starts delivering.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String sel_devid = (String) list_template.get(position).get(KEY_DEVID);
				Intent intent = new Intent();
				intent.setClass(Device_List.this, Draw.class);
				intent.putExtra("SEL_DEVID", sel_devid);
				intent.putExtra("WIDTH", displayWidth);
				intent.putExtra("HEIGHT", displayHeight);
				intent.putExtra("VIDMODE", "LIVE_TYPE");
				startActivityForResult(intent, REQ_VIDEO);
				VideoJNILib.ClearVideoFIFO();
				VideoJNILib.StartDeliverVideo(sel_devid, 1);
			}
		});

		refresh_device_list();
		ExitApplication.getInstance().addActivity(this);
	}

	/** Reads the list again, so states and devices changed elsewhere show on return. */
	@Override
	protected void onResume()
	{
		super.onResume();
		refresh_device_list();
	}

	@Override
	protected void onDestroy()
	{
		// The home key may already have unregistered it, and unregistering twice throws.
		if(receiver != null)
		{
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if(info != null)
			menu.setHeaderTitle((String) list_template.get(info.position).get(KEY_DEVNAME));
		menu.add(0, ITEM1, 0, getString(R.string.manage_file_title));
		menu.add(0, ITEM2, 0, getString(R.string.manage_smart_title));
		menu.add(0, ITEM3, 0, getString(R.string.wifi_device_title));
		menu.add(0, ITEM4, 0, getString(R.string.storage_card_title));
		menu.add(0, ITEM5, 0, getString(R.string.about_device_title));
		menu.add(0, ITEM6, 0, getString(R.string.device_rename));
		menu.add(0, ITEM7, 0, getString(R.string.device_password));
		menu.add(0, ITEM8, 0, getString(R.string.device_del_device));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final String sel_devid = (String) list_template.get(info.position).get(KEY_DEVID);
		String sel_devname = (String) list_template.get(info.position).get(KEY_DEVNAME);
		System.out.println("select id = " + sel_devid);
		switch (item.getItemId()) {
			case ITEM1:
				start_device_screen(FileManager.class, sel_devid, 0);
				break;
			case ITEM2:
				start_device_screen(Smart_Manager.class, sel_devid, 0);
				break;
			case ITEM3:
				start_device_screen(WIFI_Device.class, sel_devid, 0);
				break;
			case ITEM4:
				start_device_screen(StorageCard.class, sel_devid, 0);
				break;
			case ITEM5:
				start_device_screen(AboutDevice.class, sel_devid, 0);
				break;
			case ITEM6:
				{
					Intent intent = new Intent();
					intent.setClass(Device_List.this, Modify_Device_Name.class);
					intent.putExtra("LOGIN_USER", LoginUserName);
					intent.putExtra("SEL_DEVID", sel_devid);
					intent.putExtra("SEL_DEVNAME", sel_devname);
					startActivityForResult(intent, REQ_MODIFY_NAME);
				}
				break;
			case ITEM7:
				start_device_screen(Modify_Device_Password.class, sel_devid, 0);
				break;
			case ITEM8:
				// The device leaves the user and the list only after the user confirms.
				new AlertDialog.Builder(Device_List.this).setTitle(getString(R.string.manage_TFdeldevice))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(getString(R.string.yes_prompt),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								VideoJNILib.DelDevice(LoginUserName, sel_devid);
								int index = find_device_item(sel_devid);
								if(index >= 0)
									del_device_item(index);
							}})
					.setNegativeButton(getString(R.string.cancel_prompt), null)
					.show();
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ITEM9, 0, getString(R.string.add_device_title));
		menu.add(0, ITEM10, 0, getString(R.string.device_user_password));
		menu.add(0, ITEM11, 0, getString(R.string.sumit_feedback_title));
		menu.add(0, ITEM12, 0, getString(R.string.device_logout));
		menu.add(0, ITEM13, 0, getString(R.string.device_exit));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case ITEM9:
				start_device_screen(Add_Device.class, null, REQ_ADD_DEVICE);
				break;
			case ITEM10:
				start_device_screen(Modify_User_Password.class, null, 0);
				break;
			case ITEM11:
				start_device_screen(User_Feedback.class, null, 0);
				break;
			case ITEM12:
				logout();
				break;
			case ITEM13:
				exit_application();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Live video ends with no result; the other screens count only when they answer OK.
		if(resultCode != RESULT_OK && requestCode != REQ_VIDEO)
			return;
		if(requestCode == REQ_VIDEO)
		{
			// Only a server login can lose its connection; the hotspot has no server.
			if(NetMode.equals("SLAVE") && VideoJNILib.CheckServerOnLine() == 0)
			{
				new AlertDialog.Builder(Device_List.this).setTitle(getString(R.string.manage_connect_fail_relogin))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(getString(R.string.manage_relogin),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								logout();
							}})
					.show();
			}
		}
		else if(requestCode == REQ_ADD_DEVICE && data != null)
		{
			String devid = data.getStringExtra("ADD_DEVICE_ID");
			// Shown offline until the next refresh reads its state.
			if(devid != null && find_device_item(devid) < 0)
			{
				add_device_item(devid, data.getStringExtra("ADD_DEVICE_NAME"), 0);
				sa.notifyDataSetChanged();
			}
		}
		else if(requestCode == REQ_MODIFY_NAME && data != null)
		{
			int index = find_device_item(data.getStringExtra("MODIFY_DEVICENAME_ID"));
			if(index >= 0)
			{
				list_template.get(index).put(KEY_DEVNAME, data.getStringExtra("MODIFY_DEVICENAME_NAME"));
				sa.notifyDataSetChanged();
			}
		}
	}

	/** Back leaves the app the way the exit entry does. */
	@Override
	public void onBackPressed()
	{
		exit_application();
	}

	/**
	 * Starts a screen with LOGIN_USER, NET_MODE and, when devid is not null, SEL_DEVID; a nonzero
	 * request code asks for its result.
	 */
	private void start_device_screen(Class<?> screen, String devid, int requestCode)
	{
		Intent intent = new Intent();
		intent.setClass(Device_List.this, screen);
		intent.putExtra("LOGIN_USER", LoginUserName);
		intent.putExtra("NET_MODE", NetMode);
		if(devid != null)
			intent.putExtra("SEL_DEVID", devid);
		if(requestCode != 0)
			startActivityForResult(intent, requestCode);
		else
			startActivity(intent);
	}

	/** Opens the login screen without its automatic login and leaves this list. */
	private void logout()
	{
		Intent intent = new Intent();
		intent.setClass(Device_List.this, User_Login.class);
		intent.putExtra("CONNECT", 1);
		intent.putExtra("RELOGIN", true);
		startActivity(intent);
		finish();
	}

	/** Closes the native library and every registered activity. */
	private void exit_application()
	{
		VideoJNILib.DeInitAllLibrary();
		finish();
		ExitApplication.getInstance().exit();
	}

	/** Stores the screen size that is passed to Draw. The return value is always 1. */
	private int GetScreenSize()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		return 1;
	}

	/** Fills the list with the current user's devices as the library holds them. */
	void refresh_device_list()
	{
		String[] devid = new String[MAX_DEVICES];
		String[] devname = new String[MAX_DEVICES];
		int[] online = new int[MAX_DEVICES];
		int count = ElvivikSDKVideoJNILib.ManualGetAllDeviceInfoByCurUser(devid, devname, online);
		list_template.clear();
		for(int i = 0; i < count && i < MAX_DEVICES; i++)
		{
			if(devid[i] != null && devid[i].length() > 0)
				add_device_item(devid[i], devname[i], online[i]);
		}
		sa.notifyDataSetChanged();
	}

	/** Adds one row; a nonzero status shows the device as online. */
	void add_device_item(String devid, String devname, int status)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(KEY_DEVNAME, devname == null ? "" : devname);
		map.put(KEY_DEVID, devid);
		map.put(KEY_STATUS, getString(status != 0 ? R.string.device_online : R.string.device_offline));
		list_template.add(map);
	}

	/** Row index of the device, or -1 when it is not listed. */
	int find_device_item(String devid)
	{
		for(int i = 0; i < list_template.size(); i++)
		{
			if(list_template.get(i).get(KEY_DEVID).equals(devid))
				return i;
		}
		return -1;
	}

	void del_device_item(int item)
	{
		list_template.remove(item);
		sa.notifyDataSetChanged();
	}

	/**
	 * When the home key closes system dialogs, the receiver unregisters itself and clears the
	 * field so onDestroy will not unregister it again.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (SYSTEM_HOME_KEY.equals(reason) && receiver != null) {
					unregisterReceiver(receiver);
					receiver = null;
				}
			}
		}
	}
}
