/*
 * Drives TDActivity's time plot with injected accelerometer events at a stored rate of 50 events a
 * second, reading the graph's stored points and pens through reflection. The tests cover the
 * switch, which registers or unregisters the screen as a sensor listener and locks the axis
 * spinner while on; a full page of td_time clearing the plot; settings that set the axes, pen
 * colour and window flags; pause and resume restarting only a running plot; and snapshot saving to
 * external storage with its count kept in an internal file.
 */
package com.fenrezo.vibrationsanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.os.Environment;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.WindowManager;

import com.fenrezo.vibrationsanalysis.lib.DirectoryHandler;
import com.fenrezo.vibrationsanalysis.lib.FileIO;
import com.fenrezo.vibrationsanalysis.lib.StringProcessing;
import com.fenrezo.vibrationsanalysis.views.Graph;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TDActivityTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made once per test instance, before any screen opens, so every screen finds an
     * accelerometer.
     */
    final Sensor accelerometer = Host.accelerometer();

    @Test
    public void theSwitchPlotsTheChosenAxisAgainstTime() throws Exception {
        TDActivity td = open("5000");
        td.btnSwitch.performClick();
        assertTrue(shadowOf(Host.sensorManager()).hasListener(td));
        assertFalse(td.spnDirection.isEnabled());
        Host.send(accelerometer, 1, 2, 3);
        Host.send(accelerometer, 4, 5, 6);
        // With the default axis the plot takes the first component: 1 starts a path at x 0, then 4
        // is drawn as a line at x 20, one sample every 20 ms at 50 events a second.
        assertEquals(Arrays.asList(Arrays.asList(0.0, 0.0, 1.0), Arrays.asList(1.0, 20.0, 4.0)),
                points(td.graph));
        td.btnSwitch.performClick();
        assertFalse(shadowOf(Host.sensorManager()).hasListener(td));
        assertTrue(td.spnDirection.isEnabled());
        td.onBackPressed();
        // A back press must leave RESULT_OK as the screen's result.
        assertEquals(TDActivity.RESULT_OK, shadowOf(td).getResultCode());
    }

    @Test
    public void aFullPageClearsAndTheNextSampleOfTheChosenAxisStartsAtZero() throws Exception {
        TDActivity td = open("1000"); // 1000 ms at 50 events/s: 50 samples a page
        // Selection 2 picks the third axis; idle(0) lets the spinner's selection callback run
        // before the switch is pressed.
        td.spnDirection.setSelection(2);
        Host.idle(0);
        td.btnSwitch.performClick();
        for (int i = 0; i < 50; i++)
            Host.send(accelerometer, 1, 2, 3);
        // The fiftieth sample fills the 1000 ms page and clears it, so no points remain.
        assertEquals(0, points(td.graph).size());
        Host.send(accelerometer, 7, 8, 9);
        // The next sample's third component, 9, starts again at x 0 with a move.
        assertEquals(Arrays.asList(Arrays.asList(0.0, 0.0, 9.0)), points(td.graph));
    }

    @Test
    public void settingsShapeTheGraphAndTheWindow() throws Exception {
        // td_amplitude 8 is expected to give a y range of -8 to 8, show_labels false an empty x
        // label, graph_color -256 the colour of pen 0, and screen_on the keep-screen-on flag; the
        // x maximum follows td_time.
        Host.prefs().edit().putString("td_amplitude", "8").putBoolean("show_labels", false)
                .putString("graph_color", "-256").putBoolean("screen_on", true).commit();
        TDActivity td = open("2000");
        assertEquals(2000, td.graph.getXMax(), 0);
        assertEquals(-8, td.graph.getYMin(), 0);
        assertEquals(8, td.graph.getYMax(), 0);
        assertEquals("", td.graph.getXLabel());
        assertEquals(-256, ((List<Paint>) field(td.graph, "pens")).get(0).getColor());
        assertTrue((td.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void onlyARunningPlotPausesAndResumesAndNotWithTheScreenOff() {
        TDActivity td = open("5000");
        // Pausing and resuming before the switch was ever pressed registers nothing.
        td.onPause();
        td.onResume();
        assertFalse(shadowOf(Host.sensorManager()).hasListener(td)); // never started
        td.btnSwitch.performClick();
        td.onPause();
        assertFalse(shadowOf(Host.sensorManager()).hasListener(td));
        td.onResume();
        assertTrue(shadowOf(Host.sensorManager()).hasListener(td));

        // With the screen reported off, a pause and resume turn the switch off and leave the
        // listener unregistered.
        shadowOf(app.getSystemService(PowerManager.class)).turnScreenOn(false);
        td.onPause();
        td.onResume();
        assertFalse(td.btnSwitch.isChecked());
        assertFalse(shadowOf(Host.sensorManager()).hasListener(td));
    }

    @Test
    public void savingASnapshotWritesAPngAndUsesOneUp() {
        // Two snapshots are left; the menu title shows this count in parentheses.
        FileIO.writeToInternalFile(app, "snapshots", "2");
        // Saving needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "Vibrations Analysis/Snapshots");
        TDActivity td = open("5000");
        MenuItem item = td.snapshotMenuItem;
        assertEquals("Save snapshot (2)", item.getTitle());

        // One save writes one PNG named by its timestamp, lowers the count to 1 and updates the
        // title.
        shadowOf(td).clickMenuItem(R.id.action_saveSnapshot);
        assertEquals(1, folder.list().length);
        assertTrue(folder.list()[0].matches("\\d\\d\\.\\d\\d\\.\\d\\d - \\d\\d:\\d\\d:\\d\\d\\.png"));
        assertEquals("1", FileIO.readFromInternalFile(app, "snapshots"));
        assertEquals("Save snapshot (1)", item.getTitle());
        assertEquals(app.getString(R.string.snapshot_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snapshotClashesCardErrorsAndAnEmptyCountAreHandled() throws Exception {
        FileIO.writeToInternalFile(app, "snapshots", "2");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "Vibrations Analysis/Snapshots");
        TDActivity td = open("5000");
        folder.mkdirs();
        // the timestamp of this second and the next are taken, whichever second the save falls in
        new File(folder, DirectoryHandler.getTimeStamp() + ".png").createNewFile();
        new File(folder, new SimpleDateFormat("yy.MM.dd - HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 1000)) + ".png").createNewFile();
        shadowOf(td).clickMenuItem(R.id.action_saveSnapshot);
        // With both candidate names taken, the save falls back to a name ending in " - 1.png".
        assertTrue(Arrays.stream(folder.list()).anyMatch(name -> name.endsWith(" - 1.png")));

        // With the card removed, the save shows an error toast and the count stays at 1.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(td).clickMenuItem(R.id.action_saveSnapshot);
        assertEquals(app.getString(R.string.cannot_save_snapshot), ShadowToast.getTextOfLatestToast());
        assertEquals("1", FileIO.readFromInternalFile(app, "snapshots"));

        // An empty count file leaves the item disabled, with its plain title and no count.
        FileIO.writeToInternalFile(app, "snapshots", "");
        MenuItem item = open("5000").snapshotMenuItem;
        assertFalse(item.isEnabled());
        assertEquals(app.getString(R.string.action_saveSnapshot), item.getTitle());
    }

    @Test
    public void tickNumbersAreRoundedAfterTheirZerosAndTheLongestSetsTheMargin() {
        assertEquals(2, StringProcessing.countZerosToRight("0.0025"));
        assertEquals(0, StringProcessing.countZerosToRight("12.5"));
        // "20" has no decimal point, so indexOf returns -1 and the method returns 0 at once.
        assertEquals(0, StringProcessing.countZerosToRight("20"));
        // "-10" and "-20" are both three characters long; the earlier one wins the tie, so the
        // index is 1.
        assertEquals(1, StringProcessing.longestStringIndex(new String[] {"0", "-10", "10", "-20"}));
    }

    private TDActivity open(String tdTime) {
        // The stored bandwidth skips the measuring screen at launch; td_time is the page length in
        // milliseconds.
        Host.prefs().edit().putString("performance_bandwidth", "50").putString("td_time", tdTime).commit();
        TDActivity td = Host.open(Host.startApp(), R.id.btnTime, TDActivity.class);
        Host.idle(100); // the window makes the options menu
        return td;
    }

    /** Graph 0's stored points: [0 move or 1 line, x, y]. */
    @SuppressWarnings("unchecked")
    private static List<List<Double>> points(Graph graph) throws Exception {
        // The outer list is indexed by graph, and index 0 is the only trace read here.
        return ((List<List<List<Double>>>) field(graph, "points")).get(0);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the owner's own class, and setAccessible
        // lets a private one be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
