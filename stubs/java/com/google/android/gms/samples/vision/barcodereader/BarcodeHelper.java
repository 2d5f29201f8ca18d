// Stand-in for the vision sample's BarcodeHelper: starts BarcodeCaptureActivity for result and reads its text.
package com.google.android.gms.samples.vision.barcodereader;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeHelper {

	public static final int RC_BARCODE_CAPTURE = 9001;

	private final Builder mBuilder;

	private BarcodeHelper(Builder builder) {
		mBuilder = builder;
	}

	public static class Builder {
		private final Fragment mFragment;
		private boolean mAutoFocus;
		private boolean mQrOnly;
		private String mInfo;

		public Builder(Fragment fragment) {
			mFragment = fragment;
		}

		public Builder withAutoFocus(boolean autoFocus) {
			mAutoFocus = autoFocus;
			return this;
		}

		public Builder withQROnly(boolean qrOnly) {
			mQrOnly = qrOnly;
			return this;
		}

		public Builder withInfo(String info) {
			mInfo = info;
			return this;
		}

		public BarcodeHelper build() {
			return new BarcodeHelper(this);
		}
	}

	public static class BarcodeWrapper {
		private final boolean mHandled;
		private final Barcode mBarcode;

		BarcodeWrapper(boolean handled, Barcode barcode) {
			mHandled = handled;
			mBarcode = barcode;
		}

		public boolean isHandled() {
			return mHandled;
		}

		public boolean hasBarcode() {
			return mBarcode != null;
		}

		public Barcode getBarcode() {
			return mBarcode;
		}
	}

	public void startBarCodeForResult() {
		Intent intent = new Intent(mBuilder.mFragment.getActivity(), BarcodeCaptureActivity.class);
		intent.putExtra(BarcodeCaptureActivity.AUTO_FOCUS, mBuilder.mAutoFocus);
		intent.putExtra(BarcodeCaptureActivity.QR_ONLY, mBuilder.mQrOnly);
		intent.putExtra(BarcodeCaptureActivity.INFO, mBuilder.mInfo);
		mBuilder.mFragment.startActivityForResult(intent, RC_BARCODE_CAPTURE);
	}

	public static BarcodeWrapper handleResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_BARCODE_CAPTURE) {
			return new BarcodeWrapper(false, null);
		}
		Barcode barcode = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(BarcodeCaptureActivity.EXTRA_BARCODE) != null) {
			barcode = new Barcode();
			// Only displayValue is filled here; a Mobile Vision decode also sets rawValue and
			// format.
			barcode.displayValue = data.getStringExtra(BarcodeCaptureActivity.EXTRA_BARCODE);
		}
		return new BarcodeWrapper(true, barcode);
	}
}
