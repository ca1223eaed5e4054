/*
 * Shows an animated cat and switches it between talk, dance, bless and normal modes. Each button
 * handler stops the other modes' players, swaps the cat's animation drawable and flips button tags
 * that record whether its mode is on. In talk mode a Record worker and handler1 run a loop:
 * MSG_RECORD resets the cat and starts recording, and MSG_PLAYBACK carries a byte buffer and size
 * that a new Playback plays while the talk animation runs. Pressing an active mode's button again
 * returns to talk mode by queueing MSG_RECORD. On back press, players and recording are stopped,
 * then an interstitial ad is shown; its close, or an unloaded ad, finishes the activity.
 */
package com.obmetra.globle.talkingcat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("NewApi")
public class EditorActivity extends Activity implements View.OnClickListener {

	Display display;
	ImageView cat, bell;

	Button  btndance, btnbless, btnnormal, btntalk,popup; 

	int height, width;		

	Handler handler;
	 			
	static AudioRecord localAudioRecord;
	static Integer[] freqset;

	/**
	 * Mode flags shared by every click handler and by Sound_Click. A mode's click sets its own
	 * flag and clears the others, and the branches that leave dance, bless or normal also set
	 * flagtalk. flagsound follows the sound toggle and decides whether dance and bless start their
	 * looping tracks.
	 */
	Boolean flagsound = true, flagbless = false, flagnormal = false,
			flagdance = false, flagtalk = true, flagrecord = false;
	Animation animation;
	
	AudioTrack track;

	static Boolean recording;
	AudioRecord record;
	static String audiofile;
	String recordfile;
	String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";	
	 
