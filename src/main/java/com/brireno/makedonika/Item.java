/*
 * A plain holder with no checks. The constructors fill only the picture and the title, and callers
 * set the book or category fields directly. CustomGridView reads image and title; CustomGridView3
 * reads ImageUrl and IdBooks.
 */
package com.brireno.makedonika;

import android.graphics.Bitmap;

/**
 * One cell of a grid: a book of the catalogue or of My Books, a category, or a picture with a
 * title.
 */
public class Item {

	public Bitmap image;
	public String title;

	public int IdBooks;
	public String Name;
	public String ImageUrl;
	public String Author;
	public String ShortDescription;
	public String Categories;
	public String Publisher;
	public String ISBN;
	public String CIP;
	public String COBISS;
	public String Godina;
	public String Type;
	public String BookUrl;

	public String Description;
	public int IdCategory;

	public Item(String title) {
		this.title = title;
	}

	public Item(Bitmap image, String title) {
		this.image = image;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
