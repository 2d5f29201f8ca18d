/*
 * A pair of strings that can travel in a Bundle or Intent extra. writeToParcel writes both fields,
 * and the Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package unique.packagename.registration.signup.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The country of the user's number: ISO region (may be empty) and dial code without "+".
 */
public class RegistrationNumber implements Parcelable {

    public String countryIso;
    public String countryCode;

    public RegistrationNumber(String countryIso, String countryCode) {
        this.countryIso = countryIso;
        this.countryCode = countryCode;
    }

    protected RegistrationNumber(Parcel in) {
        // The read order must match writeToParcel; swapping these lines would swap the ISO region
        // and the dial code on restore.
        countryIso = in.readString();
        countryCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryIso);
        dest.writeString(countryCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegistrationNumber> CREATOR = new Creator<RegistrationNumber>() {
        @Override
        public RegistrationNumber createFromParcel(Parcel in) {
            return new RegistrationNumber(in);
        }

        @Override
        public RegistrationNumber[] newArray(int size) {
            return new RegistrationNumber[size];
        }
    };
}
