/*
 * Covers three small pieces. The ListaG grid shows a toast on tap and, after a long press marks a
 * cell, removes it on the next tap. AMiskoActivity has a web view whose long press starts an
 * action mode whose items show toasts. Pomosna1.getFoodCategories is called against the fixture
 * service and again with the service unreachable.
 */
package com.brireno.makedonika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ActionMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The small screens: ListaG, AMiskoActivity, and Pomosna1's market categories. */
public class MaliEkraniTest extends Osnova {

    @Test
    public void listaGToastsMarksOnLongPressAndRemovesAMarkedItem() throws Exception {
        ListaG lista = Robolectric.buildActivity(ListaG.class).setup().get();
        GridView grid = lista.findViewById(R.id.gridView1);
        assertEquals(2, grid.getChildCount());
        assertNotNull(((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.item_image)).getDrawable());
        String naslov = ((TextView) grid.getChildAt(0).findViewById(R.id.item_text)).getText().toString();

        // A plain tap on an unmarked cell shows the cell's title as a toast.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(naslov, ShadowToast.getTextOfLatestToast());

        View prva = grid.getChildAt(0);
        // A long press returns true and hides the image, marking the cell; the next tap on it
        // removes the item, leaving one.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, prva, 0, 0));
        assertEquals(View.GONE, prva.findViewById(R.id.item_image).getVisibility());
        grid.performItemClick(prva, 0, 0);
        assertEquals("Izbrisav...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
        // After the main looper runs, the remaining cell is unmarked, so tapping it only shows a
        // toast and the count stays 1.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void aMiskoLongPressOpensTheActionModeWhoseItemsToast() throws Exception {
        AMiskoActivity misko = Robolectric.buildActivity(AMiskoActivity.class).setup().get();
        WebView web = misko.findViewById(R.id.webView1);
        assertEquals("http://demo-site.example/", shadowOf(web).getLastLoadedUrl());
        // A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill; six items are
        // expected.
        android.view.Menu meni = new android.widget.PopupMenu(misko, web).getMenu();
        assertTrue(misko.onCreateOptionsMenu(meni));
        assertEquals(6, meni.size());

        View.OnLongClickListener dolgPritisok = shadowOf(web).getOnLongClickListener();
        assertTrue(dolgPritisok.onLongClick(web));
        ActionMode mode = misko.mMode;
        assertEquals("Demo", mode.getTitle());
        // A second long press returns false while a mode is active; Action2 keeps the mode, while
        // Action1 ends it and clears mMode.
        assertFalse(dolgPritisok.onLongClick(web));
        mode.getMenu().performIdentifierAction(R.id.example_item_2, 0);
        assertEquals("Selected Action2 ", ShadowToast.getTextOfLatestToast());
        assertSame(mode, misko.mMode);
        mode.getMenu().performIdentifierAction(R.id.example_item_1, 0);
        assertEquals("Selected Action1 ", ShadowToast.getTextOfLatestToast());
        assertNull(misko.mMode);
    }

    @Test
    public void foodCategoriesForALanguageAndEmptyWhenTheServiceIsDown() throws Exception {
        JSONArray kategorii = new Pomosna1().getFoodCategories(2);
        assertEquals(3, kategorii.length());
        assertEquals("Fruit", kategorii.getJSONObject(0).getString("Name"));

        // With http.proxyPort set to 1 the service request is expected to fail, and the method
        // returns an empty array instead of throwing.
        System.setProperty("http.proxyPort", "1");
        assertEquals(0, new Pomosna1().getFoodCategories(2).length());
    }
}
