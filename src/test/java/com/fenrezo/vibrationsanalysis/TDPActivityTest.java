/*
 * Drives TDPActivity with packets of four samples every 3000 ms at a stored rate of 50 events a
 * second. After collecting a packet the screen stops listening until the delay has passed, and its
 * seven text views show min, max, average, RMS and the SignalProcessing moments, rounded. A
 * further test checks that turning the switch off and on again within one delay leaves a single
 * packet schedule.
 */
package com.fenrezo.vibrationsanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;

import com.fenrezo.vibrationsanalysis.lib.SignalProcessing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TDPActivityTest {

    final Sensor accelerometer = Host.accelerometer();

    @Test
    public void eachPacketShowsItsStatisticsUntilTheSwitchIsTurnedOff() {
        TDPActivity tdp = open();
        // Selection 1 picks the second axis, so only each event's second component is collected.
        tdp.spnDirection.setSelection(1);
        Host.idle(0);
        tdp.btnSwitch.performClick();
        assertTrue(shadowOf(Host.sensorManager()).hasListener(tdp));
        assertFalse(tdp.spnDirection.isEnabled());
        for (int i = 1; i <= 4; i++)
            Host.send(accelerometer, 0, i, 0);
        // The fourth sample completes the packet, and the screen unregisters at once.
        assertFalse(shadowOf(Host.sensorManager()).hasListener(tdp));
        // For 1, 2, 3, 4: mean 2.5; RMS sqrt(30/4) = 2.739; variance (2.25+0.25+0.25+2.25)/4 =
        // 1.25; skewness 0 by symmetry; kurtosis m4 = 2.5625 divided by 1.25 squared gives 1.64.
        assertEquals("Min: 1.0|Max: 4.0|Average: 2.5|RMS: 2.739|Variance: 1.25|Skewness: 0.0|Kurtosis: 1.64",
                shown(tdp));

        // Once the 3000 ms delay has passed, the screen listens again for the next packet.
        Host.idle(3000);
        assertTrue(shadowOf(Host.sensorManager()).hasListener(tdp));
        for (int i = 1; i <= 4; i++)
            Host.send(accelerometer, 0, -2, 0); // a constant packet has no spread
        assertEquals("Min: -2.0|Max: -2.0|Average: -2.0|RMS: 2.0|Variance: 0.0|Skewness: 0.0|Kurtosis: 0.0",
                shown(tdp));

        tdp.btnSwitch.performClick();
        Host.idle(3000);
        // After the switch is turned off, no packet restarts even once a full delay has passed,
        // and the spinner is unlocked.
        assertFalse(shadowOf(Host.sensorManager()).hasListener(tdp));
        assertTrue(tdp.spnDirection.isEnabled());
    }

    @Test
    public void aRestartWithinTheDelayLeavesOnePacketSchedule() {
        TDPActivity tdp = open();
        tdp.btnSwitch.performClick();
        Host.idle(1000);
        tdp.btnSwitch.performClick();
        tdp.btnSwitch.performClick();
        for (int i = 1; i <= 4; i++)
            Host.send(accelerometer, i, 0, 0);
        // The restart happened at 1000 ms, so at 3000 ms only the first run's schedule would be
        // due, and it must not register.
        Host.idle(2000); // the first run's next packet would have been due now
        assertFalse(shadowOf(Host.sensorManager()).hasListener(tdp));
        Host.idle(1000);
        // At 4000 ms, 3000 ms after the restart, the single remaining schedule registers again.
        assertTrue(shadowOf(Host.sensorManager()).hasListener(tdp));
    }

    @Test
    public void skewnessTakesTheSideOfTheLongerTail() {
        // The mean of {0, 0, 0, 10} is 2.5 and the single large deviation dominates the cubes, so
        // the third moment is positive; the mirrored set gives a negative one.
        assertTrue(SignalProcessing.skewness(new double[] {0, 0, 0, 10}) > 0);
        assertTrue(SignalProcessing.skewness(new double[] {0, 10, 10, 10}) < 0);
    }

    private static TDPActivity open() {
        Host.prefs().edit().putString("performance_bandwidth", "50").putString("packet_length", "4")
                .putString("packet_delay", "3000").commit();
        return Host.open(Host.startApp(), R.id.btnTimeParams, TDPActivity.class);
    }

    private static String shown(TDPActivity tdp) {
        return String.join("|", tdp.txtMin.getText(), tdp.txtMax.getText(), tdp.txtAvg.getText(),
                tdp.txtRMS.getText(), tdp.txtVariance.getText(), tdp.txtSkewness.getText(),
                tdp.txtKurtosis.getText());
    }
}
