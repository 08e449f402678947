/*
 * Exercises the My Books activity against the fixture server, the app's local database and its
 * downloaded files. The helpers read sorted book ids from the Books table, build paths under
 * GlobalA.getSdCardPath() for the e_ and i_ files of a book, and read the id at a grid position.
 * Sync is checked across several activity instances. Queued deletions are sent to the server
 * first, and local books the server no longer lists are dropped. New server books are downloaded
 * and recorded only when their file is saved. Other tests cover local search, multi-select
 * deletion, opening the reader, the banner and logout.
 */
package com.brireno.makedonika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My Books: sync with the server, search, delete, opening a book, banner and side menu. */
public class MoiknigiTest extends Osnova {

    /**
     * Sorted by IdKniga so the assertions do not depend on the order the rows were inserted.
     */
    static List<Integer> knigiVoBazata() {
        List<Integer> vrati = new ArrayList<Integer>();
        Cursor c = GlobalA.db.rawQuery("SELECT IdKniga FROM Books ORDER BY IdKniga", null);
        while (c.moveToNext()) {
            vrati.add(c.getInt(0));
        }
        return vrati;
    }

    /**
     * For book 1 these are e_1.zip and i_1.jpg, directly under the SD card path.
     */
    static File datoteka(String ime) {
        return new File(GlobalA.getSdCardPath(), ime);
    }

    static int kniga(GridView grid, int pozicija) {
        return ((Item) grid.getItemAtPosition(pozicija)).IdBooks;
    }

    @Test
    public void syncSendsQueuedDeletionsDropsMissingBooksAndDownloadsNewOnes() throws Exception {
        najaven("sinh@primer.mk", "lozinka1");
        // The server starts with books 3, 1 and 7; locally 3 is present, 5 is not on the server,
        // and 7 is queued in DeletedBooks.
        UModuleRequest req = new UModuleRequest();
        req.metod = "AddMyBook";
        req.p1 = "sinh@primer.mk";
        req.p2 = "lozinka1";
        req.p3 = "3,1,7";
        new Pomosna().GetPodatoci2(req);
        GlobalA.db.execSQL("INSERT INTO Books (IdKniga, BookName) VALUES (3, 'Градот на реката')");
        GlobalA.db.execSQL("INSERT INTO Books (IdKniga, BookName) VALUES (5, 'Избришана')");
        GlobalA.db.execSQL("INSERT INTO DeletedBooks VALUES (7)");
        RuntimeEnvironment.getApplication().onCreate();

        Moiknigi moiknigi = Robolectric.buildActivity(Moiknigi.class).setup().get();
        // The download indicator is visible at start and gone once sync ends; every wait in this
        // test uses it.
        assertEquals(View.VISIBLE, moiknigi.findViewById(R.id.knigi_prevzemanje).getVisibility());
        cekaj(() -> moiknigi.findViewById(R.id.knigi_prevzemanje).getVisibility() == View.GONE);

        // Trace: the server's 3, 1, 7 minus the queued 7 leaves 3, 1; local book 5 is not on the
        // server, so it is removed; book 1 is new, so it is downloaded, giving local 1, 3. Book 3
        // was already local, so e_3.zip is not fetched.
        assertEquals(Arrays.asList(3, 1), server.myBooks("sinh@primer.mk"));
        assertEquals(Arrays.asList(1, 3), knigiVoBazata());
        assertTrue(datoteka("e_1.zip").length() > 0);
        assertTrue(datoteka("i_1.jpg").length() > 0);
        assertFalse(datoteka("e_3.zip").exists());
        GridView grid = moiknigi.findViewById(R.id.gridview);
        // The newly downloaded book appears last in the grid.
        assertEquals(1, kniga(grid, grid.getCount() - 1));
        HttpURLConnection prevzemanje = (HttpURLConnection) new URL("http://library.example/upload/"
                + GlobalA.IdUser + "/e_1.zip").openConnection();
        // After sync the server answers 404 for this upload path.
        assertEquals(404, prevzemanje.getResponseCode());

        // A fixed old timestamp lets the next sync prove it does not rewrite the file of a book
        // that is already local.
        datoteka("e_1.zip").setLastModified(1000000000000L);
        req.metod = "DeleteMyBook";
        req.p3 = "3";
        new Pomosna().GetPodatoci2(req);
        req.metod = "AddMyBook";
        req.p3 = "7";
        new Pomosna().GetPodatoci2(req);
        // A directory named e_7.zip blocks writing book 7's file, so book 7 is not recorded; book
        // 3 was deleted on the server and is dropped, leaving only 1.
        datoteka("e_7.zip").mkdir();
        Moiknigi vtor = Robolectric.buildActivity(Moiknigi.class).setup().get();
        cekaj(() -> vtor.findViewById(R.id.knigi_prevzemanje).getVisibility() == View.GONE);
        assertEquals(1000000000000L, datoteka("e_1.zip").lastModified());
        assertEquals("A book whose file was not saved is not recorded", Arrays.asList(1), knigiVoBazata());
        datoteka("e_7.zip").delete();

        // With the blocking directory removed, the third sync saves book 7, so the server and the
        // local table both hold 1 and 7.
        RuntimeEnvironment.getApplication().onCreate();
        Moiknigi tret = Robolectric.buildActivity(Moiknigi.class).setup().get();
        cekaj(() -> tret.findViewById(R.id.knigi_prevzemanje).getVisibility() == View.GONE);
        assertEquals(Arrays.asList(1, 7), server.myBooks("sinh@primer.mk"));
        assertEquals(Arrays.asList(1, 7), knigiVoBazata());

        System.setProperty("http.proxyPort", "1");
        // With the server unreachable, the sync still ends and no local book is treated as
        // removed.
        Moiknigi bezMreza = Robolectric.buildActivity(Moiknigi.class).setup().get();
        cekaj(() -> bezMreza.findViewById(R.id.knigi_prevzemanje).getVisibility() == View.GONE);
        assertEquals("An unreachable server drops no book", Arrays.asList(1, 7), knigiVoBazata());
    }

