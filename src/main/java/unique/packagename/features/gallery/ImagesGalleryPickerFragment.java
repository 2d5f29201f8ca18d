/*
 * Shows one album's items as a multi-choice grid of thumbnails and returns the checked ones to the
 * calling activity. setExtraContent stores the mode and item URIs as new arguments, so it must run
 * before the fragment is added, and onCreateView reads them back. A check past the host's limit is
 * undone with a toast. The done button collects the checked URIs and finishes the activity with
 * RESULT_OK.
 */
package unique.packagename.features.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.R;

/** A grid of one album's items; picks up to the host's getMaxItem() and returns them as the result. */
public class ImagesGalleryPickerFragment extends Fragment {

	private static final String ARG_MODE = "display_mode";
	private static final String ARG_URIS = "uris";

	private GridView mGrid;

	public void setExtraContent(AlbumsGalleryPickerFragment.DisplayMode displayMode, List<MediaContent> contents) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (MediaContent content : contents) {
			uris.add(content.getUri());
		}
		Bundle args = new Bundle();
		args.putSerializable(ARG_MODE, displayMode);
		args.putParcelableArrayList(ARG_URIS, uris);
		// Replaces any earlier arguments, including a previous album.
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gallery_images_pick, container, false);
		final boolean video = getArguments().getSerializable(ARG_MODE) == AlbumsGalleryPickerFragment.DisplayMode.VIDEO;
		final ContentResolver cr = getActivity().getContentResolver();
		mGrid = (GridView) view.findViewById(R.id.gallery_grid);
		mGrid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		List<Uri> uris = getArguments().getParcelableArrayList(ARG_URIS);
		mGrid.setAdapter(new ArrayAdapter<Uri>(getActivity(), R.layout.gallery_grid_item, uris) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses convertView when given. The cast requires gallery_grid_item's root to be
				// an ImageView.
				ImageView image = (ImageView) (convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.gallery_grid_item, parent, false));
				// The media id is parsed from the URI's last segment. The MINI_KIND thumbnail is
				// then loaded inside getView for each bound cell.
				long id = ContentUris.parseId(getItem(position));
				image.setImageBitmap(video
						? MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null)
						: MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null));
				return image;
			}
		});
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int max = ((MediaPickerActivity) getActivity()).getMaxItem();
				// The grid has already checked the clicked item when this listener runs, so a
				// count above max means this click crossed the limit. With max 5, the sixth check
				// counts 6 and is undone.
				if (mGrid.getCheckedItemCount() > max) {
					mGrid.setItemChecked(position, false);
					Toast.makeText(getActivity(), getString(R.string.gallery_max_items, max), Toast.LENGTH_SHORT).show();
				}
			}
		});
		view.findViewById(R.id.gallery_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPicked();
			}
		});
		return view;
	}

	private void returnPicked() {
		ArrayList<Uri> picked = new ArrayList<Uri>();
		SparseBooleanArray checked = mGrid.getCheckedItemPositions();
		// The array can hold false entries for unchecked positions, hence the valueAt test. Its
		// keys are sorted, so the picks come back in grid order.
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				picked.add((Uri) mGrid.getItemAtPosition(checked.keyAt(i)));
			}
		}
		// With nothing checked, done does nothing and the activity stays open.
		if (picked.isEmpty()) {
			return;
		}
		Intent result = new Intent();
		// The first URI goes in as data and the full list in EXTRA_STREAM. The read-grant flag
		// lets the receiver open the URIs.
		result.setData(picked.get(0));
		result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, picked);
		result.putExtra(MediaPickerActivity.RESULT_SUBTYPE, getArguments().getSerializable(ARG_MODE));
		result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}
}
