/*
 * Shows one URL in a full-screen WebView; callers fill the launching intent through the two static
 * setters, which write the extras onCreate reads.
 */
package unique.packagename.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page; the URL and the forced zoom come as intent extras.
 */
public class SimpleWebView extends AppCompatActivity {

	private static final String EXTRA_URI = "web_view_uri";
	private static final String EXTRA_ZOOMING_FORCE = "web_zooming_force";

	public static void setWebViewUri(Intent intent, String url) {
		intent.putExtra(EXTRA_URI, url);
	}

	public static void setWebZoomingForce(Intent intent, boolean force) {
		intent.putExtra(EXTRA_ZOOMING_FORCE, force);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		// An absent extra means false, so zoom, its controls and the wide viewport all stay off.
		boolean zoom = getIntent().getBooleanExtra(EXTRA_ZOOMING_FORCE, false);
		webView.getSettings().setSupportZoom(zoom);
		webView.getSettings().setBuiltInZoomControls(zoom);
		webView.getSettings().setUseWideViewPort(zoom);
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URI));
	}
}
