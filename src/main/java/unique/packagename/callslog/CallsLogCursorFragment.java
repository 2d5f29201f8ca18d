/*
 * Lists call events. onActivityCreated sets up an EventsAdapter and starts a loader with the
 * fragment's arguments. onCreateLoader turns the filter argument into a query on the call URI that
 * skips deleted rows and sorts newest first. The loader callbacks swap cursors into the adapter. A
 * tap copies the row into an EventData and opens CallsLogInfoFragment inside InnerActivity.
 * ListEntryTypeProvider maps every row to one shared CallEventEntry in list mode.
 */
package unique.packagename.callslog;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import java.util.Collection;
import java.util.Collections;

import unique.packagename.IVippieFragment;
import unique.packagename.InnerActivity;
import unique.packagename.R;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.CallEventEntry;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.view.EventsAdapter;

/**
 * The calls-log tab: calls newest first, all or of one subtype; a tap opens the call's details.
 */
public class CallsLogCursorFragment extends ListFragment
		implements IVippieFragment, LoaderManager.LoaderCallbacks<Cursor> {

	private static final String KEY_FILTER = "calls_log_filter";
	private static final int CALLS_LOADER = 1;

	private EventsAdapter mAdapter;

	/** filter 0 shows every call, else the calls of that subtype. */
	public static CallsLogCursorFragment newInstance(int filter) {
		CallsLogCursorFragment fragment = new CallsLogCursorFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_FILTER, filter);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getString(R.string.events_calls_log_empty));
		mAdapter = new EventsAdapter(getActivity(), new ListEntryTypeProvider());
		setListAdapter(mAdapter);
		// The arguments are passed to the loader so that onCreateLoader can read the filter.
		getLoaderManager().initLoader(CALLS_LOADER, getArguments(), this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Missing arguments count as filter 0. For example, filter 2 adds a SUBTYPE equality with
		// the argument "2" to the not-deleted condition.
		int filter = args == null ? 0 : args.getInt(KEY_FILTER);
		String selection = EventsContract.DataColumns.DELETED + " = 0";
		String[] selectionArgs = null;
		if (filter != 0) {
			selection += " AND " + EventsContract.DataColumns.SUBTYPE + " = ?";
			selectionArgs = new String[] {Integer.toString(filter)};
		}
		return new CursorLoader(getActivity(), EventsContract.Call.CONTENT_URI, EventsContract.DataColumns.PROJECTION,
				selection, selectionArgs, EventsContract.DataColumns.DATE + " DESC");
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
	public void onListItemClick(ListView l, View v, int position, long id) {
		Bundle args = new Bundle();
		// The item is read as a Cursor on that row and copied into an EventData. The EventData is
		// then parcelled into the arguments of the details fragment.
		args.putParcelable(CallsLogInfoFragment.KEY_EVENT_DATA, new EventData((Cursor) mAdapter.getItem(position)));
		startActivity(InnerActivity.newIntent(getActivity(), CallsLogInfoFragment.class, args));
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.events_calls_log_title);
	}

	static class ListEntryTypeProvider implements IEntryTypeProvider {

		private static final EventEntry sEntry = new CallEventEntry();

		@Override
		public Collection<EventEntry> getEventTypeMap() {
			return Collections.singletonList(sEntry);
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public ViewMode getViewMode() {
			return ViewMode.LIST;
		}

		/**
		 * Every type and flag maps to the one entry at index 0, which matches a view type count of
		 * 1.
		 */
		@Override
		public EventEntry getEntryByType(Integer type, Integer flags) {
			return sEntry;
		}

		@Override
		public int getIndexOfType(Integer type, Integer flags, Cursor cursor) {
			return 0;
		}
	}
}
