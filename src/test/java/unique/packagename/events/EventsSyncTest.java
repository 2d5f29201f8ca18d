package unique.packagename.events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unique.packagename.AppTest;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.events.data.EventData;
import unique.packagename.events.service.EventsService;
import unique.packagename.events.service.EventsServiceForTextMessage;
import unique.packagename.events.sync.EventsSyncService;
import unique.packagename.events.sync.ThreadsEventsSyncAdapter;
import unique.packagename.features.profile.UserProfileProvider;
import webapi.WebApiServer;

public class EventsSyncTest extends AppTest {
	private static final Uri EVENTS = EventsContract.DataColumns.CONTENT_URI;
	private Context mCtx;
	private ContentResolver mCr;
	private final Account mAccount = new Account("alice", Authenticator.ACCOUNT_TYPE);

	@Before
	public void setUp() throws Exception {
		// a new process for the app: the adapter singleton of an earlier test holds that test's context
		Field instance = ThreadsEventsSyncAdapter.class.getDeclaredField("instance");
		// The field is not accessible from outside, so access has to be forced before it can be
		// written.
		instance.setAccessible(true);
		// With the field set to null, the next getInstance builds a new adapter with this test's
		// context.
		instance.set(null, null);
		sServer.reset();
		mCtx = RuntimeEnvironment.getApplication();
		mCr = mCtx.getContentResolver();
		logIn("alice", "alice123");
		AccountManager.get(mCtx).addAccountExplicitly(mAccount, "alice123", null);
	}

	private void sync() {
		ThreadsEventsSyncAdapter.getInstance(mCtx, true, "alice", null, false)
				.onPerformSync(mAccount, new Bundle(), EventsContract.AUTHORITY, null, new SyncResult());
	}

