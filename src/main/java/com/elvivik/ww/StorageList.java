package com.elvivik.ww;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds where the app keeps its files. The app's folders are elvivik/snapshot, elvivik/record and
 * elvivik/download under the storage root.
 */
public class StorageList {
	private StorageManager mStorageManager;

	public StorageList(Context context) {
		mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
	}

	/** The storage root the app's elvivik folder lives under. */
	public String getCurFilePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Paths of the mounted storage volumes. When none can be read, the storage root alone.
	 */
	public String[] getVolumePaths() {
		ArrayList<String> paths = new ArrayList<String>();
		if(mStorageManager != null) {
			List<StorageVolume> volumes = mStorageManager.getStorageVolumes();
			for(StorageVolume volume : volumes) {
				File dir = volume.getDirectory();
				if(dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState()))
					paths.add(dir.getPath());
			}
		}
		if(paths.isEmpty())
			paths.add(getCurFilePath());
		return paths.toArray(new String[paths.size()]);
	}
}
