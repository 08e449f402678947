/*
 * Binds a list of Items to grid cells. red hands back the grid's recycled cell or inflates a new
 * one, and getView fills it with the item at that position. CustomGridView3 reuses both red and
 * data to draw book cells instead.
 */
package com.brireno.makedonika;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid of pictures with their titles.
 */
public class CustomGridView extends ArrayAdapter<Item> {

	Context context;
	int layoutResourceId;
	/**
	 * Public so callers can reach the items; getView reads each cell's Item from it by the grid's
	 * position.
	 */
	public ArrayList<Item> data;

	public CustomGridView(Context context, int layoutResourceId, ArrayList<Item> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}

	/**
	 * The recycled cell, or a new one from the layout.
	 */
	protected View red(View convertView, ViewGroup parent) {
		if (convertView != null) {
			return convertView;
		}
		// attachToRoot is false: the parent only supplies layout params, and the grid adds the
		// cell itself.
		return LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = red(convertView, parent);
		Item item = data.get(position);
		ImageView slika = (ImageView) row.findViewById(R.id.item_image);
		slika.setImageBitmap(item.image);
		// Set on every call because a recycled cell keeps whatever visibility it last had.
		slika.setVisibility(View.VISIBLE);
		((TextView) row.findViewById(R.id.item_text)).setText(item.title);
		return row;
	}
}
