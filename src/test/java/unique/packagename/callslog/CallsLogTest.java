package unique.packagename.callslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unique.packagename.AppTest;
import unique.packagename.InnerActivity;
import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.sync.ThreadsEventsSyncAdapter;
import unique.packagename.features.checkrate.ICheckRateHandler;
import unique.packagename.features.checkrate.ICheckRateHandler.RateInfo;
import unique.packagename.tabs.TabsFragmentActivity;

public class CallsLogTest extends AppTest {
	private Context mCtx;
	/**
	 * Its name and type must match the logged-in user and the account that the sync is run for.
	 */
	private final Account mAccount = new Account("alice", Authenticator.ACCOUNT_TYPE);

	@Before
	public void setUp() {
		sServer.reset();
		mCtx = RuntimeEnvironment.getApplication();
		logIn("alice", "alice123");
		AccountManager.get(mCtx).addAccountExplicitly(mAccount, "alice123", null);
		// The sync in setUp fills the events provider that the list, the details and count read.
		sync();
	}

	private void sync() {
		// Calls onPerformSync directly on the test thread, without the framework's sync manager,
		// so the rows are stored by the time sync returns.
		ThreadsEventsSyncAdapter.getInstance(mCtx, true, "alice", "call", false)
				.onPerformSync(mAccount, new Bundle(), EventsContract.AUTHORITY, null, new SyncResult());
	}

	private static String text(Object parent, int id) {
		// Activity and View both have findViewById but share no type, so the cast depends on the
		// runtime class; a missing id ends in NullPointerException.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private ActivityController<InnerActivity> details(String selection) {
		Cursor c = mCtx.getContentResolver().query(EventsContract.Call.CONTENT_URI,
				EventsContract.DataColumns.PROJECTION, selection, null, null);
		// The selection must match at least one row; the first match is used.
		c.moveToFirst();
		Bundle args = new Bundle();
		args.putParcelable(CallsLogInfoFragment.KEY_EVENT_DATA, new EventData(c));
		c.close();
		return Robolectric.buildActivity(InnerActivity.class,
				InnerActivity.newIntent(mCtx, CallsLogInfoFragment.class, args)).setup();
	}

	private InnerActivity openDetails(String selection) {
		return details(selection).get();
	}

