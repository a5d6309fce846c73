/*
 * Shows a screen where one of three tone frequencies is picked with a seek bar and playback by
 * MosService is toggled by tapping the button or the layout. The chosen frequency is kept as a
 * string under key_freq in the radio preferences and read back on creation. Whether sound is
 * playing is taken from whether MosService appears among the running services. Seek bar releases
 * are snapped to 0, 50 or 100 through Handler messages that also update the label and the stored
 * frequency, and a delayed message loads an interstitial ad.
 */
package com.ralrerel.mosquitorepellent;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

public class Moszero extends BaseAdActivity implements View.OnClickListener {

    private AudioManager am;                  // 오디오 매니저
    AudioSynthesisTask audioSynth;

    /**
     * True means no tone is playing; it is set from checkService in onCreate and flipped by each
     * click.
     */
    private boolean mStop = false;
    boolean keepGoing = false;
    /**
     * The initial 18400 is replaced in onCreate by the stored preference.
     */
    float frequency = 18400;
    private float mFreq_pref;
    private SharedPreferences prefs;

    private ImageButton buttonPlay; // button for interface
    private View mView;

    private TextView tv1;
    private SeekBar mSeekBar;
    /**
     * Remains the label when the stored frequency is not 300, 400 or 18400, since setFreqText
     * changes it only for those values.
     */
    private String freq_text = "13KHz";

