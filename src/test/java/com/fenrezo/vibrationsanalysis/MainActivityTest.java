/*
 * Drives MainActivity through the Host helpers and checks what it stores, starts and shows: the
 * jump to the measuring screen while no rate is stored, the rate that screen writes, the
 * interstitial counter kept in an internal file, the menu's targets and the one-time snapshot
 * reward once the game package is installed. Most tests store a bandwidth of "50" first, so the
 * launch does not also start the measuring screen. Whether an ad was shown is read back from log
 * lines tagged AdController.
 */
package com.fenrezo.vibrationsanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.widget.TextView;

import com.fenrezo.vibrationsanalysis.lib.FileIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application is the context for the internal files the tests write and read.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartOpensMeasuringOnlyWithoutAStoredRate() {
        // With empty preferences, launching the app starts PerformanceActivity on its own.
        assertEquals(PerformanceActivity.class.getName(),
                shadowOf(Host.startApp()).getNextStartedActivity().getComponent().getClassName());
        Host.prefs().edit().putString("performance_bandwidth", "50").commit();
        // Once a rate is stored, a second launch starts no other screen.
        assertNull(shadowOf(Host.startApp()).getNextStartedActivity());
    }

    @Test
    public void measuringStoresTheRateOfTheSecondBetweenTicksTwoAndThree() {
        // The accelerometer is added before the screen is built, so the screen can find it when it
        // registers.
        Sensor accelerometer = Host.accelerometer();
        Intent measure = shadowOf(Host.startApp()).getNextStartedActivity();
        ActivityController<PerformanceActivity> screen =
                Robolectric.buildActivity(PerformanceActivity.class, measure).setup();
        PerformanceActivity performance = screen.get();
        Host.send(accelerometer, 1, 2, 3); // before tick 2: not counted
        // Only the 40 events sent between this advance and the next one are counted, so the test
        // expects "40" as the rate.
        Host.idle(1000);
        for (int i = 0; i < 40; i++)
            Host.send(accelerometer, 1, 2, 3);
        Host.idle(1000);
        assertEquals("40", Host.stored("performance_bandwidth"));
        // For a rate of 40 the screen is expected to store a packet length of "100" and a packet
        // delay of "2725".
        assertEquals("100", Host.stored("packet_length"));
        assertEquals("2725", Host.stored("packet_delay"));
        // After storing its results the screen finishes itself, and once it is destroyed it must
        // no longer be a sensor listener.
        assertTrue(performance.isFinishing());
        screen.pause().stop().destroy();
        assertFalse(shadowOf(Host.sensorManager()).hasListener(performance));
    }

    @Test
    public void everyThirdReturnFromAMeasurementShowsTheInterstitial() {
        Host.prefs().edit().putString("performance_bandwidth", "50").commit();
        // The counter starts at 1: the first return raises it to 2 with no ad, and the second
        // wraps it to 0 and shows the interstitial.
        FileIO.writeToInternalFile(app, "viewsToShowAds", "1");
        MainActivity main = Host.startApp();
        returnFrom(main, R.id.btnTime, TDActivity.class);
        assertEquals("2", FileIO.readFromInternalFile(app, "viewsToShowAds"));
        assertFalse(adShown("YOUR_INTERSTITIAL_SECTION_ID"));
        returnFrom(main, R.id.btnTimeParams, TDPActivity.class);
        assertEquals("0", FileIO.readFromInternalFile(app, "viewsToShowAds"));
        assertTrue(adShown("YOUR_INTERSTITIAL_SECTION_ID"));
    }

    @Test
    public void aNonNumericAdCountStartsAtZero() {
        Host.prefs().edit().putString("performance_bandwidth", "50").commit();
        // Text that is not a number counts as zero, so a single return stores "1".
        FileIO.writeToInternalFile(app, "viewsToShowAds", "abc");
        returnFrom(Host.startApp(), R.id.btnTime, TDActivity.class);
        assertEquals("1", FileIO.readFromInternalFile(app, "viewsToShowAds"));
    }

    @Test
    public void menuItemsOpenSettingsProMoreAppsAndHelp() {
        Host.prefs().edit().putString("performance_bandwidth", "50").commit();
        ShadowActivity main = shadowOf(Host.startApp());
        main.clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                main.getNextStartedActivity().getComponent().getClassName());
        // The pro item opens a VIEW intent on the pro package's store page, not a screen of this
        // app.
        main.clickMenuItem(R.id.action_pro);
        Intent pro = main.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fenrezo.vibrationsanalysispro",
                pro.getDataString());
        // The more-apps item shows the offer wall section, which is checked through the log.
        main.clickMenuItem(R.id.action_more_apps);
        assertTrue(adShown("YOUR_OFFER_WALL_SECTION_ID"));
        main.clickMenuItem(R.id.action_help);
        // Building HelpActivity from the started intent lays out the help screen, whose text view
        // must carry help_text.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, main.getNextStartedActivity())
                .setup().get();
        assertEquals(app.getString(R.string.help_text),
                ((TextView) help.findViewById(R.id.txtHelp)).getText().toString());
    }

    @Test
    public void theAdPackageRewardIsGrantedOnceAndOnlyWhenInstalled() {
        // While the game package is absent, the first start writes nothing to either file.
        Host.startApp();
        assertEquals("", FileIO.readFromInternalFile(app, "adPackageFound"));
        assertEquals("", FileIO.readFromInternalFile(app, "snapshots"));

        PackageInfo game = new PackageInfo();
        game.packageName = "com.fenrezo.spinnerjump";
        shadowOf(app.getPackageManager()).installPackage(game);
        // A new MainActivity created after the install stores "true", grants five snapshots and
        // shows a dialog titled Snapshots.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("true", FileIO.readFromInternalFile(app, "adPackageFound"));
        assertEquals("5", FileIO.readFromInternalFile(app, "snapshots"));
        assertEquals("Snapshots", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // The count is lowered to 2 and the activity is paused and resumed; the reward must not be
        // granted again, so "2" stays.
        FileIO.writeToInternalFile(app, "snapshots", "2");
        main.pause().resume();
        assertEquals("2", FileIO.readFromInternalFile(app, "snapshots"));
    }

    @Test
    public void theInstallInvitationOpensTheGamesStorePage() {
        Host.prefs().edit().putString("performance_bandwidth", "50").commit();
        MainActivity main = Host.startApp();
        // Pressing the invitation's positive button is expected to start a VIEW intent on the
        // game's store page.
        main.showInstallAdPackage();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets any work posted by the click run before the started intent is read.
        Host.idle(0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fenrezo.spinnerjump",
                store.getDataString());
    }

    /** Opens a measurement screen from the main screen, presses back and hands its result back. */
    private static void returnFrom(MainActivity main, int button, Class<? extends Activity> screen) {
        Activity shown = Host.open(main, button, screen);
        shown.onBackPressed();
        // Pressing back must leave RESULT_OK as the screen's result.
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
        // Delivers the screen's result to the main screen as if the screen had returned, using the
        // request intent that Host.open left queued; this return is what moves the ad counter.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(),
                shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    }

    private static boolean adShown(String section) {
        // ShadowLog keeps log lines by tag; the message must match "ad shown: " plus the section
        // exactly.
        return ShadowLog.getLogsForTag("AdController").stream()
                .anyMatch(log -> log.msg.equals("ad shown: " + section));
    }
}
