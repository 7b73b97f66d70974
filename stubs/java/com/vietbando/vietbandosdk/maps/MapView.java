// Stand-in for the map SDK's map view: a ViewGroup holding a SurfaceView (id surfaceView) where the map
// would be drawn, and the one VietbandoMap of this view. Nothing is rendered.
package com.vietbando.vietbandosdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.vietbando.vietbandosdk.R;

public class MapView extends FrameLayout {
    private final VietbandoMap map = new VietbandoMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        surface.setId(R.id.surfaceView);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** No tiles are drawn, so the style is not loaded. */
    public void setStyleUrl(String url) {
    }

    /** Hands this view's map to the callback on the main thread, after the caller returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    // Lifecycle calls that the host forwards; the stand-in holds no resources.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
