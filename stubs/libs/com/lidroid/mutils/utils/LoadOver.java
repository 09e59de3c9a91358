// Stand-in for mutils' LoadOver: calls OnLoadOver.onLoadOver() once, on the main thread, after the
// activity's decor view has had its first layout (global-layout listener, with View.post as backstop).
package com.lidroid.mutils.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

public class LoadOver {
	private final Activity activity;
	private final OnLoadOver onLoadOver;
	private boolean fired;

	public LoadOver(Activity activity, OnLoadOver onLoadOver) {
		this.activity = activity;
		this.onLoadOver = onLoadOver;
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() > 0 && !decor.isLayoutRequested()) {
			fire();
			return;
		}
		decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver vto = decor.getViewTreeObserver();
				if (vto.isAlive()) {
					vto.removeOnGlobalLayoutListener(this);
				}
				fire();
			}
		});
		// Runs after the first traversal (which lays the window out) once the decor is attached.
		decor.post(this::fire);
	}

	private void fire() {
		if (fired) {
			return;
		}
		fired = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!activity.isDestroyed()) {
				onLoadOver.onLoadOver();
			}
		});
	}
}
