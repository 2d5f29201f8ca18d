/*
 * Lets the user pick which of their numbers serves as the display name, and returns that choice to
 * the caller when the screen closes. Each resume creates or empties a radio group. It then either
 * fills the group at once or asks a number-offer provider for the user's bought numbers; the
 * provider's list callback is posted to the main thread before the buttons are built. The list rb
 * and the index startDidIndex record the buttons in display order and which one was checked at
 * load. finish compares the current selection against that index to decide the result.
 */
package unique.packagename.features.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.voipswitch.settings.Settings;

import java.util.ArrayList;
import java.util.TreeMap;

import unique.packagename.R;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.did.AreaOffer;
import unique.packagename.features.did.CountryOffer;
import unique.packagename.features.did.DidNumber;
import unique.packagename.features.did.DidOfferProvider;
import unique.packagename.features.did.IDidOfferProvider;
import unique.packagename.version.VParametersManager;
import unique.packagename.widget.MainTextView;

public class UserDidNumberActivity extends VippieActionBarActivity {
	private static final String SPACER = "  ";
	/**
	 * Created with the activity on the main thread, so every post below runs its UI work there.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;
	private Context mContext;
	private DidOfferProvider mProvider;
	private RadioGroup radioGroup;
	private String mVippieIdStr;
	/**
	 * Buttons in the order they were added to the group, so an index here matches the on-screen
	 * order that startDidIndex refers to.
	 */
	private ArrayList<CustomRadioButton> rb;
	/**
	 * Index in rb of the button checked when the list was built; finish treats any other checked
	 * button as a change.
	 */
	private int startDidIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dids_details);

		mContext = this;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The group must exist and be empty before setupDids adds buttons, and the colour listener
		// is attached only after that.
		setupRadioGroup();
		setupDids();
		setupRadioGroupListener();
	}

	private void setupDids() {
		if (VParametersManager.getBooleanParameter(VParametersManager.VParameter.DIDS_ENABLED, null)) {
			createDidOfferProvider();
			// The reply arrives through onNumbersList, which posts to the main thread, so the
			// login assigned just below is already set when the buttons are built.
			mProvider.getNumbers();

			// add default did_number - VippieId
			mVippieIdStr = UserProfileProvider.getMyProfile().getLogin();
		} else {
			// With numbers disabled, only the registration number and the login are offered.
			setDidsToRadioGroup(new ArrayList<DidNumber>(0));
		}
	}

	private void setupRadioGroupListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// Remembered across callbacks so that only one button at a time keeps the highlight
			// colour.
			private RadioButton lastCheckedRb;

			@Override
			public void onCheckedChanged(RadioGroup radioGroupS, int checkedId) {
				final RadioButton rb = (RadioButton) radioGroupS.findViewById(checkedId);
				rb.setTextColor(getResources().getColor(R.color.vippie_red));
				if (lastCheckedRb != null)
					lastCheckedRb.setTextColor(getResources().getColor(R.color.text_noneditable));

				lastCheckedRb = rb;
			}
		});
	}

	private void setupRadioGroup() {
		if (radioGroup != null) {
			// On later resumes the existing group is reused and emptied so buttons are not added
			// twice; the listener is then set on it again.
			radioGroup.removeAllViews();
			return;
		}

		LinearLayout p = (LinearLayout) findViewById(R.id.radiogroup_holder);

		radioGroup = new RadioGroup(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		p.addView(radioGroup, params);
	}

	private void setDidsToRadioGroup(ArrayList<DidNumber> list) {
		// Capacity covers the registration number, the login and each bought number.
		rb = new ArrayList<CustomRadioButton>(2 + list.size());
		Settings settings = VippieApplication.getSettings();
		String main_number = settings.getRegistrationNumber();

		if (!TextUtils.isEmpty(main_number)) {
			CustomRadioButton rBtn = new CustomRadioButton(mContext);
			initRadioButtonStyle(rBtn);
			rBtn.setText(main_number);
			radioGroup.addView(rBtn);
			rb.add(rBtn);
		} else {
			// The login is read here when there is no registration number, which covers the path
			// where setupDids never fetched it.
			mVippieIdStr = UserProfileProvider.getMyProfile().getLogin();
		}

		if (!TextUtils.isEmpty(mVippieIdStr)) {
			CustomRadioButton rBtn = new CustomRadioButton(mContext);
			initRadioButtonStyle(rBtn);
			rBtn.setText(mVippieIdStr);
			radioGroup.addView(rBtn);
			rb.add(rBtn);
		}

		for (int i = 0; i < list.size(); i++) {
			CustomRadioButton rBtn = new CustomRadioButton(mContext);
			initRadioButtonStyle(rBtn);
			radioGroup.addView(rBtn);

			// Bought numbers are shown with a leading plus, e.g. 48123 displays as "  +48123",
			// while getText still returns 48123 for matching.
			rBtn.setText(list.get(i).number, true);
			rb.add(rBtn);
		}
		// With no buttons there is nothing to preselect, and setFirst would fail on an empty list.
		if (!rb.isEmpty()) {
			setActualDid(settings.getDisplayName(), settings.getRegistrationNumber());
		}
	}

	private void initRadioButtonStyle(RadioButton rBtn) {
		rBtn.setTextColor(getResources().getColor(R.color.text_noneditable));
		MainTextView.setCustomFont(rBtn);
	}

	/**
	 * Order of preference: a button matching the saved display name, then one matching the
	 * registration number, then the first button.
	 */
	private void setActualDid(String display_name, String mNumber) {
		if (!setKnown(display_name, false)) {
			setDefault(mNumber);
		}
	}

	protected void setDefault(String mNumber) {
		boolean setted = false;
		for (int i = 0; i < rb.size(); i++) {
			CustomRadioButton radio = rb.get(i);
			if (radio != null) {
				// If several buttons match, the last match stays checked and sets startDidIndex.
				if (radio.getText().toString().trim().equals(mNumber)) {
					startDidIndex = i;
					rb.get(i).setChecked(true);
					setted = true;
				}
			}
		}
		if (!setted) {
			setFirst();
		}
	}

	protected void setFirst() {
		rb.get(0).setChecked(true);
		startDidIndex = 0;
	}

	/**
	 * The setted argument is only the starting value of the result; callers pass false so it
	 * reports whether any button matched.
	 */
	protected boolean setKnown(String display_name, boolean setted) {
		for (int i = 0; i < rb.size(); i++) {
			CustomRadioButton radio = rb.get(i);
			if (radio != null) {
				if (radio.getText().toString().trim().equals(display_name)) {
					startDidIndex = i;
					rb.get(i).setChecked(true);
					setted = true;
				}
			}
		}
		return setted;
	}

	@Override
	public String getName() {
		return getString(R.string.settings_screen_display_name);
	}

	@Override
	public void finish() { // set the result for the picked number before closing
		handlePickedDisplayname();

		super.finish();
	}

	private void handlePickedDisplayname() {
		// Nothing is checked when the group is empty, and then no result is set at all.
		int selectedId = radioGroup.getCheckedRadioButtonId();
		if (selectedId != -1) {
			RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
			if (radioButton != null) {
				if (rb != null && rb.get(startDidIndex) != radioButton) {
					String name = radioButton.getText().toString().trim();
					// The chosen number, without spacer or plus, travels as the Intent's action
					// string.
					setResult(RESULT_OK, new Intent(name));
				} else {
					// nothing changed
					setResult(RESULT_CANCELED);
				}
			}
		}
	}

	/**
	 * Stores numbers for display with a two-space lead and an optional plus, yet reports them back
	 * as the bare number so comparisons with settings values work.
	 */
	class CustomRadioButton extends AppCompatRadioButton {
		public CustomRadioButton(Context context) {
			super(context);

		}

		public void setText(String text, boolean withPlus) {
			String addedPlusNumber = text;
			if (withPlus) {
				addedPlusNumber = "+".concat(String.valueOf(addedPlusNumber));
			}
			addedPlusNumber = SPACER.concat(String.valueOf(addedPlusNumber));
			super.setText(addedPlusNumber);
		}

		public void setText(String text) {
			setText(text, false);
		}

		@Override
		public CharSequence getText() {
			String num = super.getText().toString().trim();
			// Only one leading plus is removed; trim drops the spacer.
			if (num.startsWith("+")) {
				num = num.substring(1);
			}
			return num;
		}
	}

	private void createDidOfferProvider() {
		// Only the request start, request end and number-list callbacks have bodies, as this
		// screen only ever calls getNumbers.
		mProvider = new DidOfferProvider(mContext, new IDidOfferProvider() {

			@Override
			public void onCountryList(TreeMap<String, CountryOffer[]> countryList) {
			}

			@Override
			public void onAreaList(ArrayList<AreaOffer> list) {
			}

			@Override
			public void onBuyResponse(DidNumber did) {
			}

			@Override
			public void onBuyErrorUnknown() {
			}

			@Override
			public void onBuyErrorNoFounds() {
			}

			@Override
			public void onRemoveResponse(String did) {
			}

			@Override
			public void onCommunicationError() {
			}

			@Override
			public void onRequestStart() {
				showProgressDialog();
			}

			@Override
			public void onRequestEnd() {
				dismissProgressDialog();
			}

			@Override
			public void onNumbersList(final ArrayList<DidNumber> list) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setDidsToRadioGroup(list);
					}
				});
			}
		});
	}

	private void showProgressDialog() {
		// This check runs on the calling thread, while the dialog is created later on the main
		// thread, so the field stays null until that post runs.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgressDialog = ProgressDialog.show(mContext, "", getString(R.string.please_wait));
					mProgressDialog.setCancelable(true);
					mProgressDialog.setCanceledOnTouchOutside(true);
					// Clearing the field on any dismiss, including a user cancel, lets the next
					// request show a fresh dialog.
					mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mProgressDialog = null;
						}
					});
				}
			});
		}
	}

	private void dismissProgressDialog() {
		// Posted after any pending show post, so a request that ends quickly still dismisses the
		// dialog that show created.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}
}
