package unnamed;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

/**
 * Turns sensor events into a heading, a declination-adjusted bearing and an averaged pitch for one
 * OrientationListener. It prefers the rotation vector sensor and otherwise fuses gravity (or
 * accelerometer) with magnetic readings.
 */
public class OrientationSensor implements SensorEventListener {

    private static final int DEFAULT_UPDATE_INTERVAL = 30;
    private static final double DEFAULT_FILTER_ALPHA_D = 0.4;
    private static final float FILTER_ALPHA = 0.4f;
    /**
     * Pitch is always averaged over 20 samples, whatever sampleCount is.
     */
    private static final int MEAN_WINDOW = 20;
    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor gravitySensor;
    private final Sensor magneticSensor;
    private final Sensor rotationVectorSensor;
    private final double minBearingChange;
    private final double minTimeInterval;
    private Location location;
    private double heading = Double.NaN;
    private double bearing = Double.NaN;
    private double lastNotifiedBearing = Double.NaN;
    private long lastNotifyTime = -1;
    private GeomagneticField geomagneticField;
    private float[] accelerometerReading;
    private float[] magneticReading;
    private float[] rotationMatrix;
    private float[] inclinationMatrix;
    private float[] orientationAngles;
    private CircularMeanFilter azimuthFilter;
    private CircularMeanFilter pitchFilter;
    private boolean usingRotationVector;
    private OrientationListener listener;

    /**
     * sampleCount sizes the azimuth filter. minBearingChange (degrees) and minTimeInterval (ms)
     * gate how often the fused path notifies.
     */
    @SuppressWarnings("SameParameterValue")
    public OrientationSensor(Context ctx, int sampleCount, double minBearingChange, final int minTimeInterval) {
        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        location = LastLocation.getLocation();
        // Built once, from the last known location and the current time; its declination feeds
        // computeTrueBearing.
        geomagneticField = new GeomagneticField((float) location.getLatitude(), (float)
                location.getLongitude(), (float) location.getAltitude(), System.currentTimeMillis());
        accelerometerReading = new float[3];
        magneticReading = new float[3];
        rotationMatrix = new float[9];
        inclinationMatrix = new float[9];
        orientationAngles = new float[3];
        this.minBearingChange = minBearingChange;
        this.minTimeInterval = minTimeInterval;
        azimuthFilter = new CircularMeanFilter(sampleCount);
        pitchFilter = new CircularMeanFilter(MEAN_WINDOW);
    }

    /**
     * Passes 30 as sampleCount, 0.4 as minBearingChange and 0 ms as minTimeInterval.
     */
    @SuppressWarnings("unused")
    public OrientationSensor(Context ctx) {
        this(ctx, DEFAULT_UPDATE_INTERVAL, DEFAULT_FILTER_ALPHA_D, 0);
    }

    /**
     * setListener must be called first: onRotationVectorActive is called on the listener without a
     * null check.
     */
    public void start() {
        if (rotationVectorSensor != null) {
            // registerListener returns false when the sensor can't be used; the fused readings
            // then drive the heading.
            usingRotationVector = sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
            if (usingRotationVector) {
                Log.info("Using rotation vector sensor");
                listener.onRotationVectorActive();
            }
        }
        // Registered even when the rotation vector is active; onSensorChanged then drops these
        // events.
        if (gravitySensor != null) {
            sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_GAME);
            Log.info("Using gravity sensor");
        } else {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            Log.info("Using accelerometer");
        }
        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        Log.info("Using magnetic field sensor");
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void onIdle() {

    }

    public double getBearing() {
        return bearing;
    }

    public OrientationListener getListener() {
        return listener;
    }

    public void setListener(OrientationListener l) {
        this.listener = l;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_GRAVITY:
            case Sensor.TYPE_ACCELEROMETER:
                // readings are ignored while the rotation vector sensor is in use
                if (rotationVectorSensor != null && usingRotationVector) {
                    return;
                }
                // The stored reading is updated through lowPassWithFactor with FILTER_ALPHA rather
                // than replaced outright.
                LowPassFilter.lowPassWithFactor(event.values, accelerometerReading, FILTER_ALPHA);
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                if (rotationVectorSensor != null && usingRotationVector) {
                    return;
                }
                LowPassFilter.lowPassWithFactor(event.values, magneticReading, FILTER_ALPHA);
                break;

            case Sensor.TYPE_ROTATION_VECTOR:
                // calculate the rotation matrix
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                // Swapping Y for Z gives azimuth and pitch for a device held upright rather than
                // lying flat.
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrix);
                // get the azimuth value (orientation[0])
                SensorManager.getOrientation(rotationMatrix, orientationAngles);
                // This heading skips azimuthFilter and declination, goes straight to the listener,
                // and returns before the time and change gates.
                heading = Math.toDegrees(orientationAngles[0]);
                listener.onBearingChanged(heading);
                // Get the pitch value (orientation[1])
                pitchFilter.addSample(orientationAngles[1]);
                listener.onPitchChanged(Math.toDegrees(pitchFilter.getMean()));
                return;
        }
        //rotation matrix 3x3, inclination matrix 3x3, accelerometer reading, geomagnetic reading
        if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerReading, magneticReading)) {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrix);
            // update azimuth
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            // Circular averaging keeps a heading near +/-180 degrees from collapsing toward 0.
            azimuthFilter.addSample(orientationAngles[0]);
            heading = Math.toDegrees(azimuthFilter.getMean());
            // Get the pitch value (orientation[1])
            pitchFilter.addSample(orientationAngles[1]);
            listener.onPitchChanged(Math.toDegrees(pitchFilter.getMean()));
        }
        // Only the fused path reaches this. If getRotationMatrix returned false (e.g. free fall),
        // the previous heading goes through the gates again.
        notifyBearingChanged();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Only magnetic field accuracy changes are forwarded.
            listener.onSensorAccuracyChanged(sensor, accuracy);
        }
    }

    /**
     * Notifies only when both gates pass: more than minTimeInterval ms since the last
     * notification, and a change of at least minBearingChange degrees. The change is a plain
     * difference, so 179 to -179 counts as 358.
     */
    private void notifyBearingChanged() {
        if (!Double.isNaN(heading)) {
            if (location == null) {
                Log.warning("Location is NULL bearing is not true north!");
                bearing = heading;
            } else {
                bearing = computeTrueBearing();
            }
            // is it time yet?
            if (System.currentTimeMillis() - lastNotifyTime > minTimeInterval) {
                // is the difference significant?
                if (Double.isNaN(lastNotifiedBearing) || Math.abs((lastNotifiedBearing - bearing)) >= minBearingChange) {
                    lastNotifiedBearing = bearing;
                    if (listener != null) {
                        listener.onBearingChanged(bearing);
                    }
                    lastNotifyTime = System.currentTimeMillis();
                }
            }
        }
    }

    private double computeTrueBearing() {
        // Adds the declination at the stored location (east positive), e.g. heading 90 and
        // declination 5 give 95.
        return heading + getGeomagneticField().getDeclination();
    }

    private GeomagneticField getGeomagneticField() {
        return geomagneticField;
    }

    /**
     * All angles passed to these callbacks are in degrees.
     */
    public interface OrientationListener {
        void onBearingChanged(double bearing);

        void onSensorAccuracyChanged(Sensor sensor, int accuracy);

        void onRotationVectorActive();

        void onPitchChanged(double heading);
    }
}
