/*
 * Handles events from a WebView that hosts the reader page. JavaScript alerts are logged and
 * acknowledged without a dialog, and an alert text of "true" cancels GlobalA.t1. When loading
 * first reaches 100 percent, it calls the page's reader.loadAndRenderEpub with the saved position
 * from Book and the display options from Settings.
 */
package mk.com.semos.makedonikan.objekti;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brireno.makedonika.Book;
import com.brireno.makedonika.GlobalA;
import com.brireno.makedonika.Settings;

public class ChromeClient extends WebChromeClient {
	
	/**
	 * Set on the first full load, so the render call is sent only once per client even if progress
	 * reports 100 again.
	 */
	boolean vleze = false;
	  
	 @Override
     public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			
			if(message.equals("true")) {
				GlobalA.t1.cancel();
			}
			
			Log.e("epub12", message);
		 
        // Confirming the result and returning true lets the script continue and suppresses the
        // default alert dialog.
        result.confirm();
		
		return true;
     }
	  
	
	 @Override
	 public void onProgressChanged(WebView view, int progress) {
		Log.e("epub15", Integer.toString(progress) + ":: progress");
		
		// Once the page has fully loaded, it renders the book at its place with the saved display options
		if(progress == 100 && !vleze) {
			vleze = true;
			
			// CFI, the theme and the uri are wrapped in single quotes as JavaScript strings, while
			// the spine index, font size and margin size are passed as bare numbers.
			String povik = "javascript:reader.loadAndRenderEpub('" + Book.CFI + "','',"+Integer.toString(Book.CurrentSpineIndex) + ",'" + Book.Uri + "','eager'," + Settings.getFontSize() + "," + Settings.getMarginSize() + ",'" + Settings.getTheme() + "','')";
			Log.e("epub12", "Povikano::" + povik);
			view.loadUrl(povik);
		}
	 }
	
}
