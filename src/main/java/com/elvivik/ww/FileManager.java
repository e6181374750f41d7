/*
 * Shows one device's media files, either local ones found under the current storage path's elvivik
 * folder or remote ones listed by the device through VideoJNILib. From that list the user can
 * play, download or delete a file. Native commands return at once, so a Runnable posted on the
 * Handler polls GetCommandResult every second and uses per-command counters that serve as both
 * flags and timeouts. Rows live in list_template, which backs the SimpleAdapter and is shared by
 * the click handlers and the poller. A row's icon records which local folder the file came from.
 * The radio buttons pick the source, and a broadcast receiver drops its own registration when the
 * home key is pressed.
 */
package com.elvivik.ww;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elvivik.ww.util.ExitApplication;
import com.elvivik.ww.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileManager extends Activity
{
    /**
     * del_filelist_flag, play_remotefile_flag, get_filelist_flag and download_file_flag are poller
     * counters. Each is 0 when idle, set to 1 when its command is sent, and raised by one on every
     * tick until a result arrives or the wait ends.
     */
    private int del_filelist_flag = 0;
    private int del_alldevice_flag = 0;
    private int play_remotefile_flag = 0;
    private int get_filelist_flag = 0;
    private int download_file_flag = 0;
    
    /**
     * Row index and file name of the pending remote delete. The poller finds the row by the name
     * and drops it once the device answers.
     */
    private int sel_del_index;
    private String sel_del_filename;
    /**
     * Device id taken from the SEL_DEVID extra and passed to every remote native call.
     */
    private String strSelDEVID;

    /**
     * Used only as the user argument of DelDevice when a device entry is deleted.
     */
    private String LoginUserName;
    /**
     * Filled once by GetScreenSize in onCreate and handed to Draw as the WIDTH and HEIGHT extras.
     */
    private int displayWidth, displayHeight;
    /**
     * Supplies getCurFilePath, the root under which the elvivik folder is scanned and local file
     * paths are built.
     */
    private StorageList objStorageList;
    private String[] dirList;
    private HomeKeyEventBroadCastReceiver receiver;
    /**
     * Created when the remote tab is chosen and dismissed by the poller when the list arrives or
     * the wait ends.
     */
    private ProgressDialog pd;
    /**
     * Hidden at start. It is shown while a remote download runs, and the poller rewrites its text
     * with byte counts.
     */
    private TextView download_tip;
    
    private String KEY_DEVID = "devid";       /* key of device id */
    private String KEY_STATUS = "online";     /* key of device status */
    private String KEY_RIGHT = "Rarrow";      /* key of right arrow icon */

    // define menu item id
    private static final int ITEM1 = Menu.FIRST;
    private static final int ITEM2 = Menu.FIRST + 1;
    private static final int ITEM3 = Menu.FIRST + 2;
    private static final int ITEM4 = Menu.FIRST + 3;

    private TextView titleName = null;
    private SimpleAdapter sa = null;
    private Handler handler;
    private Runnable runnable;
    private RadioButton btn_local, btn_remote;

    /**
     * Each row maps ItemImage to a drawable id and ItemTitle to a file name. A row's index is its
     * list position, which the click and context-menu handlers use directly.
     */
    ArrayList<HashMap<String, Object>> list_template = 
          new ArrayList<HashMap<String, Object>>();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView; setFeatureInt then
        // installs the titlebar layout.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.filemanager);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                                       R.layout.titlebar);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(getString(R.string.manage_file_title));

        /* get the selected device id and the login user from the last Activity */
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Both extras are read from the starting intent's bundle.
        strSelDEVID = bundle.getString("SEL_DEVID");
        LoginUserName = bundle.getString("LOGIN_USER");
        System.out.println("login name = " + LoginUserName + "  curDevId = " + strSelDEVID);
        // Clears the poller counters so the first tick finds no pending command.
        del_filelist_flag = 0;
        get_filelist_flag = 0;
        play_remotefile_flag = 0;

        receiver = new HomeKeyEventBroadCastReceiver();
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS so a home-key press can be seen.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Only the display size is needed here, so GetScreenSize's return value is ignored.
        GetScreenSize();
        objStorageList = new StorageList(this);
        dirList = objStorageList.getVolumePaths();
        
        //获取控件
        ListView listview = (ListView)findViewById(R.id.file_list_listview);
        download_tip = (TextView)findViewById(R.id.manage_downloadfile_tips);
        download_tip.setVisibility(View.INVISIBLE);

        // Binds each row's icon and title views from list_template. Later changes to the list
        // appear only after notifyDataSetChanged.
        sa = new SimpleAdapter(this,
                               list_template,
                               R.layout.my_listitem,
                               new String[] {"ItemImage", "ItemTitle", "ItemText"},
                               new int[] {R.id.ItemImage, R.id.ItemTitle});

        listview.setAdapter(sa);

        // A long press opens the menu built in onCreateContextMenu, and the choice is handled in
        // onContextItemSelected.
        registerForContextMenu(listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){    
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,   
                    int position, long id) {    
                // The row's file name is the key for both the local path and the remote play
                // request.
                @SuppressWarnings("unchecked")
                    String sel_filename = (String) list_template.get(position).get("ItemTitle");
                // While DOWNVID reports 65535, a tap only shows the download_file_doing toast and
                // nothing is opened.
                if(65535 == VideoJNILib.GetCommandResult("DOWNVID"))
                {
                    Toast.makeText(FileManager.this, getString(R.string.download_file_doing), Toast.LENGTH_SHORT).show();
                }
                else if(btn_local.isChecked()) { /* local file */
                    // Folder rule, shared with the context menu: non-avi files live in snapshot/,
                    // avi rows with the record icon in record/, and any other avi in download/.
                    // The icon is the only stored hint, so it must match how add_file_item was
                    // called.
                    String full_filename = objStorageList.getCurFilePath() + "/elvivik/";
                    String file_ext = FileUtils.getExtensionName(sel_filename);
                    if(file_ext.compareTo("avi") != 0)
                        full_filename = full_filename + "snapshot/";
                    else {
                        if(!(list_template.get(position).get("ItemImage").equals(R.drawable.record_icon_36)))
                            full_filename = full_filename + "download/";
                        else
                            full_filename = full_filename + "record/";
                    }
                    full_filename = full_filename + sel_filename;
                    // Non-avi files go to any viewer for their MIME type. For example, a.jpg
                    // becomes <root>/elvivik/snapshot/a.jpg, opened with ACTION_VIEW.
                    if(file_ext.compareTo("avi") != 0)
                    {
                        Uri uri = Uri.fromFile(new File(full_filename));
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, FileUtils.getMIMEType(sel_filename));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        // The file name is passed as SEL_DEVID and LOCAL_TYPE as VIDMODE, so Draw
                        // knows it is playing a local file.
                        intent.setClass(FileManager.this, Draw.class);
                        intent.putExtra("SEL_DEVID", sel_filename);
                        intent.putExtra("WIDTH", displayWidth);
                        intent.putExtra("HEIGHT", displayHeight);
                        intent.putExtra("VIDMODE", "LOCAL_TYPE");
                        // startActivityForResult returns at once, so the native playback calls
                        // below run before Draw appears. Request code 245 is the one
                        // onActivityResult checks.
                        startActivityForResult(intent, 245);
                        VideoJNILib.ClearVideoFIFO();
                        VideoJNILib.PlayLocalFile(full_filename);
                        // PLAYEND is reset at each playback start, so the check in
                        // onActivityResult reads a value set during this playback.
                        VideoJNILib.ResetCommandResult("PLAYEND");
                    }
                } else if(btn_remote.isChecked()) {  /* remote file */


                    Intent intent = new Intent();
                    // Remote playback passes the real device id and FILE_TYPE. The device streams
                    // the file named in PlayDeviceFile.
                    intent.setClass(FileManager.this, Draw.class);
                    intent.putExtra("SEL_DEVID", strSelDEVID);
                    intent.putExtra("WIDTH", displayWidth);
                    intent.putExtra("HEIGHT", displayHeight);
                    intent.putExtra("VIDMODE", "FILE_TYPE");
                    startActivityForResult(intent, 245);
                    VideoJNILib.ClearVideoFIFO();
                    VideoJNILib.PlayDeviceFile(strSelDEVID, sel_filename);
                    VideoJNILib.ResetCommandResult("PLAYEND");

                }
            }
        }); 

        // Both callbacks are empty, so selection changes have no effect.
        listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  
        {    
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)  
            {    
            }    

            @Override  
            public void onNothingSelected(AdapterView<?> parent)  
            {    
            }    
        });

        // These are assigned after the item listener above is attached. That listener reads them
        // only on a tap, which comes after onCreate has finished.
        btn_local = (RadioButton)findViewById(R.id.local_file_label);
        btn_remote = (RadioButton)findViewById(R.id.remote_file_label);
        btn_local.setOnClickListener(new LocalClick());
        btn_remote.setOnClickListener(new LocalClick());

        handler = new Handler();
        // The poller. Each tick checks every pending command in turn, then reposts itself one
        // second later.
        runnable = new Runnable(){  
            int ret;
            int wait_times = 0;
            int status = 0;
            // Buffers that GetDeviceFilesResult fills, 100 entries each. They are reused on every
            // list fetch.
            String[] filename = new String[100];
            int[] filetype = new int[100];
            @Override  
            public void run() {
                int i;
                // Counter trace: set to 1 when the request is sent, then 2 on the first tick, and
                // so on. Without a 65535 result the wait ends on the tick that reaches 6, about
                // five seconds later.
                if(get_filelist_flag > 0)
                {
                    get_filelist_flag++;
                    status = VideoJNILib.GetCommandResult("GETFILE");
                    if(65535 == status)
                    {
                        get_filelist_flag = 0;
                        pd.dismiss();
                        // The local or stale rows are replaced by the device's list.
                        list_template.clear();
                        // Every slot is blanked and its type set to 1 before the call, so slots
                        // the device leaves unset hold known values.
                        for(i = 0; i < filename.length; i++)
                        {
                            filename[i] = "";
                            filetype[i] = 1;
                        }
                        // Returns how many entries were filled, and only that many are read below.
                        ret = VideoJNILib.GetDeviceFilesResult(strSelDEVID, filename, filetype);
                        System.out.println("get all filename = " + ret);
                        for(i = 0; i < ret; i++)
                        {
                            // Names of five characters or fewer are skipped. For example, "a.avi"
                            // is dropped and "ab.avi" is kept. The device's filetype is used as
                            // add_file_item's status, which picks the icon.
                            if(filename[i].length() > 5)
                                add_file_item(filename[i], "elvivik", filetype[i]);
                        }
                        // Resets the GETFILE result once the list is read, so the next request
                        // starts from a reset value.
                        VideoJNILib.ResetCommandResult("GETFILE");
                        sa.notifyDataSetChanged();
                    } else {
                        if(get_filelist_flag >= 6)
                        {
                            get_filelist_flag = 0;
                            pd.dismiss();
                        }
                    }
                }
                // Same counter pattern for PLAYVID. On 65535 the result is only reset; the list is
                // left as it is.
                if(play_remotefile_flag > 0)
                {
                    play_remotefile_flag++;
                    status = VideoJNILib.GetCommandResult("PLAYVID");
                    if(65535 == status)
                    {
                        play_remotefile_flag = 0;
                        VideoJNILib.ResetCommandResult("PLAYVID");
                    } else {
                        if(play_remotefile_flag >= 6)
                        {
                            play_remotefile_flag = 0;
                        }
                    }
                }

                // Unlike the other commands, the download has no tick limit. It is polled until
                // DOWNVID reports 0xf1f2 or 0xe1e2, or until onBackPressed cancels it.
                if(download_file_flag > 0)
                {
                    int cur, total;
                    download_file_flag++;
                    status = VideoJNILib.GetCommandResult("DOWNVID");
                    // Each end result hides the tip, clears the counter and shows its own toast:
                    // download_file_finished for 0xf1f2 and download_file_fail for 0xe1e2.
                    if(0xf1f2 == status)
                    {
                        download_file_flag = 0;
                        download_tip.setVisibility(View.INVISIBLE);
                        Toast.makeText(FileManager.this, getString(R.string.download_file_finished), Toast.LENGTH_SHORT).show();
                    }
                    else if(0xe1e2 == status)
                    {
                        download_file_flag = 0;
                        download_tip.setVisibility(View.INVISIBLE);
                        Toast.makeText(FileManager.this, getString(R.string.download_file_fail), Toast.LENGTH_SHORT).show();
                    }
                    else if(65535 == status)
                    {
                        // While the status is 65535, the tip shows progress. Each count is shown
                        // in the largest unit it reaches, using integer division.
                        cur = VideoJNILib.GetDownloadFileCurrentBytes(strSelDEVID);
                        total = VideoJNILib.GetDownloadFileTotalBytes(strSelDEVID);
                        String down_tips = getString(R.string.manage_downloadfile_stringtips);
                        if(cur < 1024)
                            down_tips = down_tips + " (" + cur + "Bytes";
                        else if(cur < 1024 * 1024)
                            down_tips = down_tips + " (" + cur / 1024 + "KB";
                        else
                            down_tips = down_tips + " (" + cur / 1024 / 1024 + "MB";
                        // Worked example: cur = 300000 gives 292KB and total = 5000000 gives 4MB,
                        // so the tip ends with "(292KB / 4MB)".
                        if(total < 1024)
                            down_tips = down_tips + " / " + total + "Bytes" + ")";
                        else if(total < 1024 * 1024)
                            down_tips = down_tips + " / " + total / 1024 + "KB" + ")";
                        else
                            down_tips = down_tips + " / " + total / 1024 / 1024 + "MB" + ")";
                        download_tip.setText(down_tips);
                    }
                }
                // Polls the DELFILE result for the remote file deletes and device deletes started
                // from the context menu.
                if(del_filelist_flag > 0)
                {
                    del_filelist_flag++;
                    status = VideoJNILib.GetCommandResult("DELFILE");
                    if(65535 == status)
                    {
                        del_filelist_flag = 0;
                        VideoJNILib.ResetCommandResult("DELFILE");
                        // The list may have been switched or changed meanwhile, so the row is
                        // looked up by its name, and only in the remote list.
                        for(i = 0; btn_remote.isChecked() && i < list_template.size(); i++)
                        {
                            if(sel_del_filename.equals(list_template.get(i).get("ItemTitle")))
                            {
                                del_file_item(i);
                                break;
                            }
                        }
                        // The success toast is shown even if no row with that name is still in the
                        // list.
                        Toast.makeText(FileManager.this,
                                getString(R.string.manage_del_remotefile_ok), 
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // After six ticks without a 65535 result the wait ends and the row stays.
                        if(del_filelist_flag >= 6)
                        {
                            del_filelist_flag = 0;
                        }
                    }
                }
                // Reschedules itself until back or onDestroy removes it.
                handler.postDelayed(this, 1000);
            }  
        };   
        // Every counter is 0 at this point, so this first call only schedules the next tick.
        runnable.run();

        {
            // Initial local scan of everything under the elvivik folder. It uses the same icon
            // rule as the local tab in LocalClick.
            ArrayList<File> images = new ArrayList<File>();
            FileUtils.getAllFiles(images, objStorageList.getCurFilePath() + "/elvivik");
            for( int i=0; i < images.size(); i++){
                if(FileUtils.getExtensionName(images.get(i).getName()).compareTo("avi") != 0)
                    add_file_item(images.get(i).getName(), "elvivik", 0);
                else {
                    System.out.println("path = " + images.get(i).getPath());
                    // Any avi whose full path contains "download" anywhere gets the download icon,
                    // and every other avi gets the record icon. This matches the folder rule used
                    // when opening or deleting.
                    if(images.get(i).getPath().indexOf("download") == -1)
                        add_file_item(images.get(i).getName(), "elvivik", 1);
                    else
                        add_file_item(images.get(i).getName(), "elvivik", 2);
                }
            }
        }
        // Registers this activity with ExitApplication's shared instance.
        ExitApplication.getInstance().addActivity(this);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,   
            ContextMenu.ContextMenuInfo menuInfo) {  
        menu.setHeaderTitle(getString(R.string.manage_file_title));    
        // ITEM1 plays, ITEM2 downloads and ITEM3 deletes. The menu is the same for local and
        // remote lists, and the handler decides by the checked radio button.
        menu.add(0,ITEM1,0, getString(R.string.manage_play_file));
        menu.add(0,ITEM2,0, getString(R.string.manage_download_file));
        menu.add(0,ITEM3,0, getString(R.string.manage_del_file));
    }  
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {    
        String full_filename;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();   
        Log.i("ctxmenu", String.valueOf(info.id)); 
        // SimpleAdapter's item id is the row position, so info.id indexes list_template directly.
        final int sel_item = (int)info.id;
        @SuppressWarnings("unchecked")
            final String sel_filename = (String) list_template.get(sel_item).get("ItemTitle");
        System.out.println("select id = " + sel_filename);
        // As with a tap, every menu action is refused while DOWNVID reports 65535.
        if(65535 == VideoJNILib.GetCommandResult("DOWNVID"))
        {
            Toast.makeText(this, getString(R.string.download_file_doing), Toast.LENGTH_SHORT).show();
        }
        else
        {
            switch (item.getItemId()) {    
                case ITEM1:
                    // Same path rule and launch steps as a row tap, so changes to one should be
                    // made to both.
                    if(btn_local.isChecked()) { /* local file */
                        full_filename = objStorageList.getCurFilePath() + "/elvivik/";
                        String file_ext = FileUtils.getExtensionName(sel_filename);
                        if(file_ext.compareTo("avi") != 0)
                            full_filename = full_filename + "snapshot/";
                        else {
                            if(!(list_template.get(sel_item).get("ItemImage").equals(R.drawable.record_icon_36)))
                                full_filename = full_filename + "download/";
                            else
                                full_filename = full_filename + "record/";
                        }
                        full_filename = full_filename + sel_filename;
                        if(file_ext.compareTo("avi") != 0)
                        {
                            Uri uri = Uri.fromFile(new File(full_filename));
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, FileUtils.getMIMEType(sel_filename));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(FileManager.this, Draw.class);
                            intent.putExtra("SEL_DEVID", sel_filename);
                            intent.putExtra("WIDTH", displayWidth);
                            intent.putExtra("HEIGHT", displayHeight);
                            intent.putExtra("VIDMODE", "LOCAL_TYPE");
                            startActivityForResult(intent, 245);
                            VideoJNILib.ClearVideoFIFO();
                            VideoJNILib.PlayLocalFile(full_filename);
                            VideoJNILib.ResetCommandResult("PLAYEND");
                        }
                    } else if(btn_remote.isChecked()) {  /* remote file */

                        Intent intent = new Intent();
                        intent.setClass(FileManager.this, Draw.class);
                        intent.putExtra("SEL_DEVID", strSelDEVID);
                        intent.putExtra("WIDTH", displayWidth);
                        intent.putExtra("HEIGHT", displayHeight);
                        intent.putExtra("VIDMODE", "FILE_TYPE");
                        startActivityForResult(intent, 245);
                        VideoJNILib.ClearVideoFIFO();
                        VideoJNILib.PlayDeviceFile(strSelDEVID, sel_filename);
                        VideoJNILib.ResetCommandResult("PLAYEND");
                    }
                    break;
                case ITEM2:
                    // Only remote files can be downloaded; on the local tab this item does
                    // nothing.
                    if(btn_remote.isChecked()) {  /* remote file */
                        VideoJNILib.DownloadDeviceFile(strSelDEVID, sel_filename);
                        // Arms the poller, which updates download_tip until the download ends.
                        download_file_flag = 1;
                        download_tip.setVisibility(View.VISIBLE);
                    }
                    break;
                case ITEM3:


                    if(btn_local.isChecked()) { /* local file */
                        full_filename = objStorageList.getCurFilePath() + "/elvivik/";
                        if(FileUtils.getExtensionName(sel_filename).compareTo("avi") != 0)
                            full_filename = full_filename + "snapshot/";
                        else {
                            if(!(list_template.get(sel_item).get("ItemImage").equals(R.drawable.record_icon_36)))
                                full_filename = full_filename + "download/";
                            else
                                full_filename = full_filename + "record/";
                        }
                        full_filename = full_filename + sel_filename;
                        // Uses the same folder rule as playback. If the icon does not match the
                        // file's real folder, the delete misses the file and the row stays.
                        File file = new File(full_filename);
                        // The row is removed only when the file was deleted.
                        if(file.delete())
                            del_file_item(sel_item);
                    } else if(btn_remote.isChecked()) {  /* remote file */
                        // The row is kept until the poller sees DELFILE report 65535 and removes
                        // it by name.
                        VideoJNILib.DelDeviceFile(strSelDEVID, sel_filename);


                        sel_del_index = sel_item;
                        sel_del_filename = sel_filename;
                        del_filelist_flag = 1;
                    } else {
                        // With neither source checked, the selected row is treated as a device,
                        // and a confirm dialog asks before DelDevice is sent for it.
                        new AlertDialog.Builder(FileManager.this).setTitle(getString(R.string.manage_TFdeldevice))
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setPositiveButton(getString(R.string.yes_prompt), 
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                // The poller's DELFILE branch then handles the
                                                // result. It removes a row only when the remote
                                                // button is checked.
                                                VideoJNILib.DelDevice(LoginUserName, sel_filename);
                                                sel_del_index = sel_item;
                                                sel_del_filename = sel_filename;
                                                del_filelist_flag = 1;
                                                }}
                                            )
                                    .setNegativeButton(getString(R.string.cancel_prompt),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }})
                                    .show();
                    }
                    break;
                default:
                    break;
                }
            }
            return true;
        }

        @Override    
        protected void onActivityResult(int requestCode, int resultCode, Intent data) 
        {    
            super.onActivityResult(requestCode, resultCode, data);
            // Only returns from the Draw screen launched with code 245 and RESULT_OK are handled.
            if (resultCode == RESULT_OK && requestCode == 245) 
            {    
                // When CheckServerOnLine returns 0, the only way out is to log in again. The
                // dialog's button shuts down the native library and ends the process.
                if(VideoJNILib.CheckServerOnLine() == 0)
                {
                    new AlertDialog.Builder(FileManager.this).setTitle(getString(R.string.manage_connect_fail_relogin))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(getString(R.string.manage_relogin), 
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    // The native library is shut down before the activity finishes
                                    // and System.exit ends the process.
                                    VideoJNILib.DeInitAllLibrary();
                                    FileManager.this.finish(); 
                                    System.exit(0);
                                    }}
                                )
                        .show();
                }
                else if(61681 == VideoJNILib.GetCommandResult("PLAYEND"))
                {
                    new AlertDialog.Builder(FileManager.this).setTitle(getString(R.string.connect_title)) 
                            .setMessage(getString(R.string.manage_playback_end)) 
                            .setPositiveButton(getString(R.string.yes_prompt), null) 
                            .show();
                }
            } 
        } 

        /**
         * Stores the default display's pixel size in displayWidth and displayHeight. It always
         * returns 1.
         */
        private int GetScreenSize()
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            displayWidth = dm.widthPixels;
            displayHeight =dm.heightPixels;
            System.out.println("screen w = " + displayWidth + "h = " + displayHeight);
            return 1;
        }

        //根据系统方向变换调整屏幕显示
        @Override    
        public void onConfigurationChanged(Configuration newConfig)
        {    
            // Only shows a toast naming the new orientation and then lets the superclass handle
            // the change.
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                Toast.makeText(this, "横屏", Toast.LENGTH_SHORT).show();    
            else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                Toast.makeText(this, "竖屏", Toast.LENGTH_SHORT).show();    
            super.onConfigurationChanged(newConfig);    
        } 

        @Override
        public void onBackPressed() {
            // While a download is running (DOWNVID 65535), back asks whether to cancel the
            // download and does not leave the screen.
            if(65535 == VideoJNILib.GetCommandResult("DOWNVID"))
            {
                new AlertDialog.Builder(FileManager.this).setTitle(getString(R.string.manage_cancel_downloadfile))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton(getString(R.string.yes_prompt), 
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        // Stops the transfer and resets DOWNVID, so later guards
                                        // no longer see 65535. The tip and counter are cleared
                                        // because the poller will not see an end result.
                                        VideoJNILib.StopDownloadDeviceFile(strSelDEVID);
                                        VideoJNILib.ResetCommandResult("DOWNVID");
                                        download_file_flag = 0;
                                        download_tip.setVisibility(View.INVISIBLE);
                                        }}
                                    )
                            .setNegativeButton(getString(R.string.cancel_prompt),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }})
                            .show(); 
            } else {
                // Stops the poller before finishing, so it cannot touch views of a closing
                // activity.
                handler.removeCallbacks(runnable);
                // The receiver may already be unregistered by the home-key handler. Unregistering
                // twice would throw, so the field is nulled after each unregister.
                if(receiver != null)
                {
                    unregisterReceiver(receiver);
                    receiver = null;
                }
                // Resets PLAYEND on the way out so a later screen does not read this playback's
                // value.
                VideoJNILib.ResetCommandResult("PLAYEND");
                finish();
            }
        }

        @Override
        protected void onDestroy() {
            // Repeats the cleanup from onBackPressed for other ways the activity ends. The null
            // check keeps the receiver from being unregistered twice.
            handler.removeCallbacks(runnable);
            if(receiver != null)
            {
                unregisterReceiver(receiver);
                receiver = null;
            }
            super.onDestroy();
        }

        //点击按钮之后实现不同的操作
        class LocalClick implements View.OnClickListener{
            /**
             * Handles both radio buttons and rebuilds the list for the source that was clicked.
             */
            @Override
            public void onClick(View w){
                Intent intent = new Intent();

                switch(w.getId())
                {
                case R.id.local_file_label:
                    System.out.println("local file label");
                    // The local list never shows download progress, so the tip is hidden.
                    download_tip.setVisibility(View.INVISIBLE);
                    // Clears the rows, then rescans the elvivik folder with the same icon rule as
                    // onCreate.
                    del_allfile_item();
                    ArrayList<File> images = new ArrayList<File>();
                    FileUtils.getAllFiles(images, objStorageList.getCurFilePath() + "/elvivik");
                    for( int i=0; i < images.size(); i++){
                        if(FileUtils.getExtensionName(images.get(i).getName()).compareTo("avi") != 0)
                            add_file_item(images.get(i).getName(), "elvivik", 0);
                        else {
                            if(images.get(i).getPath().indexOf("download") == -1)
                                add_file_item(images.get(i).getName(), "elvivik", 1);
                            else
                                add_file_item(images.get(i).getName(), "elvivik", 2);
                        }
                    }
                    break;
                case R.id.remote_file_label:
                    // When GetDeviceStorageStatus returns 3650, a storage_card_notexist toast is
                    // shown and the current rows are left in place.
                    if(3650 == VideoJNILib.GetDeviceStorageStatus(strSelDEVID))
                    {
                        Toast.makeText(FileManager.this,
                            getString(R.string.storage_card_notexist_tips),
                            Toast.LENGTH_SHORT).show();
                    } else {
                        del_allfile_item();
                        // The tip stays visible on the remote tab only while a download is
                        // running.
                        if(VideoJNILib.GetCommandResult("DOWNVID") == 65535)
                        {
                            download_tip.setVisibility(View.VISIBLE);
                        }else {
                            download_tip.setVisibility(View.INVISIBLE);
                        }
                        // Sends the list request and arms the poller. The poller reads the list
                        // once GETFILE reports 65535, or dismisses pd after its tick limit.
                        VideoJNILib.GetDeviceFilesCMD(strSelDEVID);
                        get_filelist_flag = 1;
                        VideoJNILib.ResetCommandResult("GETFILE");
                        // pd is set before the next tick, and it is dismissed only while
                        // get_filelist_flag is nonzero, which is set only here. So the poller
                        // never reaches a null pd.
                        pd = ProgressDialog.show(FileManager.this, 
                                getString(R.string.scan_title),
                                getString(R.string.scan_doing));
                        System.out.println("remote file label");
                    }
                    break;
                }
            }

        }

        /**
         * Appends one row. Status 0 gives the image icon, 1 the record icon and any other value
         * the download icon. It does not notify the adapter.
         */
        void add_file_item(String filename, String devname, int status)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if(status == 0)
                map.put("ItemImage", R.drawable.image_icon_36);
            else if(1 == status)
                map.put("ItemImage", R.drawable.record_icon_36);
            else
                map.put("ItemImage", R.drawable.download_icon_36);
            map.put("ItemTitle", filename);  
            list_template.add(map);  
        }

        /**
         * Removes the row at the given position and refreshes the list. Rows after it shift up by
         * one.
         */
        void del_file_item(int item)
        {
            list_template.remove(item);
            sa.notifyDataSetChanged();
        }

        /**
         * Empties the list and refreshes the view.
         */
        void del_allfile_item()
        {
            list_template.clear();
            sa.notifyDataSetChanged();
        }

        /**
         * Reacts to the system dialog broadcast that Android sends, with a reason extra, when the
         * home key or recent apps key is pressed.
         */
        class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {  
            static final String SYSTEM_REASON = "reason";  
            static final String SYSTEM_HOME_KEY = "homekey";  
            static final String SYSTEM_RECENT_APPS = "recentapps";  

            @Override  
            public void onReceive(Context context, Intent intent) {   
                String action = intent.getAction();   
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {   
                    String reason = intent.getStringExtra(SYSTEM_REASON);   
                    if (reason != null) {   
                        // On the home key the activity unregisters its own receiver and nulls the
                        // field, so later cleanup skips it. Registration happens only in onCreate.
                        if (reason.equals(SYSTEM_HOME_KEY)) {   
                            if(receiver != null)
                            {
                                unregisterReceiver(receiver);
                                receiver = null;
                            }
                        } else if (reason.equals(SYSTEM_RECENT_APPS)) {   
                        }   
                    }   
                }   
            }   
        }  
    }
