/*
 * Runs ProvisioningAction synchronously through HttpRequestTask.execute and checks both the
 * response and what it leaves in AndroidSettings. A known code yields the user's credentials, plus
 * a web server URL that later API URIs are built from. An unknown code yields a failure and stores
 * nothing.
 */
package unique.packagename.registration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;
import unique.packagename.http.HttpRequestTask;
import unique.packagename.registration.provisioning.ProvisioningAction;
import unique.packagename.settings.AndroidSettings;

public class ProvisioningActionTest extends RegistrationBase {

	private static HttpActionResponse provision(String code) {
		return HttpRequestTask.execute(RuntimeEnvironment.getApplication(), new ProvisioningAction(code));
	}

	@Test
	public void codeStoresCredentialsAndServerForLaterCalls() {
		// The server keys the code under the demo prefix and maps it to a user and a server URL;
		// the password in the results comes from that user's own record.
		sServer.provisioning.put("demo/ALT789", new String[]{"bob", "http://127.0.0.1:8181/alt"});
		HttpActionResponse r = provision("ALT789");
		assertEquals(Status.OK, r.getStatus());
		assertArrayEquals(new String[]{"bob", "bob123"}, r.getResults());
		AndroidSettings s = VippieApplication.getSettings();
		assertEquals("bob", s.getUserName());
		assertEquals("bob123", s.getPassword());
		assertEquals("http://127.0.0.1:8181/alt", s.getEditor().get("web_server_url").getValue());
		// createUri appends the path to the stored URL, so later calls go to the provisioned
		// server.
		assertEquals("http://127.0.0.1:8181/alt/hello.ashx", VippieApplication.getWAServersProvider().createUri("/hello.ashx"));
	}

	@Test
	public void unknownCodeFailsAndStoresNothing() {
		HttpActionResponse r = provision("NOPE00"); // the stand-in answers 404
		// The HTTP status is passed through as the response's error code.
		assertEquals(Status.FAIL, r.getStatus());
		assertEquals(404, r.getErrorCode());
		AndroidSettings s = VippieApplication.getSettings();
		assertEquals("", s.getUserName());
		assertEquals("", s.getPassword());
		// An unset setting reads back as an empty string here, not null.
		assertEquals("", s.getEditor().get("web_server_url").getValue());
	}
}
