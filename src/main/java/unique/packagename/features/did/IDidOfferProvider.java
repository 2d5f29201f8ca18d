/*
 * Receives DID results. onRequestStart and onRequestEnd bracket a request, with a result or error
 * callback between them.
 */
package unique.packagename.features.did;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Callbacks of DidOfferProvider; they may arrive on a worker thread.
 */
public interface IDidOfferProvider {

	void onCountryList(TreeMap<String, CountryOffer[]> countryList);

	void onAreaList(ArrayList<AreaOffer> list);

	void onBuyResponse(DidNumber did);

	void onBuyErrorUnknown();

	void onBuyErrorNoFounds();

	void onRemoveResponse(String did);

	void onCommunicationError();

	void onRequestStart();

	void onRequestEnd();

	void onNumbersList(ArrayList<DidNumber> list);
}
