/*
 * Base for intro pages that show a web page. Each subclass gives the URL through getPageUrl and a
 * page number through getPageNumber. onCreateView loads the URL into the layout's WebView and
 * connects the skip button to the hosting IntroActivity. getPageNumber is declared here for
 * subclasses but not used in this class.
 */
package unique.packagename.registration.intro.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unique.packagename.R;
import unique.packagename.VippieFragment;
import unique.packagename.registration.intro.IntroActivity;

/**
 * Intro page showing a web page (getPageUrl()) with a skip button.
 */
public abstract class IntroFragment extends VippieFragment {

	public abstract String getPageUrl();

	public abstract int getPageNumber();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.intro_web, container, false);

		WebView webView = (WebView) view.findViewById(R.id.intro_webview);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to another app.
		webView.setWebViewClient(new WebViewClient());
		// getPageUrl is called during onCreateView, so a subclass must be able to return its URL
		// by then.
		webView.loadUrl(getPageUrl());

		view.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((IntroActivity) getActivity()).skipIntro();
			}
		});
		return view;
	}
}
