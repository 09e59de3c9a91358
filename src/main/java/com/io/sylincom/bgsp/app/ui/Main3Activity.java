/*
 * Registration screen: the user enters an IMEI (typed, or scanned with the camera through
 * CaptureActivity), a password twice, a phone number and an SMS verification code. The SMS button
 * checks the form, starts a 60-second resend countdown and asks RegisterP to send a code, whose
 * result comes back through setRegisterSms. The register button posts the form as JSON through
 * HttpUtil. A reply with code "0" chains straight into a login with the same phone and password
 * (loginMain, then loginUser, then settingLogin), which stores the session, sets the push alias,
 * opens TabUI and finishes. The input fields captured at click time are shared state that the
 * later asynchronous callbacks read.
 */
package com.io.sylincom.bgsp.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.BaseBean;
import com.io.sylincom.bgsp.app.bean.LoginBean;
import com.io.sylincom.bgsp.app.scanning.CaptureActivity;
import com.io.sylincom.bgsp.app.utils.APKVersionCodeUtils;
import com.io.sylincom.bgsp.app.utils.HttpUtil;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
@ContentView(R.layout.activity_main3)
public class Main3Activity extends BaseUI implements RegisterP.RegisterPface, LogInP.LogInPPface {
	/**
	 * Extra keys under which onActivityResult looks up the scanner's decoded text and bitmap.
	 */
	private static final String DECODED_BITMAP_KEY = "codedBitmap";
	private static final String DECODED_CONTENT_KEY = "codedContent";
	/**
	 * Passed to startActivityForResult in goScan and checked in onActivityResult; results carrying
	 * any other request code are ignored.
	 */
	private static final int REQUEST_CODE_SCAN = 0;
	@ViewInject(R.id.scan_imei)
	private LinearLayout scan_imei;
	/**
	 * IMEI field; a successful scan overwrites its text.
	 */
	@ViewInject(R.id.editText11)
	private EditText editText11;
	@ViewInject(R.id.editText12)
	private EditText editText12;
	/**
	 * Confirmation field, compared exactly with editText12 before any request is sent.
	 */
	@ViewInject(R.id.editText13)
	private EditText editText13;
	/**
	 * Phone number field; its value is sent both as "name" and as "phone".
	 */
	@ViewInject(R.id.editText14)
	private EditText editText14;
	@ViewInject(R.id.editText15)
	private EditText editText15;
	@ViewInject(R.id.btn_register)
	private TextView btn_register;
	@ViewInject(R.id.title_one)
	private TextView title;
	/**
	 * Countdown label driven by TimeCount: disabled while ticking, re-enabled in onFinish.
	 */
	@ViewInject(R.id.textView9)
	TextView textView9;
	private RegisterP registerP;
	private LogInP logInP;
	String json;
	String bluetooth;
	/**
	 * Request body shared by register and loginMain; each of them replaces it with a new object
	 * before use.
	 */
	private JSONObject jsonObject;
	private AppProgressDialog progressDialog;
	/**
	 * Snapshot of the form taken on each click; registerUser's reply callback and settingLogin
	 * read phoneInput and passwordInput later, so they hold whatever the most recent click
	 * captured.
	 */
	private String phoneInput;
	private String imeiInput;
	private String passwordInput;
	private String confirmInput;
	private String codeInput;
	/**
	 * Preferences file "jszx_receive_messages", read here for "registrationId" and the push
	 * "switch" flag.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Values taken from the login reply in settingLogin and then persisted.
	 */
	private String imei;
	private String token;
	private String userID;
	private boolean hasBindDevice;
	private int mStatus;
	private String expire;

