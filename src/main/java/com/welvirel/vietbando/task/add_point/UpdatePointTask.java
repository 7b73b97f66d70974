/*
 * Runs a store update on a background thread. It settles an identifier for the store, posts the
 * whole POIStore to the UpdateStore endpoint, and then, only if the server reports success,
 * uploads an optional logo, uploads added photos and deletes removed media. Each candidate
 * identifier is tested through checkVBDID against the CheckVietBanDoID endpoint before the update
 * is posted. onPreExecute and onPostExecute report progress and the outcome to the LoaderListener.
 * Request headers are kept in ServiceControl's static state, so each request clears and rebuilds
 * them just before posting.
 */
package com.welvirel.vietbando.task.add_point;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.App;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.LoginActivity;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIStore;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.task.get_store.DeleteMediaTask;
import com.welvirel.vietbando.utils.TrimSign;
import com.welvirel.vietbando.widget.LoaderListener;

import java.util.ArrayList;

public class UpdatePointTask extends AsyncTask<Object, Void, ResultUpdatePoint> {
    private POIStore mParams;
    private Gson gson;
    private LoaderListener mListener;
    /**
     * Logo to upload after a successful update; null or empty skips the upload.
     */
    private String logo;
    /**
     * Media to add and to delete after the update; a null or empty list skips that step.
     */
    private ArrayList<String> mAddMedias;
    private ArrayList<String> mDeleteMedias;

    public UpdatePointTask(POIStore params, String logo, ArrayList<String> addMedias, ArrayList<String> deleteMedias, LoaderListener listener) {
        gson = new Gson();
        this.mParams = params;
        this.mListener = listener;
        this.mAddMedias = addMedias;
        this.mDeleteMedias = deleteMedias;
        this.logo = logo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onLoading();
    }

    @Override
    protected void onPostExecute(ResultUpdatePoint re) {
        super.onPostExecute(re);
        // Success needs both isSuccess and a true value. Otherwise the server's error message is
        // passed on when present, else a generic "Error". A null result, which every exception in
        // doInBackground produces, falls to the generic branch.
        if (re != null && re.isSuccess && re.value)
            mListener.onSuccess(re);
        else if (re != null && re.error != null)
            mListener.onError(new Exception(re.error.message));
        else
            mListener.onError(new Exception("Error"));
    }

