/*
 * Plays audio from a URI that needs HTTP Basic credentials taken from the app settings. build sets
 * up click listeners and then the data source, which runs on a new background thread: it sends a
 * GET with the Authorization header, then hands the same header map to the media player and sets
 * up loudspeaker, looping and preparation.
 */
package unique.packagename.features.player.audio;

import android.app.Activity;
import android.util.Base64;

import com.voipswitch.settings.Settings;
import com.voipswitch.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.VippieApplication;

public class AudioPlayerVippieAuthForGreetingManager extends AudioPlayer{

	
	public AudioPlayerVippieAuthForGreetingManager(Activity activity) {
		super(activity);
	}

	private Map<String, String> buildHeaders(){
		Map<String, String> headers = new HashMap<String, String>();
		Settings settings=VippieApplication.getSettings();
		String login=settings.getUserName();
		String pass=settings.getPassword();
		// Credentials are joined as "login:pass" and Base64-encoded without line breaks;
		// String.format turns a null value into the text "null".
		headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", login, pass).getBytes(), Base64.NO_WRAP));
		return headers;
	}

	@Override
	public AudioPlayer build() {
		setupClickListeners();
		// setupDataSource returns at once, so build returns before the player is prepared.
		setupDataSource();
		return this;
	}

	@Override
	protected void setupDataSource() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> headers = buildHeaders();
				
				// Authenticated request to the greeting URI before handing it to the media player
				HttpURLConnection conn;
				try {
					conn = (HttpURLConnection) new URL(
							uri.toString())
					.openConnection();
					conn.setRequestProperty("Authorization", headers.get("Authorization")); 
					conn.setRequestMethod("GET");
					conn.connect(); 
					// Reading the response code makes the request complete; the value is discarded
					// and IOExceptions are only printed, so playback setup still goes ahead.
					conn.getResponseCode();
					conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(mediaPlayer != null){
					try {
						mediaPlayer.setDataSource(activity,uri, headers);
					} catch (IOException e) {
						Log.e("Audio Play Exception ", e);
						// The listener is optional, and the setup steps below still run after this
						// error.
						if(audioPlayerListener != null) audioPlayerListener.errorOnSetDataSource();
					}

					setupLoudspeaker();
					setupLooping();
					setupPlayerWithLoudSpeaker();
					prepare();
				}
			}
		}).start();
	}
}
