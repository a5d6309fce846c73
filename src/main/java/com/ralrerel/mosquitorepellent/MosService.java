/*
 * Plays a continuous tone by mapping each incoming intent action to a frequency and running an
 * AudioSynthesisTask at that frequency, while holding the service in the foreground with an
 * ongoing notification that opens Moszero. Play actions store the frequency in mFreq and call
 * mosStart, and ACTION_STOP calls mosStop, which halts the task and stops the service. The
 * frequency reaches the task only through its constructor, so mFreq matters only at the moment a
 * new task is created.
 */
package com.ralrerel.mosquitorepellent;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MosService extends Service {
    private AudioSynthesisTask mAudioSynth;
    public static final String ACTION_PLAY10 = "com.ralrerel.mosquitorepellent.PLAY10";
    public static final String ACTION_PLAY13 = "com.ralrerel.mosquitorepellent.PLAY13";
    public static final String ACTION_PLAY16 = "com.ralrerel.mosquitorepellent.PLAY16";
    public static final String ACTION_PLAY18 = "com.ralrerel.mosquitorepellent.PLAY18";
    public static final String ACTION_STOP = "com.ralrerel.mosquitorepellent.STOP";

    /**
     * This default is used only if mosStart runs before a play action; each play branch below
     * overwrites it first.
     */
    private int mFreq = 10000;

    private Notification mNotification = null;
    NotificationManager mNotificationManager;
    private final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // Play actions map to fixed frequencies: PLAY10 to 300 Hz, PLAY13 to 400 Hz and PLAY18 to
        // 18400 Hz; any other action changes nothing and only returns the flag below.
        if (action.equals(ACTION_PLAY10)) {
            mFreq = 300;
            mosStart();
        } else if (action.equals(ACTION_PLAY13)) {
            mFreq = 400;
            mosStart();
        } else if (action.equals(ACTION_PLAY18)) {
            mFreq = 18400;
            mosStart();
        } else if (action.equals(ACTION_STOP)) {
            mosStop();
        }
        // START_NOT_STICKY means the system does not recreate the service on its own after killing
        // it, so playback resumes only from a new start intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void mosStart() {
        // A new task is built only when none exists or the last one was cancelled, because an
        // AsyncTask can be executed once; a play action while a task is running keeps the old task
        // at its old frequency.
        if (mAudioSynth==null || (mAudioSynth!=null && mAudioSynth.isCancelled())) {
            setUpAsForeground(getString(R.string.destroyMos));
            mAudioSynth = new AudioSynthesisTask(mFreq);
            // The flag must be set before execute, since doInBackground loops only while it is
            // true and would otherwise stop and release the track at once.
            mAudioSynth.audio_Start(true);
            mAudioSynth.execute();
        }
    }

    public void mosStop() {
        // Clearing the flag lets the synthesis loop finish its current buffer and release the
        // track; cancel marks the task cancelled so the next mosStart builds a fresh one. stopSelf
        // runs whether or not a task was playing.
        if (mAudioSynth!= null && mAudioSynth.getAudioState()) {
            setUpAsForeground(getString(R.string.endMos));
            mAudioSynth.audio_Start(false);
            mAudioSynth.cancel(true);
        }
        stopSelf();
    }

    /**
     * Must run after setUpAsForeground, which creates mNotification.
     */
    void updateNotification(String text) {
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), Moszero.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.setLatestEventInfo(getApplicationContext(), "RandomMusicPlayer", text, pi);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Rebuilds the notification each call and passes it to startForeground, so the shown text
     * switches between the start and end messages.
     */
    void setUpAsForeground(String text) {
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), Moszero.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification = new Notification();
        mNotification.tickerText = text;
        mNotification.icon = R.drawable.app_icon2;
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.setLatestEventInfo(getApplicationContext(), "MosKiller", text, pi);
        startForeground(NOTIFICATION_ID, mNotification);
    }
}
