package com.elvivik.ww.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers.
 */
public class StringUtil {

	/** The current date and time for file names, e.g. 20240131_235959. */
	public static String getImageDateString() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}
}
