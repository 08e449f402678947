/*
 * Checks the app's start. The test confirms the Settings row exists, then calls the application's
 * onCreate again. That call must read the saved settings, books, deleted books and logged-in user
 * back into Settings and GlobalA without adding a second Settings row. Finally, the launcher
 * intent must open Knigoteka3, whose grid fills from the server's catalogue.
 */
package com.brireno.makedonika;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: MyApplication's tables and saved state, then the launcher's catalogue. */
public class StartTest extends Osnova {

    @Test
    public void startReadsTheSavedStateAndTheLauncherOpensTheCatalogue() throws Exception {
        // Robolectric has already created the application, so its tables and single Settings row
        // exist before the test writes to them.
        assertEquals(1, DatabaseUtils.queryNumEntries(GlobalA.db, "Settings"));
        GlobalA.db.execSQL("UPDATE Settings SET fontSize='17', theme='white-theme'");
        GlobalA.db.execSQL("INSERT INTO Books (IdKniga, BookName, Author, ImageUrl, BookUrl) VALUES (3, 'Градот на реката', 'Елена Ристова', '/k/i_3.jpg', '/k/e_3.zip')");
        GlobalA.db.execSQL("INSERT INTO DeletedBooks VALUES (7)");
        // Column order as the assertions read it: user id, username, name, password, logged-in
        // flag.
        GlobalA.db.execSQL("INSERT INTO Users VALUES ('101', 'ana@primer.mk', 'Ана', 'tajna12', '1')");

        Application app = RuntimeEnvironment.getApplication();
        // Running onCreate again must reload the rows just written and must not add a second
        // Settings row.
        app.onCreate();
        assertEquals(1, DatabaseUtils.queryNumEntries(GlobalA.db, "Settings"));
        assertEquals("17", Settings.getFontSize());
        assertEquals("white-theme", Settings.getTheme());
        assertEquals(1, GlobalA.localBooks.size());
        assertEquals("Градот на реката", GlobalA.localBooks.get(0).Name);
        assertEquals("/k/e_3.zip", GlobalA.localBooks.get(0).BookUrl);
        assertEquals(7, GlobalA.deletedBooks.get(0).IdBooks);
        assertEquals("101", GlobalA.IdUser);
        assertEquals("ana@primer.mk", GlobalA.Username);
        assertEquals("tajna12", GlobalA.Password);
        assertEquals("1", GlobalA.IsLogged);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Knigoteka3.class.getName(), launcher.getComponent().getClassName());
        Knigoteka3 knigoteka = Robolectric.buildActivity(Knigoteka3.class, launcher).setup().get();
        // loading turning false is taken to mean the first catalogue page has arrived.
        cekaj(() -> !knigoteka.loading);
        assertEquals(16, ((GridView) knigoteka.findViewById(R.id.gridview)).getCount());
    }
}
