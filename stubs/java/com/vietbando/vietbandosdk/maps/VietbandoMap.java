// Stand-in for the map SDK's map controller. Nothing is drawn; it keeps what the app puts on the map and
// reads back: the camera, markers, sources, layers and the map click listeners.
package com.vietbando.vietbandosdk.maps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.vietbando.services.commons.geojson.Feature;
import com.vietbando.services.commons.geojson.LineString;
import com.vietbando.services.commons.models.Position;
import com.vietbando.vietbandosdk.annotations.Marker;
import com.vietbando.vietbandosdk.annotations.MarkerOptions;
import com.vietbando.vietbandosdk.annotations.MarkerView;
import com.vietbando.vietbandosdk.annotations.MarkerViewOptions;
import com.vietbando.vietbandosdk.annotations.Polygon;
import com.vietbando.vietbandosdk.annotations.PolygonOptions;
import com.vietbando.vietbandosdk.annotations.Polyline;
import com.vietbando.vietbandosdk.camera.CameraPosition;
import com.vietbando.vietbandosdk.camera.CameraUpdate;
import com.vietbando.vietbandosdk.geometry.LatLng;
import com.vietbando.vietbandosdk.style.layers.Layer;
import com.vietbando.vietbandosdk.style.sources.GeoJsonSource;
import com.vietbando.vietbandosdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VietbandoMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final MarkerViewManager markerViewManager = new MarkerViewManager();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);

    private final List<Marker> markers = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();

    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;

    VietbandoMap(MapView view) {
        this.view = view;
    }

    public interface OnMapClickListener {
        void onMapClick(@NonNull LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(@NonNull LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(@NonNull Marker marker);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    int getWidth() {
        return view.getWidth();
    }

    int getHeight() {
        return view.getHeight();
    }

    // Camera: changes take effect at once (there is no animation to wait for).

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public double getBearing() {
        return cameraPosition.bearing;
    }

    private void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(cameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void easeCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void easeCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    /** The callback finishes on the main thread once durationMs have passed, as the move would. */
    public void easeCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            }, durationMs);
        }
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Markers and polygons

    private <M extends Marker> M add(M marker) {
        markers.add(marker);
        return marker;
    }

    public Marker addMarker(MarkerOptions options) {
        return add(options.getMarker());
    }

    public MarkerView addMarker(MarkerViewOptions options) {
        return add(options.getMarker());
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public MarkerViewManager getMarkerViewManager() {
        return markerViewManager;
    }

    // Info windows and polygons are not drawn, so selections and polygons are not kept.

    public void setAllowConcurrentMultipleOpenInfoWindows(boolean allow) {
    }

    public void selectMarker(Marker marker) {
    }

    public Polygon addPolygon(PolygonOptions options) {
        return options.getPolygon();
    }

    public void removePolygon(Polygon polygon) {
    }

    /** Nothing adds polylines to the stand-in, so there is none to remove. */
    public void removePolyline(Polyline polyline) {
    }

    /** Removes every marker; the style's sources and layers stay. */
    public void clear() {
        markers.clear();
    }

    // Style: sources and layers by id; a layer or source added again under its id replaces the old one.

    public void addSource(Source source) {
        sources.put(source.getId(), source);
    }

    public Source removeSource(String sourceId) {
        return sources.remove(sourceId);
    }

    public Source getSource(String sourceId) {
        return sources.get(sourceId);
    }

    public void addLayer(Layer layer) {
        addLayerAt(layer, layers.size());
    }

    /** Inserts the layer below the one now at index (index is clamped to the layer list). */
    public void addLayerAt(Layer layer, int index) {
        removeLayer(layer.getId());
        layers.add(Math.max(0, Math.min(index, layers.size())), layer);
    }

    public Layer removeLayer(String layerId) {
        Layer layer = getLayer(layerId);
        layers.remove(layer);
        return layer;
    }

    public Layer getLayer(String layerId) {
        for (Layer layer : layers) {
            if (layer.getId().equals(layerId)) {
                return layer;
            }
        }
        return null;
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    /**
     * The features of the given layers' GeoJSON sources whose lines pass within the box around its
     * centre (the distance to the nearest segment is at most half the box's smaller side).
     */
    public List<Feature> queryRenderedFeatures(RectF box, String... layerIds) {
        List<Feature> result = new ArrayList<>();
        List<String> ids = Arrays.asList(layerIds);
        float radius = Math.min(box.width(), box.height()) / 2;
        for (Layer layer : layers) {
            Source source = sources.get(layer.getSourceId());
            if (!ids.contains(layer.getId()) || !(source instanceof GeoJsonSource)) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) source).getFeatures()) {
                if (feature.getGeometry() instanceof LineString && !result.contains(feature)
                        && near((LineString) feature.getGeometry(), box.centerX(), box.centerY(), radius)) {
                    result.add(feature);
                }
            }
        }
        return result;
    }

    private boolean near(LineString line, float px, float py, float radius) {
        List<Position> points = line.getCoordinates();
        PointF a = null;
        for (Position p : points) {
            PointF b = projection.toScreenLocation(new LatLng(p));
            double d;
            if (a == null) {
                d = Math.hypot(px - b.x, py - b.y);
            } else {
                double dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
                double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - a.x) * dx + (py - a.y) * dy) / len2));
                d = Math.hypot(px - (a.x + t * dx), py - (a.y + t * dy));
            }
            if (d <= radius) {
                return true;
            }
            a = b;
        }
        return false;
    }

    // Listeners, kept so that a run can fire them

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public OnMapLongClickListener getOnMapLongClickListener() {
        return onMapLongClickListener;
    }

    /** Markers are not drawn, so they are never tapped. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }
}
