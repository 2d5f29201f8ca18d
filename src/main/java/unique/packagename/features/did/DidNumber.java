package unique.packagename.features.did;

/**
 * One DID (virtual number) of the user.
 */
public class DidNumber {

	public String number;

	public DidNumber(String number) {
		this.number = number;
	}
}
