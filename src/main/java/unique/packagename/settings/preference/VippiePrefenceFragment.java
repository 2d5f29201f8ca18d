package unique.packagename.settings.preference;

import android.preference.PreferenceFragment;

/**
 * Base of the settings screens; preference headers may name it directly.
 */
public class VippiePrefenceFragment extends PreferenceFragment {

	public VippiePrefenceFragment() {
	}
}
