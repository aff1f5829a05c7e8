/*
 * Opens SettingsActivity from the main menu and works its preferences through their list rows and
 * edit dialogs, checking summaries, stored values and toasts. packet_length and packet_delay bound
 * each other: each summary ends with the limit that follows from the other setting, and an entry
 * outside a limit is refused with a toast and leaves the stored value unchanged. The measure and
 * reset rows each close the screen.
 */
package com.fenrezo.vibrationsanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void boundsFollowTheEditsAndTheMeasurementScreenReadsThem() {
        SettingsActivity settings = open();
        // With nothing stored, the summaries show a maximum length of 101 and a minimum delay of
        // 2200.
        assertTrue(summary(settings, "packet_length").endsWith("\nMaximum: 101"));
        assertTrue(summary(settings, "packet_delay").endsWith("\nMinimum: 2200"));
        assertEquals("1.0", summary(settings, "version"));

        // A delay of 3220 raises the length maximum to 151, and a length of 150 then sets the
        // delay minimum to 3200; both entries are within the limits, so both are stored.
        enter(settings, "packet_delay", "3220");
        assertTrue(summary(settings, "packet_length").endsWith("\nMaximum: 151"));
        enter(settings, "packet_length", "150");
        assertTrue(summary(settings, "packet_delay").endsWith("\nMinimum: 3200"));
        // A measurement screen opened afterwards must pick up the two stored values.
        TDPActivity tdp = Host.open(Host.startApp(), R.id.btnTimeParams, TDPActivity.class);
        assertEquals(150, tdp.packetLength);
        assertEquals(3220, tdp.packetDelay);

        // The measure row starts PerformanceActivity and finishes the settings screen.
        click(settings, "measure_performance");
        assertEquals(PerformanceActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void numberCheckRefusesEmptyAndOutOfBoundValues() {
        SettingsActivity settings = open();
        // The refused cases cover empty text, each packet bound and both td_time bounds; the 10000
        // ms cap itself is accepted below.
        refused(settings, "packet_delay", "", "Value cannot be empty");
        refused(settings, "packet_delay", "2199", "Packet delay cannot be smaller than 2200");
        refused(settings, "packet_length", "0", "Packet length cannot be zero");
        refused(settings, "packet_length", "102", "Packet length cannot be greater than 101");
        refused(settings, "td_time", "999", "Time cannot be smaller than 1000 ms");
        refused(settings, "td_time", "10001", "Maximum time for free version is 10000 ms");
        enter(settings, "td_time", "10000");
        assertEquals("10000", Host.stored("td_time"));
    }

    @Test
    public void resetRestoresTheDefaultsAndCloses() {
        // Values that differ from the defaults are stored first, so the reset has something to
        // restore.
        Host.prefs().edit().putString("td_time", "3000").putBoolean("show_labels", false)
                .putString("graph_color", "-1").commit();
        SettingsActivity settings = open();
        click(settings, "reset_settings");
        assertEquals("5000", Host.stored("td_time"));
        assertEquals("-16711936", Host.stored("graph_color"));
        assertTrue(Host.prefs().getBoolean("show_labels", false));
        assertEquals("Original settings restored", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    private static SettingsActivity open() {
        // A stored bandwidth keeps the launch from opening the measuring screen, so the settings
        // intent is the next one started.
        Host.prefs().edit().putString("performance_bandwidth", "50").commit();
        ShadowActivity main = shadowOf(Host.startApp());
        main.clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(SettingsActivity.class, main.getNextStartedActivity())
                .setup().get();
    }

    private static String summary(SettingsActivity settings, String key) {
        return settings.findPreference(key).getSummary().toString();
    }

    /** Taps the preference's row in the settings list. */
    private static void click(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        Preference preference = settings.findPreference(key);
        // The adapter's items are the preference objects, so the row whose item is this preference
        // gets the click.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == preference)
                list.performItemClick(null, i, i);
        // Runs the work the click posted, such as opening a dialog or starting a screen.
        Host.idle(0);
    }

    /** Taps the preference, types the value into its dialog and presses OK. */
    private static void enter(SettingsActivity settings, String key, String value) {
        click(settings, key);
        EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
        // The typed text goes through the preference's change check when OK is pressed.
        preference.getEditText().setText(value);
        ((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }

    private static void refused(SettingsActivity settings, String key, String value, String toast) {
        // The value stored before the entry is compared afterwards to show a refused entry changed
        // nothing; only the toast's start is compared.
        String before = Host.stored(key);
        enter(settings, key, value);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(toast));
        assertEquals(before, Host.stored(key));
    }
}
