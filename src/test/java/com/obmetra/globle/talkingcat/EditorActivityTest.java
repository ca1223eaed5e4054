/*
 * Drives EditorActivity through its buttons and checks the cat's background animation, the tags
 * the buttons keep as state, and the media players. setUp installs a scripted microphone whose
 * level each test sets through voice_level, so the background thread record1 hears loud or quiet
 * input. tearDown always ends the activity and joins that thread so it cannot run into the next
 * test. Each wait on that thread's effects goes through Idle.until, whose true result the test
 * asserts.
 */
package com.obmetra.globle.talkingcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The cat screen, with Robolectric's shadows as microphone, speaker and media decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * Volatile because the test thread writes it while another thread may read it through the
     * microphone source.
     */
    static volatile short voice_level;

    /**
     * Counts every read of the microphone source. It is never reset between tests, so tests
     * compare against a value taken beforehand.
     */
    static AtomicInteger microphone_reads = new AtomicInteger();

    EditorActivity editor;

    @Before
    public void setUp() {
        // Starts quiet so the activity does not begin recording before a test asks for it.
        voice_level = Microphone.QUIET;
        // Every media source reports a 500 ms duration and zero preparation delay, so players
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Installed before the activity is built so the activity's first reads already come from
        // this source.
        Microphone.speak(() -> {
            microphone_reads.incrementAndGet();
            return voice_level;
        });
        // setup() runs create, start and resume, so the buttons are wired when the test starts.
        editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // A test that already pressed back is not sent a second back press.
        if (!editor.isFinishing()) {
            editor.onBackPressed();
        }
        // Waits at most 5 s for the background thread to end, so it cannot touch the next test's
        // static state.
        editor.record1.join(5000);
    }

    /**
     * Identifies a drawable by the resource id it was inflated from, since drawable instances
     * cannot be compared directly.
     */
    static int createdFrom(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static void assertAnimating(int animation, View cat) {
        assertEquals(animation, createdFrom(cat.getBackground()));
        // Checks that the animation was started, not only set as the background.
        assertTrue(((AnimationDrawable) cat.getBackground()).isRunning());
    }

    static void assertLooping(MediaPlayer player) {
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
    }

    /**
     * For each of dance, bless and normal, the first click starts its animation and the second
     * returns the cat to the still normal1 frame with talk's tag back at "talk". Dance and normal
     * also hide the popup while active and show it again afterwards.
     */
    @Test
    public void eachModeAnimatesAndSecondClickReturnsToStillCatInTalkMode() {
        View dance = editor.findViewById(R.id.button_dance);
        View bless = editor.findViewById(R.id.button_bless);
        View normal = editor.findViewById(R.id.button_normal);
        View talk = editor.findViewById(R.id.button_talk);
        View popup = editor.findViewById(R.id.imageView_popup);
        View cat = editor.findViewById(R.id.imageView_maa);

        dance.performClick();
        assertAnimating(R.drawable.dance_animation, cat);
        assertLooping(editor.mediaPlayer_dance);
        assertEquals(View.GONE, popup.getVisibility());
        dance.performClick();
        assertEquals(R.drawable.normal1, createdFrom(cat.getBackground()));
        assertFalse(editor.mediaPlayer_dance.isPlaying());
        assertEquals("talk", talk.getTag());
        assertEquals(View.VISIBLE, popup.getVisibility());

        bless.performClick();
        assertAnimating(R.drawable.bless_animation, cat);
        assertLooping(editor.mediaPlayer_bless);
        bless.performClick();
        assertEquals(R.drawable.normal1, createdFrom(cat.getBackground()));
        assertFalse(editor.mediaPlayer_bless.isPlaying());
        assertEquals("talk", talk.getTag());

        normal.performClick();
        assertAnimating(R.drawable.normal_animation, cat);
        assertEquals(View.GONE, popup.getVisibility());
        normal.performClick();
        assertEquals(R.drawable.normal1, createdFrom(cat.getBackground()));
        assertEquals("talk", talk.getTag());
        assertEquals(View.VISIBLE, popup.getVisibility());
    }

    /**
     * A loud level makes record1 start recording; going quiet ends it and the recording is played
     * back. The played samples must carry the loud level, and the cat must show the talk animation
     * while they play. After playback the microphone is read again and the cat is still. Sound off
     * stops loud input from starting a recording, and sound on brings that back.
     */
    @Test
    public void talkRepeatsALoudVoiceThenListensAgain() throws Exception {
        AtomicReference<byte[]> played = new AtomicReference<byte[]>();
        AtomicReference<Drawable> cat_while_playing = new AtomicReference<Drawable>();
        // Runs on every write to any AudioTrack and records the data and the cat's background at
        // that moment.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            cat_while_playing.set(editor.cat.getBackground());
            played.set(data);
        };
        // The listener list is static across all tracks, so the finally block must remove this
        // listener.
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            voice_level = Microphone.LOUD;
            assertTrue(Idle.until(() -> editor.record1.isRec()));
            voice_level = Microphone.QUIET;
            assertTrue(Idle.until(() -> played.get() != null));

            byte[] voice = played.get();
            assertTrue(voice.length > 0);
            // Rebuilds the first 16-bit sample as little-endian, with voice[0] as the low byte.
            // For bytes 0x34 and 0x12 it gives (0x12 << 8) | 0x34 = 0x1234; & 0xff stops a
            // negative low byte from sign-extending over the high byte.
            assertEquals(Microphone.LOUD, (short) ((voice[1] << 8) | (voice[0] & 0xff)));
            assertEquals(R.drawable.talk_animation, createdFrom(cat_while_playing.get()));

            int reads_before = microphone_reads.get();
            // More than two new reads after playback shows the thread has gone back to listening
            // rather than stopping.
            assertTrue(Idle.until(() -> microphone_reads.get() > reads_before + 2));
            assertEquals(R.drawable.normal1, createdFrom(editor.cat.getBackground()));

            View sound = editor.findViewById(R.id.button_sound);
            sound.performClick();
            // Cleared before the mute check so that the final wait can only be met by a playback
            // that starts after sound is turned back on.
            played.set(null);
            voice_level = Microphone.LOUD;
            // Gives record1 time to react to the loud level while muted. Idling the main looper
            // then runs anything it posted before isRec is checked.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(editor.record1.isRec());
            sound.performClick();
            assertTrue(Idle.until(() -> editor.record1.isRec()));
            voice_level = Microphone.QUIET;
            assertTrue(Idle.until(() -> played.get() != null));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    /**
     * Turning sound off stops the dance loop, sets the tag to "Off" and shows the sound_off icon.
     * Turning it back on loops again, checked on editor.mediaPlayer_dance as read afresh rather
     * than on first_loop.
     */
    @Test
    public void soundOffStopsTheLoopAndOnRestartsIt() {
        View sound = editor.findViewById(R.id.button_sound);
        editor.findViewById(R.id.button_dance).performClick();
        MediaPlayer first_loop = editor.mediaPlayer_dance;

        sound.performClick();
        assertEquals("Off", sound.getTag());
        assertFalse(first_loop.isPlaying());
        assertEquals(R.drawable.sound_off, createdFrom(sound.getBackground()));

        sound.performClick();
        assertEquals("On", sound.getTag());
        assertLooping(editor.mediaPlayer_dance);
    }

    /**
     * Muting must not break the state toggles: two clicks still return each button's tag to its
     * "not_" value and talk's tag to "talk".
     */
    @Test
    public void withSoundOffDanceAndBlessStillReturnToTalk() {
        View dance = editor.findViewById(R.id.button_dance);
        View bless = editor.findViewById(R.id.button_bless);
        editor.findViewById(R.id.button_sound).performClick();

        dance.performClick();
        dance.performClick();
        assertEquals("not_dance", dance.getTag());
        bless.performClick();
        bless.performClick();
        assertEquals("not_bless", bless.getTag());
        assertEquals("talk", editor.findViewById(R.id.button_talk).getTag());
    }

    /**
     * The bell's tag goes back to "not_Shank" after the second tap.
     */
    @Test
    public void bellRingsOnFirstTapAndStopsOnSecond() {
        View bell = editor.findViewById(R.id.imageViewbell);
        bell.performClick();
        assertTrue(editor.mediaPlayerbell.isPlaying());
        bell.performClick();
        assertFalse(editor.mediaPlayerbell.isPlaying());
        assertEquals("not_Shank", bell.getTag());
    }

    /**
     * Back while the bless loop plays must stop that player, finish the activity and let record1
     * end within 5 s.
     */
    @Test
    public void backStopsSoundsClosesRecordingAndFinishes() throws Exception {
        editor.findViewById(R.id.button_bless).performClick();
        editor.onBackPressed();

        assertFalse(editor.mediaPlayer_bless.isPlaying());
        assertTrue(editor.isFinishing());
        editor.record1.join(5000);
        assertFalse(editor.record1.isAlive());
    }

    /**
     * getFileDetail returns the duration metadata as a Long, so "215000" gives 215000. A path with
     * no metadata gives 0 rather than null or an exception.
     */
    @Test
    public void fileDetailIsTheMediaDurationOrZero() {
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/meow.3gp", MediaMetadataRetriever.METADATA_KEY_DURATION, "215000");
        assertEquals(Long.valueOf(215000), editor.getFileDetail("/sdcard/meow.3gp"));
        assertEquals(Long.valueOf(0), editor.getFileDetail("/sdcard/missing.3gp"));
    }
}
