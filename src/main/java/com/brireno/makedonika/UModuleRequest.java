/*
 * Every field starts as an empty string, so an unused parameter is sent as empty text and never as
 * null.
 */
package com.brireno.makedonika;

/**
 * One call of the library service: the method name and up to nine text parameters, sent as they
 * are by Pomosna.GetPodatoci2.
 */
public class UModuleRequest {

	public String metod = "";
	public String p1 = "";
	public String p2 = "";
	public String p3 = "";
	public String p4 = "";
	public String p5 = "";
	public String p6 = "";
	public String p7 = "";
	public String p8 = "";
	public String p9 = "";
}
