/*
 * Describes a SOAP call as a base class: it fixes the envelope and service namespaces, and each
 * subclass supplies the SOAP action, endpoint URL, request object and reply parser.
 * ChargeAmountsSoapAction sends GetAutoChargeAmounts and turns the reply into RechargeAmount
 * objects.
 */
package unique.packagename.http;

import org.ksoap2.serialization.SoapObject;

import unique.packagename.features.recharge.RechargeAmount;
import unique.packagename.version.VParametersManager;

/**
 * Http request via SOAP.
 */
public abstract class SoapAction {

    public String getSoapName() {
        return "http://schemas.xmlsoap.org/soap/envelope/";
    }

    public String getNamespace() {
        return "http://www.voipswitch.com/";
    }

    public abstract String getAction();

    public abstract String getUrl();

    public abstract SoapObject getRequest();

    public abstract Object parseResponse(SoapObject soapObject);


    public static class ChargeAmountsSoapAction extends SoapAction {

        @Override
        public String getAction() {
            return "http://www.voipswitch.com/GetAutoChargeAmounts";
        }

        @Override
        public String getUrl() {
            // The service file name is appended directly to the shop base URL, so the base must
            // end with the separator the server expects.
            return VParametersManager.getStringParameter(VParametersManager.VParameter.ONLINE_SHOP_URL, null) + "wsOnlineShop.asmx";
        }

        @Override
        public SoapObject getRequest() {
            SoapObject request = new SoapObject(getNamespace(), "GetAutoChargeAmounts");
            // Both request properties are fixed values, and nothing from the user is sent.
            request.addProperty("idClient", -1);
            request.addProperty("clientType", 32);
            return request;
        }

        @Override
        public Object parseResponse(SoapObject soapObject) {
            // Creates one RechargeAmount per child property, in reply order. Each child must be a
            // SoapObject whose Amount attribute parses as a number, otherwise a ClassCastException
            // or NumberFormatException reaches the caller.
            RechargeAmount[] amounts = new RechargeAmount[soapObject.getPropertyCount()];

            for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                SoapObject data = (SoapObject) soapObject.getProperty(i);

                Double amount = Double.parseDouble(data.getAttributeAsString("Amount"));
                String description = data.getAttributeAsString("Description");

                amounts[i] = new RechargeAmount(amount, description);
            }

            return amounts;
        }
    }


}
