/*
 * Lists starred messages that are not deleted, newest first, through a CursorLoader on the events
 * provider that feeds the shared events adapter; an empty text shows when nothing matches.
 */
package unique.packagename.features.starredmessages;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import unique.packagename.R;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.events.EventsContract.DataColumns;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.threads.EventsFragment;

/** Starred messages: of every thread with extra "all", else of the thread given by extra "number". */
public class StarredMessagesActivity extends VippieActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String EXTRA_ALL = "all";

	private SimpleCursorAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_plain_list);
		setupActionBar();
		ListView list = (ListView) findViewById(android.R.id.list);
		((TextView) findViewById(android.R.id.empty)).setText(R.string.starred_messages_empty);
		list.setEmptyView(findViewById(android.R.id.empty));
		mAdapter = EventsFragment.createAdapter(this, true);
		list.setAdapter(mAdapter);
		// Loader id 0 is the only loader; on recreation it reconnects to the existing one instead
		// of querying again.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Each placeholder takes one argument in order: STARRED=1 and DELETED=0.
		String selection = DataColumns.STARRED + "=? AND " + DataColumns.DELETED + "=?";
		String[] selectionArgs = {"1", "0"};
		if (!getIntent().getBooleanExtra(EXTRA_ALL, false)) {
			selection += " AND " + DataColumns.NUMBER + "=?";
			// The array is rebuilt so its three values line up with the three placeholders, with
			// the thread's number last.
			selectionArgs = new String[] {"1", "0", getIntent().getStringExtra(MessagesFragmentActivity.EXTRA_NUMBER)};
		}
		return new CursorLoader(this, DataColumns.CONTENT_URI, DataColumns.PROJECTION, selection, selectionArgs,
				DataColumns.DATE + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The loader owns the cursor; swapCursor hands it to the adapter without closing the
		// previous one.
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
	}

	@Override
	public String getName() {
		return getString(R.string.starred_messages_title);
	}
}
