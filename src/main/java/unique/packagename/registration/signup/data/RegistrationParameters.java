/*
 * Parcelable holder of the three sign-up values (user, password and e-mail) passed between
 * screens. CREATOR rebuilds an instance through the Parcel constructor, which reads the strings in
 * the order writeToParcel writes them.
 */
package unique.packagename.registration.signup.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationParameters implements Parcelable {

    public String user;
    public String password;
    public String email;

    /**
     * Starts every field as an empty string, not null.
     */
    public RegistrationParameters() {
        this("", "", "");
    }

    public RegistrationParameters(String user, String password, String email) {
        this.user = user;
        this.password = password;
        this.email = email;
    }

    protected RegistrationParameters(Parcel in) {
        // The order must stay user, password, e-mail on both sides, or the fields trade places
        // after unparceling.
        user = in.readString();
        password = in.readString();
        email = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user);
        dest.writeString(password);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegistrationParameters> CREATOR = new Creator<RegistrationParameters>() {
        @Override
        public RegistrationParameters createFromParcel(Parcel in) {
            return new RegistrationParameters(in);
        }

        @Override
        public RegistrationParameters[] newArray(int size) {
            return new RegistrationParameters[size];
        }
    };
}
