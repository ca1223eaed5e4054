/*
 * Fakes the microphone behind Robolectric's AudioRecord shadow so a test sets, read by read, how
 * loud the app hears.
 */
package com.obmetra.globle.talkingcat;

import java.util.function.IntSupplier;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Robolectric's microphone: each read is filled with one constant 16-bit sample (little-endian),
 * asked of the given level at that read, and takes about 20 ms.
 */
final class Microphone {

    /**
     * 1000 measures 70, not above Record's threshold of 73; 3000 measures 80.
     */
    static final short QUIET = 1000, LOUD = 3000;

    static void speak(IntSupplier level) {
        ShadowAudioRecord.setSourceProvider(audio_record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                // The level is asked for once per read, so a counting supplier counts reads.
                short sample = (short) level.getAsInt();
                // Low byte first: 3000 (0x0BB8) becomes B8, 0B. With an odd length the last byte
                // is left unwritten.
                for (int i = offset; i + 1 < offset + length; i += 2) {
                    buffer[i] = (byte) sample;
                    buffer[i + 1] = (byte) (sample >> 8);
                }
                try {
                    // About 50 reads therefore take a second.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return length;
            }
        });
    }
}
