// Stand-in for the maker's SDK settings base class com.voipswitch.settings.Settings.
package com.voipswitch.settings;

public abstract class Settings {

	public interface Editor {
		void setSetting(String key, String value);
	}

	public abstract String getUserName();

	public abstract String getPassword();

	public abstract String getDisplayName();

	public abstract String getRegistrationNumber();

	public abstract Editor getEditor();
}
