/*
 * Listens to the microphone on its own thread and records one sound clip per session. A caller
 * arms a session with startRecord. run then reads one buffer at a time, turns each into a level
 * with getPrms and getLp, keeps buffers from the second loud one on, and lets a Timer end the
 * session once the quiet has lasted. Volatile flags, written by the caller's thread and the timer
 * thread, steer the read loop: stopRecord ends a session without a message, and close ends the
 * thread. The constructor calls findAudioRecord before sizing buffer, because that call sets
 * bufferSize and may change the shared FREQUENCY.
 */
package com.obmetra.globle.talkingcat;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background thread that starts capturing once the level goes above 73, then sends the captured
 * bytes to the handler as MSG_PLAYBACK after 650 ms of quiet or when the array is full.
 */
public class Record extends Thread {

    public static final String TAG = Record.class.getSimpleName();

    /**
     * Not final: findAudioRecord overwrites it with a fallback rate, and every instance shares
     * that value.
     */
    public static int FREQUENCY = 24050;
    public static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    public static final int CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    /**
     * 1,000,000 bytes of captured audio per session.
     */
    public static final int SIZE = 400 * 2500;
    /**
     * A buffer whose level is above this counts as loud.
     */
    public static final int DEFAULT_LP = 73;

    // 标准的频率
    private static final int[] mSampleRates = new int[]{44100, 22050, 16000, 11025, 8000};

    /**
     * A new array is made for each session, so the array handed to the handler is not reused by
     * the next session.
     */
    private byte[] array = new byte[SIZE];
    private int size = 0;
    private AudioRecord audioRecord = null;
    private Handler handler;

    private Timer recordTimer = new Timer();

    /**
     * Flags read by run but written by other threads (the caller or the timer task) are volatile.
     */
    private volatile boolean isFinish;
    private volatile boolean isStop = false;
    private volatile boolean isStartRecord = false;
    private volatile boolean isNotFullData = false;
    private boolean isRecord = false;

    private volatile boolean isTimerStart = false;

    private byte[] buffer;
    private int bufferSize;
    private byte[] buffer_temp;

    /**
     * Never set back to true after the first read, so only the first read of the thread's life is
     * dropped.
     */
    private boolean isFirst = true;

    /**
     * True while a clip is being captured and exposed through isRec().
     */
    private boolean isRec = false;

    public Record(Handler _handler) {
        this.handler = _handler;
        this.isFinish = false;
        this.isNotFullData = false;
        this.isStop = false;
        this.isFirst = true;
        // findAudioRecord sets bufferSize as a side effect, so the buffer can only be sized after
        // this call.
        audioRecord = findAudioRecord();
        if (bufferSize > 0)
            buffer = new byte[bufferSize];
    }

