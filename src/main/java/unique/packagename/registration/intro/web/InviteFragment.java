/*
 * Second web intro page: it gives IntroFragment the INTRO_PAGE2 parameter as its URL and 2 as its
 * page number, with no name.
 */
package unique.packagename.registration.intro.web;

import android.content.Context;

import unique.packagename.version.VParametersManager;

public class InviteFragment extends IntroFragment {

	@Override
	public String getPageUrl() {
		return VParametersManager.getStringParameter(VParametersManager.VParameter.INTRO_PAGE2, null);
	}

	@Override
	public String getName(Context context) {
		return null;
	}

	@Override
	public int getPageNumber() {
		return 2;
	}
}
