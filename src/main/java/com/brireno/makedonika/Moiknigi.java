/*
 * Shows the signed-in user's downloaded books in a grid and opens, searches or deletes them. Items
 * are copied from the static lists in GlobalA (localBooks, searchBooks) into
 * GlobalA.customGridAdapter.data, which the grid displays. A tap opens the reader, and a long
 * press switches SelectionMode to 2, where taps mark ids in GlobalA.fordeleteBooks until the
 * delete or cancel button resets it. On resume, a pending GlobalA.BookToOpen is decrypted and
 * unpacked into the private "kniga" folder, its OPF path is stored in Book.Uri, and the reader is
 * started. The adapter must exist before LoadBooks or SearchBooks runs, because both write
 * straight into its data list.
 */
package com.brireno.makedonika;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mk.com.semos.makedonikan.objekti.UnPackZip;

/**
 * Screen for the user's own books; most of its state lives in GlobalA and Book statics shared with
 * other screens, so actions here such as logout or delete change what those screens see.
 */
public class Moiknigi extends Activity {
    ImageButton btnBackToTop;
    Button btnSearchClose;
    ImageButton btnSkrijBaner;
    LinearLayout divSearch, linBaneri;
    EditText etxtPrebaruva;
    GridView gridView;
    LinearLayout meni_brishi_knigi;
    /**
     * Screen position of the show_popup button, refreshed in onWindowFocusChanged and used as the
     * anchor for showPopup.
     */
    Point p;
    private ProgressDialog pro_dialog;
    ImageView removeSearch;
    TextView txtSearch;
    /**
     * Per-activity instance of the counter-based lock defined at the end of the class.
     */
    private UtilsSemaphore buttonSemaphore = new UtilsSemaphore();
    /**
     * Built on first use in showPopUpKontakt and reused afterwards.
     */
    Dialog dialog_kontakt = null;

    /**
     * Text of the active search; reset to empty when the search bar is closed.
     */
    public String SearchTerm = "";
    /**
     * List handed to CustomGridView3 as its data; the delete button removes entries from it
     * directly.
     */
    ArrayList<Item> gridArray = new ArrayList<Item>();
    /**
     * 1 means a tap opens the book; 2 means taps toggle books for deletion. It is set to 2 by a
     * long press and back to 1 after deleting or cancelling.
     */
    int SelectionMode = 1;
    final Context context = this; // kontekst za dijalozite

    /**
     * Built once by showPopUpSearch and reused, so the edit field keeps the previous search text.
     */
    Dialog dialog_search = null;

