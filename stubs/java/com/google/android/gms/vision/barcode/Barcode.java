// Stand-in for Mobile Vision's Barcode (only the decoded text).
package com.google.android.gms.vision.barcode;

public class Barcode {

	public String displayValue;
}
