/*
 * Keeps the state of the currently open book in static fields and stores it, with its highlights,
 * notes and bookmarks, in tables reached through GlobalA.db. Update, Insert, the three add methods
 * and getLista all key rows by the static IdKniga, so it must be set before they run.
 * setBookFromDB restores part of that state from the Books row. DeleteBook removes a book's rows
 * and local files and sends a delete request on a background thread. getLista turns the rows of
 * one table into TabDetail entries, merging highlight or note rows that share a uri and timestamp.
 */
package com.brireno.makedonika;

import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.view.ActionMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mk.com.semos.makedonikan.objekti.AKniga;
import mk.com.semos.makedonikan.objekti.HTMLObject;
import mk.com.semos.makedonikan.objekti.TabDetail;

public final class Book {

	public static Date openedDate = new Date();
	public static int CurrentSpineIndex = 0;
	public static String FileName = "";
	public static String IdRef = "";
	public static String Uri = "";
	public static String CFI = "";
	public static int CurrentPageNumber = 0;
	public static int NumberOfPages = 0;
	public static String BookName = "";
	public static String Author = "";
	/**
	 * The key for every read and write in this class except BookExists, setBookFromDB and
	 * DeleteBook, which take an id argument.
	 */
	public static int IdKniga = 0;
	public static boolean IsSlikovnica = false;
	public static boolean Web2Loaded = false;
	public static int IdChoise = 2;
	public static int PositionInGridAdapter = 0;
	public static ActionMode mActionMode = null;

	public static String BookCategories = "";

	/**
	 * Numbers are bound as strings; if no Books row has this IdKniga, the UPDATE changes nothing
	 * and no row is created.
	 */
	public static void Update() {

		GlobalA.db.execSQL("UPDATE Books SET BookName=?, CurrentSpineIndex=?, IdRef=?, Uri=?, CFI=?"
				+ ", CurrentPageNumber=?, NumberOfPages=? WHERE IdKniga=" + Integer.toString(IdKniga),
				new Object[] { String.valueOf(BookName), Integer.toString(CurrentSpineIndex),
						String.valueOf(IdRef), String.valueOf(Uri), String.valueOf(CFI),
						Integer.toString(CurrentPageNumber), Integer.toString(NumberOfPages) });
	}

	/**
	 * Returns true when at least one Books row has the given id.
	 */
	public static boolean BookExists(int IdKnigaParam) {
		boolean vrati = false;

		Cursor c = GlobalA.db.rawQuery(
				"SELECT * FROM Books WHERE IdKniga=" + Integer.toString(IdKnigaParam), null);

		if (c.getCount() > 0)
			vrati = true;
		c.close();

		return vrati;

	}

