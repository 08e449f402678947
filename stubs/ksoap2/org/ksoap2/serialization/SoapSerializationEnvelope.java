// Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope): writes the request envelope and
// reads the result element out of the reply.
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Set by both callers: parameters always go in the operation's own namespace, as .NET ASMX services read them. */
    public boolean dotNet;

    private SoapObject request;
    private byte[] reply;

    /**
     * The version argument is ignored; ksoap2 keeps it and takes the envelope namespace from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object request) {
        this.request = (SoapObject) request;
    }

    public String requestXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        sb.append('<').append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
        for (String[] p : request.properties) {
            sb.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
        }
        sb.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    public void setReply(byte[] reply) {
        this.reply = reply;
    }

    /**
     * The text of the first element of the operation's response, or an IOException with the
     * fault string when the service answered with a SOAP fault.
     */
    public Object getResponse() throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
        } catch (Exception e) {
            throw new IOException("Bad SOAP reply: " + e.getMessage(), e);
        }
        Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
        Element response = firstElement(body);
        if (response == null) {
            throw new IOException("Empty SOAP body");
        }
        if ("Fault".equals(response.getLocalName())) {
            Node fault = response.getElementsByTagName("faultstring").item(0);
            // Throws a plain IOException carrying the fault string; ksoap2 throws SoapFault, a
            // subclass of IOException.
            throw new IOException(fault != null ? fault.getTextContent() : "SOAP fault");
        }
        Element result = firstElement(response);
        // Always returns a SoapPrimitive of the first child's text, empty if there is no child;
        // ksoap2 can also return a SoapObject for a structured result.
        return new SoapPrimitive(result == null ? "" : result.getTextContent());
    }

    private static Element firstElement(Node parent) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
