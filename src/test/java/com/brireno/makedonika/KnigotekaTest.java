/*
 * Drives the catalogue activity Knigoteka3 through Robolectric and checks paging, search, category
 * filter, sort, the details dialog, adding a book, banners and the side menu. otvori builds the
 * activity with a chosen page size and waits until loading has ended and categories exist. It
 * stores the activity and its grid in the shared fields, so it must run before kniga or doKraj.
 * Each test then clicks views and dialog buttons and asserts grid contents, dialog visibility,
 * started intents, toasts and local database rows. Several checks rely on the fixture catalogue
 * holding exactly 16 books, which doKraj also uses as its stop condition.
 */
package com.brireno.makedonika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The catalogue: pages, search, filter, sort, details, adding a book, banners, side menu. */
public class KnigotekaTest extends Osnova {

    /**
     * Set by otvori for each test; kniga, doKraj and the assertions all read the grid and flags
     * from this same instance.
     */
    Knigoteka3 knigoteka;
    GridView grid;

    /**
     * The default page size of 150 is larger than the 16-book catalogue, so one fetch fills the
     * grid and any position can be read without scrolling.
     */
    Knigoteka3 otvori() throws Exception {
        return otvori(150);
    }

    Knigoteka3 otvori(int poStrana) throws Exception {
        org.robolectric.android.controller.ActivityController<Knigoteka3> c = Robolectric.buildActivity(Knigoteka3.class);
        // ItemCount is written before setup so the first fetch made while the activity is created
        // already uses the requested page size.
        c.get().ItemCount = poStrana;
        knigoteka = c.setup().get();
        grid = knigoteka.findViewById(R.id.gridview);
        // The test continues only once both hold: the first page has finished loading and the
        // category result is set.
        cekaj(() -> !knigoteka.loading && knigoteka.resCategories != null);
        return knigoteka;
    }

    /**
     * Reads the adapter item, not a child view, so it also works for positions that are not laid
     * out on screen.
     */
    Item kniga(int pozicija) {
        return (Item) grid.getItemAtPosition(pozicija);
    }

    /** Scrolls to the end of the grid until the next pages bring the whole catalogue. */
    void doKraj() throws Exception {
        // Selecting the last row is what asks for the next page; with page size 10 the first page
        // ends at position 9 and the next page brings the remaining 6, giving 16.
        grid.setSelection(grid.getCount() - 1);
        cekaj(() -> grid.getCount() == 16 && !knigoteka.loading);
    }

