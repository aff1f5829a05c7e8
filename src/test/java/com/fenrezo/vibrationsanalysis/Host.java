/*
 * Gives the tests, through Robolectric, what a device would supply: the default shared
 * preferences, a launched MainActivity, an accelerometer registered with the shadow sensor
 * manager, injected sensor events and a main looper that is moved on by hand. Every helper works
 * on the one Robolectric application, so a value stored by one call is seen by the next within a
 * test. accelerometer must be called before events are sent, and posted or delayed work runs only
 * when idle is called.
 */
package com.fenrezo.vibrationsanalysis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The host's part that a device would supply: stored settings, an accelerometer, time passing. */
class Host {

    static SharedPreferences prefs() {
        // This is the default preferences file, so values written here reach any screen that reads
        // the default preferences.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String stored(String key) {
        // A missing key reads as the empty string, so callers can compare with "" without a null
        // check.
        return prefs().getString(key, "");
    }

    static MainActivity startApp() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenrezo.vibrationsanalysis");
        // setup drives the activity through create, start, resume and visible, so the returned
        // activity is already on screen.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Clicks a main-screen button and starts the screen it asked for. */
    static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
        main.findViewById(button).performClick();
        // peekNextStartedActivity leaves the click's intent queued, so a later
        // getNextStartedActivity on the main screen still finds it and can hand it to
        // receiveResult.
        return Robolectric.buildActivity(screen, shadowOf(main).peekNextStartedActivity()).setup().get();
    }

    static Sensor accelerometer() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registering the sensor with the shadow manager is what lets a screen that asks for an
        // accelerometer get one.
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    static SensorManager sensorManager() {
        return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    static void send(Sensor sensor, float x, float y, float z) {
        // The event goes to every listener registered at that moment, and its timestamp is always
        // 1.
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).setTimestamp(1).build());
    }

    static void idle(long millis) {
        // Moves the main looper's clock on by the given span and runs what falls due; idle(0) runs
        // only work already posted, such as a click handler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
