/*
 * Wraps each server endpoint in a method. Most request methods start from getReqParams, which
 * holds the stored imei and token, then add their own fields. Each one resolves its endpoint with
 * getUrl and hands url, params and callback to NetUtils or NetUtilsPost. Request methods return
 * nothing; results arrive only through the HttpBack passed in. getNetworkUtils creates the single
 * instance lazily. setApplication must run before any request, because getUrl and makeText both
 * read the application field. toUtf8String is a standalone helper that percent-encodes characters
 * above 255.
 */
package com.io.sylincom.bgsp.app.utils;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.network.ReqParams;

import java.io.File;
import java.util.List;

/**
 * @描述：和服务器接口进行交互的网络请求工具类
 */
public class NetworkUtils {
	/**
	 * Context used for resource lookups and toasts. It stays null until setApplication runs.
	 */
	private MyApplication application;
	private static final String TAG = "NetworkUtils";
	/**
	 * Created on the first getNetworkUtils call and reused for every later call.
	 */
	private static NetworkUtils networkUtils;

	public static NetworkUtils getNetworkUtils() {
		if (networkUtils == null)
			networkUtils = new NetworkUtils();
		return networkUtils;
	}

	/**
	 * Must be called before any request method or makeText, since both read this field through
	 * getUrl or the Toast.
	 */
	public void setApplication(MyApplication application) {
		this.application = application;
	}

	/**
	 * @description 得到链接的服务器地址
	 * @param id
	 */
	private String getUrl(int id) {
		// This is plain concatenation with no separator added, so any slash between host and path
		// must already be part of one of the two resources.
		return application.getResources()
				.getString(R.string.service_host_address)
				.concat(application.getString(id));
	}

	/**
	 * 将imei和token放入请求的参数中
	 */
	private ReqParams getReqParams() {
		ReqParams reqParams = new ReqParams();
		// Credentials are attached only as a pair. If either the imei or the token is empty,
		// neither is added, and the request carries only the method's own fields.
		if (!TextUtils.isEmpty(AppConfig.getInstance().getmImei())
				&& !TextUtils.isEmpty(AppConfig.getInstance().getmToken())) {
			reqParams.addParam("imei", AppConfig.getInstance().getmImei());
			reqParams.addParam("token", AppConfig.getInstance().getmToken());
		}
		return reqParams;
	}

