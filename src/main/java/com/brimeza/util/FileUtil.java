/*
 * Builds a path inside a wbshop folder on external storage, creating the folder when it does not
 * exist.
 */
package com.brimeza.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	public static String getFilePath(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "wbshop");
		dir.mkdirs();
		return new File(dir, name).getPath();
	}
}
