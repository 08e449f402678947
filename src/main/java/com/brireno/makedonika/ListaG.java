/*
 * Shows a grid of two sample items that share the launcher icon, with gridArray passed to a
 * CustomGridView adapter. A long press marks a cell by hiding its image and replacing its text. A
 * later tap on a marked cell deletes that item from the adapter's data and refreshes the grid,
 * while a tap on an unmarked cell toasts the item's title. The hidden image is the only record of
 * the mark, so both listeners must use the same item_image view.
 */
package com.brireno.makedonika;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ListaG extends Activity {
 
	    GridView gridView;
	    /**
	     * Filled in onCreate before the adapter is built, so the grid's first draw already shows
	     * both items.
	     */
	    ArrayList<Item> gridArray = new ArrayList<Item>();
	    CustomGridView customGridAdapter;
	    
	   
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.listag);
	 
	        // One bitmap is decoded once and used for both items.
	        Bitmap sirenje = BitmapFactory.decodeResource(getResources(),
	                R.drawable.ic_launcher);
	     
	        gridArray.add(new Item(sirenje, "\u0420\u0454\u0420\u0405\u0420\u0451\u0420\u0456\u0420\u00b01"));
	        gridArray.add(new Item(sirenje, "\u0420\u0454\u0420\u0405\u0420\u0451\u0420\u0456\u0420\u00b02"));
	      
	 
	        gridView = (GridView) findViewById(R.id.gridView1);
	        // Each cell is inflated from row_gird and bound to an entry of gridArray.
	        customGridAdapter = new CustomGridView(this, R.layout.row_gird, gridArray);
	        gridView.setAdapter(customGridAdapter);
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 
	            @Override
	            public void onItemClick(AdapterView<?> parent, View v,
	                    int position, long id) {
	            	ImageView v_selected = (ImageView)v.findViewById(R.id.item_image);
	            	// The visibility of item_image is the selection flag set by the long-press
	            	// listener below, and GONE means the cell is marked.
	            	int ifc = v_selected.getVisibility();
	            	if(ifc == View.GONE){
	            		//selected item
	            		customGridAdapter.data.remove(position);
	            		// After the removal, notifyDataSetChanged makes the grid rebind. With two
	            		// items, removing position 0 leaves one cell, which shows the item that
	            		// was at position 1.
	            		customGridAdapter.notifyDataSetChanged();
	            		Toast.makeText(getApplicationContext(), "Izbrisav...", Toast.LENGTH_SHORT).show();
	            		
	            	}else{
	            		//not selected item
	            		Toast.makeText(getApplicationContext(), gridArray.get(position).getTitle(),
		 
	            				Toast.LENGTH_SHORT).show();
	            	}
	            	
	
	            }
	        });
	        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        	//selektiraj
	        	@Override
	        	public boolean onItemLongClick(AdapterView<?> parent, View view,
	        		int position, long id) {
	        	// Hiding the image marks the cell, and the click listener reads this back.
	        	view.findViewById(R.id.item_image).setVisibility(View.GONE);
	        	TextView textview_adapt = (TextView)view.findViewById(R.id.item_text);
	        	textview_adapt.setText("\u0420\u0451\u0420\u00b7\u0420\u00b1\u0421\u0402\u0420\u0451\u0421\u20ac\u0420\u0451");
	        	Toast.makeText(getApplicationContext(), "Long press::: " + gridArray.get(position).getTitle(),
	        	 Toast.LENGTH_SHORT).show();
	        	// Returning true consumes the long press, so the ordinary click listener does not
	        	// also fire for the same gesture.
	        	return true;
	        	}
	        	});
	 
	    }
	 
	
}
