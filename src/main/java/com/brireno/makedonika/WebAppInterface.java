/*
 * JavaScript calls these methods on the WebView's own background thread. They only store values in
 * Book and GlobalA, and anything that touches views is posted to the UI thread through the
 * Activity that mContext must be. setSelection feeds the text tools, addHighlight and addNote
 * record what the page marked, and setSelectedText opens a search.
 */
package com.brireno.makedonika;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import mk.com.semos.makedonikan.objekti.CurrentSpine;
import mk.com.semos.makedonikan.objekti.HTMLObject;

/**
 * The reader page's bridge, "Android" in JavaScript: it hands what the page reports on to the
 * book and the reader screen.
 */
public class WebAppInterface {

	/**
	 * Cast to Activity for runOnUiThread, so a context that is not an Activity fails there with
	 * ClassCastException.
	 */
	Context mContext;

	public WebAppInterface(Context c) {
		mContext = c;
	}

	@JavascriptInterface
	public void setNumberOfPages(String n) {
		// The text as the page sends it, e.g. "12", which the reader uses for the page count and
		// the slider's range.
		GlobalA.setNPage(n);
	}

	@JavascriptInterface
	public void setTOC(String listaTOC) {
		GlobalA.setTOC(listaTOC);
	}

	@JavascriptInterface
	public void setCurrentSpine(String json) {
		CurrentSpine spine = new CurrentSpine(json);
		// The reader saves these fields when it closes and reopens the book at them, e.g. index 2
		// at cfi /6/4.
		Book.CurrentSpineIndex = spine.index;
		Book.IdRef = spine.idref;
		Book.CFI = spine.cfi;
		Book.CurrentPageNumber = spine.currentPageNumber;
		Book.NumberOfPages = spine.numberOfPages;
	}

	@JavascriptInterface
	public void setSelection(String parent, String child) {
		GlobalA.HTMLParent = new HTMLObject(parent);
		GlobalA.HTMLChild = new HTMLObject(child);
	}

	@JavascriptInterface
	public void addHighlight(String json) {
		// The Book call runs on this background thread; only finishing the action mode has to go
		// to the UI thread.
		Book.addHighlight(new HTMLObject(json));
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (Book.mActionMode != null) {
					Book.mActionMode.finish();
				}
			}
		});
	}

	@JavascriptInterface
	public void addNote(String json) {
		// Pairs the marked element with the note text held in GlobalA.Zabeleska, so that text must
		// be set before the page calls back.
		Book.addNote(new HTMLObject(json), GlobalA.Zabeleska);
	}

	@JavascriptInterface
	public void setSelectedText(final String text) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				// GlobalA.Link is the chosen search prefix. The selection is URL-encoded so spaces
				// and non-Latin letters survive in the query.
				GlobalA.webInternet.loadUrl(GlobalA.Link + Uri.encode(text));
			}
		});
	}
}
