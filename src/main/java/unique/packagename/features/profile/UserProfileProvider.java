/*
 * Serves the user's profile from the app settings and refreshes it from the web API. getMyProfile
 * wraps the settings in a fresh reader on each call. fetchMyProfileIfNeeded either answers at once
 * from the settings or downloads the profile, writes its four fields into the settings and then
 * answers from them, so both paths hand the listener the same stored view.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.text.TextUtils;

import com.voipswitch.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;
import unique.packagename.settings.SettingsEditor;

/**
 * The user's profile (login, phone, name, e-mail), kept in the settings and fetched from
 * /profile.ashx.
 */
public class UserProfileProvider {
	private static final String KEY_LOGIN = "profile_login";
	private static final String KEY_PHONE = "profile_phone";
	private static final String KEY_NAME = "profile_name";
	private static final String KEY_EMAIL = "profile_email";

	public interface OnProfileListener {
		void onProfileDownloaded(IUserProfile profile);

		void onProfileError();
	}

	/** The stored profile; never null, its fields are "" until known. */
	public static IUserProfile getMyProfile() {
		return new StoredProfile();
	}

	/** Reports the stored profile, or, when there is none or force is set, downloads it first. */
	public static void fetchMyProfileIfNeeded(Context context, String login, String password,
			final OnProfileListener listener, boolean force) {
		// A non-empty stored login counts as a known profile; in that case the listener is called
		// synchronously, before this method returns.
		if (!force && !TextUtils.isEmpty(getMyProfile().getLogin())) {
			listener.onProfileDownloaded(getMyProfile());
			return;
		}
		new HttpRequestAsyncTask(context) {
			@Override
			public void onResponseResult(HttpActionResponse response) {
				if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
					try {
						JSONObject json = new JSONObject(response.getResults()[0]);
						SettingsEditor editor = VippieApplication.getSettings().getEditor();
						// optString turns a missing key into an empty string, so an incomplete
						// reply clears that field.
						editor.setSetting(KEY_LOGIN, json.optString("login"));
						editor.setSetting(KEY_PHONE, json.optString("phone"));
						editor.setSetting(KEY_NAME, json.optString("name"));
						editor.setSetting(KEY_EMAIL, json.optString("email"));
						// Committed before the listener runs, so the profile it receives already
						// reads the new values.
						editor.commit();
						listener.onProfileDownloaded(getMyProfile());
						return;
					} catch (JSONException e) {
						Log.e("UserProfileProvider: bad profile", e);
					}
				}
				// Reached on any non-OK status and on JSON that cannot be parsed.
				listener.onProfileError();
			}
		}.execute(new UserProfileHttpAction(login, password));
	}

	/**
	 * Reads every field straight from the settings; setLogin changes the settings editor, and only
	 * commit() saves it.
	 */
	private static class StoredProfile implements IUserProfile, IUserProfile.Editor {
		private final SettingsEditor mEditor = VippieApplication.getSettings().getEditor();

		@Override
		public String getLogin() {
			return mEditor.get(KEY_LOGIN).getValue();
		}

		@Override
		public String getPhone() {
			return mEditor.get(KEY_PHONE).getValue();
		}

		@Override
		public String getName() {
			return mEditor.get(KEY_NAME).getValue();
		}

		@Override
		public String getEmail() {
			return mEditor.get(KEY_EMAIL).getValue();
		}

		@Override
		public IUserProfile.Editor edit() {
			return this;
		}

		@Override
		public IUserProfile.Editor setLogin(String login) {
			mEditor.setSetting(KEY_LOGIN, login);
			return this;
		}

		@Override
		public void commit() {
			mEditor.commit();
		}
	}
}
