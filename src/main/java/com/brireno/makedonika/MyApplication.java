/*
 * Runs once per process before any activity: it sets up the global image loader, opens the private
 * SQLite database MkdDB into GlobalA.db and creates its tables if needed. It then loads stored
 * reader settings, the local book list, deleted book ids and the user row into static fields of
 * Settings and GlobalA. Tables are created before any query, so the reads below work on a fresh
 * install. Once onCreate returns, other code can use GlobalA.db and these fields directly.
 */
package com.brireno.makedonika;

import android.app.Application;
import android.database.Cursor;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import mk.com.semos.makedonikan.objekti.AKniga;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Image loader setup with disc and memory caching and a fade-in display.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        // WeakMemoryCache holds decoded bitmaps through weak references, so the garbage collector
        // may drop them under memory pressure. The disc cache is capped at 100 * 1024 * 1024 =
        // 104,857,600 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(100 * 1024 * 1024).build();

        // The singleton has to be initialised before any ImageLoader display call.
        // Application.onCreate runs before any activity is created, so screens can use it
        // directly.
        ImageLoader.getInstance().init(config);

        // The database stays open in the static GlobalA.db for the rest of the process; nothing
        // here closes it.
        GlobalA.db = openOrCreateDatabase("MkdDB", MODE_PRIVATE, null);
        // CREATE TABLE IF NOT EXISTS leaves an existing table unchanged. The positional getInt and
        // getString reads below therefore depend on the column order written here.
        GlobalA.db.execSQL("CREATE TABLE IF NOT EXISTS Books (IdKniga INT, BookName VARCHAR COLLATE NOCASE, CurrentSpineIndex VARCHAR, IdRef VARCHAR, Uri VARCHAR, CFI VARCHAR, CurrentPageNumber VARCHAR, NumberOfPages VARCHAR, BookUrl VARCHAR, ImageUrl VARCHAR, Author VARCHAR, TIP VARCHAR, BookLower VARCHAR, BookCategories VARCHAR);");
        GlobalA.db.execSQL("CREATE TABLE IF NOT EXISTS DeletedBooks (IdKniga INT);");
        GlobalA.db.execSQL("CREATE TABLE IF NOT EXISTS Settings (fontSize VARCHAR, marginSize VARCHAR, theme VARCHAR, fontFamily VARCHAR, textAlign VARCHAR, Orientation VARCHAR);");
        GlobalA.db.execSQL("CREATE TABLE IF NOT EXISTS Users (IdUser VARCHAR, Username VARCHAR, Name VARCHAR, Name2 VARCHAR, IsLogged VARCHAR);");

        GlobalA.db.execSQL("CREATE TABLE IF NOT EXISTS Highlights (IdKniga INT, tagName VARCHAR, id VARCHAR, text VARCHAR, cfi VARCHAR, highlighted VARCHAR, noted VARCHAR, spineCfi VARCHAR, spineIdref VARCHAR, spineIndex VARCHAR, spineUri VARCHAR, timestamp VARCHAR);");
        GlobalA.db.execSQL("CREATE TABLE IF NOT EXISTS Notes (IdKniga INT, tagName VARCHAR, id VARCHAR, text VARCHAR, cfi VARCHAR, highlighted VARCHAR, noted VARCHAR, spineCfi VARCHAR, spineIdref VARCHAR, spineIndex VARCHAR, spineUri VARCHAR, timestamp VARCHAR, Zabeleska VARCHAR);");
        GlobalA.db.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks (IdKniga INT, tagName VARCHAR, id VARCHAR, text VARCHAR, cfi VARCHAR, highlighted VARCHAR, noted VARCHAR, spineCfi VARCHAR, spineIdref VARCHAR, spineIndex VARCHAR, spineUri VARCHAR, timestamp VARCHAR);");

        // On first run the Settings table is empty, so one row is built from the current Settings
        // getter values, which makes them the stored defaults.
        Cursor c = GlobalA.db.rawQuery("SELECT * FROM Settings", null);
        if (c.getCount() == 0) {
            GlobalA.db.execSQL("INSERT INTO Settings (fontSize, marginSize, theme, fontFamily, textAlign, Orientation) VALUES ('"+Settings.getFontSize()+"','"+Settings.getMarginSize()+"','"+Settings.getTheme()+"','"+Settings.getFontFamily()+"','"+Settings.getTextAlign()+"','"+Settings.getOrientation()+"');");
        }
        c.close();
        // The table is read back after the possible insert, so the Settings setters receive stored
        // values even on first run. If there are several rows, the last row read wins.
        Cursor c2 = GlobalA.db.rawQuery("SELECT * FROM Settings", null);
        if (c2.getCount() != 0) {
            while (c2.moveToNext()) {
                Settings.setFontSize(c2.getString(0));
                Settings.setMarginSize(c2.getString(1));
                Settings.setTheme(c2.getString(2));
                Settings.setFontFamily(c2.getString(3));
                Settings.setTextAlign(c2.getString(4));
                Settings.setOrientation(c2.getString(5));
            }
        }
        c2.close();
        // localBooks is emptied first so it mirrors the Books table. Column indices follow the
        // CREATE order: 0 IdKniga, 1 BookName, 8 BookUrl, 9 ImageUrl, 10 Author.
        GlobalA.localBooks.clear();
        Cursor c3 = GlobalA.db.rawQuery("SELECT * FROM Books", null);
        if (c3.getCount() != 0) {
            while (c3.moveToNext()) {
                AKniga Kniga = new AKniga();
                Kniga.IdBooks = c3.getInt(0);
                Kniga.Name = c3.getString(1);
                Kniga.Author = c3.getString(10);
                Kniga.ImageUrl = c3.getString(9);
                Kniga.BookUrl = c3.getString(8);
                GlobalA.localBooks.add(Kniga);
            }
        }
        c3.close();

        // Each deleted book becomes an AKniga with just IdBooks assigned from the table's single
        // column.
        Cursor c4 = GlobalA.db.rawQuery("SELECT * FROM DeletedBooks", null);
        if (c4.getCount() != 0) {
            while (c4.moveToNext()) {
                AKniga Kniga = new AKniga();
                Kniga.IdBooks = c4.getInt(0);
                GlobalA.deletedBooks.add(Kniga);
            }
        }
        c4.close();

        // With several user rows the fields end up holding the last one. Column 3 (Name2) is the
        // value copied into GlobalA.Password.
        Cursor c5 = GlobalA.db.rawQuery("SELECT * FROM Users", null);
        if (c5.getCount() != 0) {
            while (c5.moveToNext()) {
                GlobalA.IdUser = c5.getString(0);
                GlobalA.Username = c5.getString(1);
                GlobalA.Name = c5.getString(2);
                GlobalA.Password = c5.getString(3);
                GlobalA.IsLogged = c5.getString(4);
            }
        }
        c5.close();
    }
}
