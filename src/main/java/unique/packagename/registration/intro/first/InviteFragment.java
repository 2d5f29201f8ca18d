/*
 * Native intro page inviting the user toward an offer. onCreateView inflates intro_invite and
 * keeps the skip, offer and text views. onActivityCreated then uses those views: it fills the text
 * and wires the buttons, so it depends on onCreateView having run first. Skip calls the host's
 * skipIntro, and the offer button opens INTRO_OFFER_LINK.
 */
package unique.packagename.registration.intro.first;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.voipswitch.util.Log;

import unique.packagename.R;
import unique.packagename.VippieFragment;
import unique.packagename.registration.intro.IntroActivity;
import unique.packagename.version.VParametersManager;

public class InviteFragment extends VippieFragment {
	
	private LinearLayout mSkip;
	private LinearLayout mOffer;	
	private TextView mInfo;	

	/**
	 * Cached in onActivityCreated; startOfferPage launches through it.
	 */
	private Activity mActivity;
	
	@Override
	public String getName(Context context) {
		// No name is supplied for this page.
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.intro_invite, container, false);
		
		mSkip = (LinearLayout) view.findViewById(R.id.skip);
		mOffer = (LinearLayout) view.findViewById(R.id.offer);	
		mInfo = (TextView) view.findViewById(R.id.info_text);	
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e("Fragment invite activity created");
		mActivity = getActivity();
		
		// The app name fills the placeholder in the intro_invite string, and the result is parsed
		// as HTML so that its markup renders.
		mInfo.setText(Html.fromHtml(String.format(mActivity.getString(R.string.intro_invite), mActivity.getString(R.string.app_name))));
		
		setupBtnListeners();
		super.onActivityCreated(savedInstanceState);
	}
	
	private void setupBtnListeners() {
		// Skip casts the host to IntroActivity, so this fragment only works inside that activity.
		mSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((IntroActivity) getActivity()).skipIntro();
			}
		});
		
		mOffer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startOfferPage();
			}
		});	
	}
	
	protected void startOfferPage() {	
		// The configured link is parsed as is, with no check on the parameter value.
		Uri uri = Uri.parse(VParametersManager.getStringParameter(VParametersManager.VParameter.INTRO_OFFER_LINK, null));	
		
		// A generic view intent, so the system picks whichever app handles the link.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);							        							
		mActivity.startActivity(intent);
	}
}
