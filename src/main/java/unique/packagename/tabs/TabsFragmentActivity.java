/*
 * Runs the app's main screen: a three-page ViewPager (contacts, message threads, calls log) driven
 * by a tab strip, plus a side drawer that hosts a MoreMenuFragment. On first creation in the
 * process it starts a background "hello" request whose JSON answer is compared with the app
 * version. The result is posted through mHandler so an update dialog is shown on the UI thread,
 * and the same request triggers SIP registration. Start intents (share, call intercept, start tab,
 * calls-log filter) are handled both in onCreate and in onNewIntent. The drawer callbacks pass
 * options-menu ownership and the toolbar title between the current page and the drawer, and keep
 * the hidden flag that back handling reads.
 */
package unique.packagename.tabs;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetzC.PagerSlidingTabStrip;
import com.astuetzC.PagerSlidingTabStrip.IconAndBagesTabProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.voipswitch.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import unique.packagename.IVippieFragment;
import unique.packagename.R;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.callslog.CallsLogCursorFragment;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactsListFragment;
import unique.packagename.dialog.PhotoChangeDialogFragment;
import unique.packagename.events.service.EventsService;
import unique.packagename.events.service.EventsServiceForTextMessage;
import unique.packagename.features.tellfriend.ReferUtil;
import unique.packagename.http.FastPostHttp;
import unique.packagename.messages.MsgThreadsFragment;
import unique.packagename.messages.share.ShareMessagesActivity;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.ui.TypefaceSpan;
import unique.packagename.util.NativeActionInterceptHelper;
import unique.packagename.util.ShareActionHelper;
import unique.packagename.version.VParametersManager;
import unique.packagename.version.VParametersManager.VParameter;

public class TabsFragmentActivity extends VippieActionBarActivity implements PhotoChangeDialogFragment.OnMyProfilePhotoChanged {

	/**
	 * Handler message codes: obligatory means the app version is below the server's minimum
	 * version, optional means it is below the server's current version.
	 */
	private static final int MSG_HELLO_OBLIGATORY = 0;
	private static final int MSG_HELLO_OPTIONAL = 1;
	/**
	 * Path passed to the server provider's createUri in doHello to build the hello endpoint.
	 */
	private static final String WS_HELLO_LINK = "/hello.ashx";
	/**
	 * Extra keys written by newInstance and read back in onCreate, onNewIntent and handleStartTab.
	 */
	private static final String START_TAB_EXTRA = "start_tab_extra";
	private static final String START_FILTER_EXTRA = "start_filter_extra";

	private ViewPager mViewPager;
	private DialerTabsPagerAdapter mPagerAdapter;
	private ActionBar mActionBar;
	private DrawerLayout mDrawerLayout;

	private ActionBarDrawerToggle mDrawerToggle;

	private View mMenuFrame;

	private MoreMenuFragment mMoreMenuFragment;

	/**
	 * Set by the pager adapter's initPages, so the page listener can reach the contacts page
	 * directly.
	 */
	private ContactsListFragment mContactsListFragment;

	/**
	 * Opens on the contacts tab with calls-log filter 0.
	 */
	public static Intent newInstance(Context c) {
		return newInstance(c, Tabs.TAB_CONTACTS, 0);
	}

	public static Intent newInstance(Context c, Tabs tab) {
		return newInstance(c, tab, 0);
	}

	/**
	 * The tab is stored as its enum value, which handleStartTab uses directly as the ViewPager
	 * position.
	 */
	public static Intent newInstance(Context c, Tabs tab, int callsLogFilter) {
		Intent i = new Intent(c, TabsFragmentActivity.class);
		i.putExtra(START_TAB_EXTRA, tab.getValue());
		i.putExtra(START_FILTER_EXTRA, callsLogFilter);
		return i;
	}

