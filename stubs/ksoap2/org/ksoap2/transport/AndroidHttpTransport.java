// Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope): POSTs the envelope over
// HttpURLConnection and keeps the reply for the envelope to read.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class AndroidHttpTransport {

    private final String url;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.requestXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            OutputStream os = con.getOutputStream();
            os.write(request);
            os.close();
            // A SOAP fault comes with status 500 and is read from the error stream.
            InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                reply.write(buf, 0, len);
            }
            in.close();
            envelope.setReply(reply.toByteArray());
        } finally {
            con.disconnect();
        }
    }
}