	/**
	 * @description 切换到主线程中进行操作
	 * @param content
	 */
	protected void makeText(final String content) {
		// The Toast is built inside the posted Runnable rather than on the caller's thread. The
		// text reaches it through the final parameter.
		MUtils.getMUtils().getHandler().post(new Runnable() {

			@Override
			public void run() {

				Toast.makeText(application, content, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 调用登录接口
	 * 
	 * @param phone
	 */
	public void getLogin(String phone, String passworld,
			HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		reqParams.addParam("phone", phone);
		reqParams.addParam("password", passworld);
		String url = getUrl(R.string.tologin);
		// Login is sent through NetUtilsPost, whereas register, the SMS code requests and password
		// recovery use NetUtils.
		NetUtilsPost.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * @description 退出时使用此方法处理
	 * @param phone
	 * @param token
	 */
	public void loginOut(String phone, String token,
			HttpBack<String> htb) {
		ReqParams params = getReqParams();
		params.addParam("phone", phone);
		params.addParam("token", token);
		String url = getUrl(R.string.loginOut);
		NetUtilsPost.getNetUtils().send(url, params, htb);
	}

	/**
	 * @description 注册
	 * @param name
	 * @param phone
	 * @param password
	 * @param imei
	 * @param code
	 */
	public void register(String name, String phone, String password,
			String imei, String code, HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		reqParams.addParam("name", name);
		reqParams.addParam("phone", phone);
		reqParams.addParam("password", password);
		reqParams.addParam("imei", imei);
		reqParams.addParam("code", code);
		String url = getUrl(R.string.register_a);
		// The imei argument is added here explicitly, whether or not getReqParams already put a
		// stored imei into the params.
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * @description 注册时获取短信验证码
	 * @param phone
	 */
	public void getRegisterSms(String phone, HttpBack<String> htb) {

		ReqParams reqParams = getReqParams();
		reqParams.addParam("phone", phone);
		String url = getUrl(R.string.register_getsms);

		NetUtils.getNetUtils().send(url, reqParams, htb);

	}

	/**
	 * 忘记密码
	 * 
	 * @param phone
	 * @param password
	 * @param code
	 * @param htb
	 */
	public void getFindPassword(String phone, String password, String code,
			HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		reqParams.addParam("phone", phone);
		reqParams.addParam("password", password);
		reqParams.addParam("code", code);
		String url = getUrl(R.string.find_password);
		NetUtils.getNetUtils().send(url, reqParams, htb);
		// The logged query string carries only phone and code; the password is not part of it.
		Log.e(TAG,
				"getFindPassword:： "
						+ url.concat("?phone=" + phone)
								.concat("&code=" + code));
	}

	/**
	 * 忘记密码时获取验证码
	 * 
	 * @param phone
	 * @param htb
	 */
	public void getFindPasswordCode(String phone, HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		reqParams.addParam("phone", phone);
		String url = getUrl(R.string.find_password_code);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 设置imei
	 * 
	 * @param userId
	 * @param olderImei
	 * @param newImei
	 * @param htb
	 */
	public void replacementImei(String userId, String olderImei,
			String newImei, HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		reqParams.addParam("userId", userId);
		reqParams.addParam("oldimei", olderImei);
		reqParams.addParam("newimei", newImei);
		String url = getUrl(R.string.setImei);
		NetUtilsPost.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 添加车辆信息时请求生产厂商车型和电压等数据
	 * 
	 * @param htb
	 */
	public void getAllManufacturerAndModelAndVoltage(HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		// This request sends no fields of its own, only the stored credentials when both are set.
		String url = getUrl(R.string.getAllManufacturerAndModelAndVoltage);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 根据用户id获取车辆信息
	 * 
	 * @param userId
	 * @param htb
	 */
	public void getBikeInfoByUserId(String userId, HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		reqParams.addParam("userId", userId);
		String url = getUrl(R.string.getBikeInfoByUserId);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 保存车辆信息
	 * 
	 * @param id
	 * @param imei
	 * @param no
	 * @param model
	 * @param manufacturer
	 * @param batterType
	 * @param voltage
	 * @param color
	 * @param emName
	 * @param emCardno
	 * @param userId
	 * @param htb
	 */
	public void saveUpdateBikeinfo(String id, String imei, String no,
			String model, String manufacturer, String batterType,
			String voltage, String color, String emName, String emCardno,
			String userId, HttpBack<String> htb) {
		// All eleven fields are added as given, including null or empty ones. What goes on the
		// wire for those values is up to ReqParams.
		ReqParams reqParams = getReqParams();
		reqParams.addParam("id", id);
		reqParams.addParam("imei", imei);
		reqParams.addParam("no", no);
		reqParams.addParam("model", model);
		reqParams.addParam("manufacturer", manufacturer);
		reqParams.addParam("batterType", batterType);
		reqParams.addParam("voltage", voltage);
		reqParams.addParam("color", color);
		reqParams.addParam("emName", emName);
		reqParams.addParam("emCardno", emCardno);
		reqParams.addParam("userId", userId);
		String url = getUrl(R.string.updateBikeById);
		NetUtilsPost.getNetUtils().send(url, reqParams, htb);
	}

	public void setJalias(String userId, String jalias, String token,
			HttpBack<String> htb) {
		// Starts from an empty ReqParams instead of getReqParams, so the stored imei and stored
		// token are not attached. Only the token argument is sent.
		ReqParams reqParams = new ReqParams();
		reqParams.addParam("userId", userId);
		reqParams.addParam("jalias", jalias);
		reqParams.addParam("token", token);
		String url = getUrl(R.string.setJalias);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * getVersion
	 * 
	 * @param htb
	 */
	public void getVersion(HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		// The os field is fixed to "Android" for every version check.
		reqParams.addParam("os", "Android");
		String url = getUrl(R.string.getVersion);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * getappGetData
	 * 
	 * @param htb
	 */
	public void getappGetData(HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.appGetData);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * getappGetGpsData
	 * 
	 * @param htb
	 */
	public void getappGetGpsData(String beginTime, String endTime,
			HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		reqParams.addParam("beginTime", beginTime);
		reqParams.addParam("endTime", endTime);
		String url = getUrl(R.string.appGetGpsData);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 给设备发送指令调用
	 * 
	 * @param cmd
	 *            指令
	 * @param htb
	 */
	public void getCmdDown(String cmd, HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		reqParams.addParam("cmd", cmd);
		String url = getUrl(R.string.cmdDown);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 提交反馈信息
	 * 
	 * @param problemDescription
	 * @param problemType
	 * @param htb
	 */
	public void UpdataFeed(String phone, String problemDescription,
			String problemType, List<File> files, HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		reqParams.addParam("phone", phone);
		reqParams.addParam("problemDescription", problemDescription);
		reqParams.addParam("problemType", problemType);
		// The file list is added through addParams rather than addParam, and the request goes out
		// through NetUtilsPost.
		reqParams.addParams("files", files);
		String url = getUrl(R.string.SaveFeed);
		NetUtilsPost.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 开锁
	 * 
	 * @param htb
	 */
	public void getRemoteCtlUnlock(HttpBack<String> htb) {
		// Like the other remote-control calls below, this sends no fields of its own. The action
		// is chosen solely by the endpoint resource, and the request carries the stored
		// credentials when both are set.
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.remoteCtl_unlock);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 关锁
	 * 
	 * @param htb
	 */
	public void getRemoteCtlLock(HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.remoteCtl_lock);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 充电
	 * 
	 * @param htb
	 */
	public void getRemoteCtlChargeOn(HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.remoteCtl_chargeOn);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 停止充电
	 * 
	 * @param htb
	 */
	public void getRemoteCtlChargeOff(HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.remoteCtl_chargeOff);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 断电
	 * 
	 * @param htb
	 */
	public void getRemoteCtlFireOff(HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.remoteCtl_fireOff);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 电动车定位
	 * 
	 * @param htb
	 */
	public void getRemoteCtlElectrombileLoc(HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.remoteCtl_electrombileLoc);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 车实时位置调用
	 * 
	 * @param htb
	 */
	public void getNowGps(HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.getNowGps);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 获取历史轨迹
	 * 
	 * @param day
	 *            日期
	 * @param bgHour
	 *            起始时间 HH
	 * @param endHour
	 *            结束时间 HH
	 * @param htb
	 */
	public void getHisGps(String day, String bgHour, String endHour,
			HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		// The URL is resolved before the fields are added. The order doesn't matter, because
		// getUrl never reads reqParams.
		String url = getUrl(R.string.getHisGps);
		reqParams.addParam("day", day);
		// Hours are sent under bg_hour and end_hour, whereas getHisGpsMin uses bg_time and
		// end_time with the same call shape.
		reqParams.addParam("bg_hour", bgHour);
		reqParams.addParam("end_hour", endHour);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 获取历史轨迹
	 * 
	 * @param day
	 * @param bgTime
	 * @param endTime
	 * @param htb
	 */
	public void getHisGpsMin(String day, String bgTime, String endTime,
			HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.getHisGpsMin);
		reqParams.addParam("day", day);
		reqParams.addParam("bg_time", bgTime);
		reqParams.addParam("end_time", endTime);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 根据时间段获取历史数据分析
	 * 
	 * @param begin
	 * @param end
	 * @param htb
	 */
	public void getTimeHis(String begin, String end, HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		reqParams.addParam("beginRidingDay", begin);
		reqParams.addParam("endRidingDay", end);
		String url = getUrl(R.string.getAnalysisofHis);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 查询全部异常
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @param htb
	 */
	public void getQueyExpByImei(int pageIndex, int pageSize,
			HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.getQueyExpByImei);
		// Page numbers are sent as decimal strings; for example, pageIndex 2 and pageSize 20
		// become "2" and "20".
		reqParams.addParam("pageIndex", "" + pageIndex);
		reqParams.addParam("pageSize", "" + pageSize);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * @description 删除异常信息
	 * @param id
	 * @param type
	 */
	public void delExpByTypeAndId(String id, String type,
			HttpBack<String> htb) {
		ReqParams params = getReqParams();
		String url = getUrl(R.string.delExpByTypeAndId);
		params.addParam("id", id);
		params.addParam("type", type);
		NetUtils.getNetUtils().send(url, params, htb);
	}

	/**
	 * 消息
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @param htb
	 */
	public void getQueryNewestExpByImei(int pageIndex, int pageSize,
			HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.getqueryNewestExpByImei);
		reqParams.addParam("pageIndex", "" + pageIndex);
		reqParams.addParam("pageSize", "" + pageSize);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 单条历史新GPS异常数据查看信息
	 */
	public void readHisNewGps(String id, String type, HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.updateNewestExpByTypeAndId);
		reqParams.addParam("id", id);
		reqParams.addParam("type", type);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 批量历史新GPS异常数据查看信息
	 */
	public void readListHisNewGps(String expDtoList, HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.batchUpdateForRead);
		// expDtoList is passed as one pre-built string; nothing is serialized here.
		reqParams.addParam("expDtoList", expDtoList);
		NetUtilsPost.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 删除消息
	 */
	public void batchUpdateForDel(String expDtoList, HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.batchUpdateForDel);
		reqParams.addParam("expDtoList", expDtoList);
		NetUtilsPost.getNetUtils().send(url, reqParams, htb);

	}

	/**
	 * 获取个人设置信息
	 * 
	 * @param userId
	 * @param htb
	 */
	public void getPersonalSettings(Long userId, HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.getPersonalSettings);
		// String concatenation turns a null userId into the text "null" instead of throwing.
		reqParams.addParam("userId", "" + userId);
		NetUtils.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * 保存个人信息
	 * 
	 * @param nickname
	 * @param gender
	 * @param userId
	 * @param headPortrait
	 */
	public void setSavePersonalSettings(String nickname, String gender,
			String userId, String headPortrait, HttpBack<String> htb) {
		ReqParams reqParams = getReqParams();
		String url = getUrl(R.string.setSavePersonalSettings);
		reqParams.addParam("nickname", nickname);
		reqParams.addParam("gender", gender);
		reqParams.addParam("userId", userId);
		reqParams.addParam("headPortrait", headPortrait);
		NetUtilsPost.getNetUtils().send(url, reqParams, htb);
	}

	/**
	 * @description 汉字编码工具
	 * @param s
	 * @return
	 */
	public String toUtf8String(String s) {
		// Walks the string once, copying characters 0 to 255 unchanged and replacing every other
		// character with the percent-encoded bytes of its UTF-8 form. For example, "a中" becomes
		// "a%E4%B8%AD".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Characters in the Latin-1 range, ASCII spaces and symbols included, are appended
			// without escaping.
			if (c >= 0 && c <= 255) {
				sb.append(c);
			} else {
				byte[] b;
				try {
					// A surrogate pair is encoded as the one character it stands for.
					int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
					b = s.substring(i, end).getBytes("utf-8");
					// Moves i so the loop's i++ lands after a surrogate pair; for a single char,
					// end - 1 equals i and nothing moves. For example, U+1F600 gives bytes F0 9F
					// 98 80, written as "%F0%9F%98%80".
					i = end - 1;
				} catch (Exception ex) {
					System.out.println(ex);
					// If encoding fails, the character contributes nothing to the output.
					b = new byte[0];
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					// Java bytes are signed, so 0xE4 reads as -28, and adding 256 restores 228
					// before the hex conversion.
					if (k < 0)
						k += 256;
					// toHexString adds no leading zero. The UTF-8 bytes of any code point above
					// 255 are all 0x80 or more, so each escape still has two digits.
					sb.append("%" + Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return sb.toString();
	}

}