    /**
     * First tries the current FREQUENCY with the default source, then each standard rate with the
     * MIC source. It returns the first AudioRecord that reaches STATE_INITIALIZED, releases each
     * one that does not, and returns null if none works. Only ERROR_BAD_VALUE causes a rate to be
     * skipped.
     */
    public AudioRecord findAudioRecord() {
        bufferSize = AudioRecord.getMinBufferSize(FREQUENCY, Record.CHANNEL, Record.ENCODING);
        AudioRecord audioRecord = null;
        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, FREQUENCY, Record.CHANNEL, Record.ENCODING, bufferSize);
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                return audioRecord;
            }
            audioRecord.release();
        }
        for (int rate : mSampleRates) {
            try {
                bufferSize = AudioRecord.getMinBufferSize(rate, CHANNEL, ENCODING);
                if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                    // Set before construction, so if every later rate also fails, FREQUENCY stays
                    // at the last rate that gave a valid buffer size.
                    FREQUENCY = rate;
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCY, Record.CHANNEL, Record.ENCODING, bufferSize);
                    if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                        return audioRecord;
                    }
                    audioRecord.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean isRec() {
        return isRec;
    }

    public void startRecord() {
        this.isStop = false;
        this.isStartRecord = true;
        this.isNotFullData = true;
    }

    /**
     * Setting isStop makes run skip MSG_PLAYBACK; clearing isNotFullData ends the read loop after
     * the current read.
     */
    public void stopRecord() {
        this.isStop = true;
        this.isStartRecord = false;
        this.isNotFullData = false;
    }

    /**
     * Cancelling the timer drops any pending 650 ms task. Setting isFinish lets the outer loop of
     * run exit.
     */
    public void close() {
        try {
            if (recordTimer != null) {
                recordTimer.cancel();
            }
            this.isStartRecord = false;
            this.isRec = false;
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
            isFinish = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run() {

        // While no session is armed, this loop keeps checking isStartRecord without blocking.
        while (!this.isFinish) {
            if (this.isStartRecord) {
                try {
                    double pref = 2e-05;
                    int shum = -80;
                    array = new byte[SIZE];
                    size = 0;
                    isRecord = false;
                    isTimerStart = false;
                    boolean isListen = true;
                    // Counts loud buffers heard while not capturing and is never reset within a
                    // session. After the first loud buffer, any later loud one starts or resumes
                    // capture at once.
                    int count_lp = 0;
                    if (audioRecord != null) {
                        audioRecord.startRecording();
                        while (isNotFullData) {
                            // 重置buffer缓冲区
                            Arrays.fill(buffer, (byte) 0);
                            audioRecord.read(buffer, 0, buffer.length);
                            if (isFirst) {
                                isFirst = false;
                                continue;
                            }
                            double prms = getPrms(buffer);
                            int lp = getLp(prms, pref, shum);
                            if (!isRecord) {
                                if (lp > DEFAULT_LP) {
                                    // Example: buffer A is loud (count 1) and is saved to
                                    // buffer_temp, B is quiet and skipped, C is loud (count 2) and
                                    // starts capture. Then A is appended, followed by C.
                                    if (++count_lp != 1) {
                                        isTimerStart = true;
                                        isRecord = true;
                                        isRec = true;
                                        // Cancels a quiet timer that is still pending, so sound
                                        // that comes back within 650 ms keeps the same clip going.
                                        if (recordTimer != null) {
                                            recordTimer.cancel();
                                        }
                                        recordTimer = new Timer();
                                        // MSG_LISTEN is sent at most once per session.
                                        if (isListen) {
                                            handler.sendEmptyMessage(Constants.MSG_LISTEN);
                                            isListen = false;
                                        }
                                    } else {
                                        // 临时记录该条数据
                                        buffer_temp = buffer.clone();
                                    }
                                }
                            } else {
                                // Only the first quiet buffer schedules the timer, because
                                // isRecord goes false here. Later quiet buffers are still appended
                                // until the timer fires.
                                if (lp <= DEFAULT_LP) {
                                    isRecord = false;
                                    if (recordTimer != null) {
                                        recordTimer.cancel();
                                    }
                                    // Runs on the timer thread. It ends the read loop and keeps
                                    // isStop false so the clip is sent.
                                    TimerTask task = new TimerTask() {
                                        @Override
                                        public void run() {
                                            isTimerStart = false;
                                            isNotFullData = false;
                                            isStop = false;
                                        }
                                    };
                                    recordTimer = new Timer();
                                    recordTimer.schedule(task, 650);
                                    isTimerStart = true;
                                }
                            }
                            // True from the start of capture until the timer fires, so quiet
                            // buffers within the 650 ms are kept too.
                            if (isTimerStart) {
                                // buffer_temp is set only before capture starts, so it is appended
                                // once, ahead of the current buffer.
                                if (buffer_temp != null) {
                                    for (int i = 0; i < buffer_temp.length; i++) {
                                        array[size + i] = buffer_temp[i];
                                    }
                                    size += buffer_temp.length;
                                    buffer_temp = null;
                                }

                                for (int i = 0; i < buffer.length; i++) {
                                    array[size + i] = buffer[i];
                                }
                                size += buffer.length;
                                // Stops when another full buffer would not fit. With 4000-byte
                                // buffers, size reaches 1,000,000 after 250 appends, and then
                                // 1,004,000 > SIZE.
                                if (size + buffer.length > SIZE) {
                                    isNotFullData = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the timer fires, the array is full, stopRecord is called, or an
                // exception is thrown.
                try {
                    if (recordTimer != null) {
                        recordTimer.cancel();
                    }
                    isRec = false;
                    // 此处判断是否要求停止录音
                    if (audioRecord != null && !isStop) {
                        // Clearing the flag makes the outer loop wait for the next startRecord
                        // instead of starting again.
                        this.isStartRecord = false;
                        Message msg = handler.obtainMessage();
                        msg.what = Constants.MSG_PLAYBACK;
                        Bundle bundle = new Bundle();
                        // array always has SIZE bytes, so only the first size bytes hold audio.
                        bundle.putInt(Constants.DATA_SIZE, size);
                        bundle.putByteArray(Constants.DATA_ARRAY, array);

                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 关于 对数函数的 两个定义
    // logaN -- 以a 为底 N 的对数
    // log10(n) == log(n)/log(10) -- 直接用此式
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 20log10(A/A0) = 分贝（dB） -- 此公式 为声压计算分贝的公式
    // 该 Prms 的公式与 分贝的公式 不能完全一致 -- 所以对 公式计算
    // lp = a * log10(Prms/b) + c;
    // 几组数据能约束 a,b,c的值
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 计算声压级（分贝）
     */
    private int getLp(double Prms, double pref, int shum) {
        // Example: prms 1000 gives 20 * log10(5e7) ≈ 153.98. Minus 80 that is 73.98, truncated to
        // 73, which is not above the threshold of 73. Silence (prms 0) gives the lowest int.
        return (int) (20 * Math.log10(Prms / pref) + shum);
    }

    /**
     * Squares buffer.length/2 16-bit samples but divides by the byte count. Samples all at 1000
     * give sqrt(1e6/2) ≈ 707.1, and getLp turns that into level 70. Each square fits in an int,
     * since 32768² is about 1.07e9.
     */
    private double getPrms(byte[] buffer) {
        double prms = 0;
        for (int i = 0; i < buffer.length / 2; i++) {
            short s = getShort(buffer[i * 2], buffer[i * 2 + 1]);
            prms += s * s;
        }
        return Math.sqrt(prms / buffer.length);
    }

    private short getShort(byte argB1, byte argB2) {
        // Little-endian: the first byte is masked so it adds no sign bits, and the second byte
        // carries the sign. Bytes 0x34, 0x12 give 4660; bytes 0x00, 0xFF give -256.
        return (short) ((argB2 << 8) | (argB1 & 0xff));
    }

}
