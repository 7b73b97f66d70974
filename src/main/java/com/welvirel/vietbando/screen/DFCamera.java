package com.welvirel.vietbando.screen;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirel.vietbando.App;
import com.vietbando.vietbandosdk.geometry.LatLng;

import java.io.File;

/**
 * Takes one photo of a place through the system camera into a file under App.folder and hands the
 * file's path with the place's metadata to the callback. While it is open it shows the address.
 */
public class DFCamera extends DialogFragment {
    public static final String TAG = DFCamera.class.getSimpleName();
    static final int REQUEST_CAPTURE = 7;

    public interface ImageCapturedCallback {
        void onCaptured(String path, MetaData data);
    }

    /**
     * What is known of the photo; it is stored as JSON with the photo point and sent with it.
     */
    public static class MetaData {
        public String name = "";
        public String address = "";
        public float[] focus = new float[3];
        public LatLng position;
        public long time;
        public float speed;
        public float heading;
    }

    private final MetaData mData = new MetaData();
    private ImageCapturedCallback mCallback;
    private String mPath;
    private TextView mAddress;

    public void setImageCapturedCallback(ImageCapturedCallback callback) {
        mCallback = callback;
    }

    public void setNameAddress(String name, String address) {
        mData.name = name;
        mData.address = address;
        if (mAddress != null)
            mAddress.setText(address);
    }

    public void setLocation(Location location) {
        mData.position = new LatLng(location.getLatitude(), location.getLongitude());
        mData.time = location.getTime();
        mData.speed = location.getSpeed();
        mData.heading = location.getBearing();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = capture(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mAddress = new TextView(inflater.getContext());
        mAddress.setText(mData.address);
        return mAddress;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK && mCallback != null)
            mCallback.onCaptured(mPath, mData);
        dismiss();
    }

    /**
     * Asks the system camera to write a photo to a new file under App.folder/Photos and returns its
     * path; the result comes to the fragment's onActivityResult.
     */
    static String capture(Fragment fragment) {
        File file = new File(App.folder + "Photos", "IMG_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        fragment.startActivityForResult(intent, REQUEST_CAPTURE);
        return file.getAbsolutePath();
    }
}
