/*
 * Creates a new store on the server in the background and reports through a LoaderListener. Before
 * inserting, it picks the store's vietbandoid by asking the server whether candidate ids built
 * from the name, street and house number are accepted, and it falls back to a random suffix if
 * none is. It then posts the POIStore as JSON to InsertStore and parses the reply as
 * ResultAddPoint. Any failure is logged to Crashlytics and ends as a null result, which
 * onPostExecute reports as a generic error.
 */
package com.welvirel.vietbando.task.add_point;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.App;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.LoginActivity;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.model.POIStore;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.utils.TrimSign;
import com.welvirel.vietbando.widget.LoaderListener;

public class AddPointTask extends AsyncTask<Object, Void, ResultAddPoint> {
    private POIStore mParams;
    private Gson gson;
    private LoaderListener mListener;

    public AddPointTask(POIStore params, LoaderListener listener) {
        gson = new Gson();
        this.mParams = params;
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onLoading();
    }

    @Override
    protected void onPostExecute(ResultAddPoint result) {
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
    protected ResultAddPoint doInBackground(Object... params) {
        ResultAddPoint result = null;

        // With no store data the task does no network work and the listener gets the generic
        // error.
        if (mParams == null) {
            return null;
        }

        try {
            // The task expects execute to be called with a Context as its first argument.
            Context context = (Context) params[0];

            // Re-login is checked first, so the Settings.storeToken read by the requests below is
            // current.
            LoginActivity.checkAndRelogin(context);

            TrimSign trimSign = TrimSign.getInstances(context);
            // After unicodeTrimSign, only ASCII letters, digits, underscores and spaces are kept,
            // and spaces become underscores, so "Cafe 24/7" becomes "Cafe_247".
            String vietbandoid = trimSign.unicodeTrimSign(mParams.name).replaceAll("[^a-zA-Z0-9_ ]", "");
            vietbandoid = vietbandoid.replace(" ", "_");
            // Try name, then name_street, then name_street_housenumber, finally add a random suffix
            if (vietbandoid.length() > 6 && checkVBDID(vietbandoid)) {
                mParams.vietbandoid = vietbandoid;
            } else {
                String withStreet = vietbandoid + "_"
                        + trimSign.unicodeTrimSign(mParams.street).replaceAll("[^a-zA-Z0-9_ ]", "").replace(" ", "_");
                if (checkVBDID(withStreet)) {
                    mParams.vietbandoid = withStreet;
                } else {
                    String withHouse = vietbandoid + "_"
                            + trimSign.unicodeTrimSign(mParams.street).replaceAll("[^a-zA-Z0-9_ ]", "").replace(" ", "_")
                            + "_"
                            + trimSign.unicodeTrimSign(mParams.housenumber).replaceAll("[^a-zA-Z0-9_ ]", "").replace(" ", "_");
                    if (checkVBDID(withHouse)) {
                        mParams.vietbandoid = withHouse;
                    } else {
                        // The random 4-character suffix is not checked with the server.
                        mParams.vietbandoid = withHouse + "_" + POI.randomAlphaNumeric(4);
                    }
                }
            }

            ServiceControl.clearHeader();
            ServiceControl.addHeader("Authorization", Settings.storeToken);

            if (Settings.otp) {
                ServiceControl.addHeader("AppKey", App.totp.now());
            }
            // Serialized after vietbandoid has been set, so the chosen id is sent with the store.
            String entity = gson.toJson(mParams);
            String rs = ServiceControl.convertStreamToString(
                    ServiceControl.doPost(ServiceDefine.STORE_HOST + "InsertStore", entity));

            // An empty reply and unparseable JSON are both turned into exceptions that the outer
            // catch logs, which leaves result null.
            if (!TextUtils.isEmpty(rs)) {
                try {
                    result = gson.fromJson(rs, ResultAddPoint.class);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    throw new Exception("Parse data error");
                }
            } else {
                throw new Exception("Cannot connect to service");
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // A parsed reply is returned even when isSuccess is false, so onPostExecute can show the
        // server's error message.
        return result;
    }

    /**
     * Asks CheckVietBanDoID whether a candidate id can be used. An unsuccessful reply or any
     * exception, including a null parse, returns false, which moves the caller on to its next
     * candidate.
     */
    private boolean checkVBDID(String vietbandoid) {
        ParamsCheckVBDID params = new ParamsCheckVBDID();
        params.vietbandoid = vietbandoid;

        try {
            ServiceControl.clearHeader();
            ServiceControl.addHeader("Authorization", Settings.storeToken);

            if (Settings.otp) {
                ServiceControl.addHeader("AppKey", App.totp.now());
            }

            String entity = gson.toJson(params);
            String rs = ServiceControl.convertStreamToString(
                    ServiceControl.doPost(ServiceDefine.STORE_HOST + "CheckVietBanDoID", entity));

            ResultCheckVBDID result = gson.fromJson(rs, ResultCheckVBDID.class);
            if (result.isSuccess) {
                return result.value;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Maps the JSON "Value" field to a boolean that says whether the candidate id is accepted.
     */
    class ResultCheckVBDID extends com.welvirel.vietbando.model.Result {
        @SerializedName("Value")
        public boolean value;
    }

    /**
     * Gson serializes these fields under the JSON keys "Guid" and "VietbandoID".
     */
    class ParamsCheckVBDID {
        @SerializedName("Guid")
        public String guid;

        @SerializedName("VietbandoID")
        public String vietbandoid;
    }
}
