package unique.packagename.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;

import unique.packagename.AppTest;
import unique.packagename.VippieApplication;
import unique.packagename.features.profile.UserProfileHttpAction;
import unique.packagename.features.recharge.RechargeAmount;
import unique.packagename.features.tellfriend.ReferUtil;
import unique.packagename.http.HttpActionResponse.Status;
import unique.packagename.settings.SettingsEditor;

/** Each HTTP action against the web API stand-in, and the reply-parsing branches. */
public class HttpActionsTest extends AppTest {
	/**
	 * Application context shared by run and the async task.
	 */
	private Context mContext;

	@Before
	public void setUp() {
		sServer.reset();
		mContext = VippieApplication.getContext();
		logIn("alice", "alice123");
	}

	private HttpActionResponse run(IHttpAction action) {
		// Synchronous, unlike the async task in the balance test, so no settle is needed after it.
		return HttpRequestTask.execute(mContext, action);
	}

	@Test
	public void resellerBalanceGivesTheBalanceText() throws Exception {
		// A one-slot array lets the anonymous callback hand the response back, since a captured
		// local cannot be reassigned. If the callback has not run by the time the asserts run,
		// got[0] is still null and the next line throws NullPointerException.
		final HttpActionResponse[] got = new HttpActionResponse[1];
		new HttpRequestAsyncTask(mContext) {
			@Override
			public void onResponseResult(HttpActionResponse response) {
				got[0] = response;
			}
		}.execute(HttpAction.ResellerBalance);
		settle(1500);
		assertEquals(Status.OK, got[0].getStatus());
		assertArrayEquals(new String[] {"12.50"}, got[0].getResults());
	}

	@Test
	public void callThruGivesTheAccessNumbers() {
		HttpActionResponse r = run(HttpAction.CallThru);
		assertEquals(Status.OK, r.getStatus());
		assertEquals(sServer.accessNumbers, Arrays.asList(r.getResults()[0].trim().split("\n")));
	}

	@Test
	public void shopPaymentsAnswerUnpaid() {
		HttpActionResponse start = run(HttpAction.GooglePaymentId);
		assertEquals(Status.FAIL, start.getStatus());
		// A failed payment-id call gives null results rather than an empty array.
		assertNull(start.getResults());
		HttpActionResponse fin = run(HttpAction.AmazonPayment);
		assertEquals(Status.AUTH_FAIL, fin.getStatus());
		// The message quotes the purchase id, which is empty here.
		assertArrayEquals(new String[] {"Purchase '' is not paid"}, fin.getResults());
	}

	@Test
	public void balanceTemplateChoosesGetOrPostWithPin() throws Exception {
		logIn("bob", "bob123");
		SettingsEditor editor = VippieApplication.getSettings().getEditor();
		editor.setSetting("settings_key_balance_url", "http://127.0.0.1:8181/balance.ashx?pin=@user@");
		// When the URL carries the @user@ placeholder, the login is put into the URL, the method
		// is GET and there is no body.
		assertArrayEquals(new String[] {"3.00"}, run(HttpAction.Balance).getResults());
		assertEquals(IHttpAction.HttpMethod.GET, HttpAction.Balance.getHttpMethod());
		assertNull(HttpAction.Balance.getRequestBody());

		editor.setSetting("settings_key_balance_url", "http://127.0.0.1:8181/balance.ashx");
		assertArrayEquals(new String[] {"3.00"}, run(HttpAction.Balance).getResults());
		// The method is read again after the URL change, so it follows the current setting:
		// without the placeholder it is POST, and the login goes into the form body as pin=bob.
		assertEquals(IHttpAction.HttpMethod.POST, HttpAction.Balance.getHttpMethod());
		assertEquals("pin=bob&f=getClientBalance", EntityUtils.toString(HttpAction.Balance.getRequestBody()));

		logIn("b&b 1", "x");
		editor.setSetting("settings_key_balance_url", "http://127.0.0.1:8181/balance.ashx?pin=@user@");
		// The login is URL-encoded when it replaces the placeholder: "b&b 1" becomes b%26b%201.
		assertEquals("http://127.0.0.1:8181/balance.ashx?pin=b%26b%201", HttpAction.Balance.getUrl());
	}

	@Test
	public void loginParsesTheServerAddressFromXml() {
		assertEquals(Status.FAIL, run(HttpAction.Login).getStatus()); // no URL in this build
		HttpActionResponse ok = HttpAction.Login.getActionResponse("<server><address>127.0.0.1</address>"
				+ "<port>5060</port><new_tunnel_port>1305</new_tunnel_port></server>", null);
		assertEquals(Status.OK, ok.getStatus());
		assertArrayEquals(new String[] {"127.0.0.1", "5060", "1305", null}, ok.getResults());
		assertEquals(Status.FAIL, HttpAction.Login.getActionResponse("<server><address>a</address></server>", null).getStatus());
		// Even with both address and port present, a reply carrying a DOCTYPE fails.
		assertEquals(Status.FAIL, HttpAction.Login.getActionResponse("<!DOCTYPE server><server><address>a</address>"
				+ "<port>1</port></server>", null).getStatus());
	}

