/*
 * Shows the image messages of one chat as a grid, newest first. The loader selects event rows with
 * the given number, message type, image subtype and DELETED equal to 0. SimpleCursorAdapter binds
 * each row's DATA1 into the item's image view, and a placeholder appears when nothing could be
 * drawn. The number comes from the arguments set by newInstance.
 */
package unique.packagename.features.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import unique.packagename.IVippieFragment;
import unique.packagename.R;
import unique.packagename.events.EventsContract.DataColumns;
import unique.packagename.events.data.EventData;
import unique.packagename.widget.PolicyOptionsChatFragment;

/** The image messages exchanged in one chat (free chat: a number, group chat: the group's id). */
public class MediaGalleryFragment extends Fragment implements IVippieFragment, LoaderManager.LoaderCallbacks<Cursor> {

	private static final String ARG_NUMBER = "number";

	private SimpleCursorAdapter mAdapter;

	/**
	 * Only contactNumber is stored in the arguments, and the loader filters on it.
	 */
	public static MediaGalleryFragment newInstance(String contactNumber, PolicyOptionsChatFragment.ChatType chatType) {
		MediaGalleryFragment fragment = new MediaGalleryFragment();
		Bundle args = new Bundle();
		args.putString(ARG_NUMBER, contactNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = (GridView) inflater.inflate(R.layout.gallery_grid, container, false);
		mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.gallery_grid_item, null,
				new String[] {DataColumns.DATA1}, new int[] {R.id.gallery_item_image}, 0) {
			@Override
			public void setViewImage(ImageView v, String value) {
				// SimpleCursorAdapter treats a numeric value as a resource id and any other as a
				// URI. If that yields no image, the drawable stays null.
				super.setViewImage(v, value);
				// a picture that is not on the device shows the placeholder
				if (v.getDrawable() == null) {
					v.setImageResource(R.drawable.gallery_item_placeholder);
				}
			}
		};
		grid.setAdapter(mAdapter);
		return grid;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// All four filters must match. DATE DESC puts the newest image first.
		return new CursorLoader(getActivity(), DataColumns.CONTENT_URI, DataColumns.PROJECTION,
				DataColumns.NUMBER + "=? AND " + DataColumns.TYPE + "=? AND " + DataColumns.SUBTYPE + "=? AND "
						+ DataColumns.DELETED + "=?",
				new String[] {getArguments().getString(ARG_NUMBER), String.valueOf(EventData.TYPE_MESSAGE),
						String.valueOf(EventData.SUBTYPE_MESSAGE_IMAGE), "0"}, DataColumns.DATE + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor leaves the old cursor open because the loader owns and closes it.
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.tab_media);
	}
}
