/*
 * Exercises the reader activity end to end under Robolectric. otvori takes a My Books screen from
 * sinhronizirani for a user and book id, opens its first cell and keeps the intent so tests can
 * reopen the same book. The page never runs: tests read the last URL loaded into GlobalA.web1 to
 * see which JavaScript the reader sent, and call GlobalA.webInterface1 directly to play the page's
 * callbacks. Book, GlobalA and Settings are static, so each test sets up what it checks.
 */
package com.brireno.makedonika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reader: opening a book, pages, display options, contents, text tools and closing. */
public class CitachTest extends Osnova {

    /**
     * The intent My Books started; building the reader again with it reopens the same book.
     */
    Intent namera;
    MainactivityActivity citach;

    MainactivityActivity otvori(String email, String knigi) throws Exception {
        Moiknigi moiknigi = sinhronizirani(email, knigi);
        GridView grid = moiknigi.findViewById(R.id.gridview);
        // Clicking cell 0 makes My Books start the reader. The intent is captured rather than run,
        // and the reader is built from it.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        namera = shadowOf(moiknigi).getNextStartedActivity();
        return citach = Robolectric.buildActivity(MainactivityActivity.class, namera).setup().get();
    }

    static String web() {
        // Page loads and javascript: commands both go through loadUrl, so this is the latest
        // command the reader sent.
        return shadowOf(GlobalA.web1).getLastLoadedUrl();
    }

