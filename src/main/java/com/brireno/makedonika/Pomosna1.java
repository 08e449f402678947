/*
 * Calls the GetFoodCategories SOAP operation on the URL3 endpoint with a language id and turns the
 * reply string into a JSON array.
 */
package com.brireno.makedonika;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Pomosna1 {

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "http://market.example/MarketService.asmx";
    private static final String URL3 = "http://market.example/WebService.asmx";
    private static final String SOAP_ACTION = "http://tempuri.org/GetProizvodi";

    private static final String METHOD_NAME = "GetProizvodi";
    private static final String SOAP_ACTION2 = "http://tempuri.org/GetImgTopSlider";
    private static final String METHOD_NAME2 = "GetImgTopSlider";

    private static final String NAMESPACE3 = "http://tempuri.org/";
    private static final String SOAP_ACTION3 = "http://tempuri.org/GetCategories";
    private static final String METHOD_NAME3 = "GetCategories";

    private static final String SOAP_ACTION4 = "http://tempuri.org/GetFoodCategories";
    private static final String METHOD_NAME4 = "GetFoodCategories";


    public Pomosna1() {
        //Empty Constructor
    }


    /**
     * Blocks the calling thread for the whole HTTP round trip. Any failure is swallowed and the
     * empty array created first is returned, so callers cannot tell an error from an empty
     * category list. This covers network errors, a non-primitive response, and text that is not a
     * JSON array.
     */
    public JSONArray getFoodCategories(int languageId) {

        JSONArray vrati = new JSONArray();

        SoapObject request = new SoapObject(NAMESPACE3, METHOD_NAME4); // namespace, name
        // The id is sent as its decimal string under the property name languageid, so 2 becomes
        // "2".
        request.addProperty("languageid",Integer.toString(languageId));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);


        // dotNet makes ksoap2 encode the request in the form ASP.NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
                URL3);

        try {
            androidHttpTransport.call(SOAP_ACTION4, envelope);
            // The cast requires the operation to return a single primitive value; its toString is
            // taken as the JSON text.
            SoapPrimitive rez = (SoapPrimitive) envelope.getResponse();
            vrati = new JSONArray(rez.toString());
        } catch (Exception e) {
        }


        return vrati;
    }


}
