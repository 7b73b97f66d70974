/*
 * Asks the store host which POI lies at the coordinate in ParamsWhatHere, off the main thread, and
 * reports the result or a generic error to the listener. doInBackground serializes the params, and
 * whatIsHere makes the request: it clears the shared ServiceControl headers, syncs the TOTP clock
 * once when OTP is on, adds AppKey and posts to WhatHere. Unlike the search tasks, it sends no
 * RegisterKey.
 */
package com.welvirel.vietbando.task.what_here;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvirel.vietbando.App;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.task.add_point.ResultGetStoreTime;
import com.welvirel.vietbando.task.get_store.GetStoreTimeTask;
import com.welvirel.vietbando.widget.LoaderListener;

public class WhatHereTask extends AsyncTask<Object, Void, ResultWhatIsHere> {
    public static final String TAG = "WhatHereTask";

    private ParamsWhatHere mParams;
    private LoaderListener mListener;

    public WhatHereTask(ParamsWhatHere params, LoaderListener listener) {
        this.mListener = listener;
        this.mParams = params;
    }

    /**
     * Lets callers tell which coordinate a running or finished task was asked about.
     */
    public ParamsWhatHere getParams() {
        return mParams;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onLoading();
    }

    @Override
    protected void onPostExecute(ResultWhatIsHere result) {
        super.onPostExecute(result);
        if (result != null && result.isSuccess) {
            mListener.onSuccess(result);
        } else {
            mListener.onError(new Exception("Error"));
        }
    }

    @Override
    protected ResultWhatIsHere doInBackground(Object... objects) {
        ResultWhatIsHere res = null;
        Gson gson = new GsonBuilder().create();
        try {
            String json = gson.toJson(this.mParams);
            res = whatIsHere(json);
        } catch (Exception e) {
            // Failures are only logged; res stays null and onPostExecute reports an error.
            e.printStackTrace();
        }
        return res;
    }

    private ResultWhatIsHere whatIsHere(String params) throws Exception {
        // Empties the shared header map, dropping headers left by other tasks before AppKey is
        // added.
        ServiceControl.getHeader().clear();
        if (Settings.otp && !Settings.syncedTime){
            ResultGetStoreTime resServerTime = GetStoreTimeTask.getStoreTime();
            if (resServerTime != null && resServerTime.isSuccess) {
                App.totp.syncClock((long) resServerTime.value);
                Settings.syncedTime = true;
            }
        }
        if (Settings.otp) {
            ServiceControl.addHeader("AppKey", App.totp.now());
        }

        String url = ServiceDefine.STORE_HOST + "WhatHere";
        String result = ServiceControl.convertStreamToString(ServiceControl.doPost(url, params));

        // A new Gson is built on each call, so the POI int and Integer adapters apply when the POI
        // in Value is parsed.
        GsonBuilder builder = new GsonBuilder();
        builder
                .registerTypeAdapter(int.class, new POI.EmptyStringToIntTypeAdapter())
                .registerTypeAdapter(Integer.class, new POI.EmptyStringToIntTypeAdapter());
        Gson gson = builder.create();

        return gson.fromJson(result, ResultWhatIsHere.class);
    }
}
