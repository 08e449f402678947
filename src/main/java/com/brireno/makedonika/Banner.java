/*
 * A banner: the picture's address and the address a tap on it opens, both empty until set.
 */
package com.brireno.makedonika;

public class Banner {

	public String ImageUrl = "";
	public String LinkUrl = "";
}
