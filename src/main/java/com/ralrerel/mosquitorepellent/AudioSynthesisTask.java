package com.ralrerel.mosquitorepellent;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

/**
 * Plays a continuous sine tone at `frequency` on a 44100 Hz mono 16-bit stream. The loop runs only
 * while mKeepGoing is true, so audio_Start(true) must be called before execute().
 */
public class AudioSynthesisTask extends AsyncTask<Void, Void, Void> {

    float frequency;	//주파수
    float angle = 0;
    float increment;
    AudioTrack track;
    short[] samples = new short[1024]; //최대 최소를 할 수 없으니 short 타입으로 설정합니다. 범위는 약 -32,768 ~ 32,767.
    private volatile boolean mKeepGoing = false;
    private boolean mKeepRandom = false;

    public AudioSynthesisTask(int freq) {
        frequency = freq;
    }

    public int getFrequency() {
        return (int)frequency;
    }

    public void audio_Start(boolean fstart) {
        mKeepGoing = fstart;
    }

    public void random_Start(boolean fstart) {
        mKeepRandom = fstart;
    }

    public boolean getAudioState() {
        return mKeepGoing;
    }

    public boolean getRandomState() {
        return mKeepRandom;
    }

    //실행하기 전에 오디오 트랙을 만들고 재생을 시작합니다.
    @Override
    protected void onPreExecute() {
        // Uses the platform minimum buffer for this format. Each loop pass writes 1024 samples.
        int intSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                intSize, AudioTrack.MODE_STREAM);

        track.play();

    }

    //백그라운드 작업을 운영한다.
    @Override
    protected Void doInBackground(Void... params) {
        // The flag is checked only between 1024-sample blocks. A stop takes effect after the
        // current block, about 23 ms at 44100 Hz.
        while(mKeepGoing) {

            for(int i = 0 ; i < samples.length ; i++) {
                //위에 선언했던 frequency 를 이용해 증가량을 계산한다. 2파이. 즉 한바퀴*각 주파수/샘플링폭
                increment = (float) (2*Math.PI) * frequency / 44100; // angular increment for each sample

                //계산한 계산값을 짧은 타입의 변수에 저장할때 최대값이 넘어서는 아주 안좋은 현상을 방지하기 위해 최대 폭의 Sin값을  곱해준다.
                samples[i] = (short) ((float) Math.sin(angle) * Short.MAX_VALUE);  // Higher amplitude increases volume

                //다음 샘플을 위해 각도를 증가시킨다.
                angle = (angle + increment) % (float) (2*Math.PI);
            }
            // In MODE_STREAM the write blocks until the samples are queued, which paces the loop
            // to the playback rate.
            track.write(samples, 0, samples.length);	//샘플을 오디오 트랙에 써서 재생한다.
        }
        //다 썼으면 반환해야 한다.
        track.stop();
        track.release();
        track = null;
        return null;
    }

    //프리 할때도 해제해줘야 한다.
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        track = null;
    }

}
