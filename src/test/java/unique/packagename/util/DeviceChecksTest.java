/*
 * Checks VersionManager's device tests against model strings set through ShadowBuild. It also
 * checks VParametersManager's typed getters, first on the loaded parameters and then on JSON
 * swapped into its static json field, which is reloaded afterwards.
 */
package unique.packagename.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import unique.packagename.AppTest;
import unique.packagename.VippieApplication;
import unique.packagename.version.VParametersManager;
import unique.packagename.version.VParametersManager.VParameter;

/** The device checks by model and the typed parameter getters. */
public class DeviceChecksTest extends AppTest {

	@Test
	public void devicesAreToldByModel() {
		// "Nexus S 4G" counts as both Samsung and Nexus-branded. "Nexus 5X" is Nexus only.
		// "lg-H815" is an LG model but not Nexus.
		ShadowBuild.setModel("Nexus S 4G");
		assertTrue(VersionManager.isSamsung());
		assertTrue(VersionManager.isGoogleNexusBranded());
		ShadowBuild.setModel("Nexus 5X");
		assertFalse(VersionManager.isSamsung());
		assertTrue(VersionManager.isGoogleNexusBranded());
		assertFalse(VersionManager.isLgGxModel());
		ShadowBuild.setModel("lg-H815");
		assertTrue(VersionManager.isLgGxModel());
		assertFalse(VersionManager.isGoogleNexusBranded());
	}

	@Test
	public void parametersAreParsedByType() throws Exception {
		Context ctx = VippieApplication.getContext();
		assertEquals(5060, VParametersManager.getIntParameter(VParameter.SIP_PORT, ctx));
		assertTrue(VParametersManager.getBooleanParameter(VParameter.CALL_THROUGH_ENABLE, ctx));
		assertFalse(VParametersManager.getBooleanParameter(VParameter.ADMOB_ENABLED, ctx));
		// The parameters' static json field is replaced by reflection, so the getters read only
		// these two keys.
		ReflectionHelpers.setStaticField(VParametersManager.class, "json",
				new JSONObject("{\"WEB_INTRO\":\"TRUE\",\"LOGIN_ONLY\":\"yes\"}"));
		try {
			// "TRUE" reads as true, ignoring case, while "yes" reads as false.
			assertTrue(VParametersManager.getBooleanParameter(VParameter.WEB_INTRO, ctx));
			assertFalse(VParametersManager.getBooleanParameter(VParameter.LOGIN_ONLY, ctx));
			assertFalse(VParametersManager.getBooleanParameter(VParameter.ADMOB_ENABLED, ctx)); // missing
			// A missing key gives 0 for an int and "" for a string.
			assertEquals(0, VParametersManager.getIntParameter(VParameter.SIP_PORT, ctx));
			assertEquals("", VParametersManager.getStringParameter(VParameter.REFER_URL, ctx));
		} finally {
			// Reloading the parameters in finally keeps this JSON from leaking into other tests.
			VParametersManager.initliaizeJson(ctx);
		}
	}
}
