package com.vivo.healthcode.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import vivo.util.VLog;

/**
 * Tracks whether the device has stayed still since the last fix. State 1 lets the cached
 * lastLocation be reused instead of making a new request.
 */
public final class MotionStateListener implements SensorEventListener {

    SensorManager sensorManager;
    Sensor sensor;
    Context context;
    Location lastLocation;

    // the default is 1,1 means static
    int state = 1;

    public void init(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STATIONARY_DETECT);
        }
    }

    public void setLocation(Location location) {
        lastLocation = location;
    }

    public Location getLocation() {
        return lastLocation;
    }

    /**
     * After a fix the device is where it was located (state 1) until the sensor reports motion;
     * without the sensor nothing tells that it stayed, so the state is unknown (0).
     */
    public void onResume() {
        VLog.d("LocationState", "onResume");
        if (sensorManager != null && sensor != null) {
            state = 1;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            state = 0;
        }
    }

    public boolean isLocationValid() {
        return state == 1 && lastLocation != null;
    }

    private void stopListening() {
        VLog.d("LocationState", "onPause");
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading of 0 or 2 marks the device as not static and unregisters. State then stays 0
        // until the next fix registers the sensor again. A reading of 1 keeps listening.
        int stateValue = (int) event.values[0];
        VLog.d("LocationState", "onSensorChanged");
        switch (stateValue) {
            case 0:
                // the status is uncertain,means not static
                VLog.d("LocationState", "UNKNOWN");
                state = 0;
                stopListening();
                break;
            case 1:
                // it is static now
                VLog.d("LocationState", "STATIC");
                state = 1;
                break;
            case 2:
                // it is moving now
                VLog.d("LocationState", "MOVE");
                state = 0;
                stopListening();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
