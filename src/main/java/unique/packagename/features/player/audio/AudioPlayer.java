/*
 * Wraps one MediaPlayer that plays a single URI on either the music or the voice-call stream. The
 * with... setters store options and return the same object, so they chain and must come before
 * build(), which reads them. build installs the prepared, completion and error callbacks, sets the
 * data source, the stream and no looping, then starts an asynchronous prepare. The callbacks keep
 * mPrepared, which gates play() and isPlaying(), and pass state changes to the listener. cleanup()
 * releases the player, and every later call then does nothing.
 */
package unique.packagename.features.player.audio;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.voipswitch.util.Log;

import java.io.IOException;

/**
 * MediaPlayer wrapper. build() wires the player listeners and the data source and prepares
 * asynchronously. The listener hears onState(STATE_PREPARED) when the audio is ready,
 * STATE_PLAYING while it plays and STATE_NONE on an error.
 */
public class AudioPlayer {

	public static final int STATE_NONE = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PREPARED = 2;

	public interface AudioPlayerListener {
		void onPrepare(boolean isPrepared);

		void onState(int state);

		void errorOnSetDataSource();
	}

	protected Activity activity;
	protected Uri uri;
	protected MediaPlayer mediaPlayer;
	protected AudioPlayerListener audioPlayerListener;
	private boolean mLoudspeaker;
	/**
	 * Volatile because the player callbacks set it, and other threads may read it through
	 * isPrepared or isPlaying.
	 */
	private volatile boolean mPrepared;

	public AudioPlayer(Activity activity) {
		this.activity = activity;
		mediaPlayer = new MediaPlayer();
	}

	public AudioPlayer withUri(Uri uri) {
		this.uri = uri;
		return this;
	}

	public AudioPlayer withLoudspeakerWithoutView(boolean loudspeaker) {
		mLoudspeaker = loudspeaker;
		return this;
	}

	public AudioPlayer withAudioPlayerListener(AudioPlayerListener listener) {
		audioPlayerListener = listener;
		return this;
	}

	public AudioPlayer build() {
		// The listeners go in before prepare starts, so the prepared callback cannot be missed.
		setupClickListeners();
		setupDataSource();
		return this;
	}

	protected void setupClickListeners() {
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (audioPlayerListener != null) {
					audioPlayerListener.onPrepare(true);
				}
				notifyState(STATE_PREPARED);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Playback ended, but the player stays prepared, so the listener is put back to
				// the ready state and play() can start again.
				notifyState(STATE_PREPARED);
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.w("AudioPlayer: error " + what + "/" + extra);
				mPrepared = false;
				notifyState(STATE_NONE);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion callback.
				return true;
			}
		});
	}

	protected void setupDataSource() {
		try {
			mediaPlayer.setDataSource(activity, uri);
		} catch (IOException e) {
			// A failed data source does not stop the steps below.
			Log.e("AudioPlayer: data source ", e);
			if (audioPlayerListener != null) {
				audioPlayerListener.errorOnSetDataSource();
			}
		}
		setupLoudspeaker();
		setupLooping();
		setupPlayerWithLoudSpeaker();
		prepare();
	}

	/** The volume keys control the stream the player uses. */
	protected void setupLoudspeaker() {
		activity.setVolumeControlStream(getStream());
	}

	protected void setupLooping() {
		mediaPlayer.setLooping(false);
	}

	protected void setupPlayerWithLoudSpeaker() {
		mediaPlayer.setAudioStreamType(getStream());
	}

	private int getStream() {
		// Loudspeaker selects the music stream, otherwise the voice-call stream is used, both for
		// playback and for the volume keys.
		return mLoudspeaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
	}

	/** Reports STATE_NONE when the player cannot prepare (no data source). */
	protected void prepare() {
		try {
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			Log.e("AudioPlayer: prepare ", e);
			notifyState(STATE_NONE);
		}
	}

	public boolean isPrepared() {
		return mPrepared;
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mPrepared && mediaPlayer.isPlaying();
	}

	public void play() {
		if (mediaPlayer != null && mPrepared) {
			mediaPlayer.start();
			notifyState(STATE_PLAYING);
		}
	}

	public void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mPrepared = false;
		}
	}

	public void cleanup() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			mPrepared = false;
		}
	}

	private void notifyState(int state) {
		if (audioPlayerListener != null) {
			audioPlayerListener.onState(state);
		}
	}
}
