/*
 * Every request goes to one SOAP operation, with the UModuleRequest fields as its ten parameters,
 * and the JSON answer is split into a UModuleResponse. Nothing is kept between calls, so one
 * instance can serve many. Each call blocks until the server answers or fails.
 */
package com.brireno.makedonika;

import android.content.Context;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

/**
 * SOAP client of the library service: every screen's call goes through GetPodatoci2, whose
 * result is a JSON text with status, message, podatoci and data.
 */
public class Pomosna {

	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "http://library.example/WebService.asmx";
	private static final String SOAP_ACTION = "http://tempuri.org/GetPodatoci2";
	private static final String METHOD_NAME = "GetPodatoci2";

	public Pomosna() {
	}

	public Pomosna(Context context) {
	}

	/**
	 * Never returns null and never throws: a network, SOAP or JSON failure gives status "ERROR"
	 * with the error as message.
	 */
	public UModuleResponse GetPodatoci2(UModuleRequest req) {

		UModuleResponse vrati = new UModuleResponse();

		// Parameter names and order follow the service's GetPodatoci2 signature; all ten are
		// always sent, as empty text when unused.
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("metod", req.metod);
		request.addProperty("p1", req.p1);
		request.addProperty("p2", req.p2);
		request.addProperty("p3", req.p3);
		request.addProperty("p4", req.p4);
		request.addProperty("p5", req.p5);
		request.addProperty("p6", req.p6);
		request.addProperty("p7", req.p7);
		request.addProperty("p8", req.p8);
		request.addProperty("p9", req.p9);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// ksoap2's compatibility switch for .NET web services such as this ASMX endpoint.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(URL);

		try {
			// Blocks on the network; on Android's main thread this throws, and the call ends in
			// the ERROR branch.
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// A reply that is not a single primitive value fails this cast and falls into the
			// ERROR branch; the primitive's text is the JSON.
			SoapPrimitive rez = (SoapPrimitive) envelope.getResponse();
			JSONObject o = new JSONObject(rez.toString());
			// optString gives "" for a missing key and the text of a non-string value. For
			// example, {"status":"OK"} leaves message, podatoci and data empty, and an array under
			// data comes back as its JSON text.
			vrati.status = o.optString("status");
			vrati.message = o.optString("message");
			vrati.podatoci = o.optString("podatoci");
			vrati.data = o.optString("data");
		} catch (Exception e) {
			// A fresh object, so nothing set before the failure survives next to the ERROR status.
			vrati = new UModuleResponse();
			vrati.status = "ERROR";
			// Some exceptions carry no message; their toString at least names the exception class.
			vrati.message = e.getMessage() != null ? e.getMessage() : e.toString();
		}

		return vrati;
	}
}
