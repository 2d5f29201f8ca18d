/*
 * Runs a chat flow from end to end after one sync for alice: the thread list opens Bob's chat, the
 * chat sends a message, and a menu action opens the gallery. The starred and blocked lists are
 * read afterwards. A second test inserts event rows directly and checks which ones each
 * EventTypeFilter selects. Both tests read the provider back through rows, which returns one
 * column in _id order as a list string.
 */
package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import unique.packagename.AppTest;
import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.block.BlockListActivity;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.events.EventsContract;
import unique.packagename.events.EventsContract.DataColumns;
import unique.packagename.events.ThreadsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.sync.ThreadsEventsSyncAdapter;
import unique.packagename.features.gallery.GalleryActivity;
import unique.packagename.features.starredmessages.StarredMessagesActivity;
import unique.packagename.messages.threads.EventTypeFilter;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.widget.PolicyOptionsChatFragment.ChatType;

public class MessagesTest extends AppTest {
	/**
	 * Bob's number serves as the thread number, the chat extra and the filter argument.
	 */
	private static final String BOB = "+48600300400";

	@Test
	public void threadOpensChatThatSendsStarsAndOpensGallery() throws Exception {
		logIn("alice", "alice123");
		Context ctx = RuntimeEnvironment.getApplication();
		Account account = new Account("alice", Authenticator.ACCOUNT_TYPE);
		AccountManager.get(ctx).addAccountExplicitly(account, "alice123", null);
		ThreadsEventsSyncAdapter.getInstance(ctx, true, "alice", null, false).onPerformSync(account, new Bundle(),
				EventsContract.AUTHORITY, null, new SyncResult());
		VippieApplication.setHelloCheck(true);
		TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		settle(800);
		ListView threads = null;
		// The last MsgThreadsFragment found wins; if none is found, threads stays null and the
		// count check throws NullPointerException.
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (f instanceof MsgThreadsFragment) threads = ((MsgThreadsFragment) f).getListView();
		}
		assertEquals(2, threads.getAdapter().getCount());
		// Position 1 is the second of the two threads, and the item id comes from the adapter, as
		// a real click would pass it.
		threads.performItemClick(null, 1, threads.getAdapter().getItemId(1));
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(BOB, intent.getStringExtra(MessagesFragmentActivity.EXTRA_NUMBER));

		MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, intent).setup().get();
		settle(300);
		ListView list = (ListView) chat.findViewById(R.id.messages_list);
		assertEquals(4, list.getAdapter().getCount());
		((TextView) chat.findViewById(R.id.message_input)).setText("Hello Bob");
		chat.findViewById(R.id.message_send).performClick();
		settle(300);
		// The send adds one row to the chat list, so 4 becomes 5.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("[Hello Bob]", column(DataColumns.CONTENT_URI, DataColumns.DATA1, "source_id=-1 AND subtype=1"));
		// Bob's number is quoted because it is compared as an SQL string; the thread's th_text
		// holds the sent text.
		assertEquals("[Hello Bob]", column(ThreadsContract.DataColumns.CONTENT_URI, "th_text", "th_number='" + BOB + "'"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
		// After the long click on row 0, menu item 1 starts GalleryActivity for Bob's chat as a
		// free chat.
		chat.onOptionsItemSelected(new RoboMenuItem(1));
		intent = shadowOf(chat).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(BOB, intent.getStringExtra(GalleryActivity.SET_CONTACT_NUMBER));
		assertEquals(ChatType.FREE_CHAT, intent.getSerializableExtra(GalleryActivity.SET_CHAT_TYPE));

		StarredMessagesActivity starred = Robolectric.buildActivity(StarredMessagesActivity.class,
				new Intent().putExtra(StarredMessagesActivity.EXTRA_ALL, true)).setup().get();
		BlockListActivity blocked = Robolectric.buildActivity(BlockListActivity.class).setup().get();
		settle(300);
		ListView starredList = (ListView) starred.findViewById(android.R.id.list);
		assertEquals(1, starredList.getAdapter().getCount());
		// Index 8 is the text column, as in the gallery test; index 1 of the blocked list holds
		// the number.
		assertEquals("Hi Alice, lunch today?", ((Cursor) starredList.getAdapter().getItem(0)).getString(8));
		ListView blockedList = (ListView) blocked.findViewById(android.R.id.list);
		assertEquals("+48700700700", ((Cursor) blockedList.getAdapter().getItem(0)).getString(1));
	}

	@Test
	public void eventTypeFiltersSelectFilesOrLinksOfOneChat() {
		String[][] rows = {{BOB, "3", "menu.pdf", "0"}, {BOB, "3", "old.pdf", "1"}, {BOB, "1", "see http://a.b/c", "0"},
				{BOB, "1", "https://x.y", "0"}, {BOB, "1", "no link", "0"}, {BOB, "2", "http://img.jpg", "0"},
				{"+4811", "3", "other.pdf", "0"}, {"group7", "3", "g.doc", "0"}, {"group7", "1", "http://g.h", "0"}};
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		for (String[] r : rows) {
			EventData e = new EventData(EventData.TYPE_MESSAGE, Integer.parseInt(r[1]), r[0], null, r[2]);
			ContentValues v = e.getContentValues();
			v.put(DataColumns.DELETED, Integer.parseInt(r[3]));
			cr.insert(DataColumns.CONTENT_URI, v);
		}
		// A call with subtype 3 and a .pdf text, which the file filter must not pick up.
		cr.insert(DataColumns.CONTENT_URI, new EventData(EventData.TYPE_CALL, 3, BOB, null, "x.pdf").getContentValues());
		assertEquals("[menu.pdf]", select(EventTypeFilter.FILE_ATTACHMENTS_FREE_CHAT, BOB));
		assertEquals("[see http://a.b/c, https://x.y]", select(EventTypeFilter.LINK_ATTACHMENTS_FREE_CHAT, BOB));
		assertEquals("[g.doc]", select(EventTypeFilter.FILE_ATTACHMENTS_GROUP_CHAT, "group7"));
		assertEquals("[http://g.h]", select(EventTypeFilter.LINK_ATTACHMENTS_GROUP_CHAT, "group7"));
	}

	private static String select(EventTypeFilter filter, String number) {
		// The filter supplies both the selection and its arguments for the given number.
		return rows(DataColumns.CONTENT_URI, DataColumns.DATA1, filter.getSelection(), filter.getSelectionArgs(number));
	}

	private static String column(Uri uri, String column, String selection) {
		return rows(uri, column, selection, null);
	}

	private static String rows(Uri uri, String column, String selection, String[] args) {
		List<String> values = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] {column},
				selection, args, "_id");
		while (c.moveToNext()) values.add(c.getString(0));
		c.close();
		return values.toString();
	}
}