	@Override
	protected void onCreate() {
		super.onCreate();
		// Opened here because register and settingLogin read from it.
		mSharedPreferences = getSharedPreferences("jszx_receive_messages", Activity.MODE_PRIVATE);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void setControlBasis() {
		setTitleleft("注册");
		leftsetImageback();
		// The dialog is created once and reused by registerUser and loginUser. Both presenters
		// report back to this activity through the interfaces it implements.
		if (progressDialog == null) {
			progressDialog = new AppProgressDialog();
		}
		registerP = new RegisterP(this,
				getActivity());
		logInP = new LogInP(this,
				getActivity());
	}

	@Override
	protected void prepareData() {

	}

	@Override
	protected void PersonalInformation() {

	}

	@OnClick({R.id.btn_register})
	private void register(View v) {
		// Clicks are ignored when MyApplication reports a Wi-Fi proxy, or when verifyClickTime
		// returns false.
		if (MyApplication.isWifiProxy())
			return;
		if (!verifyClickTime())
			return;

		phoneInput = editText14.getText().toString();
		imeiInput = editText11.getText().toString();
		passwordInput = editText12.getText().toString();
		confirmInput = editText13.getText().toString();
		codeInput = editText15.getText().toString();
		// Checks run in this order: IMEI, password, confirmation, phone, code. The first empty
		// field shows its toast and stops the click.
		if (TextUtils.isEmpty(imeiInput)) {
			Toast.makeText(this, "请输入IMEI号", Toast.LENGTH_LONG).show();
			return;
		}

		if (TextUtils.isEmpty(passwordInput)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(confirmInput)) {
			Toast.makeText(this, "请确认密码", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(phoneInput)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(codeInput)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
			return;
		}

		// Exact comparison, so "abc" and "abc " do not match.
		if (!passwordInput.equals(confirmInput)) {
			makeText("密码不一致，请从新输入");
			return;
		}

		if (TextUtils.isEmpty(codeInput)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
			return;
		}
		// Defaults to an empty string when no registration id has been stored.
		String registrationId = mSharedPreferences.getString("registrationId", "");
		// A JSONException is only printed, so the request is still sent with whatever keys were
		// added before it.
		try {
			jsonObject = new JSONObject();
			jsonObject.put("name", phoneInput);
			jsonObject.put("phone", phoneInput);
			jsonObject.put("password", passwordInput);
			jsonObject.put("imei", imeiInput);
			jsonObject.put("code", codeInput);
			jsonObject.put("registrationId", registrationId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The URL is the two string resources joined directly, with no separator inserted.
		registerUser(jsonObject.toString(), getResources().getString(R.string.service_host_address)
				+getResources().getString(R.string.register_a));
	}

	@OnClick({R.id.btn_register_sms})
	private void registerSms(View v) {
		if (MyApplication.isWifiProxy())
			return;
		if (!verifyClickTime())
			return;

		phoneInput = editText14.getText().toString();
		imeiInput = editText11.getText().toString();
		passwordInput = editText12.getText().toString();
		confirmInput = editText13.getText().toString();
		codeInput = editText15.getText().toString();
		if (TextUtils.isEmpty(imeiInput)) {
			Toast.makeText(this, "请输入IMEI号", Toast.LENGTH_LONG).show();
			return;
		}

		if (TextUtils.isEmpty(passwordInput)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(confirmInput)) {
			Toast.makeText(this, "请确认密码", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(phoneInput)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			return;
		}

		if (!passwordInput.equals(confirmInput)) {
			makeText("密码不一致，请从新输入");
			return;
		}

		// The countdown starts before the request and runs its full 60 seconds whether or not
		// sending succeeds.
		time.start();
		registerP.getRegisterSms(phoneInput);
	}

	@OnClick({R.id.scan_imei})
	public void setImei(View view) {
		if (MyApplication.isWifiProxy())
			return;
		if (!verifyClickTime())
			return;
		// Request code 1 is matched in onRequestPermissionsResult, which starts the scan once the
		// permission is granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA},
					1);
		} else {
			goScan();
		}
	}

	private void goScan() {
		Intent newIntent = new Intent(Main3Activity.this, CaptureActivity.class);
		startActivityForResult(newIntent, REQUEST_CODE_SCAN);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 1:
				// grantResults can be empty when the request is interrupted, so its length is
				// checked before reading the first entry.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					goScan();
				} else {
					Toast.makeText(this, "你拒绝了权限申请，可能无法打开相机扫码哟！", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	// 扫描二维码/条码回传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful scans from goScan are handled; a null Intent leaves the IMEI field
		// unchanged.
		if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
			if (data != null) {
				String content = data.getStringExtra(DECODED_CONTENT_KEY);
				Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
				editText11.setText(content);
			}
		}
	}

	@Override
	public void setRegisterP(BaseBean bean) {
		// Success is signalled by status "200" here, whereas the SMS and HTTP replies use code
		// "0".
		if (bean.getStatus().equals("200")) {
			makeText("注册成功");
		} else {
			makeText("注册失败");
		}
	}

	@Override
	public void setRegisterSms(BaseBean bean) {
		if (bean.getCode().equals("0")) {
			makeText("发送成功");
		} else {
			makeText("发送失败");
		}
	}

	/**
	 * 用户注册
	 */
	private void registerUser(String json, String url) {
		progressDialog.show(this);
		HttpUtil.sendOkHttpRequest(json, url, new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismissDialog();
						// Network errors and unparsable replies both end here: the dialog is
						// dismissed and the generic wlan_error string is shown.
						makeText(getResources().getString(R.string.wlan_error));
					}
				});
			}
			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				try {
					JSONObject jsonObject = new JSONObject(response.body().string());
					// getString throws JSONException if "code" or "msg" is missing, and then the
					// reply is handled as a failed request.
					final String code = jsonObject.getString("code");
					final String msg = jsonObject.getString("msg");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismissDialog();
							if (code.equals("0")) {
								loginMain(phoneInput, passwordInput);
							}else {
								makeText(msg);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// JSON errors are routed into onFailure so the dialog is still dismissed.
					onFailure(call, new IOException(e));
				}
			}
		});
	}

	/**
	 * 用户登录
	 */
	private void loginUser(String json, String url) {
		progressDialog.show(this);
		HttpUtil.sendOkHttpRequest(json, url, new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismissDialog();
						makeText(getResources().getString(R.string.wlan_error));
					}
				});
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					final String code = jsonObject.getString("code");
					final String msg = jsonObject.getString("msg");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismissDialog();
							if (code.equals("0")) {
								settingLogin(jsonObject);
							}else {
								makeText(msg);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(call, new IOException(e));
				}
			}
		});
	}

	/**
	 * The "versionCode" key is given the value of getVerName.
	 */
	private void loginMain(String phone, String password) {
		// Reuses the shared jsonObject field. The body carries phone, password, the fixed "os"
		// value "Android" and the app version.
		try {
			jsonObject = new JSONObject();
			jsonObject.put("phone", phone);
			jsonObject.put("password", password);
			jsonObject.put("os", "Android");
			jsonObject.put("versionCode", APKVersionCodeUtils.getVerName(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		loginUser(jsonObject.toString(), getResources().getString(R.string.service_host_address)
				+getResources().getString(R.string.tologin));
	}

	/**
	 * 登录成功后设置的参数
	 * @param jsonObject
	 */
	private void settingLogin(JSONObject jsonObject){
		// Every step is inside one try. A missing key, a wrong type or a non-numeric userId jumps
		// to the catch, which clears login info and shows wlan_error; steps already done before
		// the failure are not undone.
		try {
			bluetooth = jsonObject.getString("bluetooth");
			imei = jsonObject.getString("imei");
			token = jsonObject.getString("token");
			userID = jsonObject.getString("userId");
			mStatus = jsonObject.getInt("status");
			hasBindDevice = jsonObject.getBoolean("hasBindDevice");
			AppConfig.getInstance().setImeiAndTokenInfo(imei, token, true);
			// The alias sequence number is userID parsed as an int, so "123" gives 123, while
			// "u123" throws NumberFormatException and is caught below.
			JPushInterface.setAlias(getActivity(), Integer.parseInt(userID), userID);
			logInP.setJalias(userID, userID, token);
			Map<String, String> mMap = new HashMap<>();
			mMap.put("phone", phoneInput);
			mMap.put("userID", userID);
			mMap.put("bluetooth", bluetooth);
			// hasBindDevice is stored as a boolean on its own; the map holds only strings, so
			// status 3 is saved as "3".
			SpUtil.getInstance().setBooleanValue("hasBindDevice", hasBindDevice);
			mMap.put("status", "" + mStatus);

			SpUtil.getInstance().setMultiStringValue(mMap);
			//根据我的页面推送消息的switch事件判断是否允许推送消息给用户 标志位
			String switchContext = mSharedPreferences.getString("switch", "");
			// Push is resumed unless the "switch" preference is exactly "1"; a missing key reads
			// as "", so push is resumed.
			if (!"1".equals(switchContext)) {
				if (JPushInterface.isPushStopped(this)) {
					JPushInterface.resumePush(this);
				}
			}
			Intent intent = new Intent(this, TabUI.class);
			intent.putExtra("NOTICE", "");
			startActivity(intent);
			// Finishing removes the registration screen, so pressing back from TabUI does not
			// return here.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			AppConfig.getInstance().clearLoginInfo();
			makeText(getResources().getString(R.string.wlan_error));
		}
	}

	@Override
	protected void menu() {

	}

	/**
	 * 60 * 1000 * 1 = 60000 ms in total with a 1000 ms tick. Calling start again restarts the same
	 * timer from 60 seconds.
	 */
	TimeCount time = new TimeCount(60 * 1000 * 1, 1000);// 构造CountDownTimer对象

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from updating textView9 after the activity is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			textView9.setText("重新发送");
			textView9.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			textView9.setClickable(false);
			// Integer division truncates, so 45300 ms left is shown as 45 and the first tick near
			// 59999 ms shows 59.
			textView9.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}

	@Override
	public void onLoadOver() {

	}

	@Override
	public void logIn(LoginBean bean) {

	}

	@Override
	public void logOut() {

	}

}