	@Test
	public void callsLogTabItemOpensDetailsWithRowsRatesAndContactActions() throws Exception {
		TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class,
				TabsFragmentActivity.newInstance(mCtx, TabsFragmentActivity.Tabs.TAB_CALLSLOG)).setup().get();
		// A second of looper time lets background loading and HTTP replies post back before the
		// list is read.
		settle(1000);
		ListView list = null;
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (f instanceof CallsLogCursorFragment) {
				list = ((CallsLogCursorFragment) f).getListView();
			}
		}
		// Four call events are seeded; if the tab fragment is not found, list stays null and this
		// line throws.
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// newest first, the paid number shown without its prefix
		assertEquals("+48221234567", text(row, R.id.events_call_name));
		// The click makes the tabs activity request the details; the test then builds the
		// requested intent itself, since Robolectric does not launch it.
		list.performItemClick(row, 0, 0);

		InnerActivity info = Robolectric.buildActivity(InnerActivity.class,
				shadowOf(tabs).getNextStartedActivity()).setup().get();
		settle(1000);
		assertEquals("+48221234567", text(info, R.id.callslog_info_name));
		assertEquals(1, ((ViewGroup) info.findViewById(R.id.contact_callog_incoming)).getChildCount());
		assertEquals(View.VISIBLE, info.findViewById(R.id.int_call).getVisibility());
		assertEquals("$0.02 $0.05", text(info, R.id.call_rate) + " " + text(info, R.id.sms_rate));

		info.findViewById(R.id.panel_found_user_add_existing).performClick();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, shadowOf(info).getNextStartedActivity().getAction());
		info.findViewById(R.id.panel_found_user_add_new).performClick();
		Intent add = shadowOf(info).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
		// The new-contact intent is expected to carry +48221234567 in 00 form.
		assertEquals("0048221234567", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// Adding a contact closes the details screen.
		assertTrue(info.isFinishing());
	}

	@Test
	public void freeVideoCallButtonPlacesCallAndRecordsUnsyncedEventTillNextSync() {
		VippieApplication.register();
		InnerActivity info = openDetails("source_id = 102");
		assertEquals(View.GONE, info.findViewById(R.id.int_call).getVisibility());
		info.findViewById(R.id.freevid).performClick();

		CallActivity call = Robolectric.buildActivity(CallActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("+48600300400", text(call, R.id.call_number));
		assertEquals(call.getString(R.string.events_call_video), text(call, R.id.call_state));
		// source_id -1 marks the locally recorded row that is not yet synced; the next sync drops
		// it, which the count going from 1 to 0 checks.
		String unsynced = "source_id = -1 AND subtype = 2 AND number = '+48600300400'";
		assertEquals(1, count(unsynced));
		call.findViewById(R.id.call_hangup).performClick();
		assertTrue(call.isFinishing());
		sync();
		assertEquals(0, count(unsynced));
	}

	private int count(String selection) {
		Cursor c = mCtx.getContentResolver().query(EventsContract.Call.CONTENT_URI, null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void checkRateReportsCallAndSmsRateAndDestination() throws Exception {
		// The listener fires later on the main looper, so replies are collected in a list and read
		// after settle.
		final List<RateInfo> got = new ArrayList<>();
		ICheckRateHandler handler = VippieApplication.getFeaturesManager().getCheckRateHandler();
		handler.registerListener(new ICheckRateHandler.ICheckRateListener() {
			@Override
			public void onCheckRate(RateInfo info, String currentPrefix) {
				got.add(info);
			}

			@Override
			public void onError() {
			}
		});
		// The number is sent with the 00 prefix and comes back unchanged as the prefix field.
		handler.check(mCtx, "alice", "alice123", "00447700900123");
		settle(1000);
		// got.get(0) throws if no reply arrived within the second.
		RateInfo r = got.get(0);
		assertEquals("United Kingdom Mobile 0.080 0.050 00447700900123",
				r.mDestination + " " + r.mRate + " " + r.mSmsRate + " " + r.mPrefix);
	}

	@Test
	public void ratesAreCachedByCheckedNumberWithoutInt() {
		sServer.rates.clear();
		InnerActivity info = openDetails("source_id = 104");
		CallsLogInfoFragment f = (CallsLogInfoFragment) info.getSupportFragmentManager().getFragments().get(0);
		// The checked number int000048221234567 is cached under 000048221234567, with the int
		// prefix removed from the key.
		f.onCheckRate(new RateInfo("Poland", "0.5", "0.25", null, "int000048221234567"), null);
		assertEquals(Collections.singleton("000048221234567"), f.mRatesMap.keySet());
		// Rates are shown with two decimals, so 0.5 is shown as $0.50.
		assertEquals("$0.50 $0.25", text(info, R.id.call_rate) + " " + text(info, R.id.sms_rate));
		// a null info and an empty rate change nothing
		f.setObtainedRate(null);
		// An empty rate for the same number leaves both shown rates at their earlier values.
		f.onCheckRate(new RateInfo("Poland", "", "", null, "000048221234567"), null);
		assertEquals("$0.50 $0.25", text(info, R.id.call_rate) + " " + text(info, R.id.sms_rate));
	}

	@Test
	public void detailsIgnoreAnotherNumbersRateAndStopListeningOnceClosed() throws Exception {
		ActivityController<InnerActivity> details;
		CallsLogInfoFragment f;
		synchronized (sServer) { // another number's rate comes in before this number's own
			details = details("source_id = 104");
			f = (CallsLogInfoFragment) details.get().getSupportFragmentManager().getFragments().get(0);
			f.onCheckRate(new RateInfo("France", "0.1", "0.1", null, "0033123456"), null);
		}
		InnerActivity info = details.get();
		settle(1000);
		assertEquals("$0.02 $0.05", text(info, R.id.call_rate) + " " + text(info, R.id.sms_rate));

		// Once the activity is destroyed, a rate checked for another number must not reach the
		// fragment's cache.
		details.pause().stop().destroy();
		VippieApplication.getFeaturesManager().getCheckRateHandler().check(mCtx, "alice", "alice123", "00447700900123");
		settle(1000);
		assertFalse(f.mRatesMap.containsKey("00447700900123"));
	}
}