    /** A tap, and the main thread runs what it posted (a dialog's dismissal, say) as time passes. */
    static void klik(View kopce) {
        kopce.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pomini(long ms) {
        // Advances the looper's clock and runs the delayed work that falls due; the tests use 600
        // ms so the reader's delayed reaction to a tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void dopir(float odX, float doX) {
        long t = SystemClock.uptimeMillis();
        // A gesture of three events 10 ms apart at height 300. Equal ends make a tap, as in
        // dopir(200, 200); dopir(300, 20) is a 280-pixel swipe to the left.
        GlobalA.web1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, odX, 300, 0));
        GlobalA.web1.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (odX + doX) / 2, 300, 0));
        GlobalA.web1.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, doX, 300, 0));
    }

    static String element(String tag, String text, String timestamp) {
        // Minimal HTMLObject JSON: a fixed id p1 and cfi /4/2 in chapter1.xhtml at spine 0, with
        // only tag, text and timestamp varying. Items with the same timestamp belong together, so
        // two highlights at "5" list as one row.
        return "{\"tagName\":\"" + tag + "\",\"id\":\"p1\",\"text\":\"" + text + "\",\"cfi\":\"/4/2\",\"spine\":{\"cfi\":\"\","
                + "\"currentPageNumber\":0,\"idref\":\"c1\",\"index\":0,\"numberOfPages\":1,\"uri\":\"chapter1.xhtml\"},"
                + "\"highlighted\":false,\"noted\":false,\"timestamp\":\"" + timestamp + "\"}";
    }

    @Test
    public void opensTheDecryptedBookWithItsTitleAndTheBridge() throws Exception {
        otvori("citaj@primer.mk", "3");

        // The book is unpacked under the app_kniga folder, and Book.Uri points at its package
        // file.
        assertTrue(Book.Uri.endsWith("app_kniga/OEBPS/content.opf"));
        assertTrue(new File(Book.Uri).exists());
        // The .mkd2 copy is kept beside the book, and the decrypted .zip is gone after unpacking.
        assertTrue(new File(namera.getStringExtra("BookUrl") + ".mkd2").exists());
        assertFalse(new File(namera.getStringExtra("BookUrl") + ".zip").exists());
        assertEquals("Градот на реката", ((TextView) citach.findViewById(R.id.txtBookName)).getText().toString());
        assertEquals("Елена Ристова", ((TextView) citach.findViewById(R.id.txtAuthor)).getText().toString());
        assertEquals("file:///android_asset/www/index.html", web());
        assertSame(GlobalA.webInterface1, shadowOf(GlobalA.web1).getJavascriptInterface("Android"));
        boolean[] potvrdeno = { false };
        // The chrome client must confirm this alert, which the reader sends when the tools are
        // cancelled; an unconfirmed JsResult would leave the page's alert waiting.
        shadowOf(GlobalA.web1).getWebChromeClient().onJsAlert(GlobalA.web1, web(), "откажи!",
                new android.webkit.JsResult(new android.webkit.JsResult.ResultReceiver() {
                    public void onJsResultComplete(android.webkit.JsResult result) {
                        potvrdeno[0] = true;
                    }
                }));
        assertTrue(potvrdeno[0]);
        assertEquals(View.VISIBLE, citach.findViewById(R.id.llSodrzina).getVisibility());
    }

    @Test
    public void pictureBookHidesContentsAndOptions() throws Exception {
        // Book 1 for this user is a picture book, so the reader drops the contents button and both
        // option buttons.
        otvori("slikovnica@primer.mk", "1");
        assertTrue(Book.IsSlikovnica);
        assertEquals(View.GONE, citach.findViewById(R.id.llSodrzina).getVisibility());
        assertEquals(View.GONE, citach.findViewById(R.id.llOpcii).getVisibility());
        assertEquals(View.GONE, citach.findViewById(R.id.ostanati_opcii).getVisibility());
    }

    @Test
    public void damagedBookOpensFromTheBackup() throws Exception {
        otvori("rezerva@primer.mk", "3");
        // Closed first, as a reader would be before the damage.
        citach.findViewById(R.id.moi_knigi).performClick();
        FileOutputStream os = new FileOutputStream(namera.getStringExtra("BookUrl"));
        os.write("oshteteno".getBytes());
        os.close();
        // Cleared so that the check below can pass only if this second opening sets it again.
        Book.Uri = "";

        Robolectric.buildActivity(MainactivityActivity.class, namera).setup();
        // The junk file could not be decrypted, yet the book opened, from the backup the test's
        // name refers to.
        assertTrue(new File(Book.Uri).exists());
    }

    @Test
    public void pageButtonsSliderSwipeTapAndPageCount() throws Exception {
        otvori("strani@primer.mk", "3");
        citach.findViewById(R.id.next_btn).performClick();
        assertEquals("javascript:nextPage()", web());
        citach.findViewById(R.id.prev_btn).performClick();
        assertEquals("javascript:prevPage()", web());

        // A tap before the page reports its pages leaves the menu hidden.
        dopir(200, 200);
        pomini(600);
        assertEquals("The menu waits for the book to load", View.GONE, GlobalA.llMenu.getVisibility());

        // Plays the page's callbacks: 12 pages in spine 0 set the slider's maximum to 12 and hide
        // the loading view.
        GlobalA.webInterface1.setCurrentSpine("{\"cfi\":\"\",\"currentPageNumber\":0,\"idref\":\"c1\",\"index\":0,\"numberOfPages\":12,\"uri\":\"\"}");
        GlobalA.webInterface1.setNumberOfPages("12");
        pomini(600);
        assertEquals(12, GlobalA.seekBar.getMax());
        assertEquals("12", GlobalA.txtNumberOfPages2.getText().toString());
        assertEquals(View.GONE, GlobalA.llLoading.getVisibility());

        GlobalA.seekBar.setProgress(5);
        // The reader tells the page only when the drag stops, using the slider's value as the page
        // number: 5 gives goToPage(5).
        shadowOf(GlobalA.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(GlobalA.seekBar);
        assertEquals("javascript:goToPage(5);", web());

        dopir(200, 200);
        pomini(600);
        assertEquals(View.VISIBLE, GlobalA.llMenu.getVisibility());

        // A 280-pixel drag to the left turns forward. The menu opened by the last tap stays, and
        // IsSwipe is false again once the gesture is handled.
        dopir(300, 20);
        assertEquals("javascript:nextPage()", web());
        pomini(600);
        assertEquals(View.VISIBLE, GlobalA.llMenu.getVisibility());
        assertFalse(GlobalA.IsSwipe);
    }

    @Test
    public void displayOptionsChangeThePageAndSurviveARestart() throws Exception {
        otvori("opcii@primer.mk", "3");
        // With the default this is 12, and the dialog shows 2 because font size counts from 10.
        int golemina = Integer.parseInt(Settings.getFontSize());
        citach.findViewById(R.id.opcii_prikaz).performClick();
        Dialog opcii = ShadowDialog.getLatestDialog();
        assertEquals(Integer.toString(golemina - 10), ((TextView) opcii.findViewById(R.id.txtFontSize)).getText().toString());

        // Plus, the first font and left alignment together send one setFontSize call carrying all
        // three, e.g. 13 with Skola Sans and left.
        opcii.findViewById(R.id.btnFontPlus).performClick();
        opcii.findViewById(R.id.imgFont1).performClick();
        opcii.findViewById(R.id.imgPoramnuvanje1).performClick();
        assertEquals("javascript:setFontSize(" + (golemina + 1) + ",'Skola Sans, sans-serif','left')", web());
        // Minus, then plus twice; the expected margin is read back from Settings rather than
        // computed.
        opcii.findViewById(R.id.btnMarginMinus).performClick();
        opcii.findViewById(R.id.btnMarginPlus).performClick();
        opcii.findViewById(R.id.btnMarginPlus).performClick();
        String margina = Settings.getMarginSize();
        assertEquals("javascript:setMargin(" + margina + ")", web());
        opcii.findViewById(R.id.imgTheme2).performClick();
        assertEquals("javascript:setTheme('black-theme')", web());
        // The dark theme also turns the page-number text white.
        assertEquals(Color.WHITE, GlobalA.txtCurrentPage2.getCurrentTextColor());
        opcii.findViewById(R.id.imgOrientacija3).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, citach.getRequestedOrientation());
        klik(opcii.findViewById(R.id.zatvori_drawer));
        GlobalA.webInterface1.setCurrentSpine("{\"cfi\":\"/6/4\",\"currentPageNumber\":2,\"idref\":\"c2\",\"index\":2,\"numberOfPages\":10,\"uri\":\"\"}");
        citach.findViewById(R.id.moi_knigi).performClick();

        // Overwrites the statics, then reruns the application's onCreate. The values can only come
        // back from storage, which shows that the options were saved and not just held in memory.
        Settings.setFontSize("10");
        Settings.setMarginSize("1");
        Settings.setTheme("white-theme");
        Settings.setFontFamily("");
        Settings.setTextAlign("");
        Settings.setOrientation("");
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(Integer.toString(golemina + 1), Settings.getFontSize());
        assertEquals(margina, Settings.getMarginSize());
        assertEquals("black-theme", Settings.getTheme());
        assertEquals("Skola Sans, sans-serif", Settings.getFontFamily());
        assertEquals("left", Settings.getTextAlign());
        assertEquals("1", Settings.getOrientation());

        Robolectric.buildActivity(MainactivityActivity.class, namera).setup();
        // Finishing the page load makes the reader open the book at the saved spot with the saved
        // options: cfi /6/4 and page 2, from the spine set before closing.
        shadowOf(GlobalA.web1).getWebChromeClient().onProgressChanged(GlobalA.web1, 100);
        assertEquals("javascript:reader.loadAndRenderEpub('/6/4','',2,'" + Book.Uri + "','eager'," + (golemina + 1) + ","
                + margina + ",'black-theme','')", web());
    }

    @Test
    public void contentsListTheTocBookmarksHighlightsAndNotes() throws Exception {
        otvori("sodrzina@primer.mk", "3");
        // Two entries, the second at level 2 with bold markup; the list shows it without tags and
        // padded by 60 pixels.
        GlobalA.webInterface1.setTOC("[{\"href\":\"chapter1.xhtml\",\"spineIndex\":0,\"title\":\"Прв дел\",\"nivo\":\"1\"},"
                + "{\"href\":\"chapter1.xhtml#p1\",\"spineIndex\":0,\"title\":\"<b>Почеток</b>\",\"nivo\":\"2\"}]");
        citach.findViewById(R.id.ostanati_opcii).performClick();
        Dialog sodrzina = ShadowDialog.getLatestDialog();
        ListView lista = sodrzina.findViewById(R.id.scrollableContents);
        cekaj(() -> lista.getChildCount() == 2);
        TextView vtor = lista.getChildAt(1).findViewById(R.id.txtSodrzina);
        assertEquals("Почеток", vtor.getText().toString());
        assertEquals(60, vtor.getPaddingLeft());
        // Choosing the second entry splits its href at #, so chapter1.xhtml#p1 in spine 0 becomes
        // goToSpine(0,'p1'). The dialog then closes and the menu shows.
        lista.performItemClick(lista.getChildAt(1), 1, 0);
        assertEquals("javascript:goToSpine(0,'p1')", web());
        assertFalse(sodrzina.isShowing());
        assertEquals(View.VISIBLE, GlobalA.llMenu.getVisibility());

        Book.addBookmark(new mk.com.semos.makedonikan.objekti.HTMLObject(element("p", "Обележано", "1")));
        // Three highlights, two of them sharing timestamp 5. Those two list as the single row
        // "Здраво свету", so the tab shows 2 rows.
        Book.addHighlight(new mk.com.semos.makedonikan.objekti.HTMLObject(element("span", "Здраво", "5")));
        Book.addHighlight(new mk.com.semos.makedonikan.objekti.HTMLObject(element("span", "свету", "5")));
        Book.addHighlight(new mk.com.semos.makedonikan.objekti.HTMLObject(element("span", "Друго", "6")));
        Book.addNote(new mk.com.semos.makedonikan.objekti.HTMLObject(element("span", "Белешка", "7")), "Моја забелешка");
        citach.findViewById(R.id.ostanati_opcii).performClick();
        Dialog tabovi = ShadowDialog.getLatestDialog();
        ListView redovi = tabovi.findViewById(R.id.scrollableContents);

        tabovi.findViewById(R.id.btnPodvleceno).performClick();
        assertEquals(View.VISIBLE, tabovi.findViewById(R.id.rlHighlights).getVisibility());
        assertEquals(View.GONE, tabovi.findViewById(R.id.rlSodrzina).getVisibility());
        cekaj(() -> redovi.getChildCount() == 2);
        assertEquals("Здраво свету", ((TextView) redovi.getChildAt(0).findViewById(R.id.txtSodrzina)).getText().toString());
        // Deleting the joined row removes both of its pieces, leaving 1 of the 3 highlights, and
        // asks the page to refresh chapter1.xhtml.
        redovi.getChildAt(0).findViewById(R.id.dialogbuttonok).performClick();
        assertEquals("javascript:xhtmlState('chapter1.xhtml')", web());
        assertEquals(1, DatabaseUtils.queryNumEntries(GlobalA.db, "Highlights"));

        tabovi.findViewById(R.id.btnObelezuvaci).performClick();
        // The bookmarks tab reuses the same list; the wait also checks for the date view, so these
        // are bookmark rows.
        cekaj(() -> redovi.getChildCount() == 1 && redovi.getChildAt(0).findViewById(R.id.txtDatum) != null);
        assertEquals("Обележано", ((TextView) redovi.getChildAt(0).findViewById(R.id.txtSodrzina)).getText().toString());
        redovi.getChildAt(0).findViewById(R.id.dialogbuttonok).performClick();
        assertEquals(0, DatabaseUtils.queryNumEntries(GlobalA.db, "Bookmarks"));

        tabovi.findViewById(R.id.btnZabeleski).performClick();
        cekaj(() -> redovi.getChildCount() == 1 && redovi.getChildAt(0).findViewById(R.id.txtZabeleska) != null);
        assertEquals("Моја забелешка", ((TextView) redovi.getChildAt(0).findViewById(R.id.txtZabeleska)).getText().toString());
    }

    ActionMode izbor(String tag) {
        // The page's selection callback: a paragraph parent and a child of the given tag, span for
        // a word or p for a whole paragraph.
        GlobalA.webInterface1.setSelection(element("p", "Цел пасус", "8"), element(tag, "Вардар", "9"));
        // The reader shows its text-tools dialog when an action mode starts; this callback only
        // lets the mode start.
        return citach.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /** The reader's side menu, Контакт: the contact form shows, and its cancel closes it. */
    void kontakt() {
        citach.findViewById(R.id.btnTriTocki).performClick();
        // klik runs the menu's posted dismissal before the contact dialog is fetched as the latest
        // one.
        klik(ShadowDialog.getLatestDialog().findViewById(R.id.kontakt));
        Dialog kontakt = ShadowDialog.getLatestDialog();
        assertNotNull(kontakt.findViewById(R.id.email_send));
        klik(kontakt.findViewById(R.id.otkazi));
    }

    @Test
    public void textToolsHighlightBookmarkNoteLookUpAndCancel() throws Exception {
        otvori("alatki@primer.mk", "3");
        ActionMode mode = izbor("span");
        Dialog alatki = ShadowDialog.getLatestDialog();
        assertTrue(alatki.isShowing());
        // Highlighting keeps the action mode in Book.mActionMode for addHighlight to finish, and
        // clears the selected child.
        klik(alatki.findViewById(R.id.podvlechi));
        assertSame(mode, Book.mActionMode);
        assertNull(GlobalA.HTMLChild);
        // The page's answer to the highlight request stores one Highlights row with the selected
        // text.
        GlobalA.webInterface1.addHighlight(element("span", "Вардар", "9"));
        assertEquals(1, DatabaseUtils.queryNumEntries(GlobalA.db, "Highlights", "text='Вардар'"));

        izbor("p");
        // With a paragraph selection, the bookmark tool stores a Bookmarks row with the child's
        // text.
        klik(alatki.findViewById(R.id.obelezuvach));
        assertEquals(1, DatabaseUtils.queryNumEntries(GlobalA.db, "Bookmarks", "text='Вардар'"));

        kontakt();

        // The note dialog opens both from the tools dialog and from the action mode's menu item.
        int[] zabeleski = { R.id.zabeleshka, R.id.example_item_4 };
        for (int i = 0; i < 2; i++) {
            ActionMode beleshka = izbor("span");
            if (i == 0) {
                klik(alatki.findViewById(zabeleski[i]));
            } else {
                beleshka.getMenu().performIdentifierAction(zabeleski[i], 0);
            }
            Dialog dodaj = ShadowDialog.getLatestDialog();
            ((android.widget.EditText) dodaj.findViewById(R.id.etxtNote)).setText("Мојата река " + i);
            // Add closes the dialog and asks the page to mark the note; the page's addNote
            // callback then stores the typed text.
            klik(dodaj.findViewById(R.id.btnAddNote));
            assertFalse(dodaj.isShowing());
            assertEquals("javascript:addNote('chapter1.xhtml')", web());
            GlobalA.webInterface1.addNote(element("span", "Вардар", "1" + i));
            assertEquals(1, DatabaseUtils.queryNumEntries(GlobalA.db, "Notes", "Zabeleska='Мојата река " + i + "'"));
            beleshka.finish();
        }

        // Each of the two search tools opens a browser dialog whose WebView gets the engine's
        // prefix plus the encoded selection.
        int[] kopcinja = { R.id.google, R.id.wiki };
        String[] linkovi = { "https://www.google.com/search?source=android-browser-type&q=",
                "https://mk.m.wikipedia.org/w/index.php?fulltext=search&search=" };
        for (int i = 0; i < 2; i++) {
            izbor("span");
            klik(alatki.findViewById(kopcinja[i]));
            Dialog internet = ShadowDialog.getLatestDialog();
            assertTrue(internet.isShowing());
            GlobalA.webInterface1.setSelectedText("Вардар");
            cekaj(() -> true);
            assertEquals(linkovi[i] + Uri.encode("Вардар"), shadowOf(GlobalA.webInternet).getLastLoadedUrl());
            klik(internet.findViewById(R.id.close_internet));
        }

        izbor("span");
        klik(alatki.findViewById(R.id.otkazi));
        assertFalse(alatki.isShowing());
        // Cancelling closes the tools and sends the alert that the chrome client confirms in the
        // first test.
        assertEquals("javascript:alert('откажи!');", web());

        // A fresh reader, opened after the contact form, still shows the tools on a new selection.
        citach = Robolectric.buildActivity(MainactivityActivity.class, namera).setup().get();
        kontakt();
        izbor("span");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.podvlechi));
    }

    @Test
    public void closingSavesThePositionAndEncryptsTheChangedBook() throws Exception {
        otvori("zatvori@primer.mk", "3");
        // 0 selects the back key; the other two are buttons to click.
        int[] zatvoranja = { 0, R.id.moi_knigi, R.id.imgBack };
        for (int i = 0; i < zatvoranja.length; i++) {
            GlobalA.webInterface1.setCurrentSpine("{\"cfi\":\"/6/" + i + "\",\"currentPageNumber\":3,\"idref\":\"c1\",\"index\":" + i
                    + ",\"numberOfPages\":10,\"uri\":\"\"}");
            // A new file in the unpacked book folder. Finding it after reopening shows that the
            // folder was packed into the book on close and unpacked again.
            new File(citach.getDir("kniga", Context.MODE_PRIVATE), "zatvoranje" + i).createNewFile();
            if (zatvoranja[i] == 0) {
                // Back within 5 s of opening is ignored; with the opening set 6000 ms earlier,
                // back closes the reader.
                Book.openedDate = new Date();
                citach.onBackPressed();
                assertFalse("Back in the first 5 s stays", citach.isFinishing());
                Book.openedDate = new Date(System.currentTimeMillis() - 6000);
                citach.onBackPressed();
            } else {
                citach.findViewById(zatvoranja[i]).performClick();
            }
            assertTrue(citach.isFinishing());
            // Each way of closing saves spine index i and cfi /6/i to the book's row.
            assertEquals(1, DatabaseUtils.queryNumEntries(GlobalA.db, "Books",
                    "IdKniga=3 AND CurrentSpineIndex='" + i + "' AND CFI='/6/" + i + "'"));

            citach = Robolectric.buildActivity(MainactivityActivity.class, namera).setup().get();
            assertEquals(i, Book.CurrentSpineIndex);
            assertTrue(new File(citach.getDir("kniga", Context.MODE_PRIVATE), "zatvoranje" + i).exists());
        }

        File kniga = new File(namera.getStringExtra("BookUrl"));
        byte[] pred = Files.readAllBytes(kniga.toPath());
        // A link to a missing target cannot be read, so packing the folder fails part way.
        Files.createSymbolicLink(new File(citach.getDir("kniga", Context.MODE_PRIVATE), "nechitlivo").toPath(), new File("/nema/takva").toPath());
        citach.findViewById(R.id.moi_knigi).performClick();
        assertArrayEquals("A zip that failed part way is not encrypted over the book", pred, Files.readAllBytes(kniga.toPath()));
        assertFalse(new File(kniga.getPath() + ".zip").exists());
    }

    @Test
    public void readerMenuLogoutClearsTheUserAndKeepsTheBookReadable() throws Exception {
        otvori("odjava2@primer.mk", "3");
        citach.findViewById(R.id.btnTriTocki).performClick();
        Dialog meni = ShadowDialog.getLatestDialog();
        // The menu for a logged-in user hides this row and shows the user's name.
        assertEquals(View.GONE, meni.findViewById(R.id.TableRow05).getVisibility());
        assertEquals("Петар Петров", ((TextView) meni.findViewById(R.id.login_makedonika)).getText().toString());
        meni.findViewById(R.id.login_makedonika2).performClick();

        assertEquals("0", GlobalA.IsLogged);
        // Logout empties the Books table and closes the reader, yet the book file stays and can
        // still be opened.
        assertEquals(0, DatabaseUtils.queryNumEntries(GlobalA.db, "Books"));
        assertTrue(citach.isFinishing());
        Robolectric.buildActivity(MainactivityActivity.class, namera).setup();
        assertTrue(new File(Book.Uri).exists());
    }
}
