/*
 * Lists the contacts data rows carrying the app's phone mime type, loaded through a CursorLoader
 * into a two-line adapter. onActivityCreated builds the adapter and then either starts the loader,
 * when READ_CONTACTS is held, or shows a dialog whose OK button requests the contacts permissions.
 * A grant reported to onRequestPermissionsResult starts the same loader.
 * disablePermissionRequiredDialog lets the host suppress that dialog and retries the load.
 */
package unique.packagename.contacts.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Data;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;

import unique.packagename.IVippieFragment;
import unique.packagename.R;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.util.VersionManager;

/** The contacts tab: contacts having a data row of the app's phone mime type (the app's users). */
public class ContactsListFragment extends ListFragment implements IVippieFragment, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Request code matched in onRequestPermissionsResult to tell this fragment's permission
	 * request from others.
	 */
	private static final int REQUEST_CONTACTS = 21;

	private SimpleCursorAdapter mAdapter;
	private boolean mPermissionDialogDisabled;
	/**
	 * Kept so a second call while the dialog is still showing does not stack another one.
	 */
	private AlertDialog mPermissionDialog;

	public static ContactsListFragment newInstance(ContactsFilter filter) {
		return new ContactsListFragment();
	}

	/** true once the contacts permissions are held: no "permission required" dialog any more. */
	public void disablePermissionRequiredDialog(boolean disable) {
		mPermissionDialogDisabled = disable;
		// mAdapter is null until onActivityCreated, which loads on its own; calling earlier only
		// stores the flag.
		if (mAdapter != null) {
			loadOrAskPermission();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getString(R.string.contacts_empty));
		mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
				new String[] {Data.DISPLAY_NAME, Data.DATA1}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
		setListAdapter(mAdapter);
		loadOrAskPermission();
	}

	private void loadOrAskPermission() {
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
				== PackageManager.PERMISSION_GRANTED) {
			// initLoader reuses loader 0 if it already exists, so repeated calls here do not
			// restart the query.
			getLoaderManager().initLoader(0, null, this);
		} else if (!mPermissionDialogDisabled && (mPermissionDialog == null || !mPermissionDialog.isShowing())) {
			mPermissionDialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.contacts_permission_title)
					.setMessage(R.string.contacts_permission_text)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestPermissions(new String[] {Manifest.permission.READ_CONTACTS,
									Manifest.permission.WRITE_CONTACTS}, REQUEST_CONTACTS);
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result, READ_CONTACTS, is checked, since that is what the query needs; an
		// empty array, as when the request is interrupted, loads nothing.
		if (requestCode == REQUEST_CONTACTS && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			getLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// One row per matching data row, not per contact, so a contact with two such rows is
		// listed twice; _ID is required by the cursor adapter.
		return new CursorLoader(getActivity(), Data.CONTENT_URI, new String[] {Data._ID, Data.DISPLAY_NAME, Data.DATA1},
				Data.MIMETYPE + "=?", new String[] {VersionManager.APP_PHONE_URI_ITEM_TYPE}, Data.DISPLAY_NAME);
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
		return context.getString(R.string.contacts_title);
	}
}
