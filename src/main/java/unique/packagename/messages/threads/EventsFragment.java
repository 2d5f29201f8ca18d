/*
 * Shows the events of one chat, chosen by an EventTypeFilter and a number that newInstance stores
 * in the arguments. onCreateLoader reads both back to build the query, ordered by date, newest
 * first. The loader callbacks swap each result into an adapter made by createAdapter.
 * createAdapter is static and takes a showNumber flag, so it can build adapters for other lists
 * too; this fragment passes false.
 */
package unique.packagename.messages.threads;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import unique.packagename.IVippieFragment;
import unique.packagename.R;
import unique.packagename.events.EventsContract.DataColumns;

/** The events of one chat that match an {@link EventTypeFilter} (the gallery's docs and links tabs). */
public class EventsFragment extends ListFragment implements IVippieFragment, LoaderManager.LoaderCallbacks<Cursor> {

	private static final String ARG_FILTER = "filter";
	private static final String ARG_NUMBER = "number";

	private SimpleCursorAdapter mAdapter;

	public static EventsFragment newInstance(EventTypeFilter filter, String contactNumber) {
		EventsFragment fragment = new EventsFragment();
		Bundle args = new Bundle();
		// The enum goes in as Serializable and is read back with getSerializable in both
		// onCreateLoader and getName.
		args.putSerializable(ARG_FILTER, filter);
		args.putString(ARG_NUMBER, contactNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/** Rows of DataColumns.PROJECTION: the text, then the date (with the number and a star when asked). */
	public static SimpleCursorAdapter createAdapter(Context context, final boolean showNumber) {
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_2, null,
				new String[] {DataColumns.DATA1, DataColumns.DATE}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor c, int column) {
				// Returning false for every column but DATE lets the default binding put DATA1
				// into text1 unchanged.
				if (!DataColumns.DATE.equals(c.getColumnName(column))) {
					return false;
				}
				StringBuilder sb = new StringBuilder();
				// The binder reads STARRED and, when showNumber is true, NUMBER from the same row,
				// so the cursor must contain those columns or getColumnIndexOrThrow throws.
				if (c.getInt(c.getColumnIndexOrThrow(DataColumns.STARRED)) != 0) {
					sb.append("\u2605 ");
				}
				if (showNumber) {
					sb.append(c.getString(c.getColumnIndexOrThrow(DataColumns.NUMBER))).append("  ");
				}
				// A starred row with showNumber true reads: star, space, number, two spaces, then
				// the formatted date and time.
				sb.append(DateUtils.formatDateTime(view.getContext(), c.getLong(column),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
				((TextView) view).setText(sb);
				// Returning true tells the adapter this view is already bound, so its default date
				// text is not set.
				return true;
			}
		});
		return adapter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getString(R.string.events_empty));
		mAdapter = createAdapter(getActivity(), false);
		setListAdapter(mAdapter);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		EventTypeFilter filter = (EventTypeFilter) getArguments().getSerializable(ARG_FILTER);
		return new CursorLoader(getActivity(), DataColumns.CONTENT_URI, DataColumns.PROJECTION, filter.getSelection(),
				filter.getSelectionArgs(getArguments().getString(ARG_NUMBER)), DataColumns.DATE + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public String getName(Context context) {
		// The title depends on the enum constant names: names starting with FILE get the docs
		// title, and all others the links title, so renaming a constant can change the tab.
		boolean files = getArguments().getSerializable(ARG_FILTER).toString().startsWith("FILE");
		return context.getString(files ? R.string.tab_docs : R.string.tab_links);
	}
}
