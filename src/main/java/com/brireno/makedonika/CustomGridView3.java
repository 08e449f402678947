/*
 * Draws book cells on top of CustomGridView's recycling. The cover is fetched by the Universal
 * Image Loader from ImageUrl. The text view and the delete mark show only for books whose IdBooks
 * is in GlobalA.fordeleteBooks, and both are set again on every bind.
 */
package com.brireno.makedonika;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Book grid of the catalogue and of My Books: the cover through the image loader, and the delete
 * mark on the books chosen for deletion.
 */
public class CustomGridView3 extends CustomGridView {

	public CustomGridView3(Context context, int layoutResourceId, ArrayList<Item> data) {
		super(context, layoutResourceId, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = red(convertView, parent);
		Item item = data.get(position);
		// Loaded by URL each time the cell is bound, so the Item never holds a Bitmap for books.
		ImageLoader.getInstance().displayImage(item.ImageUrl, (ImageView) row.findViewById(R.id.item_image));

		// IdBooks is boxed for the lookup. A book chosen for deletion gets VISIBLE for both views,
		// any other book GONE; item_text's text is never set here.
		int oznaceno = GlobalA.fordeleteBooks.contains(item.IdBooks) ? View.VISIBLE : View.GONE;
		row.findViewById(R.id.item_text).setVisibility(oznaceno);
		row.findViewById(R.id.kng_brishi).setVisibility(oznaceno);
		return row;
	}
}
