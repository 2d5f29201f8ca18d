/*
 * Shows the detail screen for one call-log event: a header name, call and message buttons, call
 * and SMS rates, a panel to save the number as a contact, and the list of calls with the same
 * number and date. newInstance puts the EventData into the fragment arguments and onCreate reads
 * it back, and every later step uses it. onCreateView binds the views and requests a rate from the
 * shared rate handler; answers arrive in onCheckRate, which caches them in mRatesMap and writes
 * them into the rate fields. onViewCreated then sets up the paid or free buttons and starts a
 * cursor loader whose rows feed an EventsAdapter.
 */
package unique.packagename.callslog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import unique.packagename.InnerActivity;
import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.add.PhoneBookActionsHandler;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.CallEventEntry;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.view.EventsAdapter;
import unique.packagename.features.balance.Money;
import unique.packagename.features.checkrate.ICheckRateHandler;
import unique.packagename.features.tellfriend.TellFriendUtils;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.version.VParametersManager;
import unique.packagename.widget.LinearListView;

public class CallsLogInfoFragment extends VippieFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, ICheckRateHandler.ICheckRateListener
{
	private static final String TAG = CallsLogInfoFragment.class.getSimpleName();

	protected static final String KEY_EVENT_DATA = "event_data";
	
    private static final int CALLS_LOADER = 1;
    
    protected LinearLayout mAddUserSection;
    
    protected EventData eventData;
    
    /**
     * Holds the action views bound in onCreateView. The free_* views are wired for events that are
     * not paid, and the int_* views for paid ones.
     */
    protected class Buttons {
    	
    	LinearLayout free_sms;
    	LinearLayout free_call;
    	LinearLayout free_vid;
    	TextView free_options_text;
    	TextView callRate;
    	TextView smsRate;
    	LinearLayout int_call;
    	LinearLayout int_sms;
    }
   
	private LinearLayout mAddUserCreateNew;
	private LinearLayout mAddUserAddExisting;
	protected TextView mName;
	private AppBarLayout mAppBarLAyout;
	private boolean mIsAppBarDisplayed = false;
	private ICheckRateHandler mCheckRateHandler;
	/**
	 * Rate cache, keyed by the rate's prefix with every "int" removed; for example, a prefix
	 * "int48123" is stored under "48123".
	 */
	public HashMap<String, ICheckRateHandler.RateInfo> mRatesMap = new HashMap<>();
	/**
	 * Set once a rate request has been sent. Only resetRatesCheck clears it, so while it is set
	 * the setup methods may read from the cache instead of asking again.
	 */
	private boolean mIsCheckingRates = false;
	
	/**
	 * The event must be non-null because onCreate and every later step read it from the arguments
	 * set here.
	 */
	public static CallsLogInfoFragment newInstance(@NonNull EventData eventData) {
        
		CallsLogInfoFragment instance = new CallsLogInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_EVENT_DATA, eventData);
        instance.setArguments(args);
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler may be absent, so registration is skipped in that case, and onDestroy checks
		// for null in the same way.
		mCheckRateHandler = VippieApplication.getFeaturesManager().getCheckRateHandler();

