/*
 * Uploads an existing store's logo and photos in the background and reports through a
 * LoaderListener: onLoading before the work starts, then onSuccess or onError on the UI thread.
 * The logo goes first, then each photo as its own POST to the store media endpoint, each with a
 * freshly set Authorization header and, when OTP is enabled, a one-time AppKey. Every reply is
 * parsed as ResultAddPoint, and a failed reply throws, which stops any uploads still pending.
 */
package com.welvirel.vietbando.task.add_point;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.welvirel.vietbando.App;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.widget.LoaderListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddMediaTask extends AsyncTask<Object, Void, com.welvirel.vietbando.model.Result> {
    private LoaderListener mListener;

    private String logo;
    private ArrayList<String> photos;

    private String guid;
    /**
     * Set on the background thread and read in onPostExecute, which runs only after doInBackground
     * has returned.
     */
    private Exception mError;

    public AddMediaTask(String logo, ArrayList<String> photos, String guid, LoaderListener listener) {
        this.photos = photos;
        this.mListener = listener;
        this.guid = guid;
        this.logo = logo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onLoading();
    }

    @Override
    protected void onPostExecute(com.welvirel.vietbando.model.Result result) {
        super.onPostExecute(result);
        if (result != null && result.isSuccess) {
            mListener.onSuccess(result);
        } else {
            // A null result with no recorded exception, such as a missing guid or nothing to
            // upload, falls back to a generic error.
            mListener.onError(mError != null ? mError : new Exception("Error"));
        }
    }

    @Override
    protected ResultAddPoint doInBackground(Object... params) {
        // Without a store guid there is nothing to attach media to, so it returns null and the
        // listener gets the generic error.
        if (guid == null || guid.isEmpty()) {
            return null;
        }
        try {
            if (logo != null && !logo.isEmpty()) {
                addLogo(guid, logo);
            }
            // Succeeds when at least one of logo or photos is present; with neither, it returns
            // null and the listener reports an error.
            if (photos != null && !photos.isEmpty() && this.guid != null && !this.guid.isEmpty()) {
                addPhotos(this.guid, photos);
            } else if (logo == null || logo.isEmpty()) {
                return null;
            }
        } catch (Exception e) {
            // Reported by onPostExecute, on the UI thread.
            mError = e;
            return null;
        }
        ResultAddPoint result = new ResultAddPoint();
        result.isSuccess = true;
        return result;
    }

    /**
     * Sends one request per photo, with media type 0 and a JPEG MIME type; {STRNAME} is replaced
     * per file, so the template keeps its placeholder for the next photo.
     */
    public static void addPhotos(String guid, List<String> photos) throws Exception {
        Gson gson = new Gson();
        String url = ServiceDefine.STORE_HOST + "UploadStoreMedia?store_guid={STORE_GUID}&nMediaType={NMEDIATYPE}&strName={STRNAME}&strMimeType={STRMIMETYPE}";
        url = url.replace("{STORE_GUID}", guid);
        url = url.replace("{NMEDIATYPE}", "0");
        url = url.replace("{STRMIMETYPE}", "image/jpg");

        for (int i = 0, size = photos.size(); i < size; i++) {
            // ServiceControl keeps headers between calls, so they are cleared and set again before
            // each request.
            ServiceControl.clearHeader();
            ServiceControl.addHeader("Authorization", Settings.storeToken);
            String path = photos.get(i);
            File file = new File(path);

            // A new one-time code is taken for each request, not once for the whole batch.
            if (Settings.otp) {
                ServiceControl.addHeader("AppKey", App.totp.now());
            }
            String rs = ServiceControl.convertStreamToString(
                    ServiceControl.doPostFile(url.replace("{STRNAME}", file.getName()), file));

            ResultAddPoint result = gson.fromJson(rs, ResultAddPoint.class);
            // The first failed reply throws with the server's message when there is one; photos
            // already uploaded are not undone.
            if (result == null || !result.isSuccess)
                throw new Exception(result != null && result.error != null ? result.error.message : "Error");
        }
    }


    /**
     * Same request as addPhotos but for a single file, with media type 2.
     */
    public static void addLogo(String guid, String logo) throws Exception {
        Gson gson = new Gson();
        String url = ServiceDefine.STORE_HOST + "UploadStoreMedia?store_guid={STORE_GUID}&nMediaType={NMEDIATYPE}&strName={STRNAME}&strMimeType={STRMIMETYPE}";
        url = url.replace("{STORE_GUID}", guid);
        url = url.replace("{NMEDIATYPE}", "2");
        url = url.replace("{STRMIMETYPE}", "image/jpg");
        ServiceControl.clearHeader();
        ServiceControl.addHeader("Authorization", Settings.storeToken);
        File file = new File(logo);

        if (Settings.otp) {
            ServiceControl.addHeader("AppKey", App.totp.now());
        }
        String rs = ServiceControl.convertStreamToString(
                ServiceControl.doPostFile(url.replace("{STRNAME}", file.getName()), file));

        ResultAddPoint result = gson.fromJson(rs, ResultAddPoint.class);
        if (result == null || !result.isSuccess)
            throw new Exception(result != null && result.error != null ? result.error.message : "Error");
    }

}
