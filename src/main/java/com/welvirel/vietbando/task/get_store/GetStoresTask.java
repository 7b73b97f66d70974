/*
 * Posts ParamsGetStores as JSON to the GetMyStores endpoint and parses the reply into
 * ResultGetStores. Before building headers it runs LoginActivity.checkAndRelogin, so the
 * Authorization header reads Settings.storeToken only after that call. The listener gets
 * onLoading, then onSuccess or onError with the server's message. Any thrown failure ends as a
 * generic Error.
 */
package com.welvirel.vietbando.task.get_store;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvirel.vietbando.App;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.LoginActivity;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.widget.LoaderListener;

public class GetStoresTask extends AsyncTask<Object, Void, ResultGetStores> {
	private ParamsGetStores mParams;
	private LoaderListener mListener;
	private static String URL = ServiceDefine.STORE_HOST + "GetMyStores";
	
	public GetStoresTask(ParamsGetStores params, LoaderListener listener) {
		this.mParams = params;
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mListener.onLoading();
	}

	@Override
	protected void onPostExecute(ResultGetStores result) {
		super.onPostExecute(result);
		if (result != null && result.isSuccess) {
			mListener.onSuccess(result);
		} else if (result != null && result.error != null) {
			mListener.onError(new Exception(result.error.message));
		} else {
			mListener.onError(new Exception("Error"));
		}
	}

	@Override
	protected ResultGetStores doInBackground(Object... params) {
		try {
			// execute must receive a Context as its first argument; a missing or wrong argument
			// throws here and ends as the generic Error.
			LoginActivity.checkAndRelogin((Context) params[0]);
			ServiceControl.clearHeader();
			ServiceControl.addHeader("Authorization",Settings.storeToken);
                        // The AppKey header is added only when Settings.otp is on, with the value
                        // App.totp.now() computed for this request.
                        if (Settings.otp) {
                            ServiceControl.addHeader("AppKey",App.totp.now());
                        }
			Gson gson = new Gson();
			String strResponse = ServiceControl.convertStreamToString(ServiceControl.doPost(URL, gson.toJson(mParams)));

			if (TextUtils.isEmpty(strResponse)) {
				throw new Exception("Cannot connect to service");
			}
			try {
				return gson.fromJson(strResponse, ResultGetStores.class);
			} catch (Exception ex) {
				throw new Exception("Parse data error");
			}
		} catch (Exception ex) {
			// Relogin, connection and parse failures all collapse to null here.
			return null;
		}
	}

}
