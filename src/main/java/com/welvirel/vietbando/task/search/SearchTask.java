/*
 * Runs a keyword search off the main thread, posting ParamsSearchAll as JSON to
 * ServiceDefine.SEARCH and handing the parsed ResultSearchAll to the listener. Unlike the nearby
 * search, it adds no AppKey header. It keeps the last exception in mError so that onError can pass
 * on the real cause.
 */
package com.welvirel.vietbando.task.search;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.widget.LoaderListener;

public class SearchTask extends AsyncTask<Object, Void, ResultSearchAll> {
    private LoaderListener mListener;
    private ParamsSearchAll mParams;
    private Gson gson;
    /**
     * Set on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground has finished.
     */
    private Exception mError;

    public SearchTask(ParamsSearchAll params, LoaderListener listener) {
        this.mParams = params;
        this.mListener = listener;
        gson = new GsonBuilder().create();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onLoading();
    }

    @Override
    protected void onPostExecute(ResultSearchAll s) {
        super.onPostExecute(s);
        if (s != null && s.isSuccess) {
            mListener.onSuccess(s);
        } else {
            // A failed request or parse passes on its own exception; a missing key, or isSuccess
            // false with no exception, falls back to a generic one.
            mListener.onError(mError != null ? mError : new Exception("Error"));
        }
    }

    @Override
    protected ResultSearchAll doInBackground(Object... objects) {
        ResultSearchAll res = null;
        String ppk = ServiceDefine.PPKey;
        if (ppk == null || ppk.isEmpty()) {
            return res;
        }
        try {
            ServiceControl.clearHeader();
            ServiceControl.addHeader("RegisterKey", ppk);
            res = search(mParams);
        } catch (Exception e) {
            mError = e;
        }
        return res;
    }


    ResultSearchAll search(ParamsSearchAll params) {
        ResultSearchAll res = null;
        try {
            String paramsJson = gson.toJson(params);
            // No header is added here; the post carries what doInBackground set after clearing.
            String result = ServiceControl.convertStreamToString(ServiceControl.doPost(ServiceDefine.SEARCH, paramsJson));
            res = gson.fromJson(result, ResultSearchAll.class);
        } catch (Exception e) {
            mError = e;
        }
        return res;
    }
}