		if (mCheckRateHandler != null) {
			mCheckRateHandler.registerListener(this);
		}
        eventData = getArguments().getParcelable(KEY_EVENT_DATA);
	}

	@Override
	public void onDestroy() {
		// The handler is shared, so the listener registered in onCreate is removed here.
		if (mCheckRateHandler != null) {
			mCheckRateHandler.unregisterListener(this);
		}
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = inflater.inflate(R.layout.callslog_info, container, false);
		mCallSection = (LinearLayout) v.findViewById(R.id.actions_row);
		mCallsLogView = (LinearListView) v.findViewById(R.id.contact_callog_incoming);
		mAddUserSection = (LinearLayout) v.findViewById(R.id.panel_found_user_save);
		mAddUserCreateNew = (LinearLayout) v.findViewById(R.id.panel_found_user_add_new);
		mAddUserAddExisting = (LinearLayout) v.findViewById(R.id.panel_found_user_add_existing);
		
		mButtons.free_sms = (LinearLayout) v.findViewById(R.id.freesms);
		mButtons.free_call = (LinearLayout) v.findViewById(R.id.freecall);
		mButtons.free_vid = (LinearLayout) v.findViewById(R.id.freevid);
		mButtons.int_sms = (LinearLayout) v.findViewById(R.id.int_sms);
		mButtons.int_call = (LinearLayout) v.findViewById(R.id.int_call);
		mButtons.callRate = (TextView) v.findViewById(R.id.call_rate);
		mButtons.smsRate = (TextView) v.findViewById(R.id.sms_rate);
		mName = (TextView) v.findViewById(R.id.callslog_info_name);
		mAppBarLAyout = (AppBarLayout) v.findViewById(R.id.appbar);
		mButtons.free_options_text = (TextView) v.findViewById(R.id.free_options_text);

		// Binds every view before any setup method runs, because those methods write into mButtons
		// and the panels directly.
		v.findViewById(R.id.callslog_info_presence_text_section).setVisibility(View.INVISIBLE);
		mName.setText(getName());
		mAddUserSection.setVisibility(View.VISIBLE);
		
		setupSaveFoundUserListener();
		setupToolbar(v);
		// The call-rate setup runs first; on a fresh view the request flag is still false, so it
		// returns at once, and the SMS setup then sends the single rate request.
		setupCallCheckrate(eventData.getNumber());
		setupSmsCheckrate(eventData.getNumber());
		return v;
	}
	
	@Override
	public void onCheckRate(ICheckRateHandler.RateInfo rateInfo, String currentPrefix) {
		// Results with an empty call rate are ignored entirely, so they are neither cached nor
		// shown.
		if (!("".equals(rateInfo.mRate))) {
			setObtainedRate(rateInfo);
			// Only this number's rate is shown; one for another number is only cached.
			ICheckRateHandler.RateInfo rate = mRatesMap.get(VParametersManager.getStringParameter(VParametersManager.VParameter.PREFIX_OFFNET, null) + eventData.getNumber());
			if (rate == null) {
				return;
			}
			mButtons.smsRate.setText(Money
					.getFormatedValueCurrency(rate.mSmsRate));
			mButtons.callRate.setText(Money.getFormatedValueCurrency(rate.mRate));
		}	
	}
	
	/**
	 * Does nothing for a null result; otherwise it replaces any earlier entry that has the same
	 * stripped prefix.
	 */
	public void setObtainedRate(ICheckRateHandler.RateInfo rateInfo) {
		if (rateInfo == null)
			return;
		String prefix = rateInfo.mPrefix;
		mRatesMap.put(prefix.replace("int", ""), rateInfo);
	}
	
	/**
	 * Sends a request with the off-net prefix parameter in front of the number if no request has
	 * been sent yet or the plain number is not cached. Otherwise it shows the cached SMS rate
	 * without contacting the handler.
	 */
	private void setupSmsCheckrate(String name) {
		if (!mIsCheckingRates || !mRatesMap.containsKey(name)) 
		{
			mIsCheckingRates = true;
			checkRate(VParametersManager.getStringParameter(VParametersManager.VParameter.PREFIX_OFFNET, null) + name);
		}
		else {
			mButtons.smsRate.setText(Money.getFormatedValueCurrency(mRatesMap.get(name).mSmsRate));
		}
	}
	
	/**
	 * Skips null or empty numbers. Any exception thrown while reading the settings or calling the
	 * handler, including one from a null handler, is logged rather than thrown.
	 */
	protected final void checkRate(final String numberToCheck) {
		if (!(numberToCheck == null) && !(numberToCheck.length() == 0)) {
			try {
				AndroidSettings settings = VippieApplication.getSettings();
				mCheckRateHandler.check(getActivity(), settings.getUserName(),
						settings.getPassword(), numberToCheck);
			} catch (Exception ex) {
				Log.e(TAG, "", ex);
			}
		}
	}
	
	/**
	 * Unlike the SMS setup, this never sends a request; it only fills the call rate from the cache
	 * when a request has already been sent and the plain number is cached.
	 */
	private void setupCallCheckrate(String name) {
		if (!mIsCheckingRates || !mRatesMap.containsKey(name)) {
			return;
		} 
		else {
			mButtons.callRate.setText(Money.getFormatedValueCurrency(mRatesMap.get(name).mRate));
			mButtons.callRate.invalidate();
		}
	}
	
	/**
	 * The next SMS-rate setup will then send a fresh request even if the number is cached.
	 */
	public void resetRatesCheck() {
		mIsCheckingRates = false;
	}
	
	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// The buttons are set up before the loader starts, so the action row is visible while the
		// call list is still loading.
		loadCallSections();
        loadCalls();
	}

	private PhoneBookActionsHandler mPhoneBookActionsHandler;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The phone-book handler exists only after one of the add-contact panels was tapped. Any
		// RESULT_OK finishes the host activity, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
		if (mPhoneBookActionsHandler != null)
		{
			mPhoneBookActionsHandler.handleActivityResult(this, requestCode, resultCode, data);
		}
		
		if (resultCode == Activity.RESULT_OK) { getActivity().finish(); }
	}
	
	private void setupToolbar(View v) {

		// The toolbar is installed only when the host is an InnerActivity; in any other host the
		// app bar keeps its default title behavior.
		if (getActivity() instanceof InnerActivity) {
			final Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
			((InnerActivity) getActivity()).setSupportActionBar(toolbar);
			final ActionBar ab = ((InnerActivity) getActivity())
					.getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			mAppBarLAyout
					.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
						@Override
						public void onOffsetChanged(AppBarLayout appBarLayout,
								int verticalOffset) {
							// The bar is fully collapsed when the offset cancels the scroll range,
							// for example a range of 200 with an offset of -200. The flag makes
							// the title and subtitle be set once for each collapse instead of on
							// every offset event.
							if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
								// appBarLayout is totally collapsed
								if (mIsAppBarDisplayed) {
									ab.setDisplayShowTitleEnabled(true);
									mIsAppBarDisplayed = false;
									ab.setTitle(getName());
									ab.setSubtitle(getSubTitle());
								}

							} else {
								// While any part of the bar is expanded, the title is hidden and
								// the flag is set so that the next collapse shows it again.
								ab.setDisplayShowTitleEnabled(false);
								mIsAppBarDisplayed = true;
							}

						}
					});
		} 

	}

    /**
     * Falls back to the raw number when the event has no display name.
     */
    protected String getName() {
		if (eventData.getDisplayName() != null)
			return eventData.getDisplayName();
		else
			return eventData.getNumber();
	}

    
	private void setupSaveFoundUserListener() {
		
		mAddUserCreateNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Creating a new contact finishes the activity straight away. Adding to an
				// existing contact keeps it open, so its result arrives in onActivityResult.
				CallsLogInfoFragment.this.createNewContact();
				CallsLogInfoFragment.this.getActivity().finish();
			}
		});
		
		mAddUserAddExisting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CallsLogInfoFragment.this.updateExistingContact();
			}
		});
	}
	
	private void updateExistingContact()
	{
		// The handler is kept so that onActivityResult can pass the phone-book result back to it.
		mPhoneBookActionsHandler = new PhoneBookActionsHandler.UpdateContactAction()
				.setData(eventData)
				.perform(this);
	}

	private LinearListView mCallsLogView;
	private LinearLayout mCallSection;
	private EventsAdapter mCallsLogAdapter;
	
	private void createNewContact()
	{
		mPhoneBookActionsHandler = new PhoneBookActionsHandler.AddNewContactAction()
				.setData(eventData)
				.perform(this);
	}

	
	/**
	 * Sends an invitation to the given number by SMS through TellFriendUtils.
	 */
	private static void invite(Activity activity, String number) {
		TellFriendUtils tellFriendUtils = new TellFriendUtils(activity);
        tellFriendUtils.tellBySms(number);
	}
	
	private View.OnClickListener provideInviteOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteCurrentNumber();
			}
		};
	}
	
	/**
	 * Invites the number of the event shown on this screen.
	 */
	private void inviteCurrentNumber() {
		String number = eventData.getNumber();
		invite(getActivity(), number);
	}
	

	private void loadCalls() {
		
		// The adapter starts with no cursor; onLoadFinished supplies one once the query for
		// CALLS_LOADER completes.
		mCallsLogAdapter = new EventsAdapter(getActivity(), new CallsEntryTypeProvider());
		mCallsLogView.setAdapter(mCallsLogAdapter);
		eventData.getNumber();
        getLoaderManager().initLoader(CALLS_LOADER, null, this);
	}
	
	 private void loadCallSections() {
	    	mCallSection.setVisibility(View.VISIBLE);
	    	// Paid events get the int_* buttons and all other events the free ones. The
	    	// free-options label is hidden only when both free calls and free messages are
	    	// disabled.
	    	if (eventData.isPay() == true) {
	    		setupIntCallsLogButtons();
	    	}
	    	else {
	    		setupFreeCallsLogButtons();
	    	}
	    	if (VParametersManager.getBooleanParameter(VParametersManager.VParameter.DISABLE_FREE_CALLS, null) &&
	    		VParametersManager.getBooleanParameter(VParametersManager.VParameter.DISABLE_FREE_MSG, null)) {
	    		mButtons.free_options_text.setVisibility(View.GONE);
	    		return;
	    	}
	    	
	    }
	 
	 /**
	  * Listeners are attached and the buttons made visible first; the disable parameters then hide
	  * free call and video together, and free SMS on its own.
	  */
	 protected void setupFreeCallsLogButtons() {
		 mButtons.free_sms.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(MessagesFragmentActivity.newInstance(getActivity(),
							eventData.getRemoteSipUri(),
							null));
				}
			});
			mButtons.free_sms.setVisibility(View.VISIBLE);
			
			mButtons.free_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Both free actions dial the remote SIP URI; the boolean chooses a voice call
					// (false) or a video call (true).
					CallActivity.makeOutgoingCall(getActivity(),
							eventData.getRemoteSipUri(), false);
				}
			});
			mButtons.free_call.setVisibility(View.VISIBLE);
			
			mButtons.free_vid.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CallActivity.makeOutgoingCall(getActivity(),
							eventData.getRemoteSipUri(), true);
				}
			});
			mButtons.free_vid.setVisibility(View.VISIBLE);
			if (VParametersManager.getBooleanParameter(VParametersManager.VParameter.DISABLE_FREE_CALLS, null)) {
				mButtons.free_call.setVisibility(View.GONE);
				mButtons.free_vid.setVisibility(View.GONE);
			}
			if (VParametersManager.getBooleanParameter(VParametersManager.VParameter.DISABLE_FREE_MSG, null)) {
				mButtons.free_sms.setVisibility(View.GONE);
			}
	 }
	 
	 /**
	  * Paid calls go through the SIP-to-GSM path. The cached call rate is shown only if one is
	  * stored under the plain number, and the free buttons are hidden here by the same parameters
	  * as in the free setup.
	  */
	 protected void setupIntCallsLogButtons() {
		 mButtons.int_sms.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(MessagesFragmentActivity.newInstance(getActivity(),
							eventData.getRemoteSipUri(),
							null));
					
				}
			});
			mButtons.int_sms.setVisibility(View.VISIBLE);
			 
			mButtons.int_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				CallActivity.makeOutgoingSipToGsmCall(getActivity(), eventData.getRemoteSipUri(), null);
			}
		});
			mButtons.int_call.setVisibility(View.VISIBLE);
			if (mRatesMap.get(eventData.getNumber()) != null) {
				mButtons.callRate.setText(Money.getFormatedValueCurrency(
						mRatesMap.get(eventData.getNumber()).mRate));
			}
			if (VParametersManager.getBooleanParameter(VParametersManager.VParameter.DISABLE_FREE_CALLS, null)) { 
				mButtons.free_call.setVisibility(View.GONE);
				mButtons.free_vid.setVisibility(View.GONE);
			}
			if (VParametersManager.getBooleanParameter(VParametersManager.VParameter.DISABLE_FREE_MSG, null)) {
				mButtons.free_sms.setVisibility(View.GONE);
			}
	 }
	
	protected Buttons mButtons = new Buttons();
	
	/**
	 * Matches rows with the event's number and exact date; onCreateLoader passes the timestamp
	 * date as a decimal string for the second placeholder.
	 */
	private static final String CALLS_SELECTIONS = "number=? AND date= ?";

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		switch (id)
		{
			case CALLS_LOADER: 
			
			 	// Results are sorted newest first. Any other loader id gets null.
			 	return new CursorLoader(getActivity(), EventsContract.Call.CONTENT_URI,
	                EventsContract.DataColumns.PROJECTION, CALLS_SELECTIONS,
	                new String[]{eventData.getNumber(), Long.toString(eventData.getTimestampDate())},
	                "timestamp DESC");
			 
			default:
				return null;
		}
		
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	
	{
		switch (loader.getId())
		{
			case CALLS_LOADER:
				
				mCallsLogAdapter.changeCursor(data);
				
				break;
			default:
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		switch (loader.getId())
		{	
			case CALLS_LOADER:
				
				// Passing null lets the adapter drop its reference to the cursor the loader is
				// about to close.
				mCallsLogAdapter.changeCursor(null);
				
				break;
			default:
		}
	}
	
	private static final int REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD = 4;
	
	/**
	 * Supplies a single entry type, TYPE_CALL mapped to a CallEventEntry, so the adapter uses one
	 * view type. The flags and cursor arguments are ignored.
	 */
	static class CallsEntryTypeProvider implements IEntryTypeProvider
	{
		
		final static LinkedHashMap<Integer, EventEntry> sEventsMap = new LinkedHashMap<Integer, EventEntry>();
		
		
		final static List<Integer> sEventsList;
		
		static {
			// call event type
			sEventsMap.put(EventData.TYPE_CALL, new CallEventEntry()); 
			// The list copies the keys in insertion order, so an index into it matches the order
			// of the map's values.
			sEventsList = new ArrayList<Integer>(sEventsMap.keySet());
		}

		private CallsEntryTypeProvider() {}

		@Override
		public Collection<EventEntry> getEventTypeMap()
		{
			return sEventsMap.values();
		}

		@Override
		public int getViewTypeCount()
		{
			return sEventsMap.size();
		}

		@Override
		public IEntryTypeProvider.ViewMode getViewMode()
		{
			return IEntryTypeProvider.ViewMode.COMMON;
		}

		@Override
		public EventEntry getEntryByType(Integer type, Integer flags)
		{
			return sEventsMap.get(type);
		}
		
		@Override
		public int getIndexOfType(Integer type, Integer flags, Cursor cursor)
		{
			// Returns 0 for TYPE_CALL and -1 for any other type, and getEntryByType returns null
			// for those other types.
			return sEventsList.indexOf(type);
		}
		
	}

	public static final int REQUEST_INSERT = 0;
	public static final int REQUEST_VIEW = 1;
	public static final int REQUEST_EDIT = 3;

	@Override
	public String getName(Context context) {
		return null;
	}
	
	/**
	 * The collapsed toolbar shows this value as its subtitle, which is empty unless a subclass
	 * overrides it.
	 */
	protected String getSubTitle() { return ""; }

	@Override
	public void onError() {

	}
}
