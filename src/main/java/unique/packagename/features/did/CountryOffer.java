package unique.packagename.features.did;

/**
 * A country in the DID offer.
 */
public class CountryOffer {

	public String name;
	public String code;
}
