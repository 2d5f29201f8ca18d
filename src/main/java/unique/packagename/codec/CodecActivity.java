/*
 * Builds a preference screen in code. The codec type arrives as the enum's name in the intent and
 * picks both the title and the string-array of codec names. Each name becomes a checkbox whose key
 * comes from Codec.getSettingKey(type, name), so other code can read the same key. Up in the
 * action bar finishes the screen.
 */
package unique.packagename.codec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import unique.packagename.R;
import unique.packagename.settings.preference.VippiePreferenceActivity;

/**
 * One checkbox per codec of a type (names from a string-array), stored in the settings.
 */
public class CodecActivity extends VippiePreferenceActivity {

	private static final String EXTRA_TYPE = "codec_type";

	public static void startActivity(Activity activity, Codec.TYPE type) {
		Intent intent = new Intent(activity, CodecActivity.class);
		intent.putExtra(EXTRA_TYPE, type.name());
		activity.startActivity(intent);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// valueOf throws if the extra is missing or is not a TYPE name, so callers have to go
		// through startActivity here.
		Codec.TYPE type = Codec.TYPE.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
		boolean video = type == Codec.TYPE.VIDEO;
		setTitle(video ? R.string.codecs_video_title : R.string.codecs_audio_title);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		for (String name : getResources().getStringArray(video ? R.array.codecs_video : R.array.codecs_audio)) {
			CheckBoxPreference codec = new CheckBoxPreference(this);
			// For example, type AUDIO with the name "X" gives the key
			// "settings_key_codec_audio_X".
			codec.setKey(Codec.getSettingKey(type, name));
			codec.setTitle(name);
			// A codec with no stored value shows as checked.
			codec.setDefaultValue(true);
			screen.addPreference(codec);
		}
		setPreferenceScreen(screen);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
