/*
 * Four text fields filled from the JSON keys of the same names.
 */
package com.brireno.makedonika;

/**
 * The service's answer. No field is ever null; a failed call has status "ERROR" and the error as
 * message.
 */
public class UModuleResponse {

	public String status = "";
	public String message = "";
	public String podatoci = "";
	public String data = "";
}