    @Override
    protected ResultUpdatePoint doInBackground(Object... arg0) {
        ResultUpdatePoint result = null;

        // Without a store nothing is sent; null makes onPostExecute report the generic error.
        if (mParams == null)
            return null;
        try {
            // The first execute argument must be a Context; a missing or wrong argument throws and
            // ends in a null result.
            Context context = (Context) arg0[0];
            LoginActivity.checkAndRelogin(context);
            TrimSign trimSign = TrimSign.getInstances(context);
            // Try name, then name_street, then name_street_housenumber, then append a random suffix
            String VietbandoID = trimSign.unicodeTrimSign(mParams.name).replaceAll("[^a-zA-Z0-9_ ]", "").replace(" ", "_");
            // When the candidate equals the store's current id nothing is checked and the id is
            // kept. Each longer stage is reached only when checkVBDID returns false for the
            // shorter candidate.
            if (!VietbandoID.equals(mParams.vietbandoid))
                if (checkVBDID(VietbandoID)) mParams.vietbandoid = VietbandoID;
                else{
                    // The street part is appended to the candidate already built, e.g. "Pho_24"
                    // plus a street that cleans to "Le_Loi" gives "Pho_24_Le_Loi".
                    VietbandoID += "_" + trimSign.unicodeTrimSign(mParams.street).replaceAll("[^a-zA-Z0-9_ ]", "").replace(" ", "_");
                    if (!VietbandoID.equals(mParams.vietbandoid))
                        if (checkVBDID(VietbandoID))
                            mParams.vietbandoid = VietbandoID;
                        else {
                            VietbandoID += "_" + trimSign.unicodeTrimSign(mParams.housenumber).replaceAll("[^a-zA-Z0-9_ ]", "").replace(" ", "_");
                            if (!VietbandoID.equals(mParams.vietbandoid))
                                if (checkVBDID(VietbandoID))
                                    mParams.vietbandoid = VietbandoID;
                                else {

                                    // Last resort: four characters from POI.randomAlphaNumeric are
                                    // appended, and the id is taken without another check.
                                    VietbandoID += "_" + POI.randomAlphaNumeric(4);
                                    mParams.vietbandoid = VietbandoID;
                                }
                        }
                }

            // checkVBDID left its own headers, so they are rebuilt here before UpdateStore. AppKey is
            // added only when OTP is enabled.
            ServiceControl.clearHeader();
            ServiceControl.addHeader("Authorization", Settings.storeToken);
            if (Settings.otp)
                ServiceControl.addHeader("AppKey", App.totp.now());
            // Serialized after the id step so the possibly changed vietbandoid is sent.
            String params = gson.toJson(mParams);
            String response = ServiceControl.convertStreamToString(ServiceControl.doPost(ServiceDefine.STORE_HOST+"UpdateStore", params));
            // An empty body counts as a connection failure; the outer catch turns it into a null
            // result.
            if (TextUtils.isEmpty(response))
                throw new Exception("Cannot connect to service");
            try {
                result = gson.fromJson(response, ResultUpdatePoint.class);
                // A server-side failure is returned as is so onPostExecute can show its error
                // message; the media steps run only after a successful update.
                if (!result.isSuccess) return result;
                if(logo!=null && !logo.isEmpty()){
                    // Each media step has its own catch, so a failed logo upload, photo upload or
                    // deletion is only logged and never changes the returned update result.
                    try {
                        AddMediaTask.addLogo(mParams.guid, logo);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                if (mAddMedias!=null && !mAddMedias.isEmpty())
                    try {
                        AddMediaTask.addPhotos(mParams.guid, mAddMedias);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                if(mDeleteMedias==null) return result;
                if(mDeleteMedias.isEmpty()) return result;
                try {
                    DeleteMediaTask.deleteMedias(mDeleteMedias);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                // Any exception escaping this block, including one from a null parse result, is
                // rethrown as a parse error, which the outer catch maps to null.
                throw new Exception("Parse data error");
            }

        } catch (Exception e) {
            // Every failure ends as null, and so as the generic error in onPostExecute; the
            // exception message is dropped.
            return null;
        }
        return result;
    }

    /**
     * Posts id with this store's guid to CheckVietBanDoID and returns the server's Value when
     * isSuccess is set. It returns false on an unsuccessful reply or any exception, which makes
     * the caller try a longer id.
     */
    private boolean checkVBDID(String id){
        ParamsCheckVBDID params = new ParamsCheckVBDID();
        params.vietbandoid = id;
        params.guid = mParams.guid;
        try {
            ServiceControl.clearHeader();
            ServiceControl.addHeader("Authorization", Settings.storeToken);
            if (Settings.otp)
                ServiceControl.addHeader("AppKey", App.totp.now());
            String paramString = gson.toJson(params);
            String response = ServiceControl.convertStreamToString(ServiceControl.doPost(ServiceDefine.STORE_HOST+"CheckVietBanDoID", paramString));
            ResultCheckVBDID result = gson.fromJson(response, ResultCheckVBDID.class);
            if(result.isSuccess){
                return result.value;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Request body for checkVBDID; the SerializedName keys are the JSON field names sent.
     */
    class ParamsCheckVBDID{
        @SerializedName("Guid")
        public String guid;

        @SerializedName("VietbandoID")
        public String vietbandoid;
    }

    /**
     * Reply of CheckVietBanDoID; Value is what checkVBDID returns when isSuccess is set.
     */
    class ResultCheckVBDID extends Result{
        @SerializedName("Value")
        public boolean value;
    }
}