	/**
	 * Carries hello results from the worker thread in handleHelloCheck to the UI. msg.obj holds
	 * the release notes, and msg.what chooses the dialog. The no-argument Handler binds to the
	 * looper of the thread that constructs the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The hello thread may answer after the activity is gone; no dialog is shown then.
			if (isFinishing() || isDestroyed()) {
				return;
			}

			switch (msg.what) {
			case MSG_HELLO_OBLIGATORY: {
				String relNotes = (String) msg.obj;
				showObligatoryHelloAlert(relNotes);
				break;
			}
			case MSG_HELLO_OPTIONAL: {
				String relNotes = (String) msg.obj;
				showOptionalUpdateHelloAlert(relNotes);
				break;
			}
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("TabsActivity.OnCreate");

		// The EnableToSync flag is written as true on every creation of this activity.
		SharedPreferences prefs = getSharedPreferences("PastSynchronizationPreference", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("EnableToSync", true).apply();

		// Registration happens on exactly one path here: either directly, or from the hello
		// worker, which registers in every case except an obligatory update.
		if (!VippieApplication.wasHelloChecked()) {
			/*
			 * hello check not done yet, run it; it handles registration
			 */
			handleHelloCheck();
		} else {
			/*
			 * hello already done, so register here unless started from a push
			 */
			if (!VippieApplication.getSipManager().isStartedFromPushNotification()) {
				Log.d("DialerTabsFragmentActivity.onCreate register is triggered");
				VippieApplication.register();
			}
		}
		// None of these three steps touches views, so they can run before setContentView.
		handleSharePicker(getIntent());
		handleActivityStartIntent(getIntent());
		handleFeedbackRequest();
		Log.d("DialerTabsFragmentActivity: OnCreate end");

		setContentView(R.layout.drawer_layout);

		setupToolbar();

		// The ad view is made visible and loaded only when the ADMOB_ENABLED parameter is on.
		if (VParametersManager.getBooleanParameter(VParameter.ADMOB_ENABLED, null)) {
			AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		// The listener acts only when the contacts page is selected. It passes true only when both
		// READ_CONTACTS and WRITE_CONTACTS are granted, and false if either is missing.
		mPagerSlidingTabStrip.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				if (position == Tabs.TAB_CONTACTS.getValue()) {
					if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
							ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
						mContactsListFragment.disablePermissionRequiredDialog(true);
					} else {
						mContactsListFragment.disablePermissionRequiredDialog(false);
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The calls-log filter comes from the start intent, defaulting to 0. The adapter
		// constructor also assigns mContactsListFragment, so the listener above has a target
		// before any page is selected.
		mPagerAdapter = new DialerTabsPagerAdapter(getSupportFragmentManager(), getIntent().getIntExtra(START_FILTER_EXTRA, 0));

		// With three pages, a limit of 2 keeps every page alive from any position. From page 0,
		// for example, pages 1 and 2 are both retained.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mPagerAdapter);
		// Runs after setAdapter because setCurrentItem needs the pages to exist.
		handleStartTab(getIntent());
		// setupTabs reads getSupportActionBar, which setupToolbar has already set.
		setupTabs();
		// Creates mDrawerToggle, which onPostCreate, onDestroy, onConfigurationChanged and
		// onOptionsItemSelected all dereference, so it must run in onCreate.
		setupDrawer();
		ReferUtil.checkRefering(this);

		Account account = Authenticator.getAccount(this);
		AccountManager manager = AccountManager.get(this);

		// The event services start only when the sync adapter has stored the literal string "true"
		// under EVENTS_SYNC_FINISHED for this account.
		if ("true".equals(manager.getUserData(account, unique.packagename.events.sync.ThreadsEventsSyncAdapter.EVENTS_SYNC_FINISHED))) {
			EventsService.startService(this);
			EventsServiceForTextMessage.startService(this);
		}
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		setupActionBar();
	}

	private void handleSharePicker(Intent intent) {
		if (ShareActionHelper.isActionShareForIntent(intent)) {
			showContactPickerForShare(intent);
		}
	}

	private void showContactPickerForShare(Intent intent) {
		Intent i = new Intent(TabsFragmentActivity.this, ShareMessagesActivity.class);
		ShareActionHelper.extractDataFromStartIntent(intent, i, this.getContext());
		startActivity(i);
	}

	/**
	 * Acts only while the SHOW_FEEDBACK_MSG parameter is on and the shown flag is still false.
	 * Once both the launch-count and elapsed-time thresholds are met, the flag is committed, so
	 * later launches skip the check.
	 */
	private void handleFeedbackRequest() {
		SettingsEditor editor = VippieApplication.getSettings().getEditor();
		boolean feedbackRequestShown = editor.get("feedback_request_shown").getValueBoolean();
		if (VParametersManager.getBooleanParameter(VParameter.SHOW_FEEDBACK_MSG, null) && !feedbackRequestShown) {

			int launchCounter = editor.get("launch_counter").getValueInt();
			// A stored first-launch value that is not numeric throws NumberFormatException here.
			long firstLaunchDate = Long.parseLong(editor.get("key_first_launch_date").getValue());
			// The 24L forces long arithmetic. With int, 25 days × 86,400,000 ms = 2,160,000,000,
			// which would overflow. Example: a first launch at T with the day parameter 3 gives T
			// + 259,200,000 ms.
			long dateForFeedbackRequest = firstLaunchDate + ((VParametersManager.getIntParameter(VParameter.SHOW_FEEDBACK_MSG_ON_DAY, null) * 24L * 60 * 60 * 1000));
			Log.d(String.format("App launched: %s times, you need %d millis for feedback request", launchCounter, dateForFeedbackRequest - System.currentTimeMillis()));

			if (launchCounter >= VParametersManager.getIntParameter(VParameter.SHOW_FEEDBACK_MSG_ON_LAUNCH_NR, null) && System.currentTimeMillis() >= dateForFeedbackRequest) {
				editor.get("feedback_request_shown").setValue(true);
				editor.commit();
			}
		}
	}

	/**
	 * A reused instance handles the same intent steps as onCreate, but without the hello check,
	 * the feedback check or a rebuild of the pager.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Log.d("TabsActivity.onNewIntent");
		super.onNewIntent(intent);

		handleActivityStartIntent(intent);
		handleSharePicker(intent);
		handleStartTab(intent);

		Log.d("TabsActivity.onNewIntent end");
	}

	/**
	 * A missing extra falls back to the contacts page, position 0.
	 */
	private void handleStartTab(Intent intent) {
		int tab = intent.getIntExtra(START_TAB_EXTRA, Tabs.TAB_CONTACTS.getValue());
		mViewPager.setCurrentItem(tab);
	}

	private void handleActivityStartIntent(Intent startIntent) {
		if (startIntent == null) {
			return;
		}

		NativeActionInterceptHelper interceptHelper = new NativeActionInterceptHelper(this);
		interceptHelper.handleCallInterceptFromIntentIfProvided(startIntent);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.d("TabsActivity.onDestroy");
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {

		Log.i("DialerTabsFragmentActivity: back pressed");

		// The hidden flag is kept by the drawer callbacks in setupDrawer. When the drawer is open,
		// back closes it instead of leaving the activity.
		if (!mMoreMenuFragment.isHiddenn()) {
			setDrawerState(false);
			return;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The hello request runs on a new thread because doHello makes a network call. A null answer
	 * or one of 3 characters or fewer only registers, and leaves the hello flag unset so a later
	 * onCreate retries. A parse failure marks the check done and registers. Below the minimum
	 * version, the obligatory dialog is posted and registration is skipped. Below the current
	 * version, the optional dialog is posted and registration follows. Otherwise it only
	 * registers.
	 */
	private void handleHelloCheck() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String response = doHello();
				String verison = VippieApplication.getAppVersion();

				Log.d("DialerTabsFragmentActivity: response from Hello: " + response + " version is: " + verison);

				if (response != null) {

					if (response.length() > 3) {
						try {
							JSONObject jsonReply = new JSONObject(response);
							String minVersion = jsonReply.getString("mv");
							String curVersion = jsonReply.getString("cv");
							String releaseNotes = jsonReply.getString("rn");

							// Versions are dotted strings; the regex escapes the dot so that
							// "2.4.1" splits into ["2", "4", "1"].
							String[] myVersion = verison.split("\\.");
							String[] obligatoryVersion = minVersion.split("\\.");
							String[] optionalVersion = curVersion.split("\\.");
							boolean isMyVersionLower;

							/*
							 * do not register if hello must be answered
							 */
							VippieApplication.setHelloCheck(true);

							isMyVersionLower = isMyVersionLower(myVersion, obligatoryVersion);
							if (isMyVersionLower) {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_HELLO_OBLIGATORY, releaseNotes));
							} else {
								isMyVersionLower = isMyVersionLower(myVersion, optionalVersion);
								if (isMyVersionLower) {
									mHandler.sendMessage(mHandler.obtainMessage(MSG_HELLO_OPTIONAL, releaseNotes));
								}
								VippieApplication.register();
							}
						} catch (Exception e) {
							Log.e("DialerActivity problem parsing version response, conditionaly register", e);
							VippieApplication.setHelloCheck(true);
							VippieApplication.register();
						}
					} else {
						VippieApplication.register();
					}
				} else {
					Log.e("DialerTabsFragmentActivity: can't do hello check repsonse is " + response);
					VippieApplication.register();
				}
			}
		};
		new Thread(r).start();
	}

	private boolean isMyVersionLower(String[] myVersion, String[] minVersion) {

		for (int i = 0; i < minVersion.length; i++) {
			if (Integer.valueOf(myVersion[i]) > Integer.valueOf(minVersion[i])) {
				return false;
			} else if (Integer.valueOf(myVersion[i]) < Integer.valueOf(minVersion[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Posts os=and and dv=<app version> to the hello URI. Any exception, whether from building the
	 * URI or from the request, yields null, which the caller treats as no answer.
	 */
	private String doHello() {
		String version = VippieApplication.getAppVersion();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("os", "and"));
		nameValuePairs.add(new BasicNameValuePair("dv", version));
		FastPostHttp fastPostHttp = new FastPostHttp();
		String result;
		try {
			String link = VippieApplication.getWAServersProvider().createUri(WS_HELLO_LINK);
			result = fastPostHttp.request(nameValuePairs, link);
		} catch (Exception ex) {
			Log.e("Error setting voicemail attachmend send email ", ex);
			result = null;
		}

		return result;
	}

	/**
	 * This dialog can be dismissed, and its negative button does nothing, so the user simply
	 * carries on.
	 */
	private void showOptionalUpdateHelloAlert(String relNotes) {
		Builder alertDialog = new Builder(this);
		alertDialog.setTitle(R.string.hello_title_optional);
		alertDialog.setMessage(getString(R.string.hello_message_optional) + "\n" + relNotes);
		alertDialog.setPositiveButton(getText(R.string.hello_update), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateApp();
			}
		});
		alertDialog.setNegativeButton(getText(R.string.hello_do_not_update), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.create().show();

	}

	/**
	 * Back presses and outside touches cannot cancel this dialog, so the user has to press update
	 * or exit.
	 */
	private void showObligatoryHelloAlert(String relNotes) {
		Builder alertDialog = new Builder(this);
		alertDialog.setTitle(R.string.hello_title_obligatory);
		alertDialog.setMessage(getString(R.string.hello_message_obligatory) + "\n" + relNotes);
		alertDialog.setPositiveButton(getText(R.string.hello_update), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateApp();

			}
		});
		alertDialog.setNegativeButton(getText(R.string.hello_exit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				TabsFragmentActivity.this.exit();

			}
		});
		AlertDialog dialog = alertDialog.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void updateApp() {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id=com.example.dialer"));
		startActivity(marketIntent);
	}

	/**
	 * Calls the application-level exit before finishing this activity.
	 */
	protected void exit() {
		VippieApplication.exitApp();
		finish();
	}

	private void setupDrawer() {
		mMenuFrame = findViewById(R.id.left_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// On open, the current page's options menu is turned off and the title changes to the
		// more-menu string. On close, the menu is restored and the title comes from the page's
		// getName. supportInvalidateOptionsMenu rebuilds the toolbar menu after each swap.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

				int currentTab = mViewPager.getCurrentItem();
				// getItem returns the instance held in the adapter's pages list, not a new
				// fragment, so setHasOptionsMenu affects the page that is shown.
				Fragment current = mPagerAdapter.getItem(currentTab);
				String fragmentName = ((IVippieFragment) current).getName(view.getContext());
				current.setHasOptionsMenu(true);

				getSupportActionBar().setTitle(fragmentName);
				supportInvalidateOptionsMenu();

				// This flag is what onBackPressed reads to decide whether the drawer is open.
				mMoreMenuFragment.setIsHidden(true);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				int currentTab = mViewPager.getCurrentItem();
				mPagerAdapter.getItem(currentTab).setHasOptionsMenu(false);

				getSupportActionBar().setTitle(R.string.more_menu);
				supportInvalidateOptionsMenu();

				mMoreMenuFragment.setIsHidden(false);
			}

		};

		mDrawerToggle.setDrawerIndicatorEnabled(true);

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mMoreMenuFragment = new MoreMenuFragment();

		// Places the more-menu fragment into the left_drawer container that setDrawerState opens
		// and closes.
		getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, mMoreMenuFragment).commit();

	}

	public void setDrawerState(boolean open) {
		if (open) {
			mDrawerLayout.openDrawer(mMenuFrame);
		} else {
			mDrawerLayout.closeDrawer(mMenuFrame);
		}
	}

	/**
	 * mActionBar is assigned here, and setupActionBarStyle dereferences it, so styling must come
	 * after this method.
	 */
	private void setupTabs() {
		mActionBar = getSupportActionBar();

		mPagerSlidingTabStrip.setViewPager(mViewPager);
	}

	private PagerSlidingTabStrip mPagerSlidingTabStrip;

	private void setupActionBarStyle() {
		// Typeface span for the action bar title
		SpannableString title = new SpannableString(getString(R.string.app_name));
		title.setSpan(new TypefaceSpan(), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mActionBar.setTitle(title);
	}

	/**
	 * Supplies the pages plus parallel title and icon arrays, all indexed by position. The order
	 * must stay the same as the Tabs values.
	 */
	class DialerTabsPagerAdapter extends FragmentPagerAdapter implements IconAndBagesTabProvider {

		ArrayList<IVippieFragment> pages;
		String[] titles = new String[] { getString(R.string.contacts_title), getString(R.string.messages_threads_title), getString(R.string.calls_log_title) };
		int[] icon = new int[] { R.drawable.contacts_tab_selector, R.drawable.messages_tab_selector, R.drawable.callslog_tab_selector };

		DialerTabsPagerAdapter(FragmentManager fm, int filter) {
			super(fm);
			pages = new ArrayList<IVippieFragment>();
			initPages(filter);

		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) pages.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		/**
		 * Adding order fixes the positions: contacts 0, messages 1, calls log 2. This order must
		 * match titles, icon and Tabs. The contacts page is also kept in the outer field for the
		 * page listener.
		 */
		void initPages(int filter) {
			mContactsListFragment = ContactsListFragment.newInstance(ContactsFilter.BUDDY);
			pages.add(mContactsListFragment);
			pages.add(MsgThreadsFragment.newInstance(false));
			pages.add(CallsLogCursorFragment.newInstance(filter));
		}

		@Override
		public int getPageIconResId(int position) {
			return icon[position];
		}

		/**
		 * The custom tab view shows only the position's icon, inflated without attaching it to the
		 * parent.
		 */
		@Override
		public View getCustomTabView(ViewGroup parent, int position) {
			LayoutInflater inflater = LayoutInflater.from(TabsFragmentActivity.this.getContext());
			View tabLayout = inflater.inflate(R.layout.tab_layout, parent, false);

			ImageView tabTitle = (ImageView) tabLayout.findViewById(R.id.tab_title);
			tabTitle.setImageDrawable(getResources().getDrawable(icon[position]));

			return tabLayout;
		}

	}

	/**
	 * Syncs the toggle's indicator with the drawer's restored open or closed state once creation
	 * is complete.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Lets the toggle consume the home button, which opens or closes the drawer, before other menu
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void forceCrash(View view) {
		throw new RuntimeException("This is a crash");
	}

	public void nop(View v) {

	}

	/**
	 * Each value is the ViewPager position of its page, as used by newInstance, handleStartTab and
	 * the page listener.
	 */
	public enum Tabs {
		TAB_CONTACTS(0), TAB_MESSAGES(1), TAB_CALLSLOG(2);

		private int value;

		private Tabs(int newVal) {
			value = newVal;
		}

		public final int getValue() {
			return value;
		}
	}

	@Override
	public String getName() {
		return getString(R.string.contacts_title);
	}

	public LinearLayout getTabsContainer() {
		return mPagerSlidingTabStrip.getTabsContainer();
	}

	/**
	 * Posts to the UI thread so the drawer avatar is updated there whatever thread calls this. The
	 * null check covers calls made before setupDrawer has created the fragment.
	 */
	@Override
	public void photoChanged() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mMoreMenuFragment != null) {
					mMoreMenuFragment.setMoreMenuAvatar();
				}
			}
		});

	}

	/**
	 * GONE removes the strip from the layout, so the pager takes its space, rather than just
	 * hiding it.
	 */
	public void setupTabsVisible(boolean visible) {

		if (visible) {
			mPagerSlidingTabStrip.setVisibility(View.VISIBLE);
		} else {
			mPagerSlidingTabStrip.setVisibility(View.GONE);
		}

	}

}
