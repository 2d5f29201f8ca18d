// Stand-in for the vision sample's barcode capture activity: no camera; returns the text of its own EXTRA_BARCODE extra.
package com.google.android.gms.samples.vision.barcodereader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BarcodeCaptureActivity extends Activity {

	public static final String EXTRA_BARCODE = "barcode_text";
	public static final String AUTO_FOCUS = "auto_focus";
	public static final String QR_ONLY = "qr_only";
	public static final String INFO = "info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra(EXTRA_BARCODE);
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_BARCODE, text));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
