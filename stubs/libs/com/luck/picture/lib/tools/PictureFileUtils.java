// Stand-in for PictureSelector's PictureFileUtils: deletes the selector's files in the app cache
// (<cacheDir>/PictureSelector: camera shots and the cropped, compressed copies).
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public class PictureFileUtils {

	public static void deleteCacheDirFile(Context context) {
		File[] files = new File(context.getCacheDir(), "PictureSelector").listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
