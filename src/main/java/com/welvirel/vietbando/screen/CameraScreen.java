/*
 * Opens the system camera as soon as it is created and removes itself when the answer comes. It
 * passes the photo file to AddPointScreen only when the user kept the shot.
 */
package com.welvirel.vietbando.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Takes a photo for AddPointScreen through the system camera, hands the file to it and brings its
 * map back.
 */
public class CameraScreen extends Fragment {
    public static final String TAG = CameraScreen.class.getSimpleName();
    private String mPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = DFCamera.capture(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AddPointScreen screen = (AddPointScreen) getFragmentManager().findFragmentByTag(AddPointScreen.TAG);
        if (screen != null) {
            if (resultCode == Activity.RESULT_OK)
                screen.checkAndAddPhoto(mPath);
            // AddPointScreen is brought back whether the shot was kept or cancelled.
            screen.hideSurface(false);
        }
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
