/*
 * Holds the service base addresses, full endpoint URLs and request templates used across the app.
 * The fields are public static and not final, so any code can change them at runtime. Callers fill
 * in placeholders in braces such as {LOCS}, {VEH}, {CRIT}, {LOCATION} and {z}/{x}/{y} with
 * String.replace before each request.
 */
package com.welvirel.vietbando.service;

public class ServiceDefine {

    public static String ACCOUNT_HOST = "https://maps.mapvendor.example/accounts/AuthenticationService.svc/rest/";

    public static String GETDISTANCES = "http://developers.mapvendor.example/V2/service/PartnerPortalService.svc/rest/GetDistancesOnPaths";

    public static String POI_API_V3 = "http://developers.mapvendor.example/V3/service/PartnerPortalService.svc/rest/";
    public static String POI_API_V2 = "http://developers.mapvendor.example/V2/service/PartnerPortalService.svc/rest/";
    /**
     * Chooses the API version for the derived endpoints below.
     */
    public static String POI_API = POI_API_V3;
    public static String STORE_HOST = "http://maps.mapvendor.example/Maps/PoiService.svc/rest/";

    public static String PPKey = "YOUR_PARTNER_KEY";
    public static String VIA_ROUTE_IP = "203.0.113.10";
    public static String VIA_ROUTE_TRAFFIC = "http://203.0.113.10:8648/viaroute?locs={LOCS}&veh={VEH}&geom=1&steps=1&alt=2&traf=1";
    public static String VIA_ROUTE = "http://203.0.113.10:5000/StreetFinder/viaroute?locs={LOCS}&veh={VEH}&geom=1&steps=1&alt=2&crit={CRIT}";

    public static String SHARE_LINK = "http://touch.mapvendor.example/maps/?fp={LOCATION}&l=17&kv={LOCATION}";

    public static String STATISTIC_URL = "http://images.mapvendor.example:9999/traffic/{z}/{x}/{y}.png";

    /**
     * These are joined once, when the class is initialized, so changing POI_API later does not
     * update them.
     */
    public static String WHAT_HERE = POI_API + "WhatHere";
    public static String FIND_ROUTE = POI_API + "FindShortestPath";
    public static String SEARCH = POI_API + "SearchAll";
    public static String SEARCH_NEAR_BY = POI_API + "SearchNearBy";

    public static String LOGINFB = ACCOUNT_HOST + "GetFbAccessToken";
    public static String LOGIN = ACCOUNT_HOST + "GetAccessToken";

}
