/*
 * Runs a nearby search off the main thread. onPreExecute tells the listener that loading has
 * begun, doInBackground posts the ParamsSearchNearBy JSON to the store host's SearchNearBy
 * endpoint, and onPostExecute reports success or a generic error. Request headers live in
 * ServiceControl's shared state, which each run clears and refills. When OTP is on, the first
 * successful time fetch syncs the TOTP clock and sets the global Settings.syncedTime flag so later
 * runs skip the sync.
 */
package com.welvirel.vietbando.task.search;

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

public class SearchNearByTask extends AsyncTask<Object, Void, ResultSearchAll> {
    private LoaderListener mListener;
    private ParamsSearchNearBy mParams;
    private Gson gson;

    public SearchNearByTask(ParamsSearchNearBy params, LoaderListener listener) {
        this.mParams = params;
        this.mListener = listener;
        // Both the primitive and the boxed int type get POI's adapter, so every int field parsed
        // from the response goes through it.
        GsonBuilder builder = new GsonBuilder();
        builder
                .registerTypeAdapter(int.class, new POI.EmptyStringToIntTypeAdapter())
                .registerTypeAdapter(Integer.class, new POI.EmptyStringToIntTypeAdapter());
        this.gson = builder.create();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onLoading();
    }

    @Override
    protected void onPostExecute(ResultSearchAll s) {
        super.onPostExecute(s);
        // A null result covers a missing key and any request or parse failure, while isSuccess
        // false covers a refusal from the server; both reach the listener as a plain Exception
        // with no cause.
        if (s != null && s.isSuccess) {
            mListener.onSuccess(s);
        } else {
            mListener.onError(new Exception("Error"));
        }
    }

    @Override
    protected ResultSearchAll doInBackground(Object... objects) {
        ResultSearchAll res = null;
        String ppk = ServiceDefine.PPKey;
        // With no key the request is never sent, and onPostExecute reports an error.
        if (ppk == null || ppk.isEmpty()) {
            return res;
        }
        try {
            // The header set is shared, so it is cleared first to drop headers from earlier
            // requests; RegisterKey must be added after the clear and before search adds AppKey.
            ServiceControl.clearHeader();
            ServiceControl.addHeader("RegisterKey", ppk);
            res = search(mParams);
        } catch (Exception e) {
        }
        return res;
    }


    ResultSearchAll search(ParamsSearchNearBy params) {
        ResultSearchAll res = null;
        try {
            String paramsJson = gson.toJson(params);
            String url = ServiceDefine.STORE_HOST + "SearchNearBy";
            // The clock is marked synced only when the server time call succeeds; on failure the
            // flag stays false and the next search tries again.
            if (Settings.otp && !Settings.syncedTime) {
                ResultGetStoreTime resServerTime = GetStoreTimeTask.getStoreTime();
                if (resServerTime != null && resServerTime.isSuccess) {
                    App.totp.syncClock((long) resServerTime.value);
                    Settings.syncedTime = true;
                }
            }
            if (Settings.otp) {
                // App.totp.now() supplies the current one-time code, sent as the AppKey header
                // next to RegisterKey.
                ServiceControl.addHeader("AppKey", App.totp.now());
            }
            String result = ServiceControl.convertStreamToString(ServiceControl.doPost(url, paramsJson));
            // Any exception while serializing, posting or parsing turns into null, which
            // onPostExecute treats as an error.
            res = gson.fromJson(result, ResultSearchAll.class);
        } catch (Exception e) {
            res = null;
        }
        return res;
    }
}
