package unique.packagename.features.gallery;

import android.net.Uri;

/** One image or video of the device's media store. */
public class MediaContent {

	private final Uri mUri;
	private final AlbumsGalleryPickerFragment.DisplayMode mType;

	public MediaContent(Uri uri, AlbumsGalleryPickerFragment.DisplayMode type) {
		mUri = uri;
		mType = type;
	}

	public Uri getUri() {
		return mUri;
	}

	public AlbumsGalleryPickerFragment.DisplayMode getType() {
		return mType;
	}
}
