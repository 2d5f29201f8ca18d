/*
 * Drives the gallery screens under Robolectric with storage granted and a fake media provider in
 * place. The chat gallery test syncs alice's events, opens the gallery for one contact and reads
 * the rows of every fragment it shows. The two picker tests go through openAlbum to reach the
 * first album's grid, then check items and read the result the picker sets. The last test denies
 * storage first and follows the permission request through to the picker's fragment.
 */
package unique.packagename.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unique.packagename.AppTest;
import unique.packagename.R;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.events.EventsContract;
import unique.packagename.events.sync.ThreadsEventsSyncAdapter;
import unique.packagename.features.gallery.AlbumsGalleryPickerFragment;
import unique.packagename.features.gallery.GalleryActivity;
import unique.packagename.features.gallery.MediaGalleryFragment;
import unique.packagename.features.gallery.MediaPickerActivity;
import unique.packagename.widget.PolicyOptionsChatFragment.ChatType;

public class GalleryTest extends AppTest {

	/** Stands in for the host's media store: three images in two albums. */
	public static class FakeMedia extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {11, "Camera"});
			c.addRow(new Object[] {12, "Camera"});
			c.addRow(new Object[] {13, "Screens"});
			return c;
		}

		/**
		 * Returning true lets the provider count as started; the write methods change nothing and
		 * answer null or 0.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void grantStorage() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before every test so the activities skip the permission-request path; the
		// storage test denies both again to reach that path.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Media store queries from the activities now land on FakeMedia, which is where the album
		// names and the ids 11 and 12 in the picker results come from.
		Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
	}

	@Test
	public void chatGalleryShowsMediaDocsAndLinksTabs() throws Exception {
		logIn("alice", "alice123");
		Account account = new Account("alice", Authenticator.ACCOUNT_TYPE);
		AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, "alice123", null);
		// The sync runs on the test thread before the gallery is built, and the entries asserted
		// at the end depend on what this sync stores for alice.
		ThreadsEventsSyncAdapter.getInstance(RuntimeEnvironment.getApplication(), true, "alice", null, false)
				.onPerformSync(account, new Bundle(), EventsContract.AUTHORITY, null, new SyncResult());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
				.putExtra(GalleryActivity.SET_CONTACT_NUMBER, "+48600300400")
				.putExtra(GalleryActivity.SET_CHAT_TYPE, ChatType.FREE_CHAT);
		// The extras choose the contact and FREE_CHAT, and the fragments the gallery then shows
		// are the ones scanned below.
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		settle(500);
		List<String> shown = new ArrayList<String>();
		// A MediaGalleryFragment is read through its root view as a grid, and every other fragment
		// is cast to ListFragment, so a fragment of any other kind fails with ClassCastException.
		// The rows are collected in fragment-manager order, so the final string checks both the
		// values and the order across fragments.
		for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
			AdapterView<?> list = f instanceof MediaGalleryFragment ? (GridView) f.getView()
					: ((ListFragment) f).getListView();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Each adapter item is a Cursor already on its row, and index 8 is the text
				// column; MessagesTest reads message text from the same index.
				shown.add(((Cursor) list.getAdapter().getItem(i)).getString(8));
			}
			if (f instanceof MediaGalleryFragment) { // beach.jpg is not on the device: the cell shows the placeholder
				// getView with a null convertView makes the cell anew, and the cast expects the
				// grid's cell to be a bare ImageView.
				assertNotNull(((ImageView) list.getAdapter().getView(0, null, list)).getDrawable());
			}
		}
		assertEquals("[beach.jpg, menu.pdf, Look at http://127.0.0.1:8181/callthrough.txt]", shown.toString());
	}

	@Test
	public void pickerOpensAlbumAndReturnsPickedImages() {
		MediaPickerActivity picker = openAlbum(2);
		GridView grid = (GridView) picker.findViewById(R.id.gallery_grid);
		// With ids 0 and 1 the clicks check the first two cells, the Camera rows 11 and 12, so the
		// result URIs end in those ids in click order.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		picker.findViewById(R.id.gallery_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("[content://media/external/images/media/11, content://media/external/images/media/12]",
				result.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
		// IMAGES is the subtype because openAlbum turns videos off.
		assertEquals(AlbumsGalleryPickerFragment.DisplayMode.IMAGES, result.getSerializableExtra(MediaPickerActivity.RESULT_SUBTYPE));
	}

	@Test
	public void pickerRefusesItemsOverMaxItems() {
		MediaPickerActivity picker = openAlbum(1);
		GridView grid = (GridView) picker.findViewById(R.id.gallery_grid);
		grid.performItemClick(null, 0, 0);
		// With max_items 1 the second click is refused: a toast shows the limit and the checked
		// count stays at 1, so Done returns a single URI.
		grid.performItemClick(null, 1, 1);
		assertEquals("You can pick up to 1 items", ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid.getCheckedItemCount());
		picker.findViewById(R.id.gallery_done).performClick();
		assertEquals(1, shadowOf(picker).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	@Test
	public void storageIsAskedForOnFirstOpenAndThePickerShowsOnceGranted() {
		Application app = RuntimeEnvironment.getApplication();
		logIn("alice", "alice123");
		// Overrides the grant made in grantStorage for this test only.
		shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());
		// The gallery asks for READ first, while the images-only picker below asks for WRITE
		// first.
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);

		// images only, no max_items: up to 9 items
		MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, MediaPickerActivity.setShowVideosExtra(
				new Intent(app, MediaPickerActivity.class), false)).setup().get();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(picker).getNextStartedActivity().getAction());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Robolectric does not call back on its own, so the grant result is delivered by hand; the
		// request code 7 is passed as given.
		picker.onRequestPermissionsResult(7, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// Idling the main looper runs the work posted after the grant, which adds the picker's
		// single fragment.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picker.isFinishing());
		assertEquals(1, picker.getSupportFragmentManager().getFragments().size());
		assertEquals(9, picker.getMaxItem());
	}

	/** Opens the picker (images only) and its first album, "Camera" with two images. */
	private static MediaPickerActivity openAlbum(int maxItems) {
		Intent intent = MediaPickerActivity.setShowVideosExtra(new Intent(RuntimeEnvironment.getApplication(),
				MediaPickerActivity.class), false).putExtra("max_items", maxItems);
		MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
		// Idled so the album list is filled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListFragment albums = (ListFragment) picker.getSupportFragmentManager().getFragments().get(0);
		// Each album item is its name plus its row count in FakeMedia: Camera has ids 11 and 12,
		// and Screens makes the second album.
		assertEquals("Camera (2)", albums.getListAdapter().getItem(0));
		assertEquals(2, albums.getListAdapter().getCount());
		albums.getListView().performItemClick(null, 0, 0);
		// Opening the album is posted as well, so the looper is idled again before the grid is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(picker.findViewById(R.id.gallery_grid));
		return picker;
	}
}
