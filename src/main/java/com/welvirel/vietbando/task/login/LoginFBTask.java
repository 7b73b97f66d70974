/*
 * Runs a profile-based login on a worker thread. It first gets an admin access token, then posts
 * the user's ParamsLogin with that token as the Authorization header, and on success stores the
 * returned value in Settings.storeToken. checkAndRenewAuthenKey caches the admin token in Settings
 * with its own expiry. When OTP is on, it syncs the TOTP clock from server time before any AppKey
 * header is made. Headers are set through ServiceControl, so each step clears and re-adds them in
 * a fixed order.
 */
package com.welvirel.vietbando.task.login;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.App;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.task.add_point.ResultGetStoreTime;
import com.welvirel.vietbando.task.get_store.GetStoreTimeTask;
import com.welvirel.vietbando.widget.LoaderListener;

public class LoginFBTask extends AsyncTask<Object, Void, ResultLoginFB> {

	private ParamsLogin mParams;
	private LoaderListener mListener;

	public LoginFBTask(ParamsLogin params, LoaderListener listener) {
		this.mParams = params;
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mListener.onLoading();
	}

	@Override
	protected void onPostExecute(ResultLoginFB result) {
		super.onPostExecute(result);
		// A null result and an unsuccessful one reach the listener as the same generic error.
		if (result == null || !result.isSuccess) {
			mListener.onError(new Exception("Error"));
		} else {
			Settings.storeToken = result.value;
			mListener.onSuccess(result);
		}
	}

	@Override
	protected ResultLoginFB doInBackground(Object... params) {
		if (mParams == null) {
			return null;
		}
		try {
			ResultLoginFB result = login(mParams);
			return result == null || !result.isSuccess ? null : result;
		} catch (Exception e) {
			return null;
		}
	}

	public static ResultLoginFB login(ParamsLogin params) throws Exception {

		String authKey = checkAndRenewAuthenKey();

		// Cleared after the token step because checkAndRenewAuthenKey may leave its own AppKey
		// header set; loginFB then adds a fresh AppKey next to this Authorization header.
		ServiceControl.clearHeader();
		ServiceControl.addHeader("Authorization", authKey);

		ResultLoginFB result = loginFB(params);
		return result == null || !result.isSuccess ? null : result;
	}

	public static String checkAndRenewAuthenKey() {

		// Server time is fetched only until one sync succeeds; a failed fetch leaves syncedTime
		// false, so the next call retries.
		if (Settings.otp && !Settings.syncedTime) {
			ResultGetStoreTime resultGetStoreTime = GetStoreTimeTask
					.getStoreTime();
			if (resultGetStoreTime != null && resultGetStoreTime.isSuccess) {
				App.totp.syncClock((long) resultGetStoreTime.value);
				Settings.syncedTime = true;
			}
		}

		// A cached token is returned before its expiry with no network call.
		if (System.currentTimeMillis() < Settings.vbdAdminTokenExpire) {
			return Settings.vbdAdminToken;
		} else {
			Gson gson = new Gson();
			String authJson = gson.toJson(new Authentication(
					"vietbando_app", "YOUR_ADMIN_PASSWORD"));
			try {
				String url = ServiceDefine.ACCOUNT_HOST
						+ "GetAccessTokenAdvance?expireDays=8";
				ServiceControl.clearHeader();
				if (Settings.otp) {
					ServiceControl
							.addHeader("AppKey", App.totp.now());
				}
				String data = ServiceControl.convertStreamToString(ServiceControl.doPost(url, authJson));

				ResultGetAuthenKey result = gson.fromJson(data,
						ResultGetAuthenKey.class);
				if (result.isSuccess) {
					// 604800000 ms is 7 × 24 × 3600 × 1000, one day shorter than the 8 days asked
					// for in the URL.
					Settings.vbdAdminToken = result.value;
					// token is reused locally for 7 days
					Settings.vbdAdminTokenExpire = System.currentTimeMillis() + 604800000L;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// If renewal threw or reported failure, this is whatever token Settings held before.
		return Settings.vbdAdminToken;
	}

	private static ResultLoginFB loginFB(ParamsLogin params) throws Exception {
		Gson gson = new Gson();
		String paramsJson = gson.toJson(params);
		if (Settings.otp) {
			ServiceControl.addHeader("AppKey", App.totp.now());
		}
		String data = ServiceControl.convertStreamToString(ServiceControl
				.doPost(ServiceDefine.LOGINFB, paramsJson));
		// An empty body counts as a connection failure and malformed JSON is rethrown as a parse
		// error; doInBackground catches both.
		if (TextUtils.isEmpty(data)) {
			throw new Exception("Cannot connect to service");
		} else {
			try {
				return gson.fromJson(data, ResultLoginFB.class);
			} catch (Exception e) {
				throw new Exception("Parse data error");
			}
		}
	}

	class ResultGetAuthenKey extends Result {

		@SerializedName("Value")
		public String value;
	}
}
