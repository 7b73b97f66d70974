/*
 * Looks up the place at mParams' point on a worker thread. The params are turned into JSON and
 * posted to the POI API with a RegisterKey header, and the parsed response goes to the listener's
 * onSuccess or onError on the main thread. Unlike the login tasks, it passes its own header map to
 * AppUtils.doPost instead of the headers set through ServiceControl.
 */
package com.welvirel.vietbando.task.reverse_geocoding;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.utils.AppUtils;
import com.welvirel.vietbando.widget.LoaderListener;

import java.util.HashMap;
import java.util.Map;

public class ReverseGeocodingTask extends AsyncTask<Object, Void, Result> {

    public static final String TAG = "ReverseGeocodingTask";

    private ParamsReverseGeocoding mParams;
    private LoaderListener mListener;

    public ReverseGeocodingTask(ParamsReverseGeocoding params, LoaderListener listener) {
        this.mListener = listener;
        this.mParams = params;
    }

    /**
     * Lets a caller see which point and radius this task was started for.
     */
    public ParamsReverseGeocoding getParams() {
        return mParams;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onLoading();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (result == null || !result.isSuccess) {
            mListener.onError(new Exception("Error"));
        } else {
            mListener.onSuccess(result);
        }
    }

    @Override
    protected ResultReverseGeocoding doInBackground(Object... params) {

        ResultReverseGeocoding result = null;

        // Any network or parse exception is printed and leaves result null, which onPostExecute
        // turns into a generic error.
        try {
            String json = new Gson().toJson(mParams);
            result = reverseGeocoding(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private ResultReverseGeocoding reverseGeocoding(String json) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("RegisterKey", ServiceDefine.PPKey);

        String response = ServiceControl.convertStreamToString(
                AppUtils.doPost(headers, ServiceDefine.POI_API_V3 + "ReverseGeoCoding", json));
        return new Gson().fromJson(response, ResultReverseGeocoding.class);
    }
}
