/*
 * Fetches a JSON notification document with a GET request on a background thread and hands the
 * parsed ResultCheckVersion to the LoaderListener. Headers are cleared first so none left in
 * ServiceControl by other tasks go with the request. Any failure yields null, and onPostExecute
 * passes that null to onSuccess unchanged.
 */
package com.welvirel.vietbando.task.check_ver;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.widget.LoaderListener;

public class CheckVerTask extends AsyncTask<Object, Void, ResultCheckVersion> {
    private LoaderListener mListener;

    public CheckVerTask(LoaderListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onLoading();
    }

    @Override
    protected void onPostExecute(ResultCheckVersion re) {
        super.onPostExecute(re);
        mListener.onSuccess(re);
    }

    @Override
    protected ResultCheckVersion doInBackground(Object... arg0) {
        ResultCheckVersion result = null;

        try {
            ServiceControl.clearHeader();
            String response = ServiceControl.convertStreamToString(ServiceControl.doGet("https://YOUR_FIREBASE_PROJECT.firebaseio.com/Notification.json", ""));
            Gson gson = new Gson();
            result = gson.fromJson(response, ResultCheckVersion.class);
        } catch (Exception e) {
            return null;
        }
        return result;
    }
}