    /**
     * Message codes handled by MainHandler: one for the ad and one for each seek bar position.
     */
    private final int SHOW_AD = 10011;
    private final int PROGRESS_ONE = 1;
    private final int PROGRESS_TWO = 2;
    private final int PROGRESS_FULL = 3;
    private final Handler mHandler = new MainHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_moszero);

        prefs = getSharedPreferences("radio", MODE_PRIVATE);
        // The value is stored as a string and parsed here, so a stored value that is not an
        // integer makes parseInt throw.
        mFreq_pref = readPreferredFreq(prefs);
        frequency = mFreq_pref;

        tv1 = findViewById(R.id.textview1);
        mSeekBar = findViewById(R.id.content_seekbar);
        mSeekBar.getProgressDrawable().setColorFilter(0xFF1EB4F4, PorterDuff.Mode.SRC_IN);
        setFreqText(mFreq_pref);
        tv1.setText(freq_text);

        // Derives the playing state from the service's presence, so the screen stays correct after
        // being recreated while sound plays.
        mStop = checkService();
        buttonPlay = findViewById(R.id.imageButton1);
        mView = findViewById(R.id.layout1);
        mView.setOnClickListener(this);

        if (mStop) {
            buttonPlay.setBackgroundResource(R.drawable.play_background);
            mView.setBackgroundResource(R.drawable.mos_inactive);
        } else {
            buttonPlay.setBackgroundResource(R.drawable.stop_background);
            mView.setBackgroundResource(R.drawable.mos_active);
        }
        buttonPlay.setOnClickListener(this);

        // Seek Bar Listener
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent mEvent) {
                switch (mEvent.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        seekbarControl(mEvent);
                        break;
                    }
                }
                return false;
            }
        });

        super.initAds();
        setAdsContainer(R.id.simple_adview);
        // The ad is requested about 2000 ms after creation.
        mHandler.sendEmptyMessageDelayed(SHOW_AD, 2000);
    }

    @Override
    protected void onDestroy() {
        keepGoing = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_moszero, menu);
        return true;
    }

    /**
     * The layout and the button share one toggle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout1:
            case R.id.imageButton1:
                if (mStop) {
                    mStop = false;
                    buttonPlay.setBackgroundResource(R.drawable.stop_background);
                    mView.setBackgroundResource(R.drawable.mos_active);

                    try {
                        // Maps frequency back to the service's actions: 300 to PLAY10, 400 to
                        // PLAY13, 18400 to PLAY18.
                        if (frequency == 300) {
                            startService(new Intent(MosService.ACTION_PLAY10, null, this, MosService.class));
                        } else if (frequency == 400) {
                            startService(new Intent(MosService.ACTION_PLAY13, null, this, MosService.class));
                        } else if (frequency == 18400) {
                            startService(new Intent(MosService.ACTION_PLAY18, null, this, MosService.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mStop = true;
                        buttonPlay.setBackgroundResource(R.drawable.play_background);
                        mView.setBackgroundResource(R.drawable.mos_inactive);
                    }

                } else {
                    mView.setBackgroundResource(R.drawable.mos_inactive);
                    buttonPlay.setBackgroundResource(R.drawable.play_background);

                    // ACTION_STOP makes the service halt its task and stop itself.
                    startService(new Intent(MosService.ACTION_STOP, null, this, MosService.class));
                    mStop = true;
                }
        }
    }

    /**
     * Scans up to 100 running services for MosService by class name and returns true, meaning
     * stopped, when there is no match.
     */
    public boolean checkService() {
        boolean fStop = true;

        final ActivityManager activityManager  = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List <ActivityManager.RunningServiceInfo> procInfos =  activityManager.getRunningServices(100);
        for(int i = 0; i < procInfos.size(); i++){
            if(procInfos.get(i).service.getClassName().equals("com.ralrerel.mosquitorepellent.MosService"))
                fStop = false;
        }
        return fStop;
    }

    /**
     * commit writes synchronously; the value is stored as a string to match readPreferredFreq.
     */
    private void writePreferredFreq(SharedPreferences pref, int freq) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("key_freq", Integer.toString(freq));
        editor.commit();
    }

    private int readPreferredFreq(SharedPreferences pref) {
        return Integer.parseInt(pref.getString("key_freq", "18400"));
    }

    /**
     * Sets the label text and snaps the seek bar for the three known frequencies: 300 to progress
     * 0, 400 to 50, 18400 to 100.
     */
    public void setFreqText(float freq) {
        if (freq == 300) {
            freq_text = getResources().getString(R.string.indoor);
            mSeekBar.setProgress(0);
        } else if (freq == 400) {
            freq_text = getResources().getString(R.string.outdoor);
            mSeekBar.setProgress(50);
        } else if (freq == 18400) {
            freq_text = getResources().getString(R.string.high);
            mSeekBar.setProgress(100);
        }
    }

    /**
     * Progress below 25 selects PROGRESS_ONE, 25 to 74 selects PROGRESS_TWO, and 75 or more
     * selects PROGRESS_FULL; a release at 60 snaps to 50 and 400 Hz.
     */
    private void seekbarControl(MotionEvent mEvent) {
        if(mEvent.getAction() == MotionEvent.ACTION_UP) {
            if (mSeekBar.getProgress()<25) {
                mHandler.sendEmptyMessage(PROGRESS_ONE);
            } else if(mSeekBar.getProgress()<75 && mSeekBar.getProgress()>=25) {
                mHandler.sendEmptyMessage(PROGRESS_TWO);
            } else {
                mHandler.sendEmptyMessage(PROGRESS_FULL);
            }
        }
    }

    /************* Inner Class  ********************/

    private class MainHandler extends Handler {

        /**
         * Created with the activity, so this handler runs on the main thread where views may be
         * touched. A new frequency here does not change a tone already playing; it is used at the
         * next start click.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_ONE:
                    mSeekBar.setProgress(0);
                    frequency = 300;
                    writePreferredFreq(prefs, (int)frequency);
                    freq_text = getResources().getString(R.string.indoor);
                    tv1.setText(freq_text);
                    break;
                case PROGRESS_TWO:
                    mSeekBar.setProgress(50);
                    frequency = 400;
                    writePreferredFreq(prefs, (int)frequency);
                    freq_text = getResources().getString(R.string.outdoor);
                    tv1.setText(freq_text);
                    break;
                case PROGRESS_FULL:
                    mSeekBar.setProgress(100);
                    frequency = 18400;
                    writePreferredFreq(prefs, (int)frequency);
                    freq_text = getResources().getString(R.string.high);
                    tv1.setText(freq_text);
                    break;
                case SHOW_AD:
                    loadInterstitialAd();
                    break;
            }
        }
    }
}