    @Test
    public void searchLocalBooksAndCloseTheSearch() throws Exception {
        // Search filters the local list: one book, 6, matches; IsSearchMode stays set until the
        // search is closed.
        Moiknigi moiknigi = sinhronizirani("baraj@primer.mk", "3,1,6");
        GridView grid = moiknigi.findViewById(R.id.gridview);
        moiknigi.findViewById(R.id.search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Јованова");
        dialog.findViewById(R.id.SetDateTime).performClick();

        assertTrue(GlobalA.IsSearchMode);
        assertEquals(1, grid.getCount());
        assertEquals(6, kniga(grid, 0));
        assertEquals(View.VISIBLE, moiknigi.findViewById(R.id.selekcii_search).getVisibility());

        moiknigi.findViewById(R.id.search_close).performClick();
        assertFalse(GlobalA.IsSearchMode);
        assertEquals(3, grid.getCount());
        assertEquals(View.GONE, moiknigi.findViewById(R.id.selekcii_search).getVisibility());
    }

    @Test
    public void longPressSelectsTapsToggleAndDeleteRemovesTheBook() throws Exception {
        Moiknigi moiknigi = sinhronizirani("brishi@primer.mk", "3,1");
        GridView grid = moiknigi.findViewById(R.id.gridview);
        // A long press starts delete mode with the first book selected and shows the delete bar;
        // later taps toggle selection instead of opening the reader.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, moiknigi.findViewById(R.id.meni_brishi_knigi).getVisibility());
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        cekaj(() -> true);
        // Selection order is kept: 3 from the long press, then 1; tapping 1 again removes it and
        // hides its mark.
        assertEquals(Arrays.asList(3, 1), GlobalA.fordeleteBooks);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.kng_brishi).getVisibility());
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        cekaj(() -> true);
        assertEquals(Arrays.asList(3), GlobalA.fordeleteBooks);
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.kng_brishi).getVisibility());
        assertNull(shadowOf(moiknigi).getNextStartedActivity());

        // Delete removes book 3's row and both of its files, keeps book 1, queues 3 in
        // DeletedBooks, hides the bar, and the server later drops 3.
        moiknigi.findViewById(R.id.brishi_knigi).performClick();
        assertEquals("Книгата е успешно избришана!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getCount());
        assertEquals(Arrays.asList(1), knigiVoBazata());
        assertFalse(datoteka("e_3.zip").exists());
        assertFalse(datoteka("i_3.jpg").exists());
        assertTrue(datoteka("e_1.zip").exists());
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(GlobalA.db, "DeletedBooks", "IdKniga=3"));
        assertEquals(View.GONE, moiknigi.findViewById(R.id.meni_brishi_knigi).getVisibility());
        cekaj(() -> server.myBooks("brishi@primer.mk").equals(Arrays.asList(1)));

        // Cancel empties the selection list and hides the delete bar.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        moiknigi.findViewById(R.id.otkazi_brishenje).performClick();
        assertTrue(GlobalA.fordeleteBooks.isEmpty());
        assertEquals(View.GONE, moiknigi.findViewById(R.id.meni_brishi_knigi).getVisibility());
    }

    @Test
    public void tapOpensTheReaderWithTheBooksExtras() throws Exception {
        Moiknigi moiknigi = sinhronizirani("otvori@primer.mk", "3");
        GridView grid = moiknigi.findViewById(R.id.gridview);
        // openedDate is set to the epoch so the last check proves the tap set it to the current
        // time, within 5 seconds.
        Book.openedDate = new java.util.Date(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        // The reader intent carries the id and category as strings and BookUrl as the local
        // e_3.zip path.
        Intent citach = shadowOf(moiknigi).getNextStartedActivity();
        assertEquals(MainactivityActivity.class.getName(), citach.getComponent().getClassName());
        assertEquals("3", citach.getStringExtra("IdBook"));
        assertEquals(datoteka("e_3.zip").getPath(), citach.getStringExtra("BookUrl"));
        assertEquals("Градот на реката", citach.getStringExtra("Name"));
        assertEquals("Елена Ристова", citach.getStringExtra("Author"));
        assertEquals("2", citach.getStringExtra("Categories"));
        assertTrue(System.currentTimeMillis() - Book.openedDate.getTime() < 5000);
    }

    @Test
    public void secondBannerOpensItsLink() throws Exception {
        Moiknigi moiknigi = sinhronizirani("baner@primer.mk", "3");
        ImageButton baner = moiknigi.findViewById(R.id.baner2);
        cekaj(() -> baner.getDrawable() != null);
        baner.performClick();
        assertEquals("http://bookstore.example/akcija", shadowOf(moiknigi).getNextStartedActivity().getDataString());
    }

    @Test
    public void sideMenuLogoutClearsBooksAndFilesAndReturnsToTheCatalogue() throws Exception {
        Moiknigi moiknigi = sinhronizirani("odjava@primer.mk", "3");
        moiknigi.findViewById(R.id.show_popup).performClick();
        Dialog meni = ShadowDialog.getLatestDialog();
        // While logged in, TableRow03 is hidden in the menu.
        assertEquals(View.GONE, meni.findViewById(R.id.TableRow03).getVisibility());
        // Logout empties the Books table, the localBooks list and the book files, finishes this
        // screen and starts the catalogue.
        meni.findViewById(R.id.login_makedonika2).performClick();

        assertEquals("0", GlobalA.IsLogged);
        assertTrue(knigiVoBazata().isEmpty());
        assertTrue(GlobalA.localBooks.isEmpty());
        assertFalse(datoteka("e_3.zip").exists());
        assertTrue(moiknigi.isFinishing());
        assertEquals(Knigoteka3.class.getName(), shadowOf(moiknigi).getNextStartedActivity().getComponent().getClassName());
    }
}
