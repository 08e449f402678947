// Stand-in for the ksoap2 library, which no registry here serves: only the members this app
// calls, written for it. VER10 and VER11 both send a SOAP 1.1 envelope.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER10 = 100;
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
