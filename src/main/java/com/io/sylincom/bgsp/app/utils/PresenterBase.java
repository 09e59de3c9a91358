/*
 * Base for presenters that holds the host Activity, its MyApplication and an optional Context. It
 * offers shared UI helpers: a reused Toast, endpoint URL building and one lazily created progress
 * dialog. setActivity must come before makeText or getUrl, since both read the activity.
 */
package com.io.sylincom.bgsp.app.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.lidroid.mutils.MUtils;

public abstract class PresenterBase {

	protected Activity activity;

	protected MyApplication application;

	public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
		// The cast requires the activity's Application to be a MyApplication.
		application = (MyApplication) activity.getApplication();
	}
	
	private Context context;

	private AppProgressDialog progressDialog;

	public void setContext(Context context) {
		this.context = context;
	}

	private Toast mToast;

	protected void makeText(final String content) {
		MUtils.getMUtils().getHandler().post(new Runnable() {

			@Override
			public void run() {
				// One Toast is reused, so a new message replaces the current text instead of
				// stacking another toast.
				if (mToast == null) {
					mToast = Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(content);
					mToast.setDuration(Toast.LENGTH_SHORT);
				}
				mToast.show();

			}
		});
	}

	/**
	 * @description 得到链接的服务器地址
	 * @param id
	 */
	protected String getUrl(int id) {
		return getActivity().getResources()
				.getString(R.string.service_host_address)
				.concat(getActivity().getString(id));
	}

	public synchronized void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new AppProgressDialog();
		}
		// The dialog is shown on the activity when one is set, otherwise on context. With neither
		// set, the dialog is created but not shown.
		if (activity != null || context != null)
			progressDialog.show(activity != null ? activity : context);

	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismissDialog();
		}
	}

	public synchronized AppProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new AppProgressDialog();
		}
		return progressDialog;
	}

	/**
	 * Has no effect until showProgressDialog or getProgressDialog has created the dialog.
	 */
	public synchronized void setProgress(String s) {
		if (progressDialog != null) {
			progressDialog.setProgress(s);
		}
	}

}
