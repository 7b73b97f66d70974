/*
 * Runs a route request off the UI thread and reports the outcome to a LoaderListener: onLoading
 * before the request, then onSuccess or onError. The request posts the serialized ParamViaRoute
 * with a RegisterKey header and parses the reply into ResultViaRoute. Any exception that carries a
 * message becomes a failed result holding that message, so the listener receives it as an error.
 */
package com.welvirel.vietbando.task.find_route;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.service.ServiceControl;
import com.welvirel.vietbando.service.ServiceDefine;
import com.welvirel.vietbando.utils.PolylineEncode;
import com.welvirel.vietbando.widget.LoaderListener;

public class ViaRouteTask extends AsyncTask<Object, Void, ResultViaRoute> {
    private LoaderListener mListener;
    private ParamViaRoute mParams;

    public ViaRouteTask(ParamViaRoute paramViaRoute,LoaderListener listener) {
        this.mListener = listener;
        this.mParams = paramViaRoute;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onLoading();
    }

    @Override
    protected void onPostExecute(ResultViaRoute result) {
        super.onPostExecute(result);
        // A result with an error passes on the server's or the caught message. A null result, from
        // missing params or an exception without a message, gives the generic Error.
        if(result != null && result.isSuccess){
            mListener.onSuccess(result);
        }else if(result != null && result.error != null){
            mListener.onError(new Exception(result.error.message));
        } else {
            mListener.onError(new Exception("Error"));
        }
    }

    @Override
    protected ResultViaRoute doInBackground(Object... params) {
        if(mParams == null)
            return null;

        try {
            ServiceControl.clearHeader();
            return findShortestPath(mParams);
        } catch (Exception e) {
            if(e.getMessage() != null && !e.getMessage().isEmpty()){
                ResultViaRoute result = new ResultViaRoute();
                result.isSuccess = false;
                result.error = new com.welvirel.vietbando.model.Result.Error();
                // The service host constant is replaced by the word "service" in the message
                // handed to the listener.
                result.error.message = e.getMessage().replace(ServiceDefine.VIA_ROUTE_IP,"service");

                return result;
            } else {

                return null;
            }
        }
    }

    private ResultViaRoute findShortestPath(ParamViaRoute params) throws Exception{
        Gson gson = new Gson();
        // Headers are reset and then the key is added, immediately before the post that uses them.
        ServiceControl.clearHeader();
        ServiceControl.addHeader("RegisterKey",Settings.PPKey);
        String url ="https://developers.mapservice.example/V2/service/PartnerPortalService.svc/rest/ViaRoute";
        // The params go out as the JSON body. An empty reply throws "Cannot connect to service",
        // and unparseable JSON is rethrown as "Parse data error"; both reach the listener through
        // the message path in doInBackground.
        String strResponse = ServiceControl.convertStreamToString(ServiceControl.doPost(url,gson.toJson(params)));
        if (TextUtils.isEmpty(strResponse))
            throw new Exception("Cannot connect to service");
        try {
            return gson.fromJson(strResponse, ResultViaRoute.class);
        } catch (Exception ex) {
            throw new Exception("Parse data error");
        }
    }
    private RouteResponse findShortestPath(ParamsFindShortestPath params) throws Exception {
        Gson gson = new Gson();
        String points = PolylineEncode.encode(params.points);
        String strUrl;
        if (Settings.ptRoute != Settings.PT_TRAFFIC) {
            strUrl = ServiceDefine.VIA_ROUTE.replace("{LOCS}", points)
                    .replace("{VEH}", "" + params.transportType)
                    .replace("{CRIT}", "" + Settings.ptRoute);
        } else {
            strUrl = ServiceDefine.VIA_ROUTE_TRAFFIC.replace("{LOCS}", points)
                    .replace("{VEH}", "" + params.transportType);
        }
        String strResponse = ServiceControl.convertStreamToString(ServiceControl.doGet(strUrl, ""));

        if (TextUtils.isEmpty(strResponse))
            throw new Exception("Cannot connect to service");
        try {
            RouteResponse result = gson.fromJson(strResponse, RouteResponse.class);
            result.isSuccess = (result.status == 200);
            return result;
        } catch (Exception ex) {
            throw new Exception("Parse data error");
        }
    }
}
