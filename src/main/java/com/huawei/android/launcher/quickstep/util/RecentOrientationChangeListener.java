/*
 * Converts accelerometer readings into a device rotation angle from 0 to 359 degrees, or -1 when
 * the device lies too flat, and reports each change through the abstract onOrientationChanged. The
 * constructor looks up the default accelerometer and creates the inner listener only when one
 * exists. enable registers that listener with the given Handler and disable unregisters it, with
 * isEnabled preventing double registration. mOrientation is shared by both classes, so only
 * changed values are reported.
 */
package com.huawei.android.launcher.quickstep.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.huawei.android.launcher.utils.Logger;

public abstract class RecentOrientationChangeListener {
    private static final int ORIENTATION_UNKNOWN = -1;
    private static final String TAG = "RecentOrientationChangeListener";
    private int mOrientation = ORIENTATION_UNKNOWN;
    private int mRate;
    private SensorEventListener mSensorEventListener;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private boolean isEnabled = false;

    class SensorEventListenerImpl implements SensorEventListener {
        private static final int SIZE = 4;
        private static final int DATA_X = 0;
        private static final int DATA_Y = 1;
        private static final int DATA_Z = 2;
        private static final int ORIENTATION_90 = 90;
        private static final int ORIENTATION_360 = 360;
        private static final float OVER_PI = 57.29578f;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float[] values = sensorEvent.values;
            // Axes are negated before use; indices 0, 1 and 2 are the device x, y and z readings.
            float x = -values[DATA_X];
            float y = -values[DATA_Y];
            float z = -values[DATA_Z];
            float magnitude = x * x + y * y;
            int orientation;

            // The angle counts only when 4*(x²+y²) >= z², i.e. the in-plane pull is at least half
            // the z pull. Lying flat (x=y=0, z=9.8) gives 0 >= 96.04, so the result is -1.
            if (Float.compare(SIZE * magnitude, z * z) >= 0) {
                // The atan2 result in radians is scaled to degrees. Upright: raw y=9.8, so y=-9.8
                // and x=0, giving atan2(9.8, 0)=90 and 90-90=0. Raw x=9.8 gives x=-9.8, atan2(0,
                // -9.8)=180, and 90-180=-90.
                orientation = ORIENTATION_90
                        - Math.round(((float) Math.atan2(-y, x)) * OVER_PI);
                // Wraps the angle into [0, 360), so -90 becomes 270.
                while (orientation >= ORIENTATION_360) {
                    orientation -= ORIENTATION_360;
                }
                while (orientation < 0) {
                    orientation += ORIENTATION_360;
                }
            } else {
                orientation = ORIENTATION_UNKNOWN;
            }

            // Moves to and from -1 count as changes too.
            if (orientation != mOrientation) {
                mOrientation = orientation;
                RecentOrientationChangeListener.this.onOrientationChanged(orientation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Logger.verbose(TAG, "onAccuracyChanged");
        }
    }

    public abstract void onOrientationChanged(int newOrientation);

    public RecentOrientationChangeListener(Context context) {
        this(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public RecentOrientationChangeListener(Context context, int rate) {
        mRate = rate;
        mSensorManager = context.getSystemService(SensorManager.class);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer the listener stays null; enable and disable check mSensor and
        // only log a warning.
        if (mSensor != null) {
            mSensorEventListener = new SensorEventListenerImpl();
        }
    }

    /**
     * register a sensor listener Enables the OrientationListener so it will monitor the sensor and call onOrientationChanged when the device orientation changes.
     */
    public void enable(Handler handler) {
        if (mSensor != null && mSensorManager != null) {
            // Repeated enable calls are no-ops until disable clears the flag.
            if (!isEnabled) {
                Logger.info(TAG, "OrientationEventListener enabled");
                mSensorManager.registerListener(mSensorEventListener, mSensor, mRate, handler);
                isEnabled = true;
            }
        } else {
            Logger.warn(TAG, "Cannot detect sensors. Not enabled");
        }
    }

    /**
     * unregister a sensor listener Disables the OrientationListener.
     */
    public void disable() {
        if (mSensor != null && mSensorManager != null) {
            if (isEnabled) {
                Logger.info(TAG, "OrientationEventListener disabled");
                mSensorManager.unregisterListener(mSensorEventListener);
                isEnabled = false;
            }
        } else {
            Logger.warn(TAG, "Cannot detect sensors. Invalid disable");
        }
    }

    /**
     * When the sensor is supported, return true, otherwise return false
     */
    public boolean canDetectOrientation() {
        return (mSensor != null);
    }
}
