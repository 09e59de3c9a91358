// Stand-in for PictureSelector (old API): create(activity).openGallery/openCamera(...)...forResult(code)
// starts the system picker or camera (see PictureSelectionModel); obtainMultipleResult(data) then
// copies the picked image (data.getData(), or the camera's output file / thumbnail) to
// <cacheDir>/PictureSelector as a JPEG (quality 80 and at most 1280 px when compress(true)), centre-
// cropped to withAspectRatio when enableCrop(true), and returns it as the one LocalMedia.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
	/** The request last started: its settings and camera file, read back by obtainMultipleResult. */
	static PictureSelectionModel pending;
	private static int copies;
	private final Activity activity;

	private PictureSelector(Activity activity) {
		this.activity = activity;
	}

	public static PictureSelector create(Activity activity) {
		return new PictureSelector(activity);
	}

	/**
	 * mimeType is ignored, so this stub only ever picks an image, whereas PictureSelector uses it
	 * to offer images, video or audio.
	 */
	public PictureSelectionModel openGallery(int mimeType) {
		return new PictureSelectionModel(activity, false);
	}

	public PictureSelectionModel openCamera(int mimeType) {
		return new PictureSelectionModel(activity, true);
	}

	/**
	 * Unlike PictureSelector, which reads the chosen media list from the result Intent, this stub
	 * takes its settings from pending (the last forResult call) and returns at most one copied
	 * image.
	 */
	public static List<LocalMedia> obtainMultipleResult(Intent data) {
		List<LocalMedia> result = new ArrayList<>();
		PictureSelectionModel req = pending;
		if (req == null) {
			return result;
		}
		Object source = null;
		if (req.camera && req.cameraFile != null && req.cameraFile.length() > 0) {
			source = req.cameraFile;
		} else if (data != null && data.getData() != null) {
			source = data.getData();
		}
		int maxSide = req.compress ? 1280 : 4096;
		try {
			Bitmap bmp;
			if (source != null) {
				bmp = decode(req.context, source, maxSide);
			} else {
				Object thumb = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
				bmp = thumb instanceof Bitmap ? (Bitmap) thumb : null;
			}
			if (bmp == null) {
				return result;
			}
			if (req.enableCrop && req.aspectX > 0 && req.aspectY > 0) {
				bmp = centreCrop(bmp, req.aspectX, req.aspectY);
			}
			File out = new File(cacheDir(req.context), "IMG_" + System.currentTimeMillis() + "_" + (++copies) + ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, req.compress ? 80 : 100, fos);
			} finally {
				fos.close();
			}
			result.add(new LocalMedia(out.getAbsolutePath()));
		} catch (IOException e) {
			android.util.Log.w("PictureSelector", "cannot copy the picked image", e);
		}
		return result;
	}

	static File cacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "PictureSelector");
		dir.mkdirs();
		return dir;
	}

	private static Bitmap decode(Context context, Object source, int maxSide) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = open(context, source);
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			in.close();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > maxSide) {
			opts.inSampleSize *= 2;
		}
		in = open(context, source);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	private static InputStream open(Context context, Object source) throws IOException {
		if (source instanceof File) {
			return new FileInputStream((File) source);
		}
		InputStream in = context.getContentResolver().openInputStream((Uri) source);
		if (in == null) {
			throw new IOException("no stream for " + source);
		}
		return in;
	}

	private static Bitmap centreCrop(Bitmap bmp, int ax, int ay) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int cw = w, ch = h;
		if ((long) w * ay > (long) h * ax) {
			cw = (int) ((long) h * ax / ay);
		} else {
			ch = (int) ((long) w * ay / ax);
		}
		if (cw == w && ch == h || cw == 0 || ch == 0) {
			return bmp;
		}
		return Bitmap.createBitmap(bmp, (w - cw) / 2, (h - ch) / 2, cw, ch);
	}
}
