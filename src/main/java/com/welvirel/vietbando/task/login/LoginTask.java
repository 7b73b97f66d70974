/*
 * Trades a username and password for an access token on a worker thread, and stores it in
 * Settings.storeToken when the response reports success. Before posting, login syncs the TOTP
 * clock from server time once when OTP is on, so the AppKey header it adds matches the server's
 * clock.
 */
package com.welvirel.vietbando.task.login;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvirel.vietbando.App;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.task.add_point.ResultGetStoreTime;
import com.welvirel.vietbando.task.get_store.GetStoreTimeTask;
import com.welvirel.vietbando.widget.LoaderListener;

public class LoginTask extends AsyncTask<Object, Void, ResultLogin> {

	private Authentication mParams;
	private LoaderListener mListener;

	public LoginTask(Authentication params, LoaderListener listener) {
		this.mParams = params;
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mListener.onLoading();
	}

	@Override
	protected void onPostExecute(ResultLogin result) {
		super.onPostExecute(result);
		// A null result covers an empty body, a parse error and an unsuccessful response alike.
		if (result == null || !result.isSuccess) {
			mListener.onError(new Exception("Error"));
		} else {
			Settings.storeToken = result.token;
			mListener.onSuccess(result);
		}
	}

	@Override
	protected ResultLogin doInBackground(Object... params) {
		if (mParams == null) {
			return null;
		}
		try {
			ServiceControl.clearHeader();
			ResultLogin result = login(mParams);
			return result == null || !result.isSuccess ? null : result;
		} catch (Exception e) {
			return null;
		}
	}

	public static ResultLogin login(Authentication params) throws Exception {

		if (Settings.otp && !Settings.syncedTime) {
			ResultGetStoreTime resultGetStoreTime = GetStoreTimeTask
					.getStoreTime();
			if (resultGetStoreTime != null && resultGetStoreTime.isSuccess) {
				App.totp.syncClock((long) resultGetStoreTime.value);
				Settings.syncedTime = true;
			}
		}

		Gson gson = new Gson();
		String paramsJson = gson.toJson(params);
		// Clears any header left by the time fetch or by earlier requests, so only the AppKey, if
		// any, goes with this post.
		ServiceControl.clearHeader();
		if (Settings.otp) {
			ServiceControl.addHeader("AppKey", App.totp.now());
		}
		String data = ServiceControl.convertStreamToString(ServiceControl
				.doPost(ServiceDefine.ACCOUNT_HOST + "GetAccessToken", paramsJson));
		// An empty body becomes a connection error, and a Gson failure is rethrown as a parse
		// error.
		if (TextUtils.isEmpty(data)) {
			throw new Exception("Cannot connect to service");
		} else {
			try {
				return gson.fromJson(data, ResultLogin.class);
			} catch (Exception e) {
				throw new Exception("Parse data error");
			}
		}
	}
}
