/*
 * Lets the user pick images and videos from device storage, in up to two album tabs chosen by
 * intent extras, with a limit on how many items may be selected. onCreate reads the limit, then
 * builds the tabs only if write storage access is already granted; otherwise it requests that
 * access with code 7, or opens the app's settings page and closes. onRequestPermissionsResult
 * repeats the tab setup after a grant and closes the activity on denial or cancel.
 * showItemPickerFragment pushes an item picker onto the back stack and hides the tab strip, and
 * onBackPressed shows the strip again.
 */
package unique.packagename.features.gallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import com.astuetzC.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.IVippieFragment;
import unique.packagename.R;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.ui.TypefaceSpan;
import unique.packagename.widget.MotorTrackerViewPager;

/**
 * Activity to pick images and videos from the device gallery.
 */
public class MediaPickerActivity extends VippieActionBarActivity {

	/**
	 * Both show extras default to true when absent, so a plain intent gets both tabs.
	 */
	public static final String EXTRA_SHOW_IMAGES = "extra_allow_images";
	public static final String EXTRA_SHOW_VIDEO = "extra_allow_video";
	public static final String RESULT_SUBTYPE = "RESULT_TYPE";
    protected PagerSlidingTabStrip mPagerSlidingTabStrip;
    protected MotorTrackerViewPager mViewPager;
	private FragmentPagerAdapter mPagerAdapter;
    /**
     * Default max number of selected items.
     */
    private int maxItemsToSelected = 9;

    /**
     * Sets whether show Images in a gallery.
     *
     * @param setShow will show if <code>true<code/>
     */
    public static Intent setShowImagesExtra(Intent intent, boolean setShow) {
        // Returns the same intent so calls can be chained; for example,
        // setShowVideosExtra(setShowImagesExtra(intent, true), false) asks for images only.
        intent.putExtra(EXTRA_SHOW_IMAGES, setShow);
        return intent;
    }

    /**
     * Sets whether show Videos in a gallery.
     *
     * @param setShow will show if <code>true<code/>
     */
    public static Intent setShowVideosExtra(Intent intent, boolean setShow) {
        intent.putExtra(EXTRA_SHOW_VIDEO, setShow);
        return intent;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_media_pick);

		if(getIntent().getExtras() != null){
		    // A "max_items" extra overrides the default of 9; without any extras, the default
		    // stays.
		    this.maxItemsToSelected = getIntent().getExtras().getInt("max_items", this.maxItemsToSelected);
        }

		mViewPager = (MotorTrackerViewPager) findViewById(R.id.viewpager);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		// Only write access is checked and requested here.
		if (ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Asked for the first time, or again after a denial that allows asking.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					|| !VippieApplication.getSettings().wasPermissionRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Code 7 must match the case in onRequestPermissionsResult, or the tabs are never
				// built.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						7);
			} else {
				// Send the user to the app settings to grant storage access.
				Toast.makeText(getContext(),"For correctly working we require Storage Permission",Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
				// The activity closes right after opening settings, so the user must start it
				// again once access is granted.
				finish();
			}
		} else {
			mPagerAdapter = getGalleryTabsPagerAdapter();
			mViewPager.setOffscreenPageLimit(2);
			mViewPager.setAdapter(mPagerAdapter);
			setupTabs();
		}
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String permissions[], @NonNull int[] grantResults) {
		if (grantResults.length > 0) {
			// The first permission is recorded as requested. With this single-permission request
			// that is WRITE_EXTERNAL_STORAGE, the one onCreate checks, so later launches go to
			// settings unless the system still asks for a rationale.
			VippieApplication.getSettings().setPermissionRequested(permissions[0]);
		}
		switch (requestCode) {
			case 7: {
				// If request is cancelled, the result arrays are empty; that counts as a denial.
				if (grantResults.length > 0) {
					boolean granted = true;
					for( int i : grantResults){
						if(i != PackageManager.PERMISSION_GRANTED){
							granted= false;
						}
					}
					if (!granted) {
						finish();
						return;
					}

				} else {
					finish();
					return;
				}
				// Same setup as the granted branch of onCreate; mViewPager and the tab strip were
				// already found there, so only the adapter is created now.
				mPagerAdapter = getGalleryTabsPagerAdapter();
				mViewPager.setOffscreenPageLimit(2);
				mViewPager.setAdapter(mPagerAdapter);
				setupTabs();
				return;
			}
		}
	}

	private void setupTabs() {
		mPagerSlidingTabStrip.setViewPager(mViewPager);
	}

	/**
	 * Being protected, it can be overridden to supply other tabs; by default, the adapter gets its
	 * pages from the two show extras.
	 */
	@NonNull
	protected FragmentPagerAdapter getGalleryTabsPagerAdapter() {
		Intent intent = getIntent();
		boolean allowImages = intent.getBooleanExtra(EXTRA_SHOW_IMAGES, true);
		boolean allowVideo = intent.getBooleanExtra(EXTRA_SHOW_VIDEO, true);
		return new MediaPickerTabsPagerAdapter(getSupportFragmentManager(), allowImages, allowVideo);
	}

	@Override
	public String getName() {
		return this.getString(R.string.gallery_title);
	}

    public int getMaxItem(){
	    return this.maxItemsToSelected;
    }

    protected void showItemPickerFragment(AlbumsGalleryPickerFragment.DisplayMode displayMode,
                                         List<MediaContent> contents) {
        // The item picker is added into R.id.fragment with tag "fr" and put on the back stack, so
        // Back removes it.
        ImagesGalleryPickerFragment fragment = new ImagesGalleryPickerFragment();
        fragment.setExtraContent(displayMode, contents);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment, fragment, "fr")
                .addToBackStack("fr")
                .commit();
        // The strip stays hidden while the item picker is on the back stack; onBackPressed shows
        // it again.
        mPagerSlidingTabStrip.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The strip is made visible on every Back press, before super either pops the picker or
        // finishes the activity.
        mPagerSlidingTabStrip.setVisibility(View.VISIBLE);
        super.onBackPressed();
    }

	class MediaPickerTabsPagerAdapter extends FragmentPagerAdapter {
		ArrayList<IVippieFragment> pages = new ArrayList<IVippieFragment>();
		String titles[] = {
				MediaPickerActivity.this.getString(R.string.tab_images),
				MediaPickerActivity.this.getString(R.string.tab_video)};

		public MediaPickerTabsPagerAdapter(FragmentManager fm, boolean allowImages, boolean allowVideo) {
			super(fm);
			initPages(allowImages, allowVideo);
		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) pages.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			SpannableString title = new SpannableString(titles[position]);
			title.setSpan(new TypefaceSpan(), 0, title.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			return title;
		}

		/**
		 * Each flag adds one album fragment, the video one switched to VIDEO display mode, so
		 * pages holds 0, 1 or 2 entries and getCount returns that size.
		 */
		void initPages(boolean allowImages, boolean allowVideo) {
            if (allowImages) {
	            AlbumsGalleryPickerFragment fragment = AlbumsGalleryPickerFragment.newInstance();
                pages.add(fragment);
            }

            if (allowVideo) {
	            AlbumsGalleryPickerFragment fragment = AlbumsGalleryPickerFragment.newInstance();
	            fragment.setDisplayMode(AlbumsGalleryPickerFragment.DisplayMode.VIDEO);
                pages.add(fragment);
            }
		}

		@Override
		public int getCount() {
			return pages.size();
		}
	}
}
