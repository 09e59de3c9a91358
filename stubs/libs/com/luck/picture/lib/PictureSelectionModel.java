// Stand-in for PictureSelector's selection builder: forResult starts the system image picker
// (ACTION_GET_CONTENT, image/*) or the camera (ACTION_IMAGE_CAPTURE writing to
// <cacheDir>/PictureSelector/camera_<ms>.jpg, handed over through the app's FileProvider
// "<package>.fileprovider", else as a file Uri) for the request code. The look-and-feel settings
// (theme, span count, crop frame/grid, in-picker camera) have no effect on the system apps.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

public class PictureSelectionModel {
	private Activity activity;
	final Context context;
	final boolean camera;
	File cameraFile;
	boolean enableCrop;
	int aspectX;
	int aspectY;
	boolean compress;

	PictureSelectionModel(Activity activity, boolean camera) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.camera = camera;
	}

	public PictureSelectionModel theme(int themeStyleId) {
		return this;
	}

	public PictureSelectionModel imageSpanCount(int count) {
		return this;
	}

	public PictureSelectionModel selectionMode(int mode) {
		return this;
	}

	public PictureSelectionModel isCamera(boolean show) {
		return this;
	}

	public PictureSelectionModel enableCrop(boolean enable) {
		enableCrop = enable;
		return this;
	}

	public PictureSelectionModel withAspectRatio(int x, int y) {
		aspectX = x;
		aspectY = y;
		return this;
	}

	public PictureSelectionModel showCropFrame(boolean show) {
		return this;
	}

	public PictureSelectionModel showCropGrid(boolean show) {
		return this;
	}

	public PictureSelectionModel compress(boolean compress) {
		this.compress = compress;
		return this;
	}

	public void forResult(int requestCode) {
		Intent intent;
		if (camera) {
			cameraFile = new File(PictureSelector.cacheDir(context), "camera_" + System.currentTimeMillis() + ".jpg");
			Uri uri;
			try {
				uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
			} catch (RuntimeException e) {
				uri = Uri.fromFile(cameraFile);
			}
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
					.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
		}
		PictureSelector.pending = this;
		Activity a = activity;
		activity = null;
		try {
			a.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(a, camera ? "没有可用的相机" : "没有可用的相册", Toast.LENGTH_SHORT).show();
		}
	}
}
