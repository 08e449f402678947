/*
 * An entry's href may carry a fragment: chapter1.xhtml#p1 at spineIndex 0 opens as
 * goToSpine(0,'p1'), and level "2" is indented further.
 */
package com.brireno.makedonika;

/**
 * One entry of the book's table of contents; Nivo is its level, "1" for the top.
 */
public class TOC {

	public String href;
	public int spineIndex;
	public String title;
	public String Nivo;

	public TOC(String href, int spineIndex, String title, String Nivo) {
		this.href = href;
		this.spineIndex = spineIndex;
		this.title = title;
		this.Nivo = Nivo;
	}
}
