/*
 * Registers itself with the sensor service when attached and unregisters when detached. Each
 * reading becomes a rotation matrix, then an azimuth, which sets the view's rotation. With no
 * sensor service or no rotation vector sensor, no listener is added and the rotation stays as it
 * was.
 */
package com.welvirel.vietbando.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image whose rotation is the device's heading in degrees clockwise from north, from the
 * rotation vector sensor while the view is attached. Readers take it with getRotation().
 */
public class Compass extends AppCompatImageView implements SensorEventListener {
    /**
     * Reused buffers, a 3x3 rotation matrix and azimuth, pitch and roll in radians, so a sensor
     * event allocates no arrays.
     */
    private final float[] mMatrix = new float[9];
    private final float[] mOrientation = new float[3];

    public Compass(Context context) {
        super(context);
    }

    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null)
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onDetachedFromWindow() {
        SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (manager != null)
            manager.unregisterListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(mMatrix, event.values);
        SensorManager.getOrientation(mMatrix, mOrientation);
        // The azimuth runs from -π to π radians, so the degrees fall in -180..180.
        float heading = (float) Math.toDegrees(mOrientation[0]);
        // Adding 360 before the modulo maps negatives into 0..360; for example, -90 becomes 270
        // while 90 stays 90.
        setRotation((heading + 360f) % 360f);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
