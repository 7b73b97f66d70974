/*
 * Draws a computed route and its alternatives on the map and lets the user step through markers
 * along it. updateAnno or updateMainRoute puts the main route's markers into mMarkers and its line
 * into one GeoJSON source drawn by two line layers under the first symbol layer. Each entry of
 * mSubRoute then gets its own numbered source and layer stacked below the main line. onMapClick
 * either promotes a tapped alternative by swapping it with mData, or drops a marker on the nearest
 * step of the main route. clearAnno must run while mSubRoute still holds its old size, because the
 * numbered ids it removes are rebuilt from that size.
 */
package com.welvirel.vietbando.annotation;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.screen.MainScreen;
import com.welvirel.vietbando.screen.NavigateManager;
import com.welvirel.vietbando.task.find_route.FindShortestPath;
import com.welvirel.vietbando.utils.PolyUtil;
import com.welvirel.vietbando.utils.SphericalUtil;
import com.welvirel.vietbando.viewholder.RouteSummaryHolder;
import com.vietbando.services.commons.geojson.Feature;
import com.vietbando.services.commons.geojson.FeatureCollection;
import com.vietbando.services.commons.geojson.Geometry;
import com.vietbando.services.commons.geojson.LineString;
import com.vietbando.services.commons.models.Position;
import com.vietbando.vietbandosdk.annotations.Icon;
import com.vietbando.vietbandosdk.annotations.IconFactory;
import com.vietbando.vietbandosdk.annotations.Marker;
import com.vietbando.vietbandosdk.annotations.MarkerOptions;
import com.vietbando.vietbandosdk.annotations.MarkerViewOptions;
import com.vietbando.vietbandosdk.annotations.Polyline;
import com.vietbando.vietbandosdk.camera.CameraPosition;
import com.vietbando.vietbandosdk.camera.CameraUpdateFactory;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.maps.VietbandoMap;
import com.vietbando.vietbandosdk.style.layers.Layer;
import com.vietbando.vietbandosdk.style.layers.LineLayer;
import com.vietbando.vietbandosdk.style.layers.PropertyFactory;
import com.vietbando.vietbandosdk.style.layers.SymbolLayer;
import com.vietbando.vietbandosdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;

public class AnnoRoute {

    private static final String SOURCE_ID_MAIN_ROUTE = "src_main_route";

    /**
     * Prefix only; the alternative's position in mSubRoute is appended, so alternative 2 uses
     * source "src_sub_route_2".
     */
    private static final String SOURCE_ID_SUB_ROUTE = "src_sub_route_";

    public static final String SOURCE_ID_CURRENT_SEGMENT = "src_route_segment";

    private static final String LAYER_ID_MAIN_ROUTE = "layer_main_route";

    public static final String LAYER_ID_MAIN_ROUTE_BG = "layer_main_route_bg";

    /**
     * Prefix only, numbered the same way as SOURCE_ID_SUB_ROUTE so that layer i always reads
     * source i.
     */
    private static final String LAYER_ID_SUB_ROUTE = "layer_sub_route_";

    public static final String LAYER_ID_CURRENT_SEGMENT = "layer_route_segment";

    private static final String LAYER_ID_ARROW = "layer_arrow";

    private static final String SOURCE_ID_ARROW = "src_arrow";

    private static final String ICON_ID_SEGMENT = "segment_icon";

    private static final String ICON_ID_START = "start_icon";

    private static final String ICON_ID_END = "end_icon";

    private static final String ICON_ID_MID = "midicon";

    /**
     * Route currently drawn as the main line; null after clear().
     */
    private FindShortestPath mData;

    /**
     * Alternative routes; a route's position here fixes the ids of its source and layer, so
     * reordering or resizing the list changes which ids clearAnno removes.
     */
    private ArrayList<FindShortestPath> mSubRoute = new ArrayList<>();

    private Context mContext;

    private VietbandoMap mMap;

    private RouteSummaryHolder mRouteSummaryHolder;

    /**
     * Markers in drawing order: start pin, then one per step of each leg, then the end pin, then
     * the midpoints; selectIndex and RouteSummaryHolder indices refer to this order.
     */
    private ArrayList<Marker> mMarkers = new ArrayList<Marker>();

    private Polyline mPath;

