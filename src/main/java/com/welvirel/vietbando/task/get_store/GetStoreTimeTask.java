/*
 * Posts an empty body to the store service's GetStoreTime endpoint and parses the reply into
 * ResultGetStoreTime. The static getStoreTime does all the work, so it can also be called outside
 * the task, and it returns null on any failure. The task itself only adds the onLoading, onSuccess
 * and onError calls around it.
 */
package com.welvirel.vietbando.task.get_store;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.task.add_point.ResultGetStoreTime;
import com.welvirel.vietbando.widget.LoaderListener;

public class GetStoreTimeTask extends AsyncTask<Object, Void, ResultGetStoreTime> {
	private LoaderListener mListener;
	private static String URL = ServiceDefine.STORE_HOST + "GetStoreTime";
	
	public GetStoreTimeTask(LoaderListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mListener.onLoading();
	}

	@Override
	protected void onPostExecute(ResultGetStoreTime result) {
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
	protected ResultGetStoreTime doInBackground(Object... arg0) {
		return getStoreTime();
	}
	
	/**
	 * Callable without the task, but it performs network I/O on the calling thread.
	 */
	public static ResultGetStoreTime getStoreTime() {
		try {
			// Headers are cleared and none are added, so this request goes out without the token
			// the other store calls send.
			ServiceControl.clearHeader();
			Gson gson = new Gson();
			String strResponse = ServiceControl.convertStreamToString(ServiceControl.doPost(URL, ""));

			if (TextUtils.isEmpty(strResponse)) {
				throw new Exception("Cannot connect to service");
			}
			try {
				return gson.fromJson(strResponse, ResultGetStoreTime.class);
			} catch (Exception ex) {
				throw new Exception("Parse data error");
			}
		} catch (Exception ex) {
			// null maps to the generic Error in onPostExecute.
			return null;
		}
	}

}
