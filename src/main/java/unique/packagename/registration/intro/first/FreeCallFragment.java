/*
 * First intro page. onCreateView inflates the layout and keeps the skip, next and info views.
 * onActivityCreated then fills the info text and connects the two buttons to the hosting
 * IntroActivity, which moves to the next page or skips the intro. The views are looked up in
 * onCreateView because onActivityCreated runs after it and relies on them.
 */
package unique.packagename.registration.intro.first;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import unique.packagename.R;
import unique.packagename.VippieFragment;
import unique.packagename.registration.intro.IntroActivity;

/**
 * First intro page: free calls, with a next button and a skip button.
 */
public class FreeCallFragment extends VippieFragment {

	private LinearLayout mSkip;
	private LinearLayout mNext;
	private TextView mInfo;

	@Override
	public String getName(Context context) {
		// Returns null: this page has no title.
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.intro_free_call, container, false);

		mSkip = (LinearLayout) view.findViewById(R.id.skip);
		mNext = (LinearLayout) view.findViewById(R.id.next);
		mInfo = (TextView) view.findViewById(R.id.info_text);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The string resource is a format that takes the app name, and Html.fromHtml renders any
		// markup it contains.
		mInfo.setText(Html.fromHtml(getString(R.string.intro_free_call, getString(R.string.app_name))));

		// Both listeners cast the host to IntroActivity when clicked, so this page works only
		// inside that activity.
		mSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((IntroActivity) getActivity()).skipIntro();
			}
		});

		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((IntroActivity) getActivity()).setNextPage();
			}
		});
		super.onActivityCreated(savedInstanceState);
	}
}
