/*
 * Stand-in for the Velrora AR SDK's sensors component (the SDK is not served). While resumed it
 * follows the device's enabled location providers (but the passive one, which repeats the others) and its accelerometer and magnetometer, and reports the
 * location, gravity and heading (azimuth, pitch, roll in degrees) to its callback.
 */
package com.velrora.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.velrora.sdk.jni.LLACoordinate;

public class SensorsComponentAndroid implements LocationListener, SensorEventListener {

    public interface Callback {
        void onLocationSensorChanged(LLACoordinate location);

        void onGravitySensorChanged(float[] gravity);

        void onHeadingSensorChanged(float[] orientation);
    }

    private final LocationManager locationManager;
    private final SensorManager sensorManager;
    private Callback callback;
    private LLACoordinate location = new LLACoordinate(0, 0, 0, 0);
    private float[] gravity;
    private float[] geomagnetic;

    public SensorsComponentAndroid(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) location = toLLA(last);
            }
        } catch (SecurityException noPermission) {
        }
    }

    /** The last location reported, or 0,0 before any. */
    public LLACoordinate getLocation() {
        return location;
    }

    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    public void resume() {
        try {
            for (String provider : locationManager.getProviders(true))
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
                    locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
        } catch (SecurityException noPermission) {
        }
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void pause() {
        locationManager.removeUpdates(this);
        sensorManager.unregisterListener(this);
    }

    private static LLACoordinate toLLA(Location fix) {
        return new LLACoordinate(fix.getLatitude(), fix.getLongitude(), fix.getAltitude(), fix.getAccuracy());
    }

    @Override
    public void onLocationChanged(Location fix) {
        location = toLLA(fix);
        if (callback != null) callback.onLocationSensorChanged(location);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values.clone();
            if (callback != null) callback.onGravitySensorChanged(gravity);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        float[] rotation = new float[9];
        if (gravity != null && geomagnetic != null && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
            for (int i = 0; i < 3; i++) orientation[i] = (float) Math.toDegrees(orientation[i]);
            if (callback != null) callback.onHeadingSensorChanged(orientation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
