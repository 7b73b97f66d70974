/*
 * Deletes one store, identified by the GUID in ParamsGetStoreDetail, by posting that object as
 * JSON. The request carries the Authorization token and, when Settings.otp is on, an AppKey
 * header. Server errors reach the listener with the server's message. Connection and parse
 * failures are kept in mError and reported in place of the generic Error.
 */
package com.welvirel.vietbando.task.get_store;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvirel.vietbando.App;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.task.add_point.ResultUpdatePoint;
import com.welvirel.vietbando.widget.LoaderListener;

public class DeleteStoreTask extends AsyncTask<Object, Void, ResultUpdatePoint> {
	private ParamsGetStoreDetail mParams;
	private LoaderListener mListener;
	private Exception mError;
	/**
	 * Endpoint built once from the store host constant when the class loads.
	 */
	private static String URL = ServiceDefine.STORE_HOST + "DeleteStore";
	
	public DeleteStoreTask(ParamsGetStoreDetail params, LoaderListener listener) {
		this.mParams = params;
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mListener.onLoading();
	}

	@Override
	protected void onPostExecute(ResultUpdatePoint result) {
		super.onPostExecute(result);
		if (result != null && result.isSuccess) {
			mListener.onSuccess(result);
		} else if (result != null && result.error != null) {
			mListener.onError(new Exception(result.error.message));
		} else {
			// Reached when no result came back; mError then holds "Cannot connect to service",
			// "Parse data error" or whatever else was thrown.
			mListener.onError(mError != null ? mError : new Exception("Error"));
		}
	}

	@Override
	protected ResultUpdatePoint doInBackground(Object... arg0) {
		try {
			// Headers go through static ServiceControl calls, so they are reset and re-added
			// immediately before this post.
			ServiceControl.clearHeader();
			ServiceControl.addHeader("Authorization",Settings.storeToken);
                        if (Settings.otp) {
                            ServiceControl.addHeader("AppKey",App.totp.now());
                        }
			Gson gson = new Gson();
			String strResponse = ServiceControl.convertStreamToString(ServiceControl.doPost(URL, gson.toJson(mParams)));

			// An empty reply is treated as a failed connection.
			if (TextUtils.isEmpty(strResponse)) {
				throw new Exception("Cannot connect to service");
			}
			try {
				return gson.fromJson(strResponse, ResultUpdatePoint.class);
			} catch (Exception ex) {
				throw new Exception("Parse data error");
			}
		} catch (Exception ex) {
			mError = ex;
			return null;
		}
	}

}
