/*
 * Single shared instance that registers itself with the default proximity sensor while enabled. On
 * each reading it updates the distance and a running average, then calls every listener with these
 * and the sensor's maximum range. The copy-on-write list lets readings be delivered while another
 * thread adds a listener.
 */
package com.zenvitor.android.common.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zenvitor.android.common.help_classes.ContextHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to the proximity sensor while enabled and passes each reading on to its listeners.
 */
public class ProximityWorker implements SensorEventListener {

    public interface IProximityListener {
        void onProximityChanged(float value, float average, float maximum);
    }

    public static final ProximityWorker instance = new ProximityWorker();

    private final CopyOnWriteArrayList<IProximityListener> listeners = new CopyOnWriteArrayList<>();
    private boolean enabled;
    private float distance;
    private float average;
    private float maximumRange;

    private ProximityWorker() {
    }

    public void addListener(IProximityListener listener) {
        // The check keeps a listener from being added twice and then called twice per reading.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public float getDistance() {
        return distance;
    }

    public float getMaximumRange() {
        return maximumRange;
    }

    public synchronized void setEnabled(boolean value) {
        if (enabled == value)
            return;
        SensorManager manager = (SensorManager) ContextHelper.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager != null ? manager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
        // Without a proximity sensor, enabled stays false, so a later call tries again.
        if (sensor == null)
            return;
        if (value) {
            maximumRange = sensor.getMaximumRange();
            // Distance and average start at the maximum range, the reading for nothing near, so
            // the first average is not pulled toward zero.
            distance = maximumRange;
            average = maximumRange;
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            manager.unregisterListener(this);
        }
        enabled = value;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        distance = event.values[0];
        // Each reading counts for half of the new average. Example: average 5, then readings 0 and
        // 0, give 2.5 and then 1.25.
        average = (average + distance) / 2f;
        for (IProximityListener listener : listeners)
            listener.onProximityChanged(distance, average, maximumRange);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
