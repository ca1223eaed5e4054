package com.obmetra.globle.talkingcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    volatile Record record;

    @Test
    public void quietVoiceAndASingleLoudBufferDoNotStartRecording() throws Exception {
        // The first read of a Record is dropped; the loud reads are the 3rd and the 6th.
        short[] levels = {Microphone.QUIET, Microphone.QUIET, Microphone.LOUD, Microphone.QUIET, Microphone.QUIET, Microphone.LOUD, Microphone.QUIET};
        AtomicInteger reads = new AtomicInteger();
        List<Boolean> recording_at_read = new CopyOnWriteArrayList<Boolean>();
        Microphone.speak(() -> {
            recording_at_read.add(record != null && record.isRec());
            return levels[Math.min(reads.getAndIncrement(), levels.length - 1)];
        });
        record = new Record(new Handler(Looper.getMainLooper()));
        record.start();
        record.startRecord();
        assertTrue(Idle.until(() -> recording_at_read.size() > levels.length));
        record.stopRecord();
        record.close();
        record.join(5000);

        assertEquals(Arrays.asList(false, false, false, false, false, false, true), recording_at_read.subList(0, levels.length));
    }
}