	/**
	 * Column positions follow the order used by Insert: 0 is IdKniga, 1 BookName, 2 the spine
	 * index and 5 the CFI. Only these three values are restored. If several rows match, the last
	 * one wins, and if none match, the fields keep their old values.
	 */
	public static void setBookFromDB(int IdKnigaParam) {

		Cursor c = GlobalA.db.rawQuery(
				"SELECT * FROM Books WHERE IdKniga=" + Integer.toString(IdKnigaParam), null);

		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				BookName = c.getString(1);
				if (c.getString(2) != null) {

					// A null or empty spine index becomes 0; any other value must parse as an
					// integer, or parseInt throws.
					if (c.getString(2).equals("")) {
						Book.CurrentSpineIndex = 0;
					} else {
						Book.CurrentSpineIndex = Integer.parseInt(c
								.getString(2));
					}

				} else {
					Book.CurrentSpineIndex = 0;
				}

				if (c.getString(5) != null) {
					CFI = c.getString(5);
				} else
					CFI="";

			}
		}
		c.close();

	}

	/**
	 * The statement supplies nine values in column order: IdKniga followed by the eight bound
	 * fields, ending with BookCategories.
	 */
	public static void Insert() {
		GlobalA.db.execSQL("INSERT INTO Books VALUES(" + Integer.toString(IdKniga)
				+ ",?,?,?,?,?,?,?, ?);",
				new Object[] { String.valueOf(BookName), Integer.toString(CurrentSpineIndex),
						String.valueOf(IdRef), String.valueOf(Uri), String.valueOf(CFI),
						Integer.toString(CurrentPageNumber), Integer.toString(NumberOfPages),
						String.valueOf(BookCategories) });

	}

	/**
	 * The parameter shadows the static IdKniga, so the book deleted is the one passed in, not
	 * necessarily the open one. The id is recorded in GlobalA.deletedBooks and in the DeletedBooks
	 * table before the Books row is removed.
	 */
	public static void DeleteBook(int IdKniga) {
		AKniga akniga = new AKniga();
		akniga.IdBooks = IdKniga;
		GlobalA.deletedBooks.add(akniga);
		GlobalA.db.execSQL("DELETE FROM Books WHERE IdKniga=" + Integer.toString(IdKniga));
		GlobalA.db.execSQL("INSERT INTO DeletedBooks VALUES (" + Integer.toString(IdKniga) + ")");

		// For id 42 these paths are the makedonika folder plus "/e_42.zip" and "/i_42.jpg".
		String epubfileName = getSdCardPath() + "/e_" + Integer.toString(IdKniga)
				+ ".zip";

		String fileName = getSdCardPath() + "/i_" + Integer.toString(IdKniga)
				+ ".jpg";

		try {

			File file = new File(epubfileName);

			if (file.exists()) {

				file.delete();
				Log.e("bookdel", "bookdel");

			}

			File file2 = new File(fileName);

			if (file2.exists()) {

				file2.delete();
				Log.e("bookdel", "bookdel");

			}

		} catch (Exception ex) {
			Log.e("bookdel", "bookdel::" + ex.getMessage());
		}

		// also remove the book from the user's account on the server
		final UModuleRequest req = new UModuleRequest();
		req.metod = "DeleteMyBook";
		req.p1 = GlobalA.Username;
		req.p2 = GlobalA.Password;
		req.p3 = Integer.toString(IdKniga);

		// The request runs without waiting and its result is not read, so DeleteBook returns
		// before the server answers.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!req.p3.equals("")) {

					Pomosna pomosna = new Pomosna();
					pomosna.GetPodatoci2(req);

					Log.e("syncdel", "syncdel::" + req.p3);

				}

			}
		}).start();

	}

	/**
	 * Creates the folder when it is missing and returns the path whether or not mkdirs succeeds.
	 */
	public static String getSdCardPath() {

		String directory_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/makedonika";
		File file = new File(directory_path);
		if (!file.exists()) {
			file.mkdirs();
		}

		return directory_path;

	}

	public static void Sokrij() {
	}

	/**
	 * Booleans are stored as "1" or "0". The twelve values land in columns 0 IdKniga, 1 tagName, 2
	 * id, 3 text, 4 cfi, 5 highlighted, 6 noted, 7 spine cfi, 8 idref, 9 index, 10 uri and 11
	 * timestamp, the positions getLista reads back. Any exception leaves vrati false.
	 */
	public static boolean addHighlight(HTMLObject element) {
		boolean vrati = false;

		try {

			String highlighted = "";

			if (element.highlighted)
				highlighted = "1";
			else
				highlighted = "0";

			String noted = "";

			if (element.noted)
				noted = "1";
			else
				noted = "0";

			GlobalA.db.execSQL("INSERT INTO Highlights VALUES(" + Integer.toString(IdKniga)
					+ ",?,?,?,?,?,?,?, ?, ?, ?,?);",
					new Object[] { String.valueOf(element.tagName), String.valueOf(element.id),
							String.valueOf(element.text), String.valueOf(element.cfi), highlighted,
							noted, String.valueOf(element.spine.cfi),
							String.valueOf(element.spine.idref),
							Integer.toString(element.spine.index),
							String.valueOf(element.spine.uri),
							String.valueOf(element.timestamp) });

			vrati = true;
		} catch (Exception ex) {
		}

		return vrati;

	}

	/**
	 * Uses the same column layout as addHighlight, plus the note text as a thirteenth column at
	 * position 12.
	 */
	public static boolean addNote(HTMLObject element, String Zabeleska) {
		boolean vrati = false;

		try {

			String highlighted = "";

			if (element.highlighted)
				highlighted = "1";
			else
				highlighted = "0";

			String noted = "";

			if (element.noted)
				noted = "1";
			else
				noted = "0";

			GlobalA.db.execSQL("INSERT INTO Notes VALUES(" + Integer.toString(IdKniga)
					+ ",?,?,?,?,?,?,?, ?, ?, ?,?, ?);",
					new Object[] { String.valueOf(element.tagName), String.valueOf(element.id),
							String.valueOf(element.text), String.valueOf(element.cfi), highlighted,
							noted, String.valueOf(element.spine.cfi),
							String.valueOf(element.spine.idref),
							Integer.toString(element.spine.index),
							String.valueOf(element.spine.uri),
							String.valueOf(element.timestamp), String.valueOf(Zabeleska) });

			vrati = true;
		} catch (Exception ex) {
		}

		return vrati;

	}

	/**
	 * Has the same layout as addHighlight, except that column 11 holds today's date formatted as
	 * day.month year instead of the element's timestamp.
	 */
	public static boolean addBookmark(HTMLObject element) {
		boolean vrati = false;

		try {

			String highlighted = "";

			if (element.highlighted)
				highlighted = "1";
			else
				highlighted = "0";

			String noted = "";

			if (element.noted)
				noted = "1";
			else
				noted = "0";

			Date today = Calendar.getInstance().getTime();
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM yyyy");
			String DatumPrikaz = formatter.format(today);

			GlobalA.db.execSQL("INSERT INTO Bookmarks VALUES(" + Integer.toString(IdKniga)
					+ ",?,?,?,?,?,?,?, ?, ?, ?,?);",
					new Object[] { String.valueOf(element.tagName), String.valueOf(element.id),
							String.valueOf(element.text), String.valueOf(element.cfi), highlighted,
							noted, String.valueOf(element.spine.cfi),
							String.valueOf(element.spine.idref),
							Integer.toString(element.spine.index),
							String.valueOf(element.spine.uri), DatumPrikaz });

			vrati = true;
		} catch (Exception ex) {
		}

		Sokrij();

		return vrati;

	}

	/**
	 * The parameter shadows the static IdChoise; 2 reads Bookmarks, 3 Highlights and 4 Notes, and
	 * any other value returns an empty list. Rows are always filtered by the static IdKniga.
	 */
	public static List<TabDetail> getLista(int IdChoise) {

		List<TabDetail> lstObelezuvaci = new ArrayList<TabDetail>();

		if (IdChoise == 2) {

			Cursor c = GlobalA.db.rawQuery("SELECT * FROM Bookmarks WHERE IdKniga="
					+ Integer.toString(IdKniga), null);

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					TabDetail tabDetail = new TabDetail();
					tabDetail.IdChoise = 2;
					tabDetail.p1 = c.getString(0);
					tabDetail.p2 = c.getString(1);
					tabDetail.p3 = c.getString(2);
					tabDetail.p4 = c.getString(3);
					tabDetail.p5 = c.getString(4);
					tabDetail.p6 = c.getString(5);
					tabDetail.p7 = c.getString(6);
					tabDetail.p8 = c.getString(7);
					tabDetail.p9 = c.getString(8);
					tabDetail.p10 = c.getString(9);
					tabDetail.p11 = c.getString(10);
					tabDetail.p12 = c.getString(11);

					lstObelezuvaci.add(tabDetail);

				}
			}
			c.close();

		} else if (IdChoise == 3) {

			Cursor c = GlobalA.db.rawQuery("SELECT * FROM Highlights WHERE IdKniga="
					+ Integer.toString(IdKniga), null);

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					boolean isOk = true;
					TabDetail tabDetail = new TabDetail();
					tabDetail.IdChoise = 3;
					tabDetail.p1 = c.getString(0);
					tabDetail.p2 = c.getString(1);
					tabDetail.p3 = c.getString(2);
					tabDetail.p4 = c.getString(3);
					tabDetail.p5 = c.getString(4);
					tabDetail.p6 = c.getString(5);
					tabDetail.p7 = c.getString(6);
					tabDetail.p8 = c.getString(7);
					tabDetail.p9 = c.getString(8);
					tabDetail.p10 = c.getString(9);
					tabDetail.p11 = c.getString(10);
					tabDetail.p12 = c.getString(11);
					// merge rows that share the same uri and timestamp into one entry
					for (int i = 0; i < lstObelezuvaci.size(); i++) {
						if (lstObelezuvaci.get(i).p11
								.equals(tabDetail.p11)
								&& lstObelezuvaci.get(i).p12
										.equals(tabDetail.p12)) {
							isOk = false;
							lstObelezuvaci.get(i).p4 = lstObelezuvaci
									.get(i).p4 + " " + tabDetail.p4;
						}
					}
					if (isOk) {
						lstObelezuvaci.add(tabDetail);
					}
				}
			}
			c.close();

		} else if (IdChoise == 4) {

			Cursor c = GlobalA.db.rawQuery("SELECT * FROM Notes WHERE IdKniga="
					+ Integer.toString(IdKniga), null);

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					boolean isOk = true;
					TabDetail tabDetail = new TabDetail();
					tabDetail.IdChoise = 4;
					tabDetail.p1 = c.getString(0);
					tabDetail.p2 = c.getString(1);
					tabDetail.p3 = c.getString(2);
					tabDetail.p4 = c.getString(3);
					tabDetail.p5 = c.getString(4);
					tabDetail.p6 = c.getString(5);
					tabDetail.p7 = c.getString(6);
					tabDetail.p8 = c.getString(7);
					tabDetail.p9 = c.getString(8);
					tabDetail.p10 = c.getString(9);
					tabDetail.p11 = c.getString(10);
					tabDetail.p12 = c.getString(11);
					// p13 is the note text stored by addNote.
					tabDetail.p13 = c.getString(12);
					// merge rows that share the same uri and timestamp into one entry
					for (int i = 0; i < lstObelezuvaci.size(); i++) {
						if (lstObelezuvaci.get(i).p11
								.equals(tabDetail.p11)
								&& lstObelezuvaci.get(i).p12
										.equals(tabDetail.p12)) {
							isOk = false;
							lstObelezuvaci.get(i).p4 = lstObelezuvaci
									.get(i).p4 + " " + tabDetail.p4;
						}
					}
					if (isOk) {
						lstObelezuvaci.add(tabDetail);
					}
				}
			}
			c.close();

		}

		return lstObelezuvaci;

	}
}
