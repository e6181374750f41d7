package com.elvivik.ww.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.elvivik.ww.R;

/**
 * The spinner shown while a video starts. The video surface dismisses it at the first frame.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	/** Sets up the "loading video" spinner and shows it. */
	public void initDialog() {
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setIndeterminate(true);
		setMessage(getContext().getString(R.string.loading_video_prompt));
		show();
	}
}
