/*
 * Drives MosService under Robolectric by sending it action intents and then inspecting the
 * AudioSynthesisTask held in its private field mAudioSynth. Tests wait on the task's own fields.
 * When angle leaves zero, the synthesis loop has started. When track becomes null, the loop has
 * finished.
 */
package com.ralrerel.mosquitorepellent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MosServiceTest {
    private final ServiceController<MosService> controller = Robolectric.buildService(MosService.class).create();
    private final MosService service = controller.get();

    private AudioSynthesisTask send(String action) {
        controller.withIntent(new Intent(action)).startCommand(0, 1);
        // This is read straight after the command, so it is whatever task the command left,
        // possibly the same object as before.
        return ReflectionHelpers.getField(service, "mAudioSynth");
    }

    /** Starts a tone and waits for its loop to run, as a stop comes only after it has. */
    private AudioSynthesisTask play(String action) throws InterruptedException {
        AudioSynthesisTask task = send(action);
        // Polls at most 500 times at 10 ms, about five seconds, and returns the task even if the
        // loop never started.
        for (int i = 0; i < 500 && task.angle == 0; i++) {
            Thread.sleep(10);
        }
        return task;
    }

    private static void awaitEnd(AudioSynthesisTask task) throws InterruptedException {
        for (int i = 0; i < 500 && task.track != null; i++) {
            Thread.sleep(10);
        }
        assertNull(task.track);
    }

    private String lastText() {
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void playGoesForegroundAndWritesASineAtTheTone() throws Exception {
        AudioSynthesisTask task = play(MosService.ACTION_PLAY13);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("MosKiller", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(service.getString(R.string.destroyMos), lastText());
        assertEquals(R.drawable.app_icon2, n.icon);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Moszero.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Lets the tone run for a second so samples holds a block the loop has filled.
        Thread.sleep(1000);
        task.audio_Start(false);
        awaitEnd(task);
        // The last block written: its correlation with a 400 Hz sine gives the full amplitude.
        double c = 0, s = 0;
        for (int i = 0; i < task.samples.length; i++) {
            // Phase of a 400 Hz wave at sample i for 44100 samples per second; i = 441 gives 2π·4,
            // exactly four cycles.
            double a = 2 * Math.PI * 400 * i / 44100;
            c += task.samples[i] * Math.cos(a);
            s += task.samples[i] * Math.sin(a);
        }
        // For a sine of amplitude A over N samples, the two sums combine to about A·N/2, so
        // 2·hypot/N recovers A, expected to be Short.MAX_VALUE within 10%.
        assertEquals(Short.MAX_VALUE, 2 * Math.hypot(c, s) / task.samples.length, 0.1 * Short.MAX_VALUE);
    }

    @Test
    public void stopShowsEndEndsTheTaskAndStopsTheService() throws Exception {
        AudioSynthesisTask task = play(MosService.ACTION_PLAY18);
        // Stop is sent only after the loop has run, and the task must be flagged off and cancelled
        // right away.
        send(MosService.ACTION_STOP);
        assertEquals(service.getString(R.string.endMos), lastText());
        assertFalse(task.getAudioState());
        assertTrue(task.isCancelled());
        awaitEnd(task);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void playWhilePlayingKeepsTheFrequency() throws Exception {
        AudioSynthesisTask task = play(MosService.ACTION_PLAY10);
        // A second play must return the very same task and keep the first tone's 300.
        assertSame(task, send(MosService.ACTION_PLAY18));
        assertEquals(300, task.getFrequency());
        send(MosService.ACTION_STOP);
        awaitEnd(task);
    }

    @Test
    public void stopWithNothingPlayingOnlyStopsTheService() {
        send(MosService.ACTION_STOP);
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
