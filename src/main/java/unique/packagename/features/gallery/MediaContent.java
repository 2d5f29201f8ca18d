package unique.packagename.features.gallery;

import android.net.Uri;

/** One image or video of the device's media store. */
public class MediaContent {

	private final Uri mUri;

	public MediaContent(Uri uri) {
		mUri = uri;
	}

	public Uri getUri() {
		return mUri;
	}
}
