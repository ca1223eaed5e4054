/*
 * Plays one buffer of 16-bit stereo PCM through an AudioTrack on its own thread and, when playback
 * is not cut short by stopPlay, posts Constants.MSG_RECORD to the given Handler. The constructor
 * gets a working track from findAudioTrack, which tries the current FREQUENCY, then twice
 * Record.FREQUENCY, then a list of common rates. Call setData before start(); stopPlay may run on
 * another thread and shares the object's lock with the stop-and-release step in run.
 */
package com.obmetra.globle.talkingcat;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

public class Playback extends Thread {

    private Handler handler;
    /**
     * Volatile so a stopPlay call on another thread is seen by run.
     */
    private volatile boolean isPlay = false;
    private int bufSize;

    private byte[] array;
    private int size;

    private static final int[] mSampleRates = new int[]{44100, 22050, 16000, 11025, 8000};

    /**
     * Static and overwritten by findAudioTrack, so later instances start their search from the
     * last rate tried.
     */
    private static int FREQUENCY = 40000;
    /**
     * Stereo 16-bit means four bytes per frame: at 44100 Hz one second of audio is 176400 bytes.
     */
    private static final int CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    public static final String TAG = Playback.class.getSimpleName();
    private AudioTrack audioTrack;

    /**
     * The first track is built at FREQUENCY and released at once; the one kept comes from
     * findAudioTrack and is null when no rate works.
     */
    public Playback(Handler handle) {
        this.handler = handle;
        bufSize = AudioTrack.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
        audioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, FREQUENCY,
                CHANNEL, ENCODING, bufSize,
                AudioTrack.MODE_STREAM);
        audioTrack.release();
        audioTrack = findAudioTrack();
    }

    /**
     * A track is only built when getMinBufferSize does not return ERROR_BAD_VALUE, and a track
     * that did not reach STATE_INITIALIZED is released before the next rate is tried.
     */
    public AudioTrack findAudioTrack() {
        //check current frequency
        bufSize = AudioTrack.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
        AudioTrack answerAudioTrack = null;
        if (bufSize != AudioTrack.ERROR_BAD_VALUE) {
            answerAudioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, FREQUENCY,
                    CHANNEL, ENCODING, bufSize,
                    AudioTrack.MODE_STREAM);
            if (answerAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                return answerAudioTrack;
            }
            answerAudioTrack.release();
        }
        //check twice the recording frequency
        FREQUENCY = Record.FREQUENCY * 2;
        // FREQUENCY now holds twice the recording rate and keeps that value even if this attempt
        // fails.
        bufSize = AudioTrack.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
        if (bufSize != AudioTrack.ERROR_BAD_VALUE) {
            answerAudioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, FREQUENCY,
                    CHANNEL, ENCODING, bufSize,
                    AudioTrack.MODE_STREAM);
            if (answerAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                return answerAudioTrack;
            }
            answerAudioTrack.release();
        }
        //check other sample rates
        for (int rate : mSampleRates) {
            // An exception for one rate is printed and the loop moves on to the next rate.
            try {
                bufSize = AudioTrack.getMinBufferSize(rate, CHANNEL, ENCODING);

                if (bufSize != AudioTrack.ERROR_BAD_VALUE) {
                    FREQUENCY = rate;
                    answerAudioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM,
                            FREQUENCY, CHANNEL, ENCODING, bufSize,
                            AudioTrack.MODE_STREAM);
                    if (answerAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        return answerAudioTrack;
                    }
                    answerAudioTrack.release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    public boolean isPlay() {
        return isPlay;
    }

    /**
     * Synchronized with run's stop-and-release block, so the two never release the track at the
     * same time. Clearing isPlay keeps run from posting MSG_RECORD.
     */
    public synchronized void stopPlay() {
        System.gc();
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.stop();
            audioTrack.release();
        }
        isPlay = false;
    }

    /**
     * The array is stored by reference, so the first size bytes are read when run writes them.
     */
    public void setData(int size, byte[] array) {
        this.size = size;
        this.array = array;
    }

    @Override
    public void run() {
        try {
            isPlay = true;
            audioTrack.play();
            audioTrack.write(array, 0, size);

            // If stopPlay already released the track, stop throws here and the catch runs with
            // isPlay false, so no message is sent.
            synchronized (this) {
                audioTrack.stop();
                audioTrack.release();
            }

            // stopPlay clears isPlay, so MSG_RECORD is sent only when playback was not stopped from
            // outside.
            if (isPlay) {
                handler.sendEmptyMessage(Constants.MSG_RECORD);
            }
            isPlay = false;
        } catch (Exception e) {
            // The failure path follows the same rule: MSG_RECORD only when isPlay is still set.
            if (isPlay) {
                handler.sendEmptyMessage(Constants.MSG_RECORD);
            }
            isPlay = false;
            e.printStackTrace();
        }
    }
}
