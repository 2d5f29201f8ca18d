/*
 * Reads and writes the voicemail settings over HttpURLConnection. open builds an authorized
 * connection to the settings path, retrieve parses the JSON reply into Settings, and send posts
 * one as JSON. Failures are logged and become null or false.
 */
package unique.packagename.features.voicemail;

import com.voipswitch.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpRequestTask;

/**
 * Voicemail configuration on the web API (GET / POST of {"mode","email"}), with the user's Basic
 * auth. Both calls block: run them off the UI thread.
 */
public class Voicemail {

	private static final String LINK = "/voicemail/settings";

	public static class Settings {
		/** "0" enabled, "-1" disabled. */
		public String mode = "-1";
		public String email = "";

		public Settings() {
		}

		@Override
		public String toString() {
			return "Voicemail.Settings[mode=" + mode + ", email=" + email + "]";
		}
	}

	/** Null when the request fails. */
	public static Settings retrieveVoicemailSettings() {
		try {
			HttpURLConnection conn = open("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w("Voicemail: retrieve settings, http " + conn.getResponseCode());
				return null;
			}
			JSONObject json = new JSONObject(read(conn.getInputStream()));
			Settings settings = new Settings();
			// Missing keys keep the defaults: disabled mode and an empty e-mail.
			settings.mode = json.optString("mode", settings.mode);
			settings.email = json.optString("email", settings.email);
			return settings;
		} catch (Exception e) {
			Log.e("Voicemail: retrieve settings ", e);
			return null;
		}
	}

	public static boolean sendVoicemailSettings(Settings settings) {
		try {
			HttpURLConnection conn = open("POST");
			// Needed before getOutputStream can be called.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			JSONObject json = new JSONObject();
			json.put("mode", settings.mode);
			json.put("email", settings.email);
			OutputStream out = conn.getOutputStream();
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			// Reading the code completes the request; only 200 counts as success, so a 204 reply
			// returns false.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e("Voicemail: send settings ", e);
			return false;
		}
	}

	/**
	 * Opens a new connection on each call; the method and the auth header are set before anything
	 * connects it.
	 */
	private static HttpURLConnection open(String method) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				VippieApplication.getWAServersProvider().createUri(LINK)).openConnection();
		conn.setRequestMethod(method);
		conn.setRequestProperty("Authorization", HttpRequestTask.getUserBasicAuth());
		return conn;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Bytes are decoded only after all chunks are collected, so a UTF-8 character split
		// between two reads stays whole.
		return out.toString("UTF-8");
	}
}