	/** The values of column expression col of the rows matching selection, sorted, joined by spaces. */
	private String values(Uri uri, String col, String selection) {
		// The column expression is also the sort order, so source_id||'|'||data1 sorts by source
		// id as text.
		Cursor c = mCr.query(uri, new String[] {col}, selection, null, col);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append(' ');
		}
		c.close();
		// No matching rows give the empty string, which several tests assert.
		return sb.toString().trim();
	}

	private long insert(int sourceId, int type, String number, String data1) {
		// Builds the row through EventData so that it has the columns the app writes; the given
		// source id then replaces the one it set, with -1 for rows not yet synced.
		ContentValues v = new EventData(type, 1, number, null, data1).getContentValues();
		v.put("source_id", sourceId);
		// The provider returns a URI that ends in the new row id.
		return Long.parseLong(mCr.insert(EVENTS, v).getLastPathSegment());
	}

	private void command(int id, String number, String data) {
		// Queues a server event of type 3 for alice with data as its payload; the same date is
		// used for every command.
		sServer.events.add(new WebApiServer.Event(Integer.toString(id), "alice", number, "", "3", "0",
				"2024-06-01T00:00:00Z", data, "0"));
	}

	@Test
	public void syncAdapterDownloadsEventsThreadsAndSetsFlag() {
		final List<String> broadcasts = new ArrayList<>();
		mCtx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getStringExtra(ThreadsEventsSyncAdapter.EVENTS_SYNC_ACTION));
			}
		}, new IntentFilter(ThreadsEventsSyncAdapter.EVENTS_SYNC_ACTION));
		// the host binds the sync service; its adapter runs this same download through EventsService.performSync
		assertNotNull(Robolectric.buildService(EventsSyncService.class).create().get().onBind(new Intent()));
		sync();
		// Broadcasts sent during the sync reach receivers only when the main looper runs.
		ShadowLooper.idleMainLooper();

		// Type 1 rows sorted by source id: Bob's number gets his contact name, while +48221234567
		// keeps the number as its display name.
		assertEquals("101|65|Bob Jones 102|120|Bob Jones 103|0|Carol White 104|30|+48221234567",
				values(EVENTS, "source_id||'|'||data1||'|'||display_name", "type = 1"));
		assertEquals("201 202 203 204 205", values(EVENTS, "source_id", "type <> 1"));
		assertEquals("+447700900123|See you tomorrow +48600300400|Look at http://127.0.0.1:8181/callthrough.txt",
				values(ThreadsContract.DataColumns.CONTENT_URI, "th_number||'|'||th_text", null));
		assertEquals("+48700700700", values(EventsContract.Blocked.CONTENT_URI, "number", null));
		// The finished flag is stored in the account's user data as the string true.
		assertEquals("true", AccountManager.get(mCtx).getUserData(mAccount, ThreadsEventsSyncAdapter.EVENTS_SYNC_FINISHED));
		// Exactly two broadcasts are expected, started and then finished, in that order.
		assertArrayEquals(new String[] {ThreadsEventsSyncAdapter.EVENTS_SYNC_STARTED,
				ThreadsEventsSyncAdapter.EVENTS_SYNC_FINISHED}, broadcasts.toArray());
	}

	@Test
	public void eventsServiceForTextMessageDownloadsMessagesOnly() throws Exception {
		EventsServiceForTextMessage service = Robolectric.buildService(EventsServiceForTextMessage.class).create()
				.startCommand(0, 1).get();
		// Polls up to 100 times, settling 50 ms each time, until the service stops itself after
		// its download.
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
			settle(50);
		}
		// Only the five message events, 201 to 205, are stored; call events 101 to 104 are not.
		assertEquals("201 202 203 204 205", values(EVENTS, "source_id", null));
	}

	@Test
	public void bothServicesStartedTogetherDownloadOneAtATimeAndStoreEachNewEventOnce() throws Exception {
		// A first sync stores the seeded events, so only 500 and 600 are new to the services.
		sync();
		sServer.events.add(new WebApiServer.Event("500", "alice", "+48600300400", "Bob Jones", "1", "1",
				"2024-06-02T00:00:00Z", "10", "0"));
		sServer.events.add(new WebApiServer.Event("600", "alice", "+15550123", "", "2", "1", "2024-06-02T00:00:00Z",
				"new", "0"));
		final List<String> broadcasts = new ArrayList<>();
		mCtx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getStringExtra(ThreadsEventsSyncAdapter.EVENTS_SYNC_ACTION));
			}
		}, new IntentFilter(ThreadsEventsSyncAdapter.EVENTS_SYNC_ACTION));
		EventsService calls, messages;
		synchronized (sServer) { // the stand-in answers no request meanwhile: the first download is under way
			calls = Robolectric.buildService(EventsService.class).create().startCommand(0, 1).get();
			messages = Robolectric.buildService(EventsServiceForTextMessage.class).create().startCommand(0, 1).get();
			settle(1000);
			// Only the first download's started broadcast has gone out.
			assertEquals(1, broadcasts.size()); // the second waits for it
		}
		for (int i = 0; i < 200 && !(shadowOf(calls).isStoppedBySelf() && shadowOf(messages).isStoppedBySelf()); i++) {
			settle(50);
		}
		// Four broadcasts means started and finished once for each service, so the two downloads
		// ran one after the other.
		assertEquals(4, broadcasts.size());
		// Each new event is stored once, even though both services downloaded from the same server
		// list.
		assertEquals("500 600", values(EVENTS, "source_id", "source_id >= 500"));
		assertEquals("+15550123", values(ThreadsContract.DataColumns.CONTENT_URI, "th_number", "th_number = '+15550123'"));
	}

	@Test
	public void mergeUpdatesBySourceIdMatchesByContentSkipsDeletedUpdatesThreadsDropsUnsyncedCalls() {
		// The local row with source id 101 is updated in place when server event 101 arrives: its
		// _id stays and data1 becomes 65.
		long bySourceId = insert(101, 1, "+48600300400", "1");
		// An unsynced message with the same number and text as server event 205 is matched by its
		// content, takes source id 205 and keeps its _id.
		long byContent = insert(-1, 2, "+447700900123", "See you tomorrow");
		// An unsynced call that has no server counterpart is dropped by the sync.
		insert(-1, 1, "+15550001", "5");
		ContentValues thread = new ContentValues();
		thread.put("th_number", "+48600300400");
		thread.put("th_type", 2);
		thread.put("th_text", "old");
		String threadId = mCr.insert(ThreadsContract.DataColumns.CONTENT_URI, thread).getLastPathSegment();
		sync();
		assertEquals(threadId + "|Look at http://127.0.0.1:8181/callthrough.txt",
				values(ThreadsContract.DataColumns.CONTENT_URI, "_id||'|'||th_text", "th_number = '+48600300400'"));
		assertEquals(bySourceId + "|65|Bob Jones", values(EVENTS, "_id||'|'||data1||'|'||display_name", "source_id = 101"));
		assertEquals(Long.toString(byContent), values(EVENTS, "_id", "source_id = 205"));
		// No row with source id -1 is left, and server event 206, which the test name counts as
		// deleted, is not stored.
		assertEquals("", values(EVENTS, "_id", "source_id IN (-1, 206)"));
	}

	@Test
	public void commandsRunOncePerNumberLastByIdWinsAndAreNotStored() throws Exception {
		// This blocked number is gone after the sync, since the result lists only +48111 and
		// +48700700700.
		ContentValues blocked = new ContentValues();
		blocked.put("number", "+48800800800");
		mCr.insert(EventsContract.Blocked.CONTENT_URI, blocked);
		// reply order differs from id order: the higher id wins for each number
		command(311, "+48111", "cmd:{\"blocked\":\"+48111\"}");
		command(310, "+48111", "cmd:{\"unblocked\":\"+48111\"}");
		command(313, "+48222", "cmd:{\"unblocked\":\"+48222\"}");
		command(312, "+48222", "cmd:{\"blocked\":\"+48222\"}");
		command(314, "+48333", "cmd:{\"note\":\"blocked\"}"); // names no number: skipped
		sync();
		// Gives the profile refetch time to post back.
		settle(1000);
		assertEquals("+48111 +48700700700", values(EventsContract.Blocked.CONTENT_URI, "number", null));
		// Command events are acted on but never stored as rows.
		assertEquals("", values(EVENTS, "_id", "type = 3"));
		// the "phones" command refetched the profile
		assertEquals("+48500100200", UserProfileProvider.getMyProfile().getPhone());
	}

	@Test
	public void replyOf500EventsIsSkipped499Processed() {
		// Adding copies from index 13 up to 499 adds 487 of them to the 13 seeded events, so the
		// reply holds exactly 500.
		WebApiServer.Event copy = sServer.events.get(2);
		for (int i = 13; i < 500; i++) {
			sServer.events.add(copy);
		}
		insert(-1, 1, "+15550001", "5");
		sync();
		// A reply of 500 events is skipped as a whole: nothing is stored, the blocked list stays
		// empty and the unsynced local call is gone as well.
		assertEquals("", values(EVENTS, "_id", null));
		assertEquals("", values(EventsContract.Blocked.CONTENT_URI, "number", null));
		// remove(Object) drops only the first occurrence, which is the original at index 2,
		// leaving 499.
		sServer.events.remove(copy);
		sync();
		// Processing the 499 events leaves nine rows, since the many copies of one event add no
		// rows of their own.
		assertEquals("9", values(EVENTS, "count(*)", null));
	}
}
