/*
 * Requests distances from one source to a list of destinations on a background thread and reports
 * them to a LoaderListener. doInBackground sets the RegisterKey header from Settings.PPKey, then
 * getDistances posts the serialized ParamsGetDistances to ServiceDefine.GETDISTANCES and parses
 * the reply. Every failure path, from a missing key to a parse error or an unsuccessful reply,
 * collapses to null, which onPostExecute reports as a generic error.
 */
package com.welvirel.vietbando.task.distance;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.widget.LoaderListener;

public class GetDistancesTask extends AsyncTask<Object, Void, ResultGetDistances> {
    private ParamsGetDistances mParams;
    private LoaderListener mListener;

    public GetDistancesTask(ParamsGetDistances params, LoaderListener listener) {
        this.mParams = params;
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onLoading();
    }

    @Override
    protected void onPostExecute(ResultGetDistances re) {
        super.onPostExecute(re);
        // Only a non-null result with isSuccess reaches onSuccess; the server's error text is not
        // passed on here.
        if (re != null && re.isSuccess)
            mListener.onSuccess(re);
        else
            mListener.onError(new Exception("Error"));
    }

    @Override
    protected ResultGetDistances doInBackground(Object... arg0) {
        ResultGetDistances result = null;
        if (mParams == null)
            return null;
        try {
            String PPKey = Settings.PPKey;
            // Without a key no request is made, and the null result leads to the generic error.
            if (PPKey == null || PPKey.isEmpty()) return null;
            // Headers live in ServiceControl's static state, so they are cleared before the key is
            // added to drop any left by other tasks.
            ServiceControl.clearHeader();
            ServiceControl.addHeader("RegisterKey", PPKey);
            result = getDistances(mParams);
            // An unsuccessful reply is dropped too, so the listener never receives a result with
            // isSuccess false.
            if (result != null && result.isSuccess)
                return result;
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts params as JSON and parses the reply. It throws "Cannot connect to service" for an
     * empty body and "Parse data error" when Gson fails; doInBackground swallows both.
     */
    private ResultGetDistances getDistances(ParamsGetDistances params) throws Exception {
        ResultGetDistances result;
        Gson gson = new Gson();
        String paramString = gson.toJson(params);
        //do post request
        String response = ServiceControl.convertStreamToString(ServiceControl.doPost(ServiceDefine.GETDISTANCES, paramString));
        if (TextUtils.isEmpty(response))
            throw new Exception("Cannot connect to service");
        try {
            result = gson.fromJson(response, ResultGetDistances.class);
        } catch (Exception e) {
            throw new Exception("Parse data error");
        }
        return result;
    }
}
