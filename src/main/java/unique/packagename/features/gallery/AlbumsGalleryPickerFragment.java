/*
 * Groups the device's images or videos into albums by bucket name and lists each album with its
 * item count. The display mode lives in the arguments bundle, so it survives recreation. The
 * loader queries the media store newest first. onLoadFinished rebuilds mAlbums and the adapter
 * labels in the same order, so one list position indexes both. A click passes that album's items
 * to the host, which must be a MediaPickerActivity.
 */
package unique.packagename.features.gallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unique.packagename.IVippieFragment;
import unique.packagename.R;

/** The device's image or video albums; an album opens the host's item picker. */
public class AlbumsGalleryPickerFragment extends ListFragment implements IVippieFragment,
		LoaderManager.LoaderCallbacks<Cursor> {

	public enum DisplayMode {
		IMAGES, VIDEO
	}

	private static final String ARG_MODE = "display_mode";

	/**
	 * Kept parallel to the adapter rows: entry i holds the items of row i.
	 */
	private final List<List<MediaContent>> mAlbums = new ArrayList<List<MediaContent>>();
	private ArrayAdapter<String> mAdapter;

	public static AlbumsGalleryPickerFragment newInstance() {
		AlbumsGalleryPickerFragment fragment = new AlbumsGalleryPickerFragment();
		fragment.setArguments(new Bundle());
		fragment.setDisplayMode(DisplayMode.IMAGES);
		return fragment;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		// Needs a non-null arguments bundle, which is why newInstance sets an empty one before
		// calling this.
		getArguments().putSerializable(ARG_MODE, displayMode);
	}

	private DisplayMode getDisplayMode() {
		return (DisplayMode) getArguments().getSerializable(ARG_MODE);
	}

	private Uri getContentUri() {
		return getDisplayMode() == DisplayMode.VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getString(R.string.gallery_no_albums));
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		setListAdapter(mAdapter);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only the id and bucket name are read. DATE_ADDED DESC makes each album newest first and
		// orders the albums by their newest item.
		return new CursorLoader(getActivity(), getContentUri(), new String[] {MediaStore.MediaColumns._ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME}, null, null,
				MediaStore.MediaColumns.DATE_ADDED + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// LinkedHashMap keeps first-seen order, so rows in buckets A, B, A give the labels "A (2)"
		// then "B (1)".
		Map<String, List<MediaContent>> albums = new LinkedHashMap<String, List<MediaContent>>();
		Uri base = getContentUri();
		// A null or empty cursor adds no albums, so after the clearing below the list shows its
		// empty text.
		for (boolean row = data != null && data.moveToFirst(); row; row = data.moveToNext()) {
			String name = data.getString(1);
			List<MediaContent> album = albums.get(name);
			if (album == null) {
				album = new ArrayList<MediaContent>();
				albums.put(name, album);
			}
			// Each item URI is the mode's content URI with the row id appended.
			album.add(new MediaContent(ContentUris.withAppendedId(base, data.getLong(0))));
		}
		// Both lists are cleared and refilled together so that their positions stay aligned.
		mAlbums.clear();
		mAdapter.clear();
		for (Map.Entry<String, List<MediaContent>> album : albums.entrySet()) {
			mAlbums.add(album.getValue());
			mAdapter.add(album.getKey() + " (" + album.getValue().size() + ")");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((MediaPickerActivity) getActivity()).showItemPickerFragment(getDisplayMode(), mAlbums.get(position));
	}

	@Override
	public String getName(Context context) {
		// The tab title follows the display mode.
		return context.getString(getDisplayMode() == DisplayMode.VIDEO ? R.string.tab_video : R.string.tab_images);
	}
}
