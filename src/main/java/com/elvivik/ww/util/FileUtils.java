package com.elvivik.ww.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * File helpers for the local captures: names, MIME types, listing and writing pictures.
 */
public class FileUtils {

	/** The text after the last dot of the name, or the whole name when it has none. */
	public static String getExtensionName(String filename) {
		if(filename != null) {
			int dot = filename.lastIndexOf('.');
			if(dot > -1 && dot < filename.length() - 1)
				return filename.substring(dot + 1);
		}
		return filename;
	}

	/** MIME type for opening the file with ACTION_VIEW; the any-type wildcard for other kinds. */
	public static String getMIMEType(String filename) {
		String ext = getExtensionName(filename).toLowerCase(Locale.US);
		if(ext.equals("jpg") || ext.equals("jpeg"))
			return "image/jpeg";
		if(ext.equals("png"))
			return "image/png";
		if(ext.equals("avi"))
			return "video/x-msvideo";
		return "*/*";
	}

	/**
	 * Adds every file under dir and its subfolders to list, in name order. Does nothing when dir
	 * does not exist.
	 */
	public static void getAllFiles(ArrayList<File> list, String dir) {
		File[] files = new File(dir).listFiles();
		if(files == null)
			return;
		Arrays.sort(files);
		for(File file : files) {
			if(file.isDirectory())
				getAllFiles(list, file.getPath());
			else
				list.add(file);
		}
	}

	/**
	 * Writes the bitmap as a JPEG at path, making missing folders. Returns false when it could
	 * not be written.
	 */
	public static boolean writeBitmapByPath(String path, Bitmap bitmap) {
		File file = new File(path);
		File parent = file.getParentFile();
		if(parent != null && !parent.exists())
			parent.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
