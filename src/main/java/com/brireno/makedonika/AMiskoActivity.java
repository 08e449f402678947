/*
 * Shows a web page in a WebView and lets a long press on it open a contextual action bar. The
 * long-click listener starts an action mode with the shared callback only while mMode is null, and
 * onDestroyActionMode sets it back to null, so at most one mode is open at a time. The action bar
 * and the options menu inflate the same menu resource, and each action item shows a toast.
 */
package com.brireno.makedonika;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

public  class AMiskoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blankwebview);
		WebView webView = (WebView) findViewById(R.id.webView1);
                                             
		// The callback is assigned before the listener is created, so mCallback is already set
		// when any long press passes it to startActionMode.
		mCallback = new ActionMode.Callback() {
             
            // Returning false tells the framework the menu was not changed, so nothing is
            // refreshed on prepare.
            @Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// called every time the ActionMode is shown
				// (after onCreateActionMode, and after the user invalidates it)
				return false;
             }
                         
             // Clearing mMode here is what lets the next long press start a new mode; if it stayed
             // set, onLongClick would keep returning false.
             @Override
			public void onDestroyActionMode(ActionMode mode) {
				// action mode is cancelled/closed
                         mMode = null;
             }
                         
             @Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// called when action mode is first created
                         mode.setTitle("Demo");
                         // Returning true is required for the mode to be shown at all.
                         getMenuInflater().inflate(R.menu.my_custom_menu, menu);
                         return true;
             }
                         
             @Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item)
             {
                         // Only the first item calls mode.finish(), which ends in
                         // onDestroyActionMode; items two and three leave the bar open.
                         switch(item.getItemId()){
                         case R.id.example_item_1:
                                       Toast.makeText(getBaseContext(), "Selected Action1 ", Toast.LENGTH_LONG).show();
                                       mode.finish();
                                       break;
                         case R.id.example_item_2:
                                       Toast.makeText(getBaseContext(), "Selected Action2 ", Toast.LENGTH_LONG).show();
                                       break;
                         case R.id.example_item_3:
                                       Toast.makeText(getBaseContext(), "Selected Action3 ", Toast.LENGTH_LONG).show();
                                       break;
                         default:
                                       break;
                         }
                         // Every branch, including the three handled items, reaches this return
                         // false.
                         return false;
             }
         };
                         
             View.OnLongClickListener listener = new View.OnLongClickListener() {
 
                         @Override
  
                         public boolean onLongClick(View v) {
                         // While a mode is already shown the press is not consumed, so no second
                         // mode is started.
                         if (mMode == null) {
                         // Start the CAB using the ActionMode.Callback defined above
                                       mMode = startActionMode(mCallback);
                                       return true;
                         }
                         return false;
                         }
                         };
  
                         webView.setOnLongClickListener(listener);
			
			webView.loadUrl("http://demo-site.example/");
          }
	 
	         /**
	          * Uses the same menu resource as the action mode; returning true makes the menu
	          * visible.
	          */
	         @Override
	         public boolean onCreateOptionsMenu(Menu menu) {
	                     MenuInflater menuInflater = getMenuInflater();
	                     menuInflater.inflate(R.menu.my_custom_menu, menu);
	                     return true;
	         }
	         /**
	          * mMode holds the mode started by onLongClick, and is null when none is shown;
	          * mCallback is the single callback passed to each start.
	          */
	         ActionMode mMode;
	         ActionMode.Callback mCallback;
}
