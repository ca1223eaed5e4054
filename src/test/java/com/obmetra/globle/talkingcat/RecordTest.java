/*
 * Feeds Record chosen levels through the fake microphone and, by driving the main looper, checks
 * when it records and which sizes it hands back in MSG_PLAYBACK. Each test then closes Record and
 * joins its thread.
 */
package com.obmetra.globle.talkingcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * Volatile because the supplier reads it on Record's reading thread. It is null until the
     * constructor returns, hence the null check in the supplier.
     */
    volatile Record record;

    @Test
    public void quietVoiceSilenceAndASingleLoudBufferDoNotStartRecording() throws Exception {
        // The first read of a Record is dropped; the loud reads are the 3rd and the 6th.
        short[] levels = {Microphone.QUIET, 0, Microphone.LOUD, Microphone.QUIET, 0, Microphone.LOUD, Microphone.QUIET};
        AtomicInteger reads = new AtomicInteger();
        // Entry n is added as read n+1 is asked, so it shows the state after the first n reads.
        List<Boolean> recording_at_read = new CopyOnWriteArrayList<Boolean>();
        Microphone.speak(() -> {
            recording_at_read.add(record != null && record.isRec());
            // Past the end of the array, the last level, QUIET, repeats.
            return levels[Math.min(reads.getAndIncrement(), levels.length - 1)];
        });
        record = new Record(new Handler(Looper.getMainLooper()));
        record.start();
        record.startRecord();
        assertTrue(Idle.until(() -> recording_at_read.size() > levels.length));
        record.stopRecord();
        record.close();
        record.join(5000);

        // False through the first loud read and the quiet and silent reads after it. True only
        // after the second loud read, the 6th.
        assertEquals(Arrays.asList(false, false, false, false, false, false, true), recording_at_read.subList(0, levels.length));
    }

    @Test
    public void aSessionEndedByAFullArrayIsHandedOnAndTheNextWaitsForAVoice() throws Exception {
        List<Integer> sizes = new CopyOnWriteArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.MSG_PLAYBACK) {
                    sizes.add(msg.getData().getInt(Constants.DATA_SIZE));
                }
            }
        };
        AtomicInteger level = new AtomicInteger(Microphone.LOUD);
        AtomicInteger reads = new AtomicInteger();
        Microphone.speak(() -> {
            reads.incrementAndGet();
            return level.get();
        });
        record = new Record(handler);
        record.start();
        // As after leaving another mode: stopped once, then started again.
        record.stopRecord();
        record.startRecord();
        // The handler adds a size only when the main looper runs, which Idle.until does.
        assertTrue(Idle.until(() -> sizes.size() == 1));
        assertTrue(sizes.get(0) > Record.SIZE / 2);

        level.set(Microphone.QUIET);
        record.startRecord();
        int reads_before = reads.get();
        // About a second of quiet, longer than the 650 ms that ends a recording.
        assertTrue(Idle.until(() -> reads.get() > reads_before + 50 || sizes.size() > 1));
        assertEquals(1, sizes.size());
        record.stopRecord();
        record.close();
        record.join(5000);
    }
}
