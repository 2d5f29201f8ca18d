package unique.packagename.features.did;

/**
 * An area of a country in the DID offer.
 */
public class AreaOffer {

	public String name;
	public String code;
}