    /**
     * Position in mMarkers of the selected marker, -1 when none.
     */
    private int selectIndex = -1;

    private boolean hideArrow;

    /**
     * Marker dropped by onMapClick on the tapped street; removed on the next tap or redraw.
     */
    private Marker markerStreetName = null;

    /**
     * Layer index the main route was last inserted at; alternatives are inserted just below it.
     */
    public int mainLayerIndex = 0;

    public AnnoRoute(Context context, VietbandoMap map) {
        this.mContext = context;
        this.mMap = map;
        // With hideArrow true, updateCurrentSegment never adds the arrow symbol layer.
        this.hideArrow = true;
    }

    /**
     * Returns false for markers this class did not add (indexOf gives -1), so the caller can
     * handle them; a match also reports the index to the summary holder.
     */
    public boolean selectMarker(Marker marker) {
        selectIndex = mMarkers.indexOf(marker);
        if (selectIndex != -1 && mRouteSummaryHolder != null) {
            mRouteSummaryHolder.onMarkerClick(selectIndex);
        }
        return selectIndex != -1;
    }

    public void selectMarkerAt(int index) {
        selectMarkerAt(index, true);
    }

    public void selectMarkerAt(int index, boolean move) {
        // Out-of-range indices are ignored and leave selectIndex unchanged.
        if (index < 0 || index >= mMarkers.size()) {
            return;
        }
        selectIndex = index;
        Marker marker = mMarkers.get(selectIndex);
        if (move) {
            // Only the target changes; zoom, tilt and bearing are copied so the camera pans
            // without re-zooming.
            CameraPosition position = mMap.getCameraPosition();
            CameraPosition newPosition = new CameraPosition.Builder()
                    .target(marker.getPosition())
                    .zoom(position.zoom)
                    .tilt(position.tilt)
                    .bearing(position.bearing)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition));
        }
        mMap.selectMarker(marker);
    }

    public void selectNextMarker() {
        selectNextMarker(true);
    }

    public void selectNextMarker(boolean move) {
        // Stops at the last marker: with 6 markers and selectIndex 5 nothing happens. From -1 the
        // first call selects index 0.
        if (selectIndex < (mMarkers.size() - 1)) {
            selectIndex++;
            Marker marker = mMarkers.get(selectIndex);
            if(move) {
                CameraPosition position = mMap.getCameraPosition();
                CameraPosition newPosition = new CameraPosition.Builder()
                        .target(marker.getPosition())
                        .zoom(position.zoom)
                        .tilt(position.tilt)
                        .bearing(position.bearing)
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition));
            }
            mMap.selectMarker(marker);
        }
    }

    public void selectPrevMarker() {
        selectPrevMarker(true);
    }

    public void selectPrevMarker(boolean move) {
        // Stops at the first marker; with no selection (-1) this does nothing.
        if (selectIndex > 0) {
            selectIndex--;
            Marker marker = mMarkers.get(selectIndex);
            if(move) {
                CameraPosition position = mMap.getCameraPosition();
                CameraPosition newPosition = new CameraPosition.Builder()
                        .target(marker.getPosition())
                        .zoom(position.zoom)
                        .tilt(position.tilt)
                        .bearing(position.bearing)
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition));
            }
            mMap.selectMarker(marker);
        }
    }

    public void clearAnno() {
        if (markerStreetName != null) {
            mMap.removeMarker(markerStreetName);
            markerStreetName = null;
        }
        // Removes the main line layers before their shared source, since a source is removed after
        // the layers that read it.
        mMap.removeLayer(LAYER_ID_MAIN_ROUTE);
        mMap.removeLayer(LAYER_ID_MAIN_ROUTE_BG);
        mMap.removeSource(SOURCE_ID_MAIN_ROUTE);

        // Remove markerview
        for (Marker marker : mMarkers) {
            mMap.removeMarker(marker);
        }
        mMarkers.clear();

        // Remove path
        if (mPath != null) {
            mMap.removePolyline(mPath);
            mPath = null;
        }

        // Uses the current size of mSubRoute to rebuild the numbered ids, so callers must shrink
        // the list only after this runs; removal errors are swallowed so the remaining cleanup is
        // not cut short.
        try {
            int count = mSubRoute.size();
            for (int i = 0; i < count; i++) {
                String layerId = LAYER_ID_SUB_ROUTE + i;
                mMap.removeLayer(layerId);
                String srcId = SOURCE_ID_SUB_ROUTE + i;
                mMap.removeSource(srcId);
            }
        } catch (Exception e) {
        }
    }

    public void clear() {
        // Annotations are removed first, while mSubRoute still has its old size and its ids can be
        // rebuilt.
        clearAnno();
        mData = null;
        if (mSubRoute != null) {
            mSubRoute.clear();
        }
    }

    public void setRouteSummaryHolder(RouteSummaryHolder holder) {
        this.mRouteSummaryHolder = holder;
    }

    public void setMainRoute(FindShortestPath data) {
        // Already the main route: nothing to redraw.
        if (mData.equals(data)) {
            return;
        }
        int index = mSubRoute.indexOf(data);
        // Swaps and redraws without notifying the summary holder; onMapClick notifies it itself
        // after this returns.
        setMainRoute(index, false);
        MainScreen mFragment = (MainScreen) (((MainActivity) mContext).getSupportFragmentManager()
                .findFragmentByTag(MainScreen.TAG));
        if (mFragment != null) {
            NavigateManager navigateManager = mFragment.getNavigateManager();
            // Waypoints are reparsed from mData, which now holds the newly promoted route.
            navigateManager.parseWayPoints(mData);
        }
    }

    public boolean onMapClick(LatLng point) {
        List<Feature> features;
        try {
            if (markerStreetName != null) {
                mMap.removeMarker(markerStreetName);
                markerStreetName = null;
            }
            PointF pointF = mMap.getProjection().toScreenLocation(point);
            // Hit box of 15 pixels on each side of the tap in screen coordinates, so a thin line
            // is still hit by a finger.
            RectF rectF = new RectF(pointF.x-15, pointF.y-15, pointF.x+15, pointF.y+15);
            features = mMap.queryRenderedFeatures(rectF, LAYER_ID_MAIN_ROUTE);
            // The main line wins over alternatives; only when it is missed are alternatives
            // checked, in list order, and the first one hit becomes the main route.
            if(features == null || features.isEmpty()) {
                int count = mSubRoute.size();
                for (int i = 0; i < count; i++) {
                    List<Feature> subFeatures = mMap.queryRenderedFeatures(rectF, LAYER_ID_SUB_ROUTE + i);
                    if (subFeatures != null && !subFeatures.isEmpty()) {
                        setMainRoute(mSubRoute.get(i));
                        if (mRouteSummaryHolder != null) mRouteSummaryHolder.onRouteChanged(mData);
                        return true;
                    }
                }
                // Nothing of this class was hit, so the tap is left to other handlers.
                return false;
            } else if (!Settings.showStreetOnTap){
                // Main line hit but street names are off: the tap is consumed with no marker.
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        try {
            // Searches every segment of every hit LineString for the one nearest the tap;
            // pathIndex j means the segment from point j to point j+1.
            double distance = Double.MAX_VALUE;
            Feature mTapFeature = null;
            List<Position> path = null;
            int pathIndex = -1;
            for(Feature feature : features) {
                Geometry geo = feature.getGeometry();
                if (geo instanceof LineString) {
                    List<Position> pathTemp = ((LineString) geo).getCoordinates();
                    int countTemp = pathTemp.size();
                    for (int j = 0; j < countTemp - 1; j++) {
                        LatLng endPoint1 = new LatLng(pathTemp.get(j));
                        LatLng endPoint2 = new LatLng(pathTemp.get(j + 1));
                        double distanceTemp = PolyUtil.distanceToLine(point, endPoint1, endPoint2);
                        if (distanceTemp < distance) {
                            distance = distanceTemp;
                            mTapFeature = feature;
                            path = pathTemp;
                            pathIndex = j;
                        }
                    }
                }
            }
            if (path != null) {
                LatLng endPoint1 = new LatLng(path.get(pathIndex));
                LatLng endPoint2 = new LatLng(path.get(pathIndex+1));
                // The marker goes on the closest point of the closest segment over all features,
                // not on the tap point itself. The tapped feature, which carries the "name"
                // property, is kept as its uid.
                LatLng pointTemp = SphericalUtil.closestPoint(point, endPoint1, endPoint2);
                Icon icon = IconFactory.recreate(
                        "com.vietbando.icons.icon_marker_view",
                        IconFactory.ICON_MARKERVIEW_BITMAP);
                markerStreetName = mMap.addMarker(new MarkerOptions()
                        .icon(icon).position(pointTemp));
                markerStreetName.setUid(mTapFeature);
                mMap.selectMarker(markerStreetName);
            }
        } catch (Exception e) {
        }
        // Main line hit: the tap is consumed even when no LineString was found or marker creation
        // failed.
        return true;
    }

    /**
     * The promoted route and the old main route trade places, so mSubRoute keeps its size and
     * clearAnno removes the same numbered ids. Example: main A and alternatives [B, C]; promoting
     * index 1 gives main C and alternatives [B, A].
     */
    private void setMainRoute(int index, boolean needUpdateMarker) {
        FindShortestPath temp = mData;
        mData = mSubRoute.get(index);
        mSubRoute.set(index, temp);
        clearAnno();
        updateMainRoute(mData);
        for (FindShortestPath data : mSubRoute) {
            updateSubRoute(data);
        }
        if (needUpdateMarker) {
            if (mRouteSummaryHolder != null) {
                mRouteSummaryHolder.onRouteChanged(mData);
            }
        }
    }

    public void showRoute(boolean show) {
        if (!show) {
            // Hiding removes drawn items but keeps mData and mSubRoute, so showing again redraws
            // the same routes.
            clearAnno();
        } else {
            updateMainRoute(mData);
            for (FindShortestPath data : mSubRoute) {
                updateSubRoute(data);
            }
        }
    }

    /**
     * Redraws only the route lines; markers in mMarkers stay on the map. Useful after the map
     * style changes and its layers are lost.
     */
    public void resetPathLayer() {
        if (markerStreetName != null) {
            mMap.removeMarker(markerStreetName);
            markerStreetName = null;
        }
        try {
            mMap.removeLayer(LAYER_ID_MAIN_ROUTE);
            mMap.removeLayer(LAYER_ID_MAIN_ROUTE_BG);
            mMap.removeSource(SOURCE_ID_MAIN_ROUTE);
            int count = mSubRoute.size();
            for (int i = 0; i < count; i++) {
                String layerId = LAYER_ID_SUB_ROUTE + i;
                mMap.removeLayer(layerId);
                String srcId = SOURCE_ID_SUB_ROUTE + i;
                mMap.removeSource(srcId);
            }
        } catch (Exception e) {
        }

        try {
            if (mData != null) {
                // With street names on, the main line is split per step so each feature carries a
                // name for the tap marker.
                if(Settings.showStreetOnTap){
                    updateLineSource2(mData);
                } else {
                    updateLineSource(mData);
                }
            }
            if (!mSubRoute.isEmpty()) {
                for (FindShortestPath data : mSubRoute) {
                    updateSubRoute(data);
                }
            }
        } catch (Exception e) {
        }
    }

    public void addSubRoute(FindShortestPath data) {
        // mSubRoute can be null after onRestoreIntanceState if the bundle held no list.
        if (mSubRoute == null) {
            mSubRoute = new ArrayList<>();
        }
        mSubRoute.add(data);
        updateSubRoute(data);
    }

    public void updateSubRoute(FindShortestPath findShortestPath) {
        // The route must already be in mSubRoute; its position picks the ids used here.
        int index = mSubRoute.indexOf(findShortestPath);
        String srcId = SOURCE_ID_SUB_ROUTE + index;
        String layerId = LAYER_ID_SUB_ROUTE + index;

        ArrayList<Feature> mFeatures = new ArrayList<>();
        // Only fullPath[0] is drawn; each entry is a flat array of x, y pairs, one LineString per
        // entry.
        int countRoute = findShortestPath.fullPath[0].length;
        for (int i = 0; i < countRoute; i++) {
            double[] path = findShortestPath.fullPath[0][i];
            ArrayList<Position> coordinatesList = new ArrayList<>();
            int countTemp = path.length;
            for (int j = 0; j < countTemp; j += 2) {
                Position position = Position.fromCoordinates(path[j],path[j + 1]);
                coordinatesList.add(position);
            }
            Feature feature = Feature.fromGeometry(LineString.fromCoordinates(coordinatesList));
            mFeatures.add(feature);
        }

        // Each alternative goes one slot lower than the one before it. Example: with
        // mainLayerIndex 40, alternative 0 is inserted at 39 and alternative 1 at 38. When
        // mainLayerIndex is 0 the first symbol layer index is used as the base.
        int layerIndex =
                (mainLayerIndex>0 ? mainLayerIndex : firstSymbolLayerIndex()) - 1 - index;

        GeoJsonSource source = new GeoJsonSource(srcId, FeatureCollection.fromFeatures(mFeatures));
        mMap.addSource(source);
        Layer layer = new LineLayer(layerId, srcId)
                .withProperties(
                        PropertyFactory.lineColor(0xffaaaaaa),
                        PropertyFactory.lineWidth(6f)
                );
        mMap.addLayerAt(layer, layerIndex);
    }

    /**
     * Sets mData itself, so a null argument leaves the map with no main route.
     */
    private void updateMainRoute(FindShortestPath findShortestPath) {
        mData = findShortestPath;
        if (mData == null) {
            return;
        }
        Icon icon = IconFactory.getInstance(mContext).fromResource(R.drawable.ic_pin_green,
                ICON_ID_START);
        MarkerViewOptions opt = new MarkerViewOptions()
                .position(mData.startPoint.geoPoint())
                .title(mData.startPoint.name)
                .icon(icon);

        Marker marker = mMap.addMarker(opt);
        // The start marker gets a Step holding only the name, so code reading marker uids sees the
        // same type as for the step markers.
        FindShortestPath.Step tempStep = new FindShortestPath.Step();
        tempStep.name = mData.startPoint.name;
        marker.setUid(tempStep);
        mMarkers.add(marker);

        // One marker per step of every leg
        int mLegSize = mData.resultScript.legs.length;
        for (int i = 0; i < mLegSize; i++) {
            FindShortestPath.Leg mLeg = mData.resultScript.legs[i];
            icon = IconFactory.getInstance(mContext).fromResource(R.drawable.segment_green_crop,
                    ICON_ID_SEGMENT);
            // Legs without steps add no markers but do not stop later legs.
            if (mLeg == null || mLeg.steps == null) {
                continue;
            }
            int mStepSize = mLeg.steps.length;

            for (int j = 0; j < mStepSize; j++) {
                FindShortestPath.Step mStep = mLeg.steps[j];
                // Steps store x as longitude and y as latitude, while LatLng takes latitude first.
                LatLng latLng = new LatLng(mStep.y, mStep.x);
                MarkerOptions stepOptions = new MarkerOptions()
                        .position(latLng)
                        .icon(icon);
                Marker stepMarker = mMap.addMarker(stepOptions);
                stepMarker.setUid(mStep);
                mMarkers.add(stepMarker);
            }
        }

        // Init markerview option
        icon = IconFactory.getInstance(mContext).fromResource(R.drawable.ic_pin_red, ICON_ID_END);
        MarkerViewOptions pinOptions = new MarkerViewOptions()
                .position(mData.endPoint.geoPoint())
                .title(mData.endPoint.getAddressShort())
                .icon(icon);

        // add markerview from option
        Marker pinMarker = mMap.addMarker(pinOptions);
        // End and midpoint markers carry their POI as uid, unlike the start marker.
        pinMarker.setUid(mData.endPoint);
        mMarkers.add(pinMarker);

        icon = IconFactory.getInstance(mContext).fromResource(R.drawable.ic_pin_blue, ICON_ID_MID);
        for (POI point : mData.midPoint) {
            pinOptions = new MarkerViewOptions()
                    .position(point.geoPoint());
            pinMarker = mMap.addMarker(pinOptions.icon(icon));
            mMarkers.add(pinMarker);
            pinMarker.setUid(point);
        }

        if(Settings.showStreetOnTap) {
            updateLineSource2(mData);
        } else {
            updateLineSource(mData);
        }
    }

    public void selectAllSegment() {
        // Multiple info windows are allowed only while every marker is opened, then reset to one
        // at a time.
        mMap.setAllowConcurrentMultipleOpenInfoWindows(true);
        for (Marker marker : mMarkers) {
            mMap.selectMarker(marker);
        }
        mMap.setAllowConcurrentMultipleOpenInfoWindows(false);
    }

    public void updateAnno(FindShortestPath findShortestPath) {
        // clear() drops all alternatives, so the loop below only draws those added between clear()
        // and this point; normally none.
        clear();
        updateMainRoute(findShortestPath);
        if (mSubRoute == null || mSubRoute.isEmpty()) {
            return;
        }
        for (FindShortestPath data : mSubRoute) {
            updateSubRoute(data);
        }
    }

    /**
     * Draws the main route from navigation waypoints, one line per waypoint.
     * mainLayerIndex is not changed.
     */
    public void updateLineSource(List<NavigateManager.WayPoint> wayPoints) {
        // Drops the previous main line first, since a source with the same id is added again
        // below.
        mMap.removeLayer(LAYER_ID_MAIN_ROUTE);
        mMap.removeLayer(LAYER_ID_MAIN_ROUTE_BG);
        mMap.removeSource(SOURCE_ID_MAIN_ROUTE);

        ArrayList<Feature> features = new ArrayList<>();
        int countRoute = wayPoints.size();
        for (int i = 0; i < countRoute; i++) {
            NavigateManager.WayPoint wayPoint = wayPoints.get(i);

            ArrayList<Position> coordinatesList = new ArrayList<>();
            int countTemp = wayPoint.path.size();
            for (int j = 0; j < countTemp; j++) {
                LatLng latLng = wayPoint.path.get(j);
                // GeoJSON positions take longitude first, the reverse of LatLng.
                Position position = Position.fromCoordinates(latLng.getLongitude(),latLng.getLatitude());
                coordinatesList.add(position);
            }
            Feature feature = Feature.fromGeometry(LineString.fromCoordinates(coordinatesList));
            features.add(feature);
        }

        // The line layers go just below the first symbol layer, so map labels stay drawn above the
        // route.
        int firstSymbolLayerIndex = firstSymbolLayerIndex();

        GeoJsonSource source = new GeoJsonSource(SOURCE_ID_MAIN_ROUTE, FeatureCollection.fromFeatures(features));
        mMap.addSource(source);
        Layer layer = new LineLayer(LAYER_ID_MAIN_ROUTE, SOURCE_ID_MAIN_ROUTE)
                .withProperties(
                        PropertyFactory.lineColor(0xffd22946),
                        PropertyFactory.lineWidth(7f)

                );
        mMap.addLayerAt(layer, firstSymbolLayerIndex);
        layer = new LineLayer(LAYER_ID_MAIN_ROUTE_BG, SOURCE_ID_MAIN_ROUTE)
                .withProperties(
                        PropertyFactory.lineColor(0xffd22946),
                        PropertyFactory.lineWidth(9f)
                );
        // The wider line is inserted at the same index as the narrower one, with the same colour
        // in this variant.
        mMap.addLayerAt(layer, firstSymbolLayerIndex);
    }

    private void updateLineSource2(FindShortestPath findShortestPath) {
        ArrayList<Feature> features = new ArrayList<>();
        // Only the first leg and fullPath[0][0] are used; step.start is a point index into that
        // flat x, y array.
        int countStep = findShortestPath.resultScript.legs[0].steps.length;

        for (int stepIndex = 0; stepIndex < countStep; stepIndex++) {
            FindShortestPath.Step step = findShortestPath.resultScript.legs[0].steps[stepIndex];
            // The last step runs to the last point: an array of length 20 holds 10 points, and (20
            // - 1) / 2 = 9 is the last point index. Other steps end at the next step's start, so
            // neighbouring features share that point.
            int endIndex = stepIndex == (countStep - 1) ?
                    (findShortestPath.fullPath[0][0].length-1) / 2 :
                    findShortestPath.resultScript.legs[0].steps[stepIndex + 1].start;

            ArrayList<Position> coordinatesList = new ArrayList<>();
            // Point i sits at entries 2i (x) and 2i+1 (y).
            for (int i = step.start; i <= endIndex; i++) {
                Position position = Position.fromCoordinates(
                        findShortestPath.fullPath[0][0][2*i],
                        findShortestPath.fullPath[0][0][2*i+1]);
                coordinatesList.add(position);
            }
            Feature feature = Feature.fromGeometry(LineString.fromCoordinates(coordinatesList));
            String name = "";
            try{
                // A step whose dir parses to 5 takes the previous step's name. A dir that does not
                // parse, or a type 5 on the first step (index -1 throws), gives an empty name.
                int turnType = Integer.parseInt(step.dir);
                if (turnType == 5) {
                    name = findShortestPath.resultScript.legs[0].steps[stepIndex-1].name;
                } else {
                    name = step.name;
                }
            } catch (Exception e) {
                name = "";
            }
            feature.addStringProperty("name", name);
            features.add(feature);
        }

        // Recorded so updateSubRoute can stack the alternatives below the main line.
        mainLayerIndex = firstSymbolLayerIndex();

        GeoJsonSource source = new GeoJsonSource(SOURCE_ID_MAIN_ROUTE, FeatureCollection.fromFeatures(features));
        mMap.addSource(source);
        Layer layer = new LineLayer(LAYER_ID_MAIN_ROUTE, SOURCE_ID_MAIN_ROUTE)
                .withProperties(
                        PropertyFactory.lineColor(0xff33b5e5),
                        PropertyFactory.lineWidth(7f)
                );
        mMap.addLayerAt(layer, mainLayerIndex);
        layer = new LineLayer(LAYER_ID_MAIN_ROUTE_BG, SOURCE_ID_MAIN_ROUTE)
                .withProperties(
                        PropertyFactory.lineColor(0xff0099cc),
                        PropertyFactory.lineWidth(9f)
                );
        mMap.addLayerAt(layer, mainLayerIndex);
    }

    private void updateLineSource(FindShortestPath findShortestPath) {
        ArrayList<Feature> features = new ArrayList<>();
        // One feature per entry of fullPath[0]; the entry count and the number of legs are assumed
        // to match.
        int countRoute = findShortestPath.fullPath[0].length;
        for (int i = 0; i < countRoute; i++) {
            double[] fullPath = findShortestPath.fullPath[0][i];
            FindShortestPath.Leg leg = findShortestPath.resultScript.legs[i];

            ArrayList<Position> coordinatesList = new ArrayList<>();
            int left = 0, right = fullPath.length;
            // Walks x, y pairs two at a time: a length of 6 yields 3 positions.
            while (left < right) {
                Position position = Position.fromCoordinates(fullPath[left],fullPath[left + 1]);
                coordinatesList.add(position);
                left += 2;
            }
            Feature feature = Feature.fromGeometry(LineString.fromCoordinates(coordinatesList));
            features.add(feature);
        }

        mainLayerIndex = firstSymbolLayerIndex();

        GeoJsonSource source = new GeoJsonSource(SOURCE_ID_MAIN_ROUTE, FeatureCollection.fromFeatures(features));
        mMap.addSource(source);
        Layer layer = new LineLayer(LAYER_ID_MAIN_ROUTE, SOURCE_ID_MAIN_ROUTE)
                .withProperties(
                        PropertyFactory.lineColor(0xff33b5e5),
                        PropertyFactory.lineWidth(7f)
                );
        mMap.addLayerAt(layer, mainLayerIndex);
        layer = new LineLayer(LAYER_ID_MAIN_ROUTE_BG, SOURCE_ID_MAIN_ROUTE)
                .withProperties(
                        PropertyFactory.lineColor(0xff0099cc),
                        PropertyFactory.lineWidth(9f)
                );
        mMap.addLayerAt(layer, mainLayerIndex);
    }

    /**
     * Returns 0 when the map reports no layers, and the layer count when there is no symbol layer,
     * so insertion there appends on top.
     */
    private int firstSymbolLayerIndex() {
        List<Layer> layers = mMap.getLayers();
        if (layers == null) {
            return 0;
        }
        int countTemp = layers.size();
        for (int i = 0; i < countTemp; i++) {
            Layer layer = layers.get(i);
            if (layer instanceof SymbolLayer) {
                return i;
            }
        }
        return layers.size();
    }

    public boolean isEmpty() {
        // Also empty when a route is set but hasValue() is false.
        return mData == null || !mData.hasValue();
    }

    public FindShortestPath getData() {
        return mData;
    }

    public List<FindShortestPath> getSubRoute() {
        // Returns the live list, so changes to it by the caller affect which ids clearAnno
        // removes.
        return mSubRoute;
    }

    /**
     * Builds one flat list of LatLng in travel order over all legs; returns null when no main
     * route is set.
     */
    public List<LatLng> getPathList() {
        if (mData == null) {
            return null;
        }
        List<LatLng> result = new ArrayList<>();
        int countRoute = mData.fullPath[0].length;
        for (int i = 0; i < countRoute; i++) {
            double[] fullPath = mData.fullPath[0][i];
            FindShortestPath.Leg leg = mData.resultScript.legs[i];
            // A leg's own start and end points are added around its path only when their x is
            // nonzero.
            if (leg.startX != 0) {
                result.add(new LatLng(leg.startY, leg.startX));
            }
            int left = 0, right = fullPath.length;
            while (left < right) {
                // Entries are x then y, so the pair becomes LatLng(y, x).
                result.add(new LatLng(fullPath[left + 1], fullPath[left]));
                left += 2;
            }
            if (leg.endX != 0) {
                result.add(new LatLng(leg.endY, leg.endX));
            }
        }
        return result;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Waypoint whose segment is drawn now; compared by reference to skip redundant redraws.
     */
    private NavigateManager.WayPoint mCurrentWP;

    public void clearCurrentSegment() {
        // Arrow layer removed before the source both layers read; mCurrentWP is reset so the next
        // update always redraws.
        mMap.removeLayer(LAYER_ID_CURRENT_SEGMENT);
        mMap.removeLayer(LAYER_ID_ARROW);
        mMap.removeSource(SOURCE_ID_CURRENT_SEGMENT);
        mCurrentWP = null;
    }

    public void updateCurrentSegment(NavigateManager.WayPoint wayPoint) {
        if (wayPoint == null) {
            clearCurrentSegment();
            return;
        }
        // The same waypoint object is not redrawn; a different object with the same path still is.
        if (wayPoint == mCurrentWP) {
            return;
        }
        clearCurrentSegment();
        // Outside navigation mode the segment is cleared and nothing new is drawn.
        if (!Settings.navigateMode) {
            return;
        }
        mCurrentWP = wayPoint;

        ArrayList<Position> coordinatesList = new ArrayList<>();
        int countTemp = wayPoint.path.size();
        for (int j = 0; j < countTemp; j++) {
            LatLng latLng = wayPoint.path.get(j);
            Position position = Position.fromCoordinates(latLng.getLongitude(),latLng.getLatitude());
            coordinatesList.add(position);
        }
        Feature feature = Feature.fromGeometry(LineString.fromCoordinates(coordinatesList));

        GeoJsonSource source = new GeoJsonSource(SOURCE_ID_CURRENT_SEGMENT, feature);
        mMap.addSource(source);

        int firstSymbolLayerIndex = firstSymbolLayerIndex();

        Layer layer = new LineLayer(LAYER_ID_CURRENT_SEGMENT, SOURCE_ID_CURRENT_SEGMENT)
                .withProperties(
                        PropertyFactory.lineColor(
                                ContextCompat.getColor(mContext, R.color.dark_blue)),
                        PropertyFactory.lineWidth(5f)
                );
        // Placed below the first symbol layer, like the main route, so labels stay on top.
        mMap.addLayerAt(layer, firstSymbolLayerIndex);

        if (!hideArrow) {
            // Arrow symbols along the current segment
            String arrowImage = "arrow";
            layer = new SymbolLayer(LAYER_ID_ARROW, SOURCE_ID_CURRENT_SEGMENT)
                    .withProperties(
                            PropertyFactory.symbolPlacement("line"),
                            PropertyFactory.iconRotate(90f),
                            PropertyFactory.iconImage(arrowImage),
                            PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconIgnorePlacement(true)
                    );
            // Added with addLayer rather than addLayerAt, which leaves the arrows unordered
            // relative to the route lines.
            mMap.addLayer(layer);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only route data is saved; drawn layers and markers are not.
        outState.putParcelable("AnnoRoute_Data", mData);
        outState.putParcelableArrayList("AnnoRoute_Sub", mSubRoute);
    }

    /**
     * Restores data only; nothing is drawn until a redraw call such as showRoute(true), and
     * mSubRoute may come back null.
     */
    public void onRestoreIntanceState(Bundle savedInstanceState) {
        mData = savedInstanceState.getParcelable("AnnoRoute_Data");
        mSubRoute = savedInstanceState.getParcelableArrayList("AnnoRoute_Sub");
    }
}
