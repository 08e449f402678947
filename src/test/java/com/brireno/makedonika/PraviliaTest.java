/*
 * Checks that a GetKnigi call which cannot reach any server still returns an ERROR response, with
 * a message and empty, non-null text fields.
 */
package com.brireno.makedonika;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the books and the service calls rest on. */
public class PraviliaTest {

    @Test
    public void unreachableServiceGivesAnErrorResponseWithNoNulls() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Nothing normally listens on loopback port 1, so the connection is refused.
        System.setProperty("http.proxyPort", "1");
        UModuleRequest req = new UModuleRequest();
        req.metod = "GetKnigi";
        UModuleResponse res = new Pomosna().GetPodatoci2(req);
        assertEquals("ERROR", res.status);
        assertTrue(res.message.length() > 0);
        assertEquals("", res.podatoci);
        assertEquals("", res.data);
    }
}
