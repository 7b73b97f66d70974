/*
 * Finds a route through the points of a ParamsFindShortestPath on a background thread and reports
 * it to a LoaderListener. doInBackground sets the RegisterKey header from ServiceDefine.PPKey,
 * then findShortestPath posts the JSON to ServiceDefine.FIND_ROUTE and parses a
 * ResultFindShortestPath. An unsuccessful reply becomes null. A thrown exception that carries a
 * message instead becomes a failed result holding that message, so onPostExecute can show it.
 */
package com.welvirel.vietbando.task.find_route;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.widget.LoaderListener;

public class FindRouteTask extends AsyncTask<Object, Void, ResultFindShortestPath> {
    private ParamsFindShortestPath mParams;
    private LoaderListener mListener;

    public FindRouteTask(ParamsFindShortestPath params, LoaderListener listener) {
        this.mParams = params;
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onLoading();
    }

    @Override
    protected void onPostExecute(ResultFindShortestPath re) {
        super.onPostExecute(re);
        // Error text comes from re.error when it has a message, else the generic "Error" is used
        // for null or message-less results.
        if (re != null && re.isSuccess)
            mListener.onSuccess(re);
        else if(re != null && re.error != null && re.error.message != null) mListener.onError(new Exception(re.error.message));
        else mListener.onError(new Exception("Error"));
    }

    @Override
    protected ResultFindShortestPath doInBackground(Object... arg0) {
        ResultFindShortestPath result = null;
        if (mParams == null)
            return null;
        try {
            String PPKey = ServiceDefine.PPKey;
            if (PPKey == null || PPKey.isEmpty()) return null;
            ServiceControl.clearHeader();
            ServiceControl.addHeader("RegisterKey", PPKey);
            result = findShortestPath(mParams);
            // An unsuccessful server reply is discarded here, so its own error message never
            // reaches onPostExecute; only exception messages do.
            if (result != null && result.isSuccess)
                return result;
            return null;
        } catch (Exception e) {
            // Example: an empty response body throws "Cannot connect to service", which returns as
            // a result with isSuccess false and that message; an exception without a message gives
            // null.
            if(e.getMessage() != null && !e.getMessage().isEmpty()){
                ResultFindShortestPath re = new ResultFindShortestPath();
                re.isSuccess = false;
                re.error = new Result.Error();
                re.error.message = e.getMessage();
                return re;
            } else return null;
        }
    }

    /**
     * Throws "Cannot connect to service" on an empty body and "Parse data error" when Gson fails;
     * doInBackground turns both into failed results.
     */
    private ResultFindShortestPath findShortestPath(ParamsFindShortestPath params) throws Exception {
        ResultFindShortestPath result;
        Gson gson = new Gson();
        String paramString = gson.toJson(params);
        //do post request
        String response = ServiceControl.convertStreamToString(ServiceControl.doPost(ServiceDefine.FIND_ROUTE, paramString));
        if (TextUtils.isEmpty(response))
            throw new Exception("Cannot connect to service");
        try {
            result = gson.fromJson(response, ResultFindShortestPath.class);
        } catch (Exception e) {
            throw new Exception("Parse data error");
        }
        return result;
    }
}
