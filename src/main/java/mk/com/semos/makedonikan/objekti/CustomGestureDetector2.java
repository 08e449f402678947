package mk.com.semos.makedonikan.objekti;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brireno.makedonika.GlobalA;

public final class CustomGestureDetector2 extends GestureDetector.SimpleOnGestureListener {
	
	private final float MIN_FLING_VELOCITY = 800;
	
	 @Override
	 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		 boolean retValue =  false;

		// Null events and multi-touch gestures are never treated as page turns.
		if (e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {
			try {
				// A horizontal turn needs over 100 px of travel and more than 800 px/s of speed in
				// either direction.
				if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > MIN_FLING_VELOCITY) {
					GlobalA.IsSwipe = true;
					Log.e(" right turn ", "go to next page");
					GlobalA.web1.loadUrl("javascript:nextPage()");
					return true; // Right to left
				} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > MIN_FLING_VELOCITY) {
					GlobalA.IsSwipe = true;
					Log.e(" left turn ", "go to prev page");
					GlobalA.web1.loadUrl("javascript:prevPage()");
					return true; // Left to right
				} else if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > MIN_FLING_VELOCITY
						&& GlobalA.web1.getScrollY() >= (GlobalA.web1.getScale()*(GlobalA.web1.getContentHeight()- GlobalA.web1.getHeight()))) {
					// Bottom to top at the end of the content
					retValue =  false;
				} else if (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > MIN_FLING_VELOCITY) {
					retValue = false; // Top to bottom
				}
			} catch (Exception e) {
			}
		}
		// Vertical flings are never consumed; only page turns return true.
		return retValue;
	} 
}
