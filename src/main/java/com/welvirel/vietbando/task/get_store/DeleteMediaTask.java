/*
 * Deletes store media by id in the background, sending one POST per id, and reports the outcome to
 * a LoaderListener. doInBackground returns a success result only when every deletion passes. Any
 * exception is held in mError and passed to onError once the task finishes. deleteMedias is static
 * and can also be called directly, outside the task.
 */
package com.welvirel.vietbando.task.get_store;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.welvirel.vietbando.App;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.task.add_point.ResultUpdatePoint;
import com.welvirel.vietbando.widget.LoaderListener;

import java.util.ArrayList;
import java.util.List;

public class DeleteMediaTask extends AsyncTask<Object, Void, com.welvirel.vietbando.model.Result> {
    private ArrayList<String> photos;
    private LoaderListener mListener;
    /**
     * Written on the background thread just before returning null, and read in onPostExecute,
     * which AsyncTask runs after doInBackground has finished.
     */
    private Exception mError;

    public DeleteMediaTask(ArrayList<String> photos, LoaderListener listener) {
        this.photos = photos;
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onLoading();
    }

    @Override
    protected void onPostExecute(com.welvirel.vietbando.model.Result result) {
        super.onPostExecute(result);
        // A null result covers both an empty id list and a caught exception; with no stored
        // exception, the listener gets a generic Error.
        if (result != null && result.isSuccess) {
            mListener.onSuccess(result);
        } else {
            mListener.onError(mError != null ? mError : new Exception("Error"));
        }
    }

    @Override
    protected ResultUpdatePoint doInBackground(Object... objects) {
        // A null or empty list returns null without any request, which onPostExecute reports as
        // the generic Error.
        if (photos == null || photos.isEmpty()) {
            return null;
        }
        try {
            deleteMedias(photos);
            ResultUpdatePoint result = new ResultUpdatePoint();
            result.isSuccess = true;
            return result;
        } catch (Exception e) {
            // Reported by onPostExecute, on the UI thread.
            mError = e;
            return null;
        }
    }

    /**
     * Every id must parse as an int. A non-numeric id throws NumberFormatException, and a deletion
     * the server rejects throws its message; either stops the loop, while ids before it have
     * already been sent.
     */
    public static void deleteMedias(List<String> medias) throws Exception {
        Gson gson = new Gson();
        String strUrl = ServiceDefine.STORE_HOST + "DeleteStoreMedia";
        int size = medias.size();
        for (int i = 0; i < size; i++) {
            // Headers are rebuilt for each id, so every request carries the current token and,
            // when Settings.otp is on, a newly computed App.totp.now() value.
            ServiceControl.clearHeader();
            ServiceControl.addHeader("Authorization", Settings.storeToken);
            if (Settings.otp) {
                ServiceControl.addHeader("AppKey", App.totp.now());
            }
            ParamsDeleteMedia params = new ParamsDeleteMedia();
            // For the id "42", the request body serializes this field under its JSON key as
            // {"nMediaId":42}.
            params.nMediaid = Integer.parseInt(medias.get(i));

            String strResponse = ServiceControl.convertStreamToString(ServiceControl.doPost(strUrl, gson.toJson(params)));
            ResultUpdatePoint result = gson.fromJson(strResponse, ResultUpdatePoint.class);
            // Both a null parse and isSuccess false throw, with the server's error message when
            // there is one and "Error" otherwise.
            if (result == null || !result.isSuccess)
                throw new Exception(result != null && result.error != null ? result.error.message : "Error");
        }
    }
}
