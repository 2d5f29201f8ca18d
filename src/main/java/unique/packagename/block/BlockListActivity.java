/*
 * Shows the blocked numbers in a list. A CursorLoader queries the Blocked table sorted by number,
 * and its callbacks swap the cursor into a SimpleCursorAdapter that puts each number in a one-line
 * row. An empty-state text shows when the table has no rows.
 */
package unique.packagename.block;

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
import unique.packagename.events.EventsContract.Blocked;

/** The blocked numbers (kept by the blocked / unblocked sync commands). */
public class BlockListActivity extends VippieActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private SimpleCursorAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_plain_list);
		setupActionBar();
		ListView list = (ListView) findViewById(android.R.id.list);
		((TextView) findViewById(android.R.id.empty)).setText(R.string.block_list_empty);
		list.setEmptyView(findViewById(android.R.id.empty));
		// The adapter starts with a null cursor, and rows appear once onLoadFinished swaps one in;
		// flags 0 leaves requerying to the loader.
		mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
				new String[] {Blocked.NUMBER}, new int[] {android.R.id.text1}, 0);
		list.setAdapter(mAdapter);
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The _ID column has to be in the projection because the cursor adapter needs it.
		return new CursorLoader(this, Blocked.CONTENT_URI, new String[] {Blocked._ID, Blocked.NUMBER}, null, null,
				Blocked.NUMBER);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here keeps the adapter from using one the loader is about to close.
		mAdapter.swapCursor(null);
	}

	@Override
	public String getName() {
		return getString(R.string.block_list_title);
	}
}
