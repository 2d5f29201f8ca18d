package unique.packagename.codec;

import java.util.Locale;

/**
 * Codec kinds and the settings key that enables one codec.
 */
public class Codec {

	public enum TYPE {
		AUDIO, VIDEO
	}

	public static String getSettingKey(TYPE type, String name) {
		return "settings_key_codec_" + type.name().toLowerCase(Locale.US) + "_" + name;
	}
}
