/*
 * Keeps the fixed set of notification sounds and plays one at a time through a single MediaPlayer.
 * Sounds are built lazily into an ordered map from id to SoundOption, with names taken from string
 * resources. playSound releases any previous player and tells the previous listener that playback
 * ended before it starts the new sound and tells the new listener. stopSound releases the player
 * and notifies the current listener.
 */
package com.zenvitor.android.help_classes;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class NotificationSounds {
	private Map<String, SoundOption> sounds;
	private List<String> soundNames;
	private MediaPlayer player;
	private Timer timer;
	private PlaybackListener callback;
	public static NotificationSounds instance;
	
	static {
		// The shared instance exists as soon as the class loads, and init can replace it with a
		// fresh one that has empty caches.
		init();
	}
	
	public static void init(){
		instance = new NotificationSounds();
	}
	
	public Map<String, SoundOption> getSounds() {
		// Built on first use, so ProgramHelper must be able to resolve strings by then.
		// LinkedHashMap keeps the ids in order from sp0 to sp6.
		if (sounds == null){
			sounds = new LinkedHashMap<String, NotificationSounds.SoundOption>();
			sounds.put("sp0", new SoundOption("sp0", ProgramHelper.getString(R.string.push_sound), R.raw.soundpush));
			sounds.put("sp1", new SoundOption("sp1", ProgramHelper.getString(R.string.hit), R.raw.notification_message_hit));
			sounds.put("sp2", new SoundOption("sp2", ProgramHelper.getString(R.string.marimba), R.raw.notification_message_marimba));
			sounds.put("sp3", new SoundOption("sp3", ProgramHelper.getString(R.string.reverb), R.raw.notification_message_reverb));
			sounds.put("sp4", new SoundOption("sp4", ProgramHelper.getString(R.string.scale), R.raw.notification_message_scale));
			sounds.put("sp5", new SoundOption("sp5", ProgramHelper.getString(R.string.warble), R.raw.notification_message_warble));
			sounds.put("sp6", new SoundOption("sp6", ProgramHelper.getString(R.string.wave), R.raw.notification_message_wave));
		}
		return sounds;
	}
	
	public List<String> getSoundNames() {
		// The id list is copied once from the map keys and keeps the same order, sp0 first.
		if (soundNames == null)
			soundNames = new ArrayList<String>(getSounds().keySet());
		return soundNames;
	}
	
	public int getSoundResId(String soundId){
		// For an unknown id, get returns null and this call throws NullPointerException; playSound
		// catches and logs that error.
		return getSounds().get(soundId).getResId();
	}
	
	public SoundOption getSound(String soundId){
		return getSounds().get(soundId);
	}
	
	public SoundOption getSoundOrDefault(String soundId){
		// An empty, null or unknown id falls back to "sp0".
		SoundOption sound = TextUtils.isEmpty(soundId) ? null : getSound(soundId);
		if (sound == null)
			sound = getSound("sp0");
		return sound;
	}
	
	public String getSoundTitle(String soundId){
		// Like getSoundResId, this throws for an id that is not in the map.
		return getSounds().get(soundId).getName();
	}
	
	private void releasePlayer(){
		if (player != null){
			// stop can throw when the player is in a state that does not allow stopping; the error
			// is ignored so that release and clearing the field still happen.
			try {
				player.stop();
			} catch (Exception e) {
			}
			player.release();
			player = null;
		}
	}
	
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public void playSound(String soundId, PlaybackListener onCompleteListener){
		try {
			cancelTimer();
			releasePlayer();
			// The previous listener is told that playback ended before it is replaced, so it is
			// not left in a playing state.
			if (callback != null)
				callback.onPlaybackEnd();
			callback = onCompleteListener;
			// MediaPlayer.create returns null when it cannot create the player; the calls that
			// follow then throw and are logged by the catch below.
			player = MediaPlayer.create(ProgramHelper.getContext(), getSoundResId(soundId));
			if (callback != null)
				callback.onPlaybackStart();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Reads the field when playback completes, so it notifies whichever listener
					// is current then. The player is not released here; it stays until the next
					// playSound or stopSound.
					if (callback != null)
						callback.onPlaybackEnd();
				}
			});
			player.start();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}		
	}
	
	public void stopSound() {
		cancelTimer();
		releasePlayer();
		// The callback field is not cleared, so the next playSound calls onPlaybackEnd on this
		// listener again.
		if (callback != null)
			callback.onPlaybackEnd();
	}
	
	/**
	 * Pairs a sound id and its localized display name with the raw resource to play.
	 */
	public static class SoundOption {
		private final String id;
		private final int resId;
		private final String name;
		
		public SoundOption(String id, String name, int resId) {
			this.id = id;
			this.resId = resId;
			this.name = name;
		}
		
		public String getId() {
			return id;
		}
		
		public int getResId() {
			return resId;
		}
		
		public String getName() {
			return name;
		}
		
		public String getTitle(){
			// Returns a fixed English title for each known raw resource and an empty string for
			// any other, unlike getName, which returns the localized name.
			switch (resId) {
			case R.raw.soundpush:					return "Push";
			case R.raw.notification_message_hit:	return "Hit";
			case R.raw.notification_message_marimba:return "Marimba";
			case R.raw.notification_message_reverb: return "Reverb";
			case R.raw.notification_message_scale:  return "Scale";
			case R.raw.notification_message_warble: return "Warble";
			case R.raw.notification_message_wave:   return "Wave";
			default: return "";
			}
		}

	}
	
	public interface PlaybackListener {
		public void onPlaybackStart();
		public void onPlaybackEnd();
	}
}
