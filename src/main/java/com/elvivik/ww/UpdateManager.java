package com.elvivik.ww;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the user that the server has a newer version of the app. No download address is known,
 * so it only informs: nothing is fetched.
 */
public class UpdateManager
{
	private Context mContext;

	public UpdateManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Shows one dialog saying a newer version exists; its only button closes it.
	 */
	public void checkUpdateInfo()
	{
		new AlertDialog.Builder(mContext)
		.setTitle(mContext.getString(R.string.update_version_title))
		.setMessage(mContext.getString(R.string.update_version_message))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(mContext.getString(R.string.update_version_later), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		})
		.show();
	}
}
