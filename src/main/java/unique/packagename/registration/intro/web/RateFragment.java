/*
 * Third web intro page: it gives IntroFragment the INTRO_PAGE3 parameter as its URL and 3 as its
 * page number, with no name.
 */
package unique.packagename.registration.intro.web;

import android.content.Context;

import unique.packagename.version.VParametersManager;

public class RateFragment extends IntroFragment {

	@Override
	public String getPageUrl() {
		return VParametersManager.getStringParameter(VParametersManager.VParameter.INTRO_PAGE3, null);
	}

	@Override
	public String getName(Context context) {
		return null;
	}

	@Override
	public int getPageNumber() {
		return 3;
	}
}