	String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	MediaRecorder recorder = null;
	int currentFormat = 0;
	int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4,
			MediaRecorder.OutputFormat.THREE_GPP };
	String[] file_exts = { AUDIO_RECORDER_FILE_EXT_3GP};
	SoundPool spool;
	int soundID;
	int streamId = 0;
	int soundId = -1;
	float pitch = 1.0f;
	AudioManager am = null;
	/**
	 * Starts at 0; each drawable swap below is guarded by selectedcat == 0.
	 */
	int selectedcat = 0;
	/**
	 * Created and started in onCreate. The mode handlers call stopRecord and clear pending handler
	 * messages before switching away from talk mode.
	 */
	Record record1=null;
	/**
	 * Replaced by a new Playback on every MSG_PLAYBACK; Sound_Click stops only the most recent
	 * one.
	 */
	Playback playback=null;
	MediaPlayer mediaPlayer_bless, mediaPlayer_dance, mediaPlayer_talk,
			mediaPlayerbell,mediaplayer_record;
	AdView admob_banner_view;
	 
	InterstitialAd admob_interstitial;
	AdRequest banner_adRequest;
	AdRequest interstial_adRequest;
	/**
	 * Resets the cat to its still frame and removes any further pending posts of itself from
	 * handler.
	 */
	Runnable r = new Runnable() {
		public void run() {
			cat.setBackgroundResource(R.drawable.normal1); 
			handler.removeCallbacks(r);

		}
	};
	/**
	 * Created with the activity, so its messages are handled on that thread, and the Record and
	 * Playback objects given this handler reach the views through it. Any exception while handling
	 * a message is shown as a long toast and not rethrown.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case Constants.MSG_RECORD:
					if (selectedcat == 0) {
						cat.setBackgroundResource(R.drawable.normal1);
					}
	
					// Skipped when record1 is still null or isRec reports true, so a duplicate
					// MSG_RECORD does not start a second recording.
					if (record1 != null && !record1.isRec())
						record1.startRecord();
					break;
				case Constants.MSG_PLAYBACK:
					if (selectedcat == 0)
						cat.setBackgroundResource(R.drawable.talk_animation);
					// The background is cast to AnimationDrawable, so the drawable set just above
					// must be a frame animation for start to work.
					AnimationDrawable frameAnimation = (AnimationDrawable) cat
							.getBackground();
					frameAnimation.start();

					// Each playback message gets a fresh Playback bound to handler1. The size and
					// array are read from the Bundle under the Constants keys and passed unchanged
					// to setData.
					playback = new Playback(handler1);
					int size = msg.getData().getInt(Constants.DATA_SIZE);
					byte[] array = msg.getData().getByteArray(
							Constants.DATA_ARRAY);
					playback.setData(size, array);
					playback.start();
					break;

				

				}
			} catch (Exception e) {

				Toast.makeText(getApplicationContext(),
						"Error in Thread=" + e.toString(), Toast.LENGTH_LONG)
						.show();

			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
		 
		// requestWindowFeature must come before setContentView, which the framework requires
		// before any content is added.
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		   
		setContentView(R.layout.activity_editor);
		 
		// LoadAd runs after setContentView because it looks up the banner view in this layout.
		LoadAd();
		 
		display = (getWindowManager().getDefaultDisplay());
		height = display.getHeight();
		width = display.getWidth();

		cat = (ImageView) findViewById(R.id.imageView_maa);
		cat.setBackgroundResource(R.drawable.normal_animation);

         
		bell = (ImageView) findViewById(R.id.imageViewbell);

		btndance = (Button) findViewById(R.id.button_dance);   
		btnbless = (Button) findViewById(R.id.button_bless);
		btnnormal = (Button) findViewById(R.id.button_normal);
		btntalk = (Button) findViewById(R.id.button_talk); 
		popup = (Button) findViewById(R.id.imageView_popup);
		
		
		bell.setOnClickListener(this);
	 

		// Starts the idle frame animation that was set as the cat's background above.
		AnimationDrawable frameAnimation = (AnimationDrawable) cat
				.getBackground();
		frameAnimation.start();
		
		handler = new Handler();   
		
		bell.bringToFront();
		
		// MSG_RECORD is only queued here and is handled after onCreate returns, by which time
		// record1 below exists.
		handler1.sendEmptyMessage(Constants.MSG_RECORD);
		// The talk tag starts as "talk", so talk mode counts as already on, and only a "not_talk"
		// tag makes talk_click restart it.
		btntalk.setTag("talk");
		popup.setVisibility(View.VISIBLE);
		
		 record1=new Record(handler1);
		 record1.start();		
	}
	catch(Exception e)
	{
		e.toString();
	}
    }
	
	/**
	 * Toggles sound by the view's tag. Off stops every player, and in talk mode the playback and
	 * the recording too. On restarts the looping track of the active bless or dance mode, or in
	 * talk mode the recording.
	 */
	public void Sound_Click(View v)
	{ 
			// Any sound toggle dismisses the popup first.
			if(popup.getVisibility()==View.VISIBLE)
				popup.setVisibility(View.GONE); 
			
			// The tag decides the direction, not flagsound: a tag of "On" in any case turns sound
			// off, and any other tag turns it on.
			if (v.getTag().toString().equalsIgnoreCase("On")) {
				flagsound = false; 
				v.setBackgroundResource(R.drawable.sound_off);
				v.setTag("Off");
				if (mediaPlayer_bless != null) {
					mediaPlayer_bless.stop(); 
				}
				if (mediaPlayer_dance != null) {
					mediaPlayer_dance.stop();
				}
				if (mediaPlayer_talk != null) {
					mediaPlayer_talk.stop();
				}

				if (mediaPlayerbell != null)
					mediaPlayerbell.stop(); 
				// In talk mode both message kinds are removed after stopping, so a queued
				// MSG_RECORD cannot start recording again while sound is off.
				if (flagtalk && record1 != null) {
					if (playback != null)
						playback.stopPlay();
					record1.stopRecord();
					handler1.removeMessages(Constants.MSG_RECORD);
					handler1.removeMessages(Constants.MSG_PLAYBACK);
				}
			} else {
				flagsound = true;
				v.setBackgroundResource(R.drawable.sound_on);
				v.setTag("On");
			
				// Players are recreated rather than restarted, because a stopped MediaPlayer must
				// be prepared again before start; the old instance is released first.
				if (!flagtalk) {
					if (flagnormal) {

					}
					if (flagbless) {
						if (mediaPlayer_bless != null)
							mediaPlayer_bless.release();
						mediaPlayer_bless = MediaPlayer.create(
								getApplicationContext(), R.raw.bark);
						mediaPlayer_bless.start();
						mediaPlayer_bless.setLooping(true);
					}
					if (flagdance) {

						if (mediaPlayer_dance != null)
							mediaPlayer_dance.release();
						mediaPlayer_dance = MediaPlayer.create(
								getApplicationContext(), R.raw.sleep);
						mediaPlayer_dance.start();
						mediaPlayer_dance.setLooping(true);

					}

				}else {
					// Listening resumes only if the Record worker is still alive; otherwise
					// turning sound on in talk mode does nothing more.
					if(record1!=null && record1.isAlive()){
					record1.stopRecord();    
					// Pending record, listen and playback messages are removed, then one MSG_RECORD
					// starts listening afresh.
					handler1.removeMessages(Constants.MSG_RECORD);
					handler1.removeMessages(Constants.MSG_LISTEN);
					handler1.removeMessages(Constants.MSG_PLAYBACK);
					
					if (mediaPlayer_bless != null) {
						mediaPlayer_bless.stop(); 
					}
					if (mediaPlayer_dance != null) {
						mediaPlayer_dance.stop();
					}
					if (mediaPlayer_talk != null) {
						mediaPlayer_talk.stop();
					}
					if (mediaPlayerbell != null)
						mediaPlayerbell.stop(); 
					handler1.sendEmptyMessage(Constants.MSG_RECORD);
					
					}else{
						
					}				
		         }
			}		

	}

	public void dance_click(View v) {
		try{
			popup.setVisibility(View.GONE);
		// Stops recording and drops queued record, listen and playback messages, so the talk loop
		// cannot resume behind dance mode.
		if(record1!=null && record1.isAlive()){
						record1.stopRecord();    
						handler1.removeMessages(Constants.MSG_RECORD);
						handler1.removeMessages(Constants.MSG_LISTEN);
						handler1.removeMessages(Constants.MSG_PLAYBACK);
			 
					}else{
			 
				}	 
		
		
		flagdance = true;
		flagbless = false;
		flagnormal = false;
		flagtalk = false;
		flagrecord = false;   
		if (mediaPlayer_bless != null) {
			mediaPlayer_bless.stop();
		}
		if (mediaPlayer_talk != null) {
			mediaPlayer_talk.stop();
		}
		   
		// The other buttons' tags are reset, so the next press on any of them counts as entering
		// its mode.
		btnbless.setTag("not_bless");
		btntalk.setTag("not_talk");
		btnnormal.setTag("not_normal");

		// A "not_dance" tag means dance is off, and this press starts it. Any other tag means
		// dance is on, and this press returns to talk mode.
		if (v.getTag().toString().equalsIgnoreCase("not_dance")) {
			v.setTag("dancing");
			
			if (selectedcat == 0)
				cat.setBackgroundResource(R.drawable.dance_animation); 
			AnimationDrawable frameAnimation = (AnimationDrawable) cat
					.getBackground();
			frameAnimation.start();  
			
			// With sound on, a player is created if none exists, or recreated if the old one is
			// not playing (for example after a stop). One that is already looping is left alone,
			// so repeated entry does not restart the track.
			if (flagsound) {
				if (mediaPlayer_dance == null) {
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.sleep);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				} else if (!mediaPlayer_dance.isPlaying()) {
					mediaPlayer_dance.release();
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.sleep);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				}

			}
		} else {

			// Leaving dance shows the still frame, stops the track and sets the tag back so the
			// next press re-enters dance.
			if (selectedcat == 0)
				cat.setBackgroundResource(R.drawable.normal1); 
			if (mediaPlayer_dance != null) {
				mediaPlayer_dance.stop();
			}
			v.setTag("not_dance");
		
			// Returns to talk mode: MSG_RECORD restarts listening through handler1, and the talk
			// tag is set to "talk" so talk_click does not queue a second start.
			flagtalk = true;
			handler1.sendEmptyMessage(Constants.MSG_RECORD);
			btntalk.setTag("talk");
			popup.setVisibility(View.VISIBLE);
			
		}
		
		}
		catch (Exception e)
		{
			e.toString();
		}
	}

	public void bless_click(View v) {
		try{
		// Same teardown of the talk loop as in dance_click, done before the flags change.
		if(record1!=null && record1.isAlive()){
			record1.stopRecord();   
			handler1.removeMessages(Constants.MSG_RECORD);
			handler1.removeMessages(Constants.MSG_LISTEN);
			handler1.removeMessages(Constants.MSG_PLAYBACK);
			 
		}else{   
	 
		}
		
		popup.setVisibility(View.GONE);
		
		flagdance = false; 
		flagbless = true;
		flagnormal = false;
		flagtalk = false; 
		if (mediaPlayer_dance != null) {
			mediaPlayer_dance.stop();
		} 
		if (mediaPlayer_talk != null) {
			mediaPlayer_talk.stop();
		}
		btndance.setTag("not_dance");
		btntalk.setTag("not_talk");
		btnnormal.setTag("not_normal");
		// Same on/off toggle as dance_click, keyed on "not_bless", with R.raw.bark as the looping
		// track.
		if (v.getTag().toString().equalsIgnoreCase("not_bless")) {
			v.setTag("bless");
			if (selectedcat == 0)
				cat.setBackgroundResource(R.drawable.bless_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) cat
					.getBackground();
			frameAnimation.start(); 
			 
			if (flagsound) {  
				if (mediaPlayer_bless == null) {
					mediaPlayer_bless = MediaPlayer.create(
							getApplicationContext(), R.raw.bark);

					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);

				} else if (!mediaPlayer_bless.isPlaying()) {

					mediaPlayer_bless.release();
					mediaPlayer_bless = MediaPlayer.create(
							getApplicationContext(), R.raw.bark);

					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);

				}
			}
		} else {    
			 
			// Leaving bless stops its track and returns to talk mode through the same MSG_RECORD
			// and tag reset as the other modes.
			if (selectedcat == 0)
				cat.setBackgroundResource(R.drawable.normal1);
			if (mediaPlayer_bless != null) {
				mediaPlayer_bless.stop();
			}
			v.setTag("not_bless"); 
			
			flagtalk = true;
			handler1.sendEmptyMessage(Constants.MSG_RECORD);
			btntalk.setTag("talk");
			popup.setVisibility(View.VISIBLE);
		
		}
		}
		catch (Exception e) 
		{
			e.toString();
		}
	}

	public void talk_click(View v) {
		try{
		
		flagdance = false;
		flagbless = false;
		flagnormal = false;
		flagrecord = false;
		flagtalk = true;
		   
		if (mediaPlayer_bless != null) {
			mediaPlayer_bless.stop(); 
		}
		if (mediaPlayer_dance != null) {
			mediaPlayer_dance.stop();
		} 
		btndance.setTag("not_dance");
		btnbless.setTag("not_bless");
		btnnormal.setTag("not_normal"); 
		
		// Only a "not_talk" tag acts. Pressing talk while already in talk mode just stops the
		// dance and bless players and resets the other tags.
		if (v.getTag().toString().equalsIgnoreCase("not_talk"))
		{
			if(!record1.isAlive())
				record1.start();
			
			// Queues MSG_RECORD; its handler starts recording only if record1 is not already
			// recording.
			handler1.sendEmptyMessage(Constants.MSG_RECORD);
			v.setTag("talk"); 
			popup.setVisibility(View.VISIBLE);
			 
		}	
		else{
			
		}
		}
		catch (Exception e) 
		{
			e.toString();
		}

	}

	public void normal_click(View v) {

		// normal_click tears down the talk loop the same way but has no try/catch, so an exception
		// here reaches the caller.
		if(record1!=null && record1.isAlive()){
			record1.stopRecord();    
			handler1.removeMessages(Constants.MSG_RECORD);
			handler1.removeMessages(Constants.MSG_LISTEN);
			handler1.removeMessages(Constants.MSG_PLAYBACK);
			 

		}else{   
			 
		}		
		
		popup.setVisibility(View.GONE);
		
		flagdance = false;
		flagbless = false;
		flagnormal = true; 
		flagtalk = false; 		
    
		if (mediaPlayer_bless != null) {
			mediaPlayer_bless.stop(); 
		}
		if (mediaPlayer_dance != null) {
			mediaPlayer_dance.stop();
		}
		if (mediaPlayer_talk != null) {
			mediaPlayer_talk.stop();
		} 
	
		btnbless.setTag("not_bless");
		btndance.setTag("not_dance"); 
		btntalk.setTag("not_talk");

		// Entering normal plays normal_animation with no sound. Leaving it restores the button's
		// background to R.drawable.normal and returns to talk mode like the other toggles.
		if (v.getTag().toString().equalsIgnoreCase("not_normal")) {
			v.setTag("normal");
			if (selectedcat == 0)
				cat.setBackgroundResource(R.drawable.normal_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) cat
					.getBackground();
			frameAnimation.start();
			 
		} else {		 
			if (selectedcat == 0)
				cat.setBackgroundResource(R.drawable.normal1);
			v.setTag("not_normal");
			v.setBackgroundResource(R.drawable.normal); 
			 
			flagtalk = true;
			handler1.sendEmptyMessage(Constants.MSG_RECORD);
			btntalk.setTag("talk");
			popup.setVisibility(View.VISIBLE);
			
		}

	}

	 /**
	  * Reads the duration metadata string, in milliseconds, and parses it; for example "4520"
	  * gives 4520L. The result is 0 when the source can't be opened, the key is absent
	  * (Long.valueOf(null) throws) or parsing fails.
	  */
	 public Long getFileDetail(String filepath) { 
	 Long duration_ = 0L;
	 try {
	 MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
	 metaRetriever.setDataSource(filepath);
	 String durationStr = metaRetriever
	 .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	 metaRetriever.release();
	 duration_ = Long.valueOf(durationStr);
	 } catch (Exception e) {
	 e.toString();
	 }
	 return duration_;
	 }
 

	/**
	 * In onCreate only the bell registers this listener. A "not_Shank" tag in any case releases
	 * any earlier bell player, plays shankh once and leaves the tag as "shankh". Any other tag
	 * stops the bell and sets "not_Shank".
	 */
	@Override
	public void onClick(View v) { 
		
		if(v.getTag().toString().equalsIgnoreCase("not_Shank")){ 
			if (mediaPlayerbell != null)
				mediaPlayerbell.release();
			mediaPlayerbell = MediaPlayer.create(getApplicationContext(), R.raw.shankh);
			mediaPlayerbell.start();
			v.setTag("Move"); 
			mediaPlayerbell
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { 
						@Override
						public void onCompletion(MediaPlayer mp) { 

						}
					});
			v.setTag("shankh");
		} else {
			mediaPlayerbell.stop(); 
			v.setTag("not_Shank");
		 
		}
	}

	/**
	 * super.onBackPressed runs first, then players and recording are stopped. record1 is closed
	 * only here, and only while its worker is alive, before the ad-or-finish step.
	 */
	public void onBackPressed() {
		super.onBackPressed();  
		
		if (mediaPlayer_dance != null) { 
			mediaPlayer_dance.stop();
		}
		if (mediaPlayer_talk != null) {  
			mediaPlayer_talk.stop(); 
		}
		if (mediaPlayer_bless != null) {
			mediaPlayer_bless.stop();  
		}
		if(record1.isAlive()){
			record1.stopRecord();  
			record1.close();
			handler1.removeMessages(Constants.MSG_RECORD);
			handler1.removeMessages(Constants.MSG_LISTEN);
			handler1.removeMessages(Constants.MSG_PLAYBACK); 
			 
		}else{
		 
		}		
		BackPressedAd();
	} 
	
	/**
	 * Loads the banner and preloads the interstitial. The interstitial's close callback finishes
	 * the activity, which is how BackPressedAd leaves the screen after a shown ad.
	 */
	private void LoadAd()
	{
		admob_banner_view=(AdView)findViewById(R.id.banner_ad) ;
		 
		banner_adRequest = new AdRequest.Builder().build();
		admob_banner_view.loadAd(banner_adRequest); 
		admob_interstitial=new InterstitialAd(this);
		admob_interstitial.setAdUnitId(WorldGlobleHelper.admob_interstial_ad_unit);
		 
		admob_interstitial.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded() { 
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {  
			}
			
			@Override
		    public void onAdClosed() {
		        super.onAdClosed();  
		        BackScreen();
		    } 			
		});
		AdRequest interstial_adRequest = new AdRequest.Builder().build();
		admob_interstitial.loadAd(interstial_adRequest);
		
	}

	/**
	 * Shows the interstitial only when it has loaded, and then finishing waits for onAdClosed.
	 * When the ad is null or not loaded, the activity finishes at once.
	 */
	private void BackPressedAd()
	{
		if(admob_interstitial!=null)
		{
		if (admob_interstitial.isLoaded()) { 
			admob_interstitial.show();
		} else {
			BackScreen();
		}
		}else{
			BackScreen();
		}
	}
	
	
	/**
	 * Shared exit step for a back press without a shown ad and for the ad's close callback.
	 */
	protected void BackScreen() {
		
	    finish();  
	} 
	 
	 
}
