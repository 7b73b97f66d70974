/*
 * Fetches one store's details by posting its GUID as JSON, with the Authorization token and an
 * optional AppKey header, and parses the reply into ResultGetStoreDetail. The listener gets
 * onLoading first, then onSuccess for a successful result or onError with the server's message.
 * Thrown failures are discarded and surface only as a generic Error.
 */
package com.welvirel.vietbando.task.get_store;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvirel.vietbando.App;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.widget.LoaderListener;

public class GetStoreDetailTask extends AsyncTask<Object, Void, ResultGetStoreDetail> {
	private ParamsGetStoreDetail mParams;
	private LoaderListener mListener;
	private static String URL = ServiceDefine.STORE_HOST + "GetStore";
	
	public GetStoreDetailTask(ParamsGetStoreDetail params, LoaderListener listener) {
		this.mParams = params;
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mListener.onLoading();
	}

	@Override
	protected void onPostExecute(ResultGetStoreDetail result) {
		super.onPostExecute(result);
		if (result != null && result.isSuccess) {
			mListener.onSuccess(result);
		} else if (result != null && result.error != null) {
			// Used when the server answered but marked the call unsuccessful and supplied an error
			// object.
			mListener.onError(new Exception(result.error.message));
		} else {
			mListener.onError(new Exception("Error"));
		}
	}

	@Override
	protected ResultGetStoreDetail doInBackground(Object... arg0) {
		try {
			// Headers are reset and added through static ServiceControl calls immediately before
			// the post that uses them, with AppKey only when Settings.otp is on.
			ServiceControl.clearHeader();
			ServiceControl.addHeader("Authorization",Settings.storeToken);
                        if (Settings.otp) {
                            ServiceControl.addHeader("AppKey",App.totp.now());
                        }
			Gson gson = new Gson();
			String strResponse = ServiceControl.convertStreamToString(ServiceControl.doPost(URL, gson.toJson(mParams)));

			if (TextUtils.isEmpty(strResponse)) {
				throw new Exception("Cannot connect to service");
			}
			try {
				return gson.fromJson(strResponse, ResultGetStoreDetail.class);
			} catch (Exception ex) {
				throw new Exception("Parse data error");
			}
		} catch (Exception ex) {
			// The thrown message is dropped here; onPostExecute sees null and reports "Error".
			return null;
		}
	}

}
