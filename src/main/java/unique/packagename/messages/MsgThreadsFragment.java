/*
 * Lists every message thread from the threads content URI, newest first, as two-line rows of
 * number and last text. onActivityCreated creates the adapter with no cursor and starts loader 0.
 * The loader callbacks then swap each finished cursor into the adapter, so the list fills
 * asynchronously. On a tap, the number is read from the adapter's current cursor at the tapped
 * row. That number either opens the chat or, when the fragment was built with newInstance(true),
 * goes to the hosting share activity.
 */
package unique.packagename.messages;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import unique.packagename.IVippieFragment;
import unique.packagename.R;
import unique.packagename.events.ThreadsContract.DataColumns;
import unique.packagename.messages.share.ShareMessagesActivity;

/** The message threads, newest first. A tap opens the chat, or in picker mode hands the number to the share screen. */
public class MsgThreadsFragment extends ListFragment implements IVippieFragment, LoaderManager.LoaderCallbacks<Cursor> {

	private static final String ARG_PICKER = "picker_mode";

	private SimpleCursorAdapter mAdapter;

	/**
	 * The picker flag is kept in the arguments Bundle rather than a field, so the framework
	 * restores it when it recreates the fragment.
	 */
	public static MsgThreadsFragment newInstance(boolean pickerMode) {
		MsgThreadsFragment fragment = new MsgThreadsFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_PICKER, pickerMode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getString(R.string.messages_threads_empty));
		// No cursor is given yet; the loader supplies one later. The column array and view-id
		// array pair up by index: TH_NUMBER goes to text1 and TH_TEXT to text2.
		mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
				new String[] {DataColumns.TH_NUMBER, DataColumns.TH_TEXT}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
		setListAdapter(mAdapter);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = mAdapter.getCursor();
		// The list position equals the cursor row, because the adapter maps each cursor row to one
		// list item in order.
		c.moveToPosition(position);
		String number = c.getString(c.getColumnIndexOrThrow(DataColumns.TH_NUMBER));
		// In picker mode the host is cast to ShareMessagesActivity, so this fragment must be
		// hosted by that activity whenever it is created with newInstance(true).
		if (getArguments().getBoolean(ARG_PICKER)) {
			((ShareMessagesActivity) getActivity()).onThreadPicked(number);
		} else {
			// The third argument is null here, so no shared intent reaches the chat;
			// ShareMessagesActivity.onRegistered passes its own intent instead.
			startActivity(MessagesFragmentActivity.newInstance(getActivity(), number, null));
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// With a null selection and null arguments, every thread row is loaded.
		return new CursorLoader(getActivity(), DataColumns.CONTENT_URI, DataColumns.PROJECTION, null, null,
				DataColumns.TH_DATE + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter drops its cursor here, so it does not keep using one the loader is about to
		// release.
		mAdapter.swapCursor(null);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.messages_threads_title);
	}
}
