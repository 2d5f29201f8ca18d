/*
 * Lets the user replace the profile photo. The gallery button opens MediaPickerActivity for a
 * single image, and the picked content URI comes back to onActivityResult. That method swaps the
 * buttons for a progress view and runs UploadTask. The task copies the image into a cache file,
 * uploads it, and on status 200 moves the file to the avatar location. onUploaded then tells the
 * host activity or shows a failure toast, and closes the dialog.
 */
package unique.packagename.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.voipswitch.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import unique.packagename.R;
import unique.packagename.attachement.AttachmentUploader;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.gallery.MediaPickerActivity;

/**
 * Lets the user pick a new avatar from the gallery, uploads it and keeps it as the local avatar.
 */
public class PhotoChangeDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Implemented by a host activity that wants to refresh after a successful change.
	 */
	public interface OnMyProfilePhotoChanged {
		void photoChanged();
	}

	private static final int REQUEST_PICK_IMAGE = 1;

	private View mProgress;
	private View mButtons;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.photo_change_title);
		View view = inflater.inflate(R.layout.photo_change_dialog, container, false);
		mProgress = view.findViewById(R.id.photo_change_progress);
		mButtons = view.findViewById(R.id.photo_change_buttons);
		view.findViewById(R.id.photo_change_gallery).setOnClickListener(this);
		view.findViewById(R.id.photo_change_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photo_change_gallery) {
			Intent intent = new Intent(getActivity(), MediaPickerActivity.class);
			MediaPickerActivity.setShowImagesExtra(intent, true);
			MediaPickerActivity.setShowVideosExtra(intent, false);
			intent.putExtra("max_items", 1);
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		} else {
			// Any other click, here the cancel button, closes the dialog.
			dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK_IMAGE) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// A cancelled pick or an empty result leaves the dialog open with its buttons.
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		mButtons.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		// The task does its file and content resolver work with the application context rather
		// than the activity.
		new UploadTask(getActivity().getApplicationContext()).execute(data.getData());
	}

	private void onUploaded(boolean ok) {
		Activity activity = getActivity();
		// Null when the fragment was detached during the upload; the result is then dropped.
		if (activity == null) {
			return;
		}
		if (ok) {
			if (activity instanceof OnMyProfilePhotoChanged) {
				((OnMyProfilePhotoChanged) activity).photoChanged();
			}
		} else {
			Toast.makeText(activity, R.string.photo_change_failed, Toast.LENGTH_SHORT).show();
		}
		// Allows state loss because the result can arrive after the activity has saved its state.
		dismissAllowingStateLoss();
	}

	private class UploadTask extends AsyncTask<Uri, Void, Boolean> {
		private final Context mContext;

		UploadTask(Context context) {
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(Uri... uris) {
			// The same file name is used each time, so a new upload overwrites a leftover one.
			File upload = new File(mContext.getCacheDir(), "avatar_upload.jpg");
			try {
				InputStream in = mContext.getContentResolver().openInputStream(uris[0]);
				OutputStream out = new FileOutputStream(upload);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
					out.close();
				}
				AttachmentUploader.Result result = AvatarManager.uploadAttachment(upload.getAbsolutePath(), "image/jpeg", AvatarManager.AVATAR_METHOD);
				// The rename runs only after a 200 status; a false from either step, or any
				// exception below, reports failure.
				return "200".equals(result.statusCode) && upload.renameTo(AvatarManager.getAvatarFile(mContext));
			} catch (Exception e) {
				Log.e("PhotoChangeDialogFragment: avatar upload failed", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			onUploaded(ok);
		}
	}
}