    /**
     * Every message code that arrives here is accepted without action.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
        }
    };
    /**
     * Assigned only when both banner views exist, which is also the only case where the
     * close-banner listener that writes to it is attached.
     */
    SharedPreferences prefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moiknigi);
        linBaneri = (LinearLayout) findViewById(R.id.Baneri);
        btnSkrijBaner = (ImageButton) findViewById(R.id.kopce_skrij_baner);
        // Hiding the banner needs both the container and its close button; layouts without either
        // skip the feature entirely.
        if (btnSkrijBaner != null && linBaneri != null) {
            prefs = getSharedPreferences("com.brireno.makedonika", MODE_PRIVATE);
            // The "isclosed" flag survives restarts, so a banner closed once stays hidden and the
            // layout shift is applied again at every start.
            if (prefs.getBoolean("isclosed", false)) {
                RelativeLayout llBackToTop = (RelativeLayout) findViewById(R.id.rlBackToTop);
                if (llBackToTop != null) {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) llBackToTop.getLayoutParams();
                    // Converts dp to pixels with rounding: at density 2.0, 91 * 2.0 + 0.5 = 182.5,
                    // cast to 182 px, used as a negative bottom margin.
                    float scale = getResources().getDisplayMetrics().density;
                    int pixels = (int) (91 * scale + 0.5f);
                    params.bottomMargin = -pixels;
                    llBackToTop.requestLayout();
                }
                // The large and xlarge layouts use their own container and a taller 140 dp offset;
                // only the container present in the inflated layout is found.
                RelativeLayout llBackToTopLarge =
                        (RelativeLayout) findViewById(R.id.rlBackToTopLarge);
                if (llBackToTopLarge != null) {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) llBackToTopLarge.getLayoutParams();
                    float scale = getResources().getDisplayMetrics().density;
                    int pixels = (int) (140 * scale + 0.5f);
                    params.bottomMargin = -pixels;
                    llBackToTopLarge.requestLayout();
                }
                RelativeLayout llBackToTopXLarge =
                        (RelativeLayout) findViewById(R.id.rlBackToTopXLarge);
                if (llBackToTopXLarge != null) {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) llBackToTopXLarge.getLayoutParams();
                    float scale = getResources().getDisplayMetrics().density;
                    int pixels = (int) (140 * scale + 0.5f);
                    params.bottomMargin = -pixels;
                    llBackToTopXLarge.requestLayout();
                }
                linBaneri.setVisibility(View.GONE);
            }
            // Applies the same margin changes as the startup branch, so a live close and a restart
            // give the same layout.
            btnSkrijBaner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RelativeLayout llBackToTop = (RelativeLayout) findViewById(R.id.rlBackToTop);
                    if (llBackToTop != null) {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) llBackToTop.getLayoutParams();
                        float scale = getResources().getDisplayMetrics().density;
                        int pixels = (int) (91 * scale + 0.5f);
                        params.bottomMargin = -pixels;
                        llBackToTop.requestLayout();
                    }
                    RelativeLayout llBackToTopLarge =
                            (RelativeLayout) findViewById(R.id.rlBackToTopLarge);
                    if (llBackToTopLarge != null) {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) llBackToTopLarge.getLayoutParams();
                        float scale = getResources().getDisplayMetrics().density;
                        int pixels = (int) (140 * scale + 0.5f);
                        params.bottomMargin = -pixels;
                        llBackToTopLarge.requestLayout();
                    }
                    RelativeLayout llBackToTopXLarge =
                            (RelativeLayout) findViewById(R.id.rlBackToTopXLarge);
                    if (llBackToTopXLarge != null) {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) llBackToTopXLarge.getLayoutParams();
                        float scale = getResources().getDisplayMetrics().density;
                        int pixels = (int) (140 * scale + 0.5f);
                        params.bottomMargin = -pixels;
                        llBackToTopXLarge.requestLayout();
                    }
                    linBaneri.setVisibility(View.GONE);
                    // commit() writes the flag synchronously before the handler returns.
                    prefs.edit().putBoolean("isclosed", true).commit();
                }
            });
        }
        Animation animRotate2 = AnimationUtils.loadAnimation(this, R.anim.rotate_an);
        ImageView spiner = (ImageView) findViewById(R.id.spiner);
        spiner.startAnimation(animRotate2);
        // Orientation is fixed before any content is loaded; see
        // SetSettingsForScreenResolutionLayout.
        SetSettingsForScreenResolutionLayout();
        // Refreshes GlobalA.localBooks, which LoadBooks reads further down.
        GlobalA.InitLocalBooks();
        GlobalA.llKnigiPrevzemanje = null;
        // The download area is kept in a global so other code can reach this screen's view.
        GlobalA.llKnigiPrevzemanje = (LinearLayout) findViewById(R.id.knigi_prevzemanje);
        GlobalA.llKnigiPrevzemanje.setVisibility(View.VISIBLE);
        divSearch = (LinearLayout) findViewById(R.id.selekcii_search);
        divSearch.setVisibility(View.GONE);
        txtSearch = (TextView) findViewById(R.id.textView2);

        btnSearchClose = (Button) findViewById(R.id.search_close);
        if (btnSearchClose != null) {
            // Closing the search leaves search mode and refills the grid with the full local list;
            // LoadBooks does not notify the adapter, so the notify here is required.
            btnSearchClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalA.IsSearchMode = false;
                    divSearch.setVisibility(View.GONE);
                    txtSearch.setText("");
                    SearchTerm = "";
                    LoadBooks();
                    GlobalA.customGridAdapter.notifyDataSetChanged();
                }
            });
        }
        Banners.imgReklamaMoiKnigi = (ImageButton) findViewById(R.id.baner2);
        Banners.imgReklamaMoiKnigi.setScaleType(ImageView.ScaleType.FIT_XY);
        if (Banners.imgReklamaMoiKnigi != null) {
            Banners.imgReklamaMoiKnigi.setOnClickListener(new View.OnClickListener() {

                // With two or more banners the second one's link is opened, otherwise the first:
                // size 1 gives index 0, size 3 gives index 1. With no banners nothing happens.
                @Override
                public void onClick(View v) {
                    if (Banners.baneri.size() > 0) {
                        int BanerId = 0;
                        if (Banners.baneri.size() > 1) {
                            BanerId = 1;
                        }
                        Uri uri = Uri.parse(Banners.baneri.get(BanerId).LinkUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            });
        }
        Banners.GetBannersMoiKnigi();
        gridView = (GridView) findViewById(R.id.gridview);
        // Must be created before LoadBooks at the next step, because LoadBooks clears and fills
        // this adapter's data list.
        GlobalA.customGridAdapter =
                new CustomGridView3(Moiknigi.this, R.layout.row_gird, gridArray);
        Button moi_knigi = (Button) findViewById(R.id.moi_knigi);

        moi_knigi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        LoadBooks();
        // Shake animation applied to the delete marker when a book is marked in selection mode.
        Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.shake_ios);
        meni_brishi_knigi = (LinearLayout) findViewById(R.id.meni_brishi_knigi);
        gridView.setAdapter(GlobalA.customGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                TextView txt1 = (TextView) v.findViewById(R.id.item_text);
                ImageView v_selected = (ImageView) v.findViewById(R.id.item_image);
                ImageView kng_brishi = (ImageView) v.findViewById(R.id.kng_brishi);
                // In selection mode a tap toggles the book: an id already in fordeleteBooks is
                // removed and its marker hidden, otherwise the marker is shown and the id added.
                if (SelectionMode == 2) {
                    if (GlobalA.fordeleteBooks.contains(GlobalA.customGridAdapter.data
                            .get(position).IdBooks)) {
                        // Removes only the first matching entry, so the marker and the list agree
                        // on one mark per book.
                        for (int j = 0; j < GlobalA.fordeleteBooks.size(); j++) {
                            if (GlobalA.fordeleteBooks.get(j) == GlobalA.customGridAdapter.data
                                    .get(position).IdBooks) {
                                GlobalA.fordeleteBooks.remove(j);
                                break;
                            }
                        }
                        txt1.setText(" ");
                        txt1.clearAnimation();
                        txt1.setVisibility(View.GONE);
                        kng_brishi.setVisibility(View.GONE);
                        kng_brishi.clearAnimation();
                    } else {
                        v_selected.findViewById(R.id.item_image).setVisibility(View.VISIBLE);
                        kng_brishi.startAnimation(animRotate);
                        txt1.setText(" ");
                        txt1.setShadowLayer(3f, 0, 1, Color.BLACK);
                        kng_brishi.setVisibility(View.VISIBLE);
                        txt1.setVisibility(View.VISIBLE);
                        GlobalA.fordeleteBooks.add(GlobalA.customGridAdapter.data.get(position).IdBooks);
                    }
                }
                // Outside selection mode the tap opens the book; the id is passed as a string
                // extra along with its file path, name, author and categories.
                if (SelectionMode == 2) {
                    // vo ovoj slucaj ne se otvora knigata, tuku se selektiraat knigi za brisenje
                    GlobalA.customGridAdapter.notifyDataSetChanged();
                } else {
                    // ovde da se otvori knigata so toj id i ime
                    Toast.makeText(getApplicationContext(), GlobalA.customGridAdapter.data.get(position).Name,
                            Toast.LENGTH_LONG).show();
                    Intent myIntent = new Intent(v.getContext(), MainactivityActivity.class);
                    myIntent.putExtra("IdBook",
                            Integer.toString(GlobalA.customGridAdapter.data.get(position).IdBooks));
                    myIntent.putExtra("BookUrl", GlobalA.customGridAdapter.data.get(position).BookUrl);
                    myIntent.putExtra("Name", GlobalA.customGridAdapter.data.get(position).Name);
                    myIntent.putExtra("Author", GlobalA.customGridAdapter.data.get(position).Author);
                    myIntent.putExtra("Categories", GlobalA.customGridAdapter.data.get(position).Categories);

                    // The open time is recorded in a static before the reader starts.
                    Book.openedDate = new Date();
                    v.getContext().startActivity(myIntent);
                }
            }

        });
        // A long press enters selection mode, shows the delete menu and marks the pressed book
        // unless it is already marked. Returning true consumes the press, so no ordinary click
        // follows.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                SelectionMode = 2;
                meni_brishi_knigi.setVisibility(View.VISIBLE);
                if (!GlobalA.fordeleteBooks.contains(GlobalA.customGridAdapter.data.get(position).IdBooks)) {
                    TextView txt1 = (TextView) arg1.findViewById(R.id.item_text);
                    ImageView v_selected = (ImageView) arg1.findViewById(R.id.item_image);
                    ImageView kng_brishi = (ImageView) arg1.findViewById(R.id.kng_brishi);
                    v_selected.findViewById(R.id.item_image).setVisibility(View.VISIBLE);
                    kng_brishi.startAnimation(animRotate);
                    txt1.setText(" ");
                    txt1.setShadowLayer(3f, 0, 1, Color.BLACK);
                    kng_brishi.setVisibility(View.VISIBLE);
                    txt1.setVisibility(View.VISIBLE);

                    GlobalA.fordeleteBooks.add(GlobalA.customGridAdapter.data.get(position).IdBooks);
                }
                return true;
            }
        });
        btnBackToTop = (ImageButton) findViewById(R.id.back_to_top);
        btnBackToTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gridView.smoothScrollToPosition(0);

            }
        });
        Button kopche_kniga = (Button) findViewById(R.id.knigoteka);

        // The online library needs a connection; this screen is finished before the library
        // starts, so back does not return here.
        kopche_kniga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveNetworkConnection()) {
                    finish();
                    Intent myIntent = new Intent(v.getContext(), Knigoteka3.class);
                    v.getContext().startActivity(myIntent);
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "За пристап до книготека потребно е интернет конекција!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        Button pop_up_kopce = (Button) findViewById(R.id.search);
        // The toolbar search button stays hidden; search is reached through the side menu, which
        // calls the same showPopUpSearch.
        pop_up_kopce.setVisibility(View.GONE);
        pop_up_kopce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopUpSearch();
            }
        });
        Button desno_meni = (Button) findViewById(R.id.show_popup);
        desno_meni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // Side menu shown as a dialog anchored left with a 0.6 dim. A new dialog is built
                // on every press, and the sort, filter and search rows are hidden on this screen.
                final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.meni_desno);
                dialog.setTitle("Title...");
                dialog.getWindow().getAttributes().dimAmount = 0.6f;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.LEFT;
                wlp.dimAmount = 0.6f;
                window.setAttributes(wlp);
                ImageButton dialogButton = (ImageButton) dialog.findViewById(R.id.zatvori_drawer);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TableRow btnSort = (TableRow) dialog.findViewById(R.id.TableRow03);
                if (btnSort != null) {
                    btnSort.setVisibility(View.GONE);
                }
                TableRow btnFilter = (TableRow) dialog.findViewById(R.id.TableRow04);
                if (btnFilter != null) {
                    btnFilter.setVisibility(View.GONE);
                }
                TableRow tbrSearch = (TableRow) dialog.findViewById(R.id.TableRow05);
                if (tbrSearch != null) {
                    tbrSearch.setVisibility(View.GONE);
                }
                Button btnSearch = (Button) dialog.findViewById(R.id.login_makedonika5);
                if (btnSearch != null) {
                    btnSearch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            showPopUpSearch();
                        }
                    });
                }
                Button btnName = (Button) dialog.findViewById(R.id.login_makedonika);
                btnName.setText(GlobalA.Name);
                Button btnKontakt = (Button) dialog.findViewById(R.id.kontakt);
                if (btnKontakt != null) {
                    btnKontakt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            showPopUpKontakt();
                        }
                    });
                }
                Button btnLogOut = (Button) dialog.findViewById(R.id.login_makedonika2);
                btnLogOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Full logout: the local tables are emptied before InitLocalBooks, so the
                        // reloaded local list is empty. Stored files are removed, KillSync is set,
                        // and the library screen is shown.
                        GlobalA.IsLogged = "0";
                        GlobalA.db.execSQL("UPDATE Users SET IsLogged='0'");
                        GlobalA.db.execSQL("DELETE FROM Users;");
                        GlobalA.db.execSQL("DELETE FROM Books;");
                        GlobalA.db.execSQL("DELETE FROM Notes;");
                        GlobalA.db.execSQL("DELETE FROM Highlights;");
                        GlobalA.db.execSQL("DELETE FROM Bookmarks;");
                        GlobalA.InitLocalBooks();
                        GlobalA.DeleteFilesFromFolder();
                        GlobalA.KillSync = true;
                        dialog.dismiss();
                        finish();
                        Intent myIntent = new Intent(v.getContext(), Knigoteka3.class);
                        v.getContext().startActivity(myIntent);
                    }
                });
                // The name and logout buttons appear only for a logged-in user ("1").
                if (GlobalA.IsLogged.equals("1")) {
                    btnName.setVisibility(View.VISIBLE);
                    btnLogOut.setVisibility(View.VISIBLE);
                } else {
                    btnName.setVisibility(View.GONE);
                    btnLogOut.setVisibility(View.GONE);
                }
                dialog.show();
            }
        });
        Button btnBrisenje = (Button) findViewById(R.id.brishi_knigi);
        if (btnBrisenje != null) {
            btnBrisenje.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For every marked id the first grid item with that id is deleted through
                    // Book.DeleteBook and removed from gridArray; ids with no matching item are
                    // skipped.
                    for (int j = 0; j < GlobalA.fordeleteBooks.size(); j++) {
                        for (int k = 0; k < gridArray.size(); k++) {
                            if (gridArray.get(k).IdBooks == GlobalA.fordeleteBooks.get(j)) {
                                Book.DeleteBook(GlobalA.fordeleteBooks.get(j));
                                gridArray.remove(k);
                                break;
                            }
                        }
                    }
                    GlobalA.customGridAdapter.notifyDataSetChanged();
                    // The message is plural for more than one mark, singular for exactly one, and
                    // nothing is shown for none; this check must come before the list is cleared.
                    if (GlobalA.fordeleteBooks.size() > 1) {
                        Toast.makeText(getApplicationContext(), "Книгите се успешно избришани!",
                                Toast.LENGTH_SHORT).show();
                    } else if (GlobalA.fordeleteBooks.size() == 1) {
                        Toast.makeText(getApplicationContext(), "Книгата е успешно избришана!",
                                Toast.LENGTH_SHORT).show();
                    }
                    GlobalA.fordeleteBooks.clear();
                    meni_brishi_knigi.setVisibility(View.GONE);
                    SelectionMode = 1;
                }
            });
        }
        Button btnOtkaziBrisenje = (Button) findViewById(R.id.otkazi_brishenje);
        if (btnOtkaziBrisenje != null) {
            // Cancelling drops all marks and leaves selection mode without touching any book.
            btnOtkaziBrisenje.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalA.fordeleteBooks.clear();
                    GlobalA.customGridAdapter.notifyDataSetChanged();
                    meni_brishi_knigi.setVisibility(View.GONE);
                    SelectionMode = 1;
                }
            });
        }
        // Starts synchronisation, passing the result of Sinhronizacija1 into Sinh1, after the grid
        // and all listeners are in place.
        GlobalA.Sinh1(GlobalA.Sinhronizacija1());
        Banners.GetBannersMoiKnigi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Runs on every focus change, so p follows the button's current place on screen.
        int[] location = new int[2];

        Button button = (Button) findViewById(R.id.show_popup);

        // location[0] = x, location[1] = y
        button.getLocationOnScreen(location);

        p = new Point();
        p.x = location[0];
        p.y = location[1];

    }

    // The method that displays the popup.
    private void showPopup(final Activity context, Point p) {
        // Size is in raw pixels with a fixed offset from p: a button at (400, 60) puts the popup's
        // corner at (420, 110).
        int popupWidth = 300;
        int popupHeight = 280;

        // Inflate the popup layout
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.drop_down_pop, viewGroup);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setFocusable(true);

        // Some offset to align the popup a bit to the right, and a bit down, relative to
        // button's position.
        int OFFSET_X = 20;
        int OFFSET_Y = 50;

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

        Button btnName = (Button) layout.findViewById(R.id.btnName);
        btnName.setText(GlobalA.Name);
        Button btnLogOut = (Button) layout.findViewById(R.id.btnLogOut);
        // This logout only clears the logged-in flag and stops sync; unlike the side-menu logout
        // it leaves the tables and files in place.
        btnLogOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GlobalA.IsLogged = "0";
                GlobalA.db.execSQL("UPDATE Users SET IsLogged='0'");
                GlobalA.KillSync = true;
                popup.dismiss();
                finish();
                Intent myIntent = new Intent(v.getContext(), Knigoteka3.class);
                v.getContext().startActivity(myIntent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Extracts each file entry by appending the entry name to _targetLocation, so the target
     * should end with a separator. Bytes are copied one at a time, and any exception ends the
     * whole extraction with only a log line.
     */
    public void unzip(String _zipFile, String _targetLocation) {

        try {
            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {

                // Directory entries are only shown in a toast and never created on disk.
                if (ze.isDirectory()) {
                    Toast.makeText(getApplicationContext(), ze.getName(), Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(getApplicationContext(), ze.getName(), Toast.LENGTH_LONG).show();
                    File outFile = new File(_targetLocation + ze.getName());
                    // Entries whose resolved path falls outside the target are skipped without
                    // writing anything.
                    if (!isInsideTarget(_targetLocation, outFile)) {
                        zin.closeEntry();
                        continue;
                    }
                    FileOutputStream fout = new FileOutputStream(outFile);

                    for (int c = zin.read(); c != -1; c = zin.read()) {
                        fout.write(c);
                    }

                    zin.closeEntry();
                    fout.close();

                }
            }
            zin.close();
            Log.e("debug3", "completed succesfully");
        } catch (Exception e) {
            System.out.println(e);
            Log.e("debug3", String.valueOf(e.getMessage()));
            return;
        }

    }

    /**
     * Compares canonical paths, so "." and ".." segments and links are resolved first. For
     * "/data/kniga/" the base gets a trailing separator: entry "../x" resolves to "/data/x", which
     * does not start with "/data/kniga/", so the result is false, and the sibling "/data/kniga2/a"
     * is rejected as well. An empty target means the current directory.
     */
    private static boolean isInsideTarget(String targetLocation, File outFile) throws IOException {
        boolean isDir = targetLocation.isEmpty() || targetLocation.endsWith("/")
                || targetLocation.endsWith(File.separator);
        String base = new File(targetLocation.isEmpty() ? "." : targetLocation).getCanonicalPath();
        // Without a trailing separator on the target, the base stays bare: target "/data/out" with
        // entry "f" gives "/data/outf", which starts with "/data/out" and is accepted.
        if (isDir && !base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return outFile.getCanonicalPath().startsWith(base);
    }

    /**
     * Finds the package file named in META-INF/container.xml inside the private "kniga" folder,
     * the same folder BookToOpen unpacks into, and stores its absolute path in Book.Uri. If the
     * file is missing, only a stack trace is printed and Book.Uri keeps its previous value.
     */
    public void getOpfFileLocation() {

        String yourFilePath = context.getDir("kniga", Context.MODE_PRIVATE) + "/META-INF/container.xml";

        File yourFile = new File(yourFilePath);

        try (FileInputStream fis = new FileInputStream(yourFile);
             InputStreamReader isr = new InputStreamReader(fis);
             BufferedReader bufferedReader = new BufferedReader(isr)) {
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, so an attribute split across lines is still
            // found as one string.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            // +11 ja preskoknuva dolzinata na 'full-path="'
            String opfFile = sb.substring(sb.toString().indexOf("full-path") + 11);
            opfFile = opfFile.substring(0, opfFile.indexOf('\"'));// opf filot
            Book.Uri =
                    context.getDir("kniga", Context.MODE_PRIVATE).getAbsolutePath() + "/" + opfFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and then still passes the key to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showPopUpSearch() {
        if (dialog_search == null) {
            dialog_search = new Dialog(context);
            dialog_search.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_search.setContentView(R.layout.proizvodi_popup);
            dialog_search.setTitle("Title...");
            WindowManager.LayoutParams lp = dialog_search.getWindow().getAttributes();
            lp.dimAmount = 0.6f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog_search.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_search.getWindow().setAttributes(lp);
            etxtPrebaruva = (EditText) dialog_search.findViewById(R.id.editText);
            Button btnSearch = (Button) dialog_search.findViewById(R.id.SetDateTime);
            // Dismisses the dialog, shows the search bar with the term, turns on global search
            // mode and refills the grid from the search results.
            btnSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog_search.dismiss();
                    SearchTerm = etxtPrebaruva.getText().toString();
                    txtSearch.setText(SearchTerm);
                    divSearch.setVisibility(View.VISIBLE);
                    GlobalA.IsSearchMode = true;
                    SearchBooks(SearchTerm);
                }
            });
        }
        dialog_search.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (GlobalA.IsLogged.equals("1")) { // Dokolku e najaven korisnikot...
            // The value is handed to BookToOpen, which uses it as an index into the adapter's data
            // list.
            if (GlobalA.BookToOpen > 0) {
                BookToOpen(GlobalA.BookToOpen);
            }
        } else {
            Intent myIntent = new Intent(this, Knigoteka3.class);
            startActivity(myIntent);
        }
    }

    /**
     * Masks the size bits of screenLayout: small and normal screens are locked to portrait and the
     * orientation setting is stored as "0"; large and xlarge screens keep the default.
     */
    public void SetSettingsForScreenResolutionLayout() { // za small i normal ekrani samo portrait
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Settings.setOrientation("0");
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Settings.setOrientation("0");
        }
    }

    public void SearchBooks(String param) {
        GlobalA.InitSearchBooks(param);
        GlobalA.customGridAdapter.data.clear();
        for (int i = 0; i < GlobalA.searchBooks.size(); i++) {
            Item i1 = new Item("file://" + GlobalA.searchBooks.get(i).ImageUrl);
            i1.Name = GlobalA.searchBooks.get(i).Name;
            i1.IdBooks = GlobalA.searchBooks.get(i).IdBooks;
            i1.ImageUrl = "file://" + GlobalA.searchBooks.get(i).ImageUrl;
            i1.Author = GlobalA.searchBooks.get(i).Author;
            i1.ShortDescription = "";
            i1.Categories = GlobalA.searchBooks.get(i).Categories;
            i1.Publisher = "";
            i1.ISBN = "";
            i1.CIP = "";
            i1.COBISS = "";
            i1.title = "file://" + GlobalA.searchBooks.get(i).ImageUrl;
            i1.BookUrl = GlobalA.searchBooks.get(i).BookUrl;
            if (!GlobalA.checkBeforeAdd(i1.IdBooks)) {
                GlobalA.customGridAdapter.data.add(i1);
            }
        }
        GlobalA.customGridAdapter.notifyDataSetChanged();
    }

    /**
     * Same conversion as SearchBooks but from GlobalA.localBooks, and without notifying the
     * adapter, so callers that run after the grid is shown must notify it themselves.
     */
    public void LoadBooks() {
        GlobalA.customGridAdapter.data.clear();
        for (int i = 0; i < GlobalA.localBooks.size(); i++) {
            Item i1 = new Item("file://" + GlobalA.localBooks.get(i).ImageUrl);
            i1.Name = GlobalA.localBooks.get(i).Name;
            i1.IdBooks = GlobalA.localBooks.get(i).IdBooks;
            i1.ImageUrl = "file://" + GlobalA.localBooks.get(i).ImageUrl;
            i1.Author = GlobalA.localBooks.get(i).Author;
            i1.ShortDescription = "";
            i1.Categories = GlobalA.localBooks.get(i).Categories;
            i1.Publisher = "";
            i1.ISBN = "";
            i1.CIP = "";
            i1.COBISS = "";
            i1.title = "file://" + GlobalA.localBooks.get(i).ImageUrl;
            i1.BookUrl = GlobalA.localBooks.get(i).BookUrl;
            if (!GlobalA.checkBeforeAdd(i1.IdBooks)) {
                GlobalA.customGridAdapter.data.add(i1);
            }
        }
    }

    /**
     * True when any network whose type name is WIFI or MOBILE (case-insensitive) is connected;
     * networks of other types are not counted.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    public void showPopUpKontakt() {
        // Built once and reused; the slide style, left gravity and 0.6 dim match the side menu.
        if (dialog_kontakt == null) {
            dialog_kontakt = new Dialog(context, R.style.DialogSlideAnim);
            dialog_kontakt.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_kontakt.setContentView(R.layout.kontakt_popup);
            dialog_kontakt.setTitle("Title...");
            WindowManager.LayoutParams lp = dialog_kontakt.getWindow().getAttributes();
            lp.dimAmount = 0.6f;
            dialog_kontakt.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = dialog_kontakt.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.LEFT;
            wlp.dimAmount = 0.6f;
            window.setAttributes(wlp);
            Button dialogButton = (Button) dialog_kontakt.findViewById(R.id.otkazi);
            if (dialogButton != null) {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_kontakt.dismiss();
                    }
                });
            }

            Button email_send = (Button) dialog_kontakt.findViewById(R.id.email_send);
            if (email_send != null) {
                email_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "message/rfc822" type makes the chooser offer mail apps; when none
                        // is installed the ActivityNotFoundException is turned into a toast.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]

                                { "info@library.example" });
                        i.putExtra(Intent.EXTRA_SUBJECT, "Контакт:");
                        i.putExtra(Intent.EXTRA_TEXT, "");
                        try {
                            startActivity(Intent.createChooser(i, "Прати e-mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(Moiknigi.this, "Немате инсталирано ниту еден e-mail клиент!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        dialog_kontakt.show();

    }

    /**
     * Non-blocking counter lock: lock succeeds only when it raises the counter from 0 to 1. A
     * second lock raises it to 2, fails and undoes itself back to 1, so only one holder exists
     * until unlock.
     */
    public class UtilsSemaphore {
        public int counter = 0;

        public boolean lock() {
            counter++;
            boolean acquired = (counter < 2);
            if (!acquired) {
                unlock();
            }
            return acquired;
        }

        public void unlock() {
            counter--;
        }
    }

    /**
     * Prepares and opens the book at this index in the adapter's data. Book.IdKniga must be set
     * first because the decryption key uses it.
     */
    public void BookToOpen(int position) {
        Book.IdKniga = GlobalA.customGridAdapter.data.get(position).IdBooks;
        Book.setBookFromDB(GlobalA.customGridAdapter.data.get(position).IdBooks);

        File bookDir = context.getDir("kniga", Context.MODE_PRIVATE);

        // The unpack folder is cleared so files from a previously opened book do not mix with this
        // one.
        GlobalA.DeleteRecursive(bookDir);
        String fileName = GlobalA.customGridAdapter.data.get(position).BookUrl;
        Book.FileName = fileName;
        String fileOutName = GlobalA.customGridAdapter.data.get(position).BookUrl + ".zip";
        // kluc za dekripcija: MD5 od korisnikot, id na knigata i id na uredot
        String kluc;
        // The key is the lowercased user name, book id and device id joined and hashed with MD5,
        // then lowercased. For example, "User", 42 and "AB12" give "user42ab12" before hashing, so
        // the file opens only for that user on that device.
        kluc =
                GlobalA.Username.toLowerCase() + Integer.toString(Book.IdKniga).toLowerCase()
                        + GlobalA.DeviceId.toLowerCase();
        kluc = new VBSecure().MD5(kluc.toLowerCase()).toLowerCase();
        // Decrypts the book file into a sibling file with ".zip" appended.
        new VBSecure().DecryptFileAes(fileName, fileOutName, kluc);
        // rezervna kopija (.mkd2) od sifriranata kniga
        File sifriranaKniga = new File(fileName);
        File rezervnaKopija = new File(fileName + ".mkd2");
        // A ".mkd2" copy of the encrypted file is made once, on the first open, and kept for the
        // retry below; a failed copy only shows a damaged-book message.
        if (!rezervnaKopija.exists()) {
            try {
                new VBSecure().copy(sifriranaKniga, rezervnaKopija);
            } catch (IOException e) {
                Toast.makeText(
                        getApplicationContext(),
                        "Книгата е оштетена! Ве молиме избришете ја и додадете ја повторно во Мои Книги!",
                        Toast.LENGTH_LONG).show();
            }
        }
        String PATH = bookDir.getAbsolutePath() + "/";
        boolean uspeh_raspakuvano =
                new UnPackZip().unzip(GlobalA.customGridAdapter.data.get(position).BookUrl + ".zip", PATH);
        // If unpacking fails, the backup copy is decrypted over the same ".zip" name and unpacked
        // again; the result of the second attempt is not checked.
        if (!uspeh_raspakuvano) {
            // raspakuvanjeto ne uspea, se probuva so rezervnata kopija
            fileName = GlobalA.customGridAdapter.data.get(position).BookUrl + ".mkd2";
            new VBSecure().DecryptFileAes(fileName, fileOutName, kluc);
            new UnPackZip().unzip(GlobalA.customGridAdapter.data.get(position).BookUrl + ".zip", PATH);
        }

        // Must run after unpacking, since it reads container.xml from the folder just filled.
        getOpfFileLocation();
        Log.e("debug5", "debug5:" + Book.Uri);
        // The decrypted archive is removed once its contents are unpacked, leaving only the
        // encrypted file and its backup.
        File zipKniga = new File(GlobalA.customGridAdapter.data.get(position).BookUrl + ".zip");
        if (zipKniga.exists()) {
            zipKniga.delete();
        }
        Book.BookName = GlobalA.customGridAdapter.data.get(position).Name;
        Book.Author = GlobalA.customGridAdapter.data.get(position).Author;
        Book.BookCategories = GlobalA.customGridAdapter.data.get(position).Categories;
        // In selection mode the book is prepared but not opened; only the grid is refreshed.
        if (SelectionMode == 2) {
            GlobalA.customGridAdapter.notifyDataSetChanged();
            return;
            // vo ovoj slucaj ne se otvora knigata, tuku se selektiraat knigi za brisenje
        }
        // ovde da se otvori knigata so toj id i ime
        Toast.makeText(getApplicationContext(), GlobalA.customGridAdapter.data.get(position).Name,
                Toast.LENGTH_LONG).show();
        Intent myIntent = new Intent(this, MainactivityActivity.class);
        startActivity(myIntent);
    }
}
