/*
 * Shows the media, documents and links shared in a chat as three swipeable tabs, once storage
 * access is available. onCreate checks the read and write storage permissions. If both are
 * granted, it builds the pager at once; otherwise it either requests them with code 12 or sends
 * the user to the app's settings page. onRequestPermissionsResult records that a request was made,
 * builds the pager only when every permission was granted, and finishes otherwise. The pager
 * adapter reads the contact number and chat type from the launching intent to create its pages.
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
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.Toast;

import com.astuetzC.PagerSlidingTabStrip;

import java.util.ArrayList;

import unique.packagename.IVippieFragment;
import unique.packagename.R;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.messages.threads.EventTypeFilter;
import unique.packagename.messages.threads.EventsFragment;
import unique.packagename.ui.TypefaceSpan;
import unique.packagename.widget.PolicyOptionsChatFragment;

public class GalleryActivity extends VippieActionBarActivity {
    /**
     * Callers must put a contact number string under SET_CONTACT_NUMBER and a ChatType under
     * SET_CHAT_TYPE; the adapter casts the chat type and passes the number to every page.
     */
    public static final String SET_CONTACT_NUMBER = "contactnumber";
    public static final String SET_CHAT_TYPE = "chattype";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery);

        // If either storage permission is missing, both are requested together.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            // Asked for the first time, or again after a denial that allows asking.
            if ((ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE))
                    || !VippieApplication.getSettings().wasPermissionRequested(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Code 12 must match the case in onRequestPermissionsResult, or the result is
                // ignored and the pager is never built.
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12);
            } else {
                // Send the user to the app settings to grant storage access.
                Toast.makeText(getContext(), "For correctly working we require Storage Permission", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        } else {
            setupViewPager();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        if (grantResults.length > 0) {
            // Only the first permission is recorded. Here that is READ_EXTERNAL_STORAGE, the one
            // onCreate checks with wasPermissionRequested, so the order of the request array
            // matters.
            VippieApplication.getSettings().setPermissionRequested(permissions[0]);
        }
        switch (requestCode) {
            case 12: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    boolean granted = true;
                    // A single denied entry in the results is enough to close the activity.
                    for( int i : grantResults){
                        if(i != PackageManager.PERMISSION_GRANTED){
                            granted= false;
                        }
                    }
                    if (granted) {
                        setupViewPager();
                    }else {
                        finish();
                    }

                } else {
                    finish();
                }
                return;
            }
        }
    }

    private void setupViewPager() {
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        GalleryTabsPagerAdapter tabs_pager_adapter = new GalleryTabsPagerAdapter(getSupportFragmentManager());
        // The null checks let the method run on a layout that lacks the pager or the tab strip.
        if (pager != null) {
            // With three pages, a limit of 2 keeps the fragment of every tab alive while swiping.
            pager.setOffscreenPageLimit(2);
            pager.setAdapter(tabs_pager_adapter);
        }
        if (tabs != null) {
            tabs.setViewPager(pager);
        }
    }

    @Override
    public String getName() {
        return this.getString(R.string.media_links_docs);
    }

    class GalleryTabsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages are filled once, in the constructor, and their order must match titles and
         * getCount.
         */
        ArrayList<IVippieFragment> pages = new ArrayList<IVippieFragment>();
        String titles[] = {
                GalleryActivity.this.getString(R.string.tab_media),
                GalleryActivity.this.getString(R.string.tab_docs),
                GalleryActivity.this.getString(R.string.tab_links)};

        public GalleryTabsPagerAdapter(FragmentManager fm) {
            super(fm);
            initPages();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The span covers the whole title, from 0 to its length, so every character of the tab
            // label gets the TypefaceSpan styling.
            SpannableString title = new SpannableString(titles[position]);
            title.setSpan(new TypefaceSpan(), 0, title.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            return title;
        }

        @Override
        public int getCount() {
            // Fixed at 3 because initPages always adds one media page plus two attachment pages,
            // in either branch.
            return 3;
        }

        public void initPages() {

            pages.add(MediaGalleryFragment.newInstance(getIntent().getStringExtra(SET_CONTACT_NUMBER), (PolicyOptionsChatFragment.ChatType) getIntent().getExtras().get(SET_CHAT_TYPE)));
            // The chat type is compared by identity. FREE_CHAT selects the free-chat file and link
            // filters; any other value, including a missing one, selects the group-chat filters.
            if (getIntent().getExtras().get(SET_CHAT_TYPE) == PolicyOptionsChatFragment.ChatType.FREE_CHAT) {
                pages.add(EventsFragment.newInstance(EventTypeFilter.FILE_ATTACHMENTS_FREE_CHAT, getIntent().getStringExtra(SET_CONTACT_NUMBER)));
                pages.add(EventsFragment.newInstance(EventTypeFilter.LINK_ATTACHMENTS_FREE_CHAT, getIntent().getStringExtra(SET_CONTACT_NUMBER)));
            } else {
                pages.add(EventsFragment.newInstance(EventTypeFilter.FILE_ATTACHMENTS_GROUP_CHAT, getIntent().getStringExtra(SET_CONTACT_NUMBER)));
                pages.add(EventsFragment.newInstance(EventTypeFilter.LINK_ATTACHMENTS_GROUP_CHAT, getIntent().getStringExtra(SET_CONTACT_NUMBER)));
            }

        }
    }
}
