/*
 * Turns accelerometer readings into one of four orientations (0, 90, 180 or 270 degrees) and
 * notifies registered listeners when the orientation changes. Listeners are held through weak
 * references, so a listener that has been garbage-collected is dropped at the next notification or
 * removal. The accelerometer is registered when the first listener arrives and unregistered once
 * no live listener is left. The shared instance reads the sensor service from MainActivity when it
 * is created, so that activity must exist first.
 */
package app.integrations;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.telvenia.radioxdevel.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class OrientationSensor {

    private static OrientationSensor instance = null;
    public final String tag = getClass().getSimpleName();
    /**
     * Weak references keep this list from holding on to listeners that nothing else references.
     */
    private ArrayList<WeakReference<OrientationListener>> listeners;
    /**
     * The last reported orientation in degrees. It starts at 0, so a first reading of 0 notifies
     * no one.
     */
    private int orientation = 0;

    private SensorEventListener sensorListener = new SensorChangeHandler();

    private SensorManager sensorManager = (SensorManager) MainActivity.getInstance().getSystemService(Context.SENSOR_SERVICE);

    private OrientationSensor() {
        this.listeners = new ArrayList<WeakReference<OrientationListener>>(3);
    }

    /**
     * Matches by identity and returns null when the listener is not registered.
     */
    private WeakReference<OrientationListener> findReference(OrientationListener i_Listener) {
        WeakReference<OrientationListener> weakReference = null;
        Iterator<WeakReference<OrientationListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<OrientationListener> reference = it.next();
            if (reference.get() == i_Listener) {
                weakReference = reference;
                break;
            }
        }
        return weakReference;
    }

    public static OrientationSensor getInstance() {
        if (instance == null) {
            instance = new OrientationSensor();
        }
        return instance;
    }

    /**
     * Dead references are collected and removed after the loop, because removing from the list
     * while its iterator walks it would throw ConcurrentModificationException.
     */
    private void notifyListeners() {
        ArrayList<WeakReference<OrientationListener>> deadReferences = new ArrayList<WeakReference<OrientationListener>>();
        Iterator<WeakReference<OrientationListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<OrientationListener> reference = it.next();
            OrientationListener listener = reference.get();
            if (listener == null) {
                deadReferences.add(reference);
            } else {
                listener.onOrientationChanged(orientation);
            }
        }

        it = deadReferences.iterator();
        while (it.hasNext()) {
            listeners.remove(it.next());
        }
    }

    private void stopSensor() {
        this.sensorManager.unregisterListener(this.sensorListener);
    }

    private void startSensor() {
        this.sensorManager.registerListener(sensorListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * A null reference, meaning the listener was not found, still runs the sweep of collected
     * listeners and the check that stops the sensor.
     */
    private void removeReference(WeakReference<OrientationListener> dMyWeakRef) {
        if (dMyWeakRef != null) {
            this.listeners.remove(dMyWeakRef);
        }
        // collected listeners were never removed: drop them too
        Iterator<WeakReference<OrientationListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        if (listeners.size() == 0) {
            stopSensor();
        }
    }

    /**
     * Duplicates are ignored by identity. The sensor starts when the list holds exactly one entry
     * after the add, which is the case for the first listener.
     */
    public void addListener(OrientationListener i_Listener) {
        WeakReference<OrientationListener> listenerRef = findReference(i_Listener);
        if (listenerRef == null) {
            this.listeners.add(new WeakReference<OrientationListener>(i_Listener));
        }
        if (listeners.size() == 1) {
            startSensor();
        }
    }
    public void removeListener(OrientationListener i_Listener) {
        removeReference(findReference(i_Listener));
    }

    private class SensorChangeHandler implements SensorEventListener {
        // maps the accelerometer x/y values to an orientation in degrees
        public void onSensorChanged(SensorEvent p_Event) {
            float x = p_Event.values[0];
            float y = p_Event.values[1];
            // Starts from the current value, so a reading outside every band keeps it. E.g. x=0.5,
            // y=9.8 gives 0; x=-9.5, y=1 gives 90; x=6, y=6 matches no band and leaves the value
            // unchanged. Values of exactly ±5 fall in no band.
            int newOrientation = orientation;
            if (x < 5 && x > -5 && y > 5) {
                newOrientation = 0;
            } else if (x < -5 && y < 5 && y > -5) {
                newOrientation = 90;
            } else if (x < 5 && x > -5 && y < -5) {
                newOrientation = 180;
            } else if (x > 5 && y < 5 && y > -5) {
                newOrientation = 270;
            }
            // Listeners hear only about real changes, not about every sensor event.
            if (orientation != newOrientation) {
                orientation = newOrientation;
                OrientationSensor.this.notifyListeners();
            }
        }

        public void onAccuracyChanged(Sensor p_Sensor, int p_Accuracy) {
        }
    }

    public interface OrientationListener {
        void onOrientationChanged(int orientation);
    }
}
