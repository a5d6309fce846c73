/*
 * Exercises the launch screen Moszero under Robolectric. It covers the first label and seek bar
 * position, and play or stop artwork chosen by whether MosService runs. It also covers snapping a
 * released seek bar to one of three tones saved in shared preferences, the service intents sent on
 * taps, and the banner and delayed interstitial. Helpers read the label, the seek bar and
 * background resources, and release imitates a finger lifting and then drains the main looper, so
 * each test states only expected values.
 */
package com.ralrerel.mosquitorepellent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MoszeroTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the screen that the manifest launches. */
    private Moszero open() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checking the launch component first makes a manifest that launches another activity fail
        // here, not in a later view lookup.
        assertEquals(Moszero.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views and
        // listeners exist before the helpers run.
        return Robolectric.buildActivity(Moszero.class, launch).setup().get();
    }

    private static String text(Moszero screen) {
        return ((TextView) screen.findViewById(R.id.textview1)).getText().toString();
    }

    private static int progress(Moszero screen) {
        return ((SeekBar) screen.findViewById(R.id.content_seekbar)).getProgress();
    }

    private static int art(Moszero screen, int id) {
        // getCreatedFromResId gives the drawable resource a background was loaded from, so artwork
        // can be compared with R.drawable ids.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void release(Moszero screen, int progress) {
        SeekBar bar = screen.findViewById(R.id.content_seekbar);
        bar.setProgress(progress);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP stands for the finger lifting after setProgress, and the screen's snapping
        // and saving run in response to it.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensWithTheDefaultToneAndPlayArt() {
        Moszero screen = open();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(app.getString(R.string.high), text(screen));
        assertEquals(100, progress(screen));
        assertEquals(R.drawable.play_background, art(screen, R.id.imageButton1));
        assertEquals(R.drawable.mos_inactive, art(screen, R.id.layout1));
        assertTrue(screen.onCreateOptionsMenu(new RoboMenu(screen)));
    }

    @Test
    public void showsStopArtWhenTheServiceRuns() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MosService.class);
        // Listing MosService among running services makes the screen open in its playing state,
        // with stop and active artwork.
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        Moszero screen = open();
        assertEquals(R.drawable.stop_background, art(screen, R.id.imageButton1));
        assertEquals(R.drawable.mos_active, art(screen, R.id.layout1));
    }

    @Test
    public void releaseSnapsSavesAndReopensWithTheChoice() {
        Moszero screen = open();
        // 60 snaps to 50 with the outdoor label and saves "400"; then 24 snaps to 0 and saves
        // "300".
        release(screen, 60);
        assertEquals(50, progress(screen));
        assertEquals(app.getString(R.string.outdoor), text(screen));
        assertEquals("400", app.getSharedPreferences("radio", 0).getString("key_freq", null));
        release(screen, 24);
        assertEquals(0, progress(screen));
        assertEquals("300", app.getSharedPreferences("radio", 0).getString("key_freq", null));

        // A new activity shows the choice is restored from preferences: "300" comes back as the
        // indoor label at 0.
        Moszero again = open();
        assertEquals(app.getString(R.string.indoor), text(again));
        assertEquals(0, progress(again));
    }

    private void assertTapSends(Moszero screen, int viewId, String action, int buttonArt, int viewArt) {
        screen.findViewById(viewId).performClick();
        // getNextStartedService removes the intent it returns, so each call checks the next
        // service start.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(action, sent.getAction());
        assertEquals(MosService.class.getName(), sent.getComponent().getClassName());
        assertEquals(buttonArt, art(screen, R.id.imageButton1));
        assertEquals(viewArt, art(screen, R.id.layout1));
    }

    @Test
    public void tapsSendPlayForTheToneThenStop() {
        Moszero screen = open();
        release(screen, 30);
        assertTapSends(screen, R.id.imageButton1, MosService.ACTION_PLAY13, R.drawable.stop_background, R.drawable.mos_active);
        assertTapSends(screen, R.id.layout1, MosService.ACTION_STOP, R.drawable.play_background, R.drawable.mos_inactive);
    }

    @Test
    public void savedValueOutsideTheThreeLeavesLabelAndSendsNoPlay() {
        // commit() writes at once, so the screen opened next reads "500".
        app.getSharedPreferences("radio", 0).edit().putString("key_freq", "500").commit();
        Moszero screen = open();
        // "500" matches none of the three tones, so the label keeps "13KHz" and a tap starts no
        // service.
        assertEquals("13KHz", text(screen));
        screen.findViewById(R.id.imageButton1).performClick();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void showsBannerThenClosableInterstitialAfterTwoSeconds() {
        Moszero screen = open();
        ViewGroup container = screen.findViewById(R.id.simple_adview);
        // Exactly one child, the banner added during setup.
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());

        // Stepping 1900 ms then 100 ms pins the interstitial delay at two seconds: no dialog at
        // 1.9 s, a showing one at 2.0 s.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AlertDialog interstitial = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(interstitial.isShowing());
        // AlertDialog buttons dismiss their dialog after a click, so a Close button with no
        // listener still closes it.
        interstitial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(interstitial.isShowing());
    }
}