	@Test
	public void referralGivesTheListAndReferUtilKeepsTheFlagOnlyOnOk() throws Exception {
		ReferalHttpAction action = new ReferalHttpAction();
		// The request body is the login being asked about.
		action.setRequestBody(new String[] {"alice"});
		HttpActionResponse r = run(action);
		assertEquals(Status.OK, r.getStatus());
		assertArrayEquals(new String[] {"+48600300400", "+447700900123"}, r.getResults());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		logIn("alice", "wrong");
		ReferUtil.checkRefering(activity); // the stand-in answers 401: no JSON list
		settle(1500);
		String key = "settings_key_refered_login";
		// After the failed call the flag keeps the empty string, and only the OK reply at the
		// right password stores the login.
		assertEquals("", VippieApplication.getSettings().getEditor().get(key).getValue());
		logIn("alice", "alice123");
		ReferUtil.checkRefering(activity);
		settle(1500);
		assertEquals("alice", VippieApplication.getSettings().getEditor().get(key).getValue());
	}

	@Test
	public void topUpLooksUpTheOperatorAndDebitsTheBalance() throws Exception {
		HttpTransferLookup lookup = new HttpTransferLookup();
		lookup.setRequestBody(new String[] {"+48601234567"});
		HttpActionResponse found = run(lookup);
		assertEquals(Status.OK, found.getStatus());
		// The lookup reply is a raw JSON string in results[0], with the operator and its products
		// under "result".
		JSONObject result = new JSONObject(found.getResults()[0]).getJSONObject("result");
		assertEquals("102", result.getString("operatorId"));
		JSONArray products = result.getJSONArray("products");
		assertEquals("O5", products.getJSONObject(0).getString("id"));
		assertEquals("O20", products.getJSONObject(1).getString("id"));

		HttpActionResponse done = run(new HttpTransferDo("+48601234567", "PL", "102", "O5"));
		assertEquals(Status.OK, done.getStatus());
		assertTrue(done.getResults()[0].contains("\"balance\":\"7.50\""));
		assertEquals(7.5, sServer.users.get("alice").balance, 1e-9);

		HttpActionResponse tooDear = run(new HttpTransferDo("+48601234567", "PL", "102", "O20"));
		assertEquals(Status.FAIL, tooDear.getStatus()); // result:false
		// The refused O20 top-up reports error code 999 and leaves the balance at 7.5.
		assertEquals(999, tooDear.getErrorCode());
		assertEquals(7.5, sServer.users.get("alice").balance, 1e-9);

		// setRequestBody replaces the earlier number, so the same lookup object is reused.
		lookup.setRequestBody(new String[] {"+99912345"});
		assertEquals(Status.FAIL, run(lookup).getStatus()); // reply with an error
		logIn("alice", "wrong");
		HttpActionResponse bad = run(new HttpTransferDo("+48601234567", "PL", "102", "O5"));
		assertEquals(999, bad.getErrorCode()); // no result in the reply
		assertEquals(Status.FAIL, bad.getStatus());
	}

	@Test
	public void userProfileGivesTheProfileOrFailsOnAShortReply() throws Exception {
		HttpActionResponse r = run(new UserProfileHttpAction("bob"));
		assertEquals(Status.OK, r.getStatus());
		assertEquals("Bob Jones", new JSONObject(r.getResults()[0]).getString("name"));
		// The two-argument form carries a password; with a wrong one the results hold a fixed
		// message instead of the reply.
		HttpActionResponse wrong = run(new UserProfileHttpAction("alice", "wrong")); // "406"
		assertEquals(Status.FAIL, wrong.getStatus());
		assertArrayEquals(new String[] {"Get user profile failed."}, wrong.getResults());
	}

	@Test
	public void chargeAmountsBuildsTheRequestAndParsesTheReply() {
		SoapAction action = new SoapAction.ChargeAmountsSoapAction();
		assertEquals("http://127.0.0.1:8181/shop/wsOnlineShop.asmx", action.getUrl());
		SoapObject request = action.getRequest();
		assertEquals("GetAutoChargeAmounts", request.getName());
		assertEquals(action.getNamespace(), request.getNamespace());
		// The request carries two positional properties, -1 and 32, as boxed integers.
		assertEquals(-1, request.getProperty(0));
		assertEquals(32, request.getProperty(1));

		SoapObject reply = new SoapObject(action.getNamespace(), "GetAutoChargeAmountsResult");
		// Each child is an "Amount" object whose values are attributes, not properties.
		// parseResponse turns them into RechargeAmount in the same order and parses "12.5" as
		// 12.5. A delta of 0 demands exact equality.
		reply.addProperty("a", new SoapObject(null, "Amount").addAttribute("Amount", "5").addAttribute("Description", "Five"));
		reply.addProperty("a", new SoapObject(null, "Amount").addAttribute("Amount", "12.5").addAttribute("Description", "More"));
		RechargeAmount[] amounts = (RechargeAmount[]) action.parseResponse(reply);
		assertEquals(2, amounts.length);
		assertEquals(5.0, amounts[0].getAmount(), 0);
		assertEquals("Five", amounts[0].getDescription());
		assertEquals(12.5, amounts[1].getAmount(), 0);
		assertEquals("More", amounts[1].getDescription());
	}
}
