package unique.packagename.features;

import unique.packagename.features.checkrate.HttpCheckRate;
import unique.packagename.features.checkrate.ICheckRateHandler;
import unique.packagename.features.checkrate.VippieHttpCheckRate;
import unique.packagename.util.VersionManager;

/**
 * The optional features of this build configuration.
 */
public class FeaturesManager {

	private ICheckRateHandler mCheckRateHandler;

	/** The rate checker chosen by VersionManager.CHECK_RATE, made once; null when there is none. */
	public synchronized ICheckRateHandler getCheckRateHandler() {
		if (mCheckRateHandler == null) {
			if (VersionManager.CHECK_RATE == VersionManager.CHECK_RATE_HTTP_VIPPIE2) {
				mCheckRateHandler = new VippieHttpCheckRate();
			} else if (VersionManager.CHECK_RATE == VersionManager.CHECK_RATE_HTTP) {
				mCheckRateHandler = new HttpCheckRate();
			}
		}
		return mCheckRateHandler;
	}
}
