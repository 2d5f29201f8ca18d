/*
 * Native intro page for rates. onCreateView inflates intro_rates and keeps the skip and rates
 * views. onActivityCreated, which runs afterwards, wires them: skip calls the host's skipIntro,
 * and the rates button opens the INTRO_RATES_LINK parameter in a view intent.
 */
package unique.packagename.registration.intro.first;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.voipswitch.util.Log;

import unique.packagename.R;
import unique.packagename.VippieFragment;
import unique.packagename.registration.intro.IntroActivity;
import unique.packagename.version.VParametersManager;

public class RateFragment extends VippieFragment {
	
	private LinearLayout mSkip;
	private LinearLayout mRates;	

	/**
	 * Set in onActivityCreated and used by startRatePage to launch the intent.
	 */
	private Activity mActivity;
	
	@Override
	public String getName(Context context) {
		// No name is supplied for this page.
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.intro_rates, container, false);
		
		mSkip = (LinearLayout) view.findViewById(R.id.skip);
		mRates = (LinearLayout) view.findViewById(R.id.rates);	
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e("Fragment rate activity created");
		mActivity = getActivity();

		setupBtnListeners();
		super.onActivityCreated(savedInstanceState);
	}
	
	private void setupBtnListeners() {
		// The cast means skip works only when the host is IntroActivity.
		mSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((IntroActivity) getActivity()).skipIntro();
			}
		});
		
		mRates.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startRatePage();
			}
		});	
	}
	
	protected void startRatePage() {	
		// The configured link is parsed without any check before building the view intent.
		Uri uri = Uri.parse(VParametersManager.getStringParameter(VParametersManager.VParameter.INTRO_RATES_LINK, null));	
		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);							        							
		mActivity.startActivity(intent);
	}
}