    @Test
    public void firstPageWithCoversThenNextPageOnScroll() throws Exception {
        // Page size 10 is below the catalogue size, so the scroll path must fetch a second page.
        otvori(10);
        assertEquals("Куќата со тремот", kniga(0).Name);
        // Covers arrive after the first page, so the first cell's image is awaited instead of
        // asserted at once.
        cekaj(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.item_image)).getDrawable() != null);

        doKraj();
        // Collecting ids in a set catches a page that was appended twice or overlapped: 16
        // positions must give 16 distinct IdBooks.
        java.util.Set<Integer> razlicni = new java.util.HashSet<Integer>();
        for (int i = 0; i < 16; i++) {
            razlicni.add(kniga(i).IdBooks);
        }
        assertEquals(16, razlicni.size());
    }

    @Test
    public void searchShowsMatchesAndClosingShowsAll() throws Exception {
        otvori();
        knigoteka.findViewById(R.id.search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Јованова");
        // Clicking SetDateTime runs the search with the typed term; the search bar then shows that
        // term in textView2.
        dialog.findViewById(R.id.SetDateTime).performClick();
        cekaj(() -> !knigoteka.loading);

        assertEquals(2, grid.getCount());
        assertEquals("Ѕвездено небо", kniga(0).Name);
        assertEquals(View.VISIBLE, knigoteka.findViewById(R.id.selekcii_search).getVisibility());
        assertEquals("Јованова", ((TextView) knigoteka.findViewById(R.id.textView2)).getText().toString());

        // Closing the search reloads the full list and hides the search bar.
        knigoteka.findViewById(R.id.search_close).performClick();
        cekaj(() -> !knigoteka.loading);
        assertEquals(16, grid.getCount());
        assertEquals(View.GONE, knigoteka.findViewById(R.id.selekcii_search).getVisibility());

        // A page fetch is started by hand and the search is run before it finishes; the click goes
        // to the first dialog, whose field still holds the term, and the result must still be the
        // 2 matches.
        knigoteka.customLoadMoreDataFromApi(0);
        knigoteka.findViewById(R.id.search).performClick();
        dialog.findViewById(R.id.SetDateTime).performClick();
        cekaj(() -> !knigoteka.loading);
        assertEquals("A search during a page fetch", 2, grid.getCount());

        // imageView252 is a second way out of search and must also restore all 16 books and hide
        // the bar.
        knigoteka.findViewById(R.id.imageView252).performClick();
        cekaj(() -> !knigoteka.loading);
        assertEquals(16, grid.getCount());
        assertEquals(View.GONE, knigoteka.findViewById(R.id.selekcii_search).getVisibility());
    }

    @Test
    public void filterByCategoryAndReset() throws Exception {
        otvori();
        knigoteka.findViewById(R.id.filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the fixture categories, boxes through checkBox05 are shown and checkBox06 stays
        // hidden.
        CheckBox slikovnici = dialog.findViewById(R.id.checkBox01);
        assertEquals("Сликовници", slikovnici.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.checkBox05).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.checkBox06).getVisibility());

        slikovnici.setChecked(true);
        // Applying the filter closes the dialog and reloads with four books in the chosen
        // category.
        dialog.findViewById(R.id.filter_knigi).performClick();
        cekaj(() -> !knigoteka.loading);
        assertFalse(dialog.isShowing());
        assertEquals(4, grid.getCount());
        assertEquals("Црвената топка", kniga(0).Name);

        knigoteka.findViewById(R.id.filter).performClick();
        // Reset, unlike apply, leaves the dialog open, unchecks the box and reloads all 16 books.
        dialog.findViewById(R.id.filter_reset).performClick();
        cekaj(() -> !knigoteka.loading);
        assertTrue(dialog.isShowing());
        assertFalse(slikovnici.isChecked());
        assertEquals(16, grid.getCount());
    }

    @Test
    public void sortByTitleReloadsAndHighlightsTheChosenRow() throws Exception {
        // Page size 10 makes the chosen order apply across a second page fetch as well.
        otvori(10);
        knigoteka.findViewById(R.id.sort).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking TableRow04 closes the dialog and sets Order to the title-ascending clause.
        dialog.findViewById(R.id.TableRow04).performClick();
        cekaj(() -> !knigoteka.loading);

        assertFalse(dialog.isShowing());
        assertEquals("Title ASC", knigoteka.Order);
        assertEquals("Ѕвездено небо", kniga(0).Name);
        doKraj();
        // The last book after scrolling shows that the second page was fetched in the same order.
        assertEquals("Црвената топка", kniga(15).Name);
        // The background colours are read from the dialog after it closed: the chosen row is
        // 0xFFE7E7E7 and another row stays white.
        assertEquals(0xFFE7E7E7, ((ColorDrawable) dialog.findViewById(R.id.TableRow04).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) dialog.findViewById(R.id.TableRow06).getBackground()).getColor());
    }

    @Test
    public void detailsShowTheBookWithBlurredCoverAndShare() throws Exception {
        otvori();
        // Clicking position 1 opens the details dialog for the second book in the default order.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Црвената топка", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Марко Стојановски", ((TextView) dialog.findViewById(R.id.txtAuthor)).getText().toString());
        assertEquals("ISBN: 978-608-0014", ((TextView) dialog.findViewById(R.id.txtISBN)).getText().toString());
        assertEquals("Издавач: Издавачка куќа Втора", ((TextView) dialog.findViewById(R.id.txtPublisher)).getText().toString());
        assertEquals("Сликовници", ((TextView) dialog.findViewById(R.id.txtCategories)).getText().toString());
        ImageView blur = dialog.findViewById(R.id.cover_blurr);
        // The blurred cover is produced after the dialog opens, so the test waits until it is a
        // BitmapDrawable.
        cekaj(() -> blur.getDrawable() instanceof BitmapDrawable);

        // Share dismisses the dialog and starts a chooser; the actual SEND intent is its
        // EXTRA_INTENT, whose text ends with the book id 14.
        dialog.findViewById(R.id.share_kop).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(knigoteka).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.library.example/ShareBook.aspx?id=14", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addToMyBooksWhenLoggedInOpensMyBooks() throws Exception {
        najaven("dodava@primer.mk", "lozinka1");
        otvori();
        // The password is changed after the activity opens, so the server rejects the add; the
        // activity must stay open and show the error toast.
        GlobalA.Password = "promeneta";
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDodadiVoMoiKnigi).performClick();
        cekaj(() -> "Погрешен е-маил или лозинка!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(knigoteka.isFinishing());

        // With the right password the add succeeds: the activity finishes, My Books is started,
        // and the server lists exactly book 8 for this user.
        GlobalA.Password = "lozinka1";
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDodadiVoMoiKnigi).performClick();
        cekaj(() -> knigoteka.isFinishing());

        assertEquals("Книгата беше успешно додадена во Мои Книги!", ShadowToast.getTextOfLatestToast());
        assertEquals(Moiknigi.class.getName(), shadowOf(knigoteka).getNextStartedActivity().getComponent().getClassName());
        assertEquals(java.util.Arrays.asList(8), server.myBooks("dodava@primer.mk"));
    }

    @Test
    public void addToMyBooksWhenLoggedOutOnlyToasts() throws Exception {
        otvori();
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without a login the add button only shows a toast; the dialog stays open and no activity
        // is started.
        dialog.findViewById(R.id.btnDodadiVoMoiKnigi).performClick();

        assertEquals("Потребно е да се најавите за да може да додавате книги!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(knigoteka).getNextStartedActivity());
    }

    @Test
    public void bannerShowsOpensItsLinkAndClosesForGood() throws Exception {
        otvori();
        ImageButton baner = knigoteka.findViewById(R.id.baner2);
        // The banner image is set after the activity opens; a click then starts ACTION_VIEW with
        // the banner's link.
        cekaj(() -> baner.getDrawable() != null);
        baner.performClick();
        Intent link = shadowOf(knigoteka).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://bookstore.example/novi-knigi", link.getDataString());

        // Hiding the banners also moves the back-to-top view: 91 dp is converted to pixels and
        // rounded, so density 1.5 gives (int)(136.5 + 0.5) = 137, and this is stored as a negative
        // bottom margin.
        knigoteka.findViewById(R.id.kopce_skrij_baner).performClick();
        assertEquals(View.GONE, knigoteka.findViewById(R.id.Baneri).getVisibility());
        int pomestuvanje = (int) (91 * knigoteka.getResources().getDisplayMetrics().density + 0.5f);
        View dolu = knigoteka.findViewById(R.id.rlBackToTop);
        assertEquals(-pomestuvanje, ((ViewGroup.MarginLayoutParams) dolu.getLayoutParams()).bottomMargin);

        // A new activity instance still has the banners hidden, so the closed state outlives the
        // activity.
        Knigoteka3 povtorno = Robolectric.buildActivity(Knigoteka3.class).setup().get();
        cekaj(() -> !povtorno.loading);
        assertEquals(View.GONE, povtorno.findViewById(R.id.Baneri).getVisibility());
    }

    @Test
    public void sideMenuEntriesAndLogoutClearingTheLocalData() throws Exception {
        najaven("meni@primer.mk", "lozinka1");
        otvori();
        // Each pair is a menu entry and a view expected in the dialog it opens; that dialog is
        // dismissed and loading awaited before the next entry is tried.
        int[][] stavki = { { R.id.login_makedonika3, R.id.TableRow01 }, { R.id.login_makedonika4, R.id.filter_knigi },
                { R.id.login_makedonika5, R.id.editText } };
        for (int[] stavka : stavki) {
            knigoteka.findViewById(R.id.show_popup).performClick();
            Dialog meni = ShadowDialog.getLatestDialog();
            meni.findViewById(stavka[0]).performClick();
            assertFalse(meni.isShowing());
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(stavka[1]));
            ShadowDialog.getLatestDialog().dismiss();
            cekaj(() -> !knigoteka.loading);
        }

        knigoteka.findViewById(R.id.show_popup).performClick();
        Dialog meni = ShadowDialog.getLatestDialog();
        TextView ime = meni.findViewById(R.id.login_makedonika);
        assertEquals("Петар Петров", ime.getText().toString());
        assertEquals(View.VISIBLE, ime.getVisibility());
        // Rows are put into each local table just before logout so that the emptiness checks below
        // are meaningful.
        GlobalA.db.execSQL("INSERT INTO Users VALUES ('1', 'meni@primer.mk', 'Петар', 'lozinka1', '1')");
        for (String tabela : new String[] { "Books", "Notes", "Highlights", "Bookmarks" }) {
            GlobalA.db.execSQL("INSERT INTO " + tabela + " (IdKniga) VALUES (3)");
        }
        // Logout sets IsLogged to "0", sets KillSync and deletes every row from Users, Books,
        // Notes, Highlights and Bookmarks.
        meni.findViewById(R.id.login_makedonika2).performClick();

        assertEquals("0", GlobalA.IsLogged);
        assertTrue(GlobalA.KillSync);
        for (String tabela : new String[] { "Users", "Books", "Notes", "Highlights", "Bookmarks" }) {
            assertEquals(tabela, 0, android.database.DatabaseUtils.queryNumEntries(GlobalA.db, tabela));
        }
    }

    @Test
    public void contactSendsAnEmailIntentOrToastsWithoutAClient() throws Exception {
        otvori();
        knigoteka.findViewById(R.id.show_popup).performClick();
        Dialog meni = ShadowDialog.getLatestDialog();
        // When logged out, the user name and logout entries are hidden in the menu.
        assertEquals(View.GONE, meni.findViewById(R.id.login_makedonika).getVisibility());
        assertEquals(View.GONE, meni.findViewById(R.id.login_makedonika2).getVisibility());
        meni.findViewById(R.id.kontakt).performClick();
        Dialog kontakt = ShadowDialog.getLatestDialog();

        kontakt.findViewById(R.id.email_send).performClick();
        // The email intent is wrapped in a chooser; its type is message/rfc822 and its first
        // recipient is the contact address.
        Intent email = shadowOf(knigoteka).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("info@library.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // checkActivities(true) makes Robolectric refuse starts that no activity can handle, so
        // the same click now ends in the no-email-client toast.
        shadowOf(knigoteka.getApplication()).checkActivities(true);
        kontakt.findViewById(R.id.email_send).performClick();
        assertEquals("Немате инсталирано ниту еден e-mail клиент!", ShadowToast.getTextOfLatestToast());
    }
}
