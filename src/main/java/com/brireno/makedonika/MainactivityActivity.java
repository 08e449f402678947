/*
 * Hosts the reader for one book: it decrypts the stored book file into a zip, unpacks it into the
 * app's private "kniga" directory, finds the package document through META-INF/container.xml, and
 * shows the book through a WebView page loaded from the assets. Java drives that page by loading
 * javascript: URLs for page turns, goToSpine, display settings, highlights, bookmarks and notes,
 * and the page calls back through the "Android" interface. Views, the WebView and the current
 * selection live in static GlobalA fields, and book state lives in Book. So every exit path must
 * save with Book.Update, release those fields, and repack and re-encrypt the directory with
 * ZapisiPromeni.
 */
package com.brireno.makedonika;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import java.util.Date;
import java.util.zip.ZipOutputStream;

import mk.com.semos.makedonikan.objekti.ChromeClient;
import mk.com.semos.makedonikan.objekti.CustomGestureDetector2;
import mk.com.semos.makedonikan.objekti.TabDetail;
import mk.com.semos.makedonikan.objekti.UnPackZip;

/**
 * Listens to touches on the WebView itself, so that each press can later be classified as a tap or
 * a swipe; see onTouch and handler.
 */
public class MainactivityActivity extends Activity implements View.OnTouchListener{

    /**
     * Guards onBackPressed so that its save and teardown run at most once; it is set to false on
     * the first accepted back press and never set back.
     */
    boolean Semafor = true;
    /**
     * Set to true on every exit path just before finish() is requested.
     */
    boolean IsFinish = false;
    /**
     * Adapter for the table of contents; it is rebuilt each time the options dialog opens or its
     * contents tab is selected.
     */
    ArrayAdapter<TOC> adapter;
    /**
     * Adapter for bookmarks, highlights or notes. It is rebuilt after every removal so the list
     * re-reads Book.getLista, and the row views read their items through this field.
     */
    ArrayAdapter<TabDetail> adapterObelezuvac;
    ListView lstSodrzina;
    /**
     * Marks that a highlight, bookmark or note was added or removed, so that the page is asked to
     * run xhtmlState for the affected spine item; it is cleared once that call has been made.
     */
    public boolean HasChanged = false;

    ProgressBar progressBar;

    public Button opcii_prikaz, ostanati_opcii;

    GestureDetector mGestureDetector;

    Dialog dialog_opcii;

    /**
     * Screen position of the three-dots button, recorded in onWindowFocusChanged and used as the
     * anchor point for showPopup.
     */
    Point p;

    Button btnBack;

    Button btn_next;
    Button btn_prev;

    boolean obicen = false;

    int i = 0;

    /**
     * The same object as this, kept in a final field so that anonymous listeners can build dialogs
     * with it.
     */
    final Context context = this;

    boolean vleze = false;
    boolean vleze2 = false;

    /**
     * Both dialogs are built lazily on first use and then reused, so their listeners are attached
     * only once per activity.
     */
    Dialog dialog_kontakt = null;
    Dialog dialog_alatki = null;

    float mDownPosX;
    float mDownPosY;
    Boolean mMoveOccured;

    /**
     * Decides between a tap and a swipe on the WebView. onTouch posts message 999 500 ms after
     * each press, and by then a swipe is expected to have set GlobalA.IsSwipe. A set flag is
     * simply consumed. An unset flag toggles the menu through GlobalA.SetMenu, except while the
     * loading layout is still visible. Either way the flag ends up false, ready for the next
     * press.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // process incoming messages here
            if (msg.what == 999) {
                // A swipe since the touch cancels the menu toggle
                if (GlobalA.IsSwipe) {
                    GlobalA.IsSwipe = false;
                } else {
                    GlobalA.IsSwipe = false;
                    if (GlobalA.llLoading.getVisibility() != View.VISIBLE) {
                        //Click Area
                        GlobalA.SetMenu();
                    }
                }
            }
        }
    };

    /**
     * The text-selection action mode that is open, or null. It is set in onActionModeStarted and
     * cleared in onActionModeFinished, and it lets dialogs and menu items close the selection once
     * their action is done.
     */
    private ActionMode mActionMode = null;

    /**
     * Reads META-INF/container.xml from the unpacked book and sets Book.Uri to the absolute path
     * of the first full-path attribute it finds. It must run after unpacking. On a read error the
     * stack trace is printed and Book.Uri keeps whatever value it had before.
     */
    public void getOpfFileLocation() {
        final String yourFilePath = context.getDir("kniga", Context.MODE_PRIVATE) + "/META-INF/container.xml";

        final File yourFile = new File(yourFilePath);

        try (final FileInputStream fis = new FileInputStream(yourFile);
             final InputStreamReader isr = new InputStreamReader(fis);
             final BufferedReader bufferedReader = new BufferedReader(isr)) {
            final StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            // The lines were joined with no separators. The text starts 11 characters past the
            // start of "full-path", which skips the name plus =" , and it is cut at the next
            // double quote. For full-path="OEBPS/content.opf" this yields OEBPS/content.opf, and
            // Book.Uri becomes <kniga dir>/OEBPS/content.opf.
            String opfFile = sb.substring(sb.toString().indexOf("full-path") + 11);
            opfFile = opfFile.substring(0, opfFile.indexOf('\"'));

            Book.Uri = context.getDir("kniga", Context.MODE_PRIVATE).getAbsolutePath() + "/" + opfFile;
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Prepares the book on disk before the page loads it. The private kniga directory is emptied,
     * the encrypted file at BookUrl is decrypted to BookUrl.zip, and that zip is unpacked into the
     * directory. getOpfFileLocation then sets Book.Uri, the temporary zip is deleted, and the
     * name, author and categories are stored on Book for onCreate to read.
     */
    public void OpenBook (int IdBook, String BookUrl, String Name, String Author, String Categories) {

        // finish() only asks the framework to end the activity; the rest of this method still runs
        // with these values.
        if (IdBook==0 || BookUrl.length()==0) {
            finish();
        }

        Book.IdKniga = IdBook;
        Book.setBookFromDB(IdBook);

        File bookDir = context.getDir("kniga", Context.MODE_PRIVATE);

        // Clears the files of any previously opened book, so they can't mix with this book's
        // files.
        GlobalA.DeleteRecursive(bookDir);

        String fileName = BookUrl;
        Book.FileName = BookUrl;
        String fileOutName = BookUrl +".zip";

        // The AES key is the lowercase MD5 of the lowercased user name, book id and device id
        // joined together, so the file decrypts only for the same user and device. ZapisiPromeni
        // derives the key the same way, and the two must stay in step or the repacked book can't
        // be opened next time.
        String kluc = GlobalA.Username.toLowerCase()+Integer.toString(Book.IdKniga).toLowerCase() + GlobalA.DeviceId.toLowerCase();
        kluc = new VBSecure().MD5(kluc.toLowerCase()).toLowerCase();

        new VBSecure().DecryptFileAes(fileName,fileOutName,kluc);


        // On the first open, a copy of the still-encrypted file is kept beside it with a .mkd2
        // suffix; later opens leave that copy as it is. If copying fails, a toast is shown and
        // opening continues.
        File sifriranaKniga = new File (fileName);
        File rezervnaKopija = new File (fileName + ".mkd2");

        if (!rezervnaKopija.exists() ) {
            try {
                new VBSecure().copy(sifriranaKniga,rezervnaKopija);
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "Книгата е оштетена! Ве молиме изберете ја и додадете ја повторно во Мои Книги!", Toast.LENGTH_LONG).show();
            }
        }

        String PATH = bookDir.getAbsolutePath()+ "/";
        // If the decrypted zip can't be unpacked, the .mkd2 copy is decrypted to the same zip name
        // and unpacked instead; the result of this second attempt isn't checked.
        boolean uspeh_raspakuvano = new UnPackZip().unzip(BookUrl +".zip", PATH);
        if (uspeh_raspakuvano == false) {
            fileName = BookUrl +".mkd2";
            new VBSecure().DecryptFileAes(fileName,fileOutName,kluc);
            new UnPackZip().unzip(BookUrl +".zip", PATH);
        }

        // Must come after unpacking, because it reads container.xml from the directory that was
        // just filled.
        getOpfFileLocation();

        Log.e("debugtag5","debugtag5:" + Book.Uri);

        // The decrypted zip is only temporary; deleting it leaves just the unpacked files and the
        // encrypted book.
        File zipKniga = new File (BookUrl +".zip");
        if (zipKniga.exists()) {
            zipKniga.delete();
        }

        Book.BookName = Name;
        Book.Author = Author;
        Book.BookCategories = Categories;
    }



    @Override
    protected void onPause(){
        super.onPause();
    }

    /**
     * Order matters here: OpenBook must fill Book before its categories, name and author are read.
     * The GlobalA view fields must also be bound before the WebView page starts and calls back
     * into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);

        int IdBook = 0;
        String BookUrl = "";
        String Name = "";
        String Author = "";
        String Categories = "";
        try {
            // The book id arrives as a string extra and is parsed. A missing extra or a
            // non-numeric id lands in the empty catch, which leaves IdBook at 0 and BookUrl empty
            // for OpenBook.
            IdBook = Integer.parseInt(getIntent().getExtras().getString("IdBook")) ;
            BookUrl = getIntent().getExtras().getString("BookUrl");
            Name = getIntent().getExtras().getString("Name");
            Author = getIntent().getExtras().getString("Author");
            Categories = getIntent().getExtras().getString("Categories");
        } catch(Exception e) {

        }

        OpenBook(IdBook, BookUrl, Name, Author, Categories);

        GlobalA.mContext = this;

        // Cleared first, so nothing points at an earlier instance's layout until the new one is
        // found below.
        GlobalA.llObicenBrojNaStrani = null;

        // Category "1" marks a picture book. For such a book the options and contents controls are
        // hidden here, the other-options button is hidden further down, and the page-number layout
        // is hidden once loading ends.
        if (Book.BookCategories.equals("1")) {
            Book.IsSlikovnica = true;
        } else {
            Book.IsSlikovnica = false;
        }

        if (Book.IsSlikovnica) {
            LinearLayout llOpcii = (LinearLayout)findViewById(R.id.llOpcii);
            if (llOpcii != null) {
                llOpcii.setVisibility(View.GONE);
            }
            LinearLayout llSodrzina = (LinearLayout)findViewById(R.id.llSodrzina);
            if (llSodrzina != null) {
                llSodrzina.setVisibility(View.GONE);
            }
        }

        // The spinner rotates while the book loads; the page seek bar listener hides the whole
        // loading layout once progress is reported.
        Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate_an);
        ImageView spiner = (ImageView)findViewById(R.id.spiner);
        spiner.startAnimation(animRotate);

        // Runs before the remaining view setup, so small and normal screens are locked to portrait
        // straight away.
        SetSettingsForScreenResolutionLayout();

        GlobalA.rel = (RelativeLayout)findViewById(R.id.relativelayoutmaster);
        TextView txtAuthor = (TextView)findViewById(R.id.txtAuthor);
        if (Book.Author!=null) {
            txtAuthor.setText(Book.Author);
        }

        TextView txtBookName = (TextView)findViewById(R.id.txtBookName);
        if (Book.BookName!=null) {
            txtBookName.setText(Book.BookName);
        }

        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        GlobalA.llObicenBrojNaStrani = (LinearLayout)findViewById(R.id.broj_strani_obicen);
        GlobalA.llObicenBrojNaStrani.setClickable(true);
        GlobalA.llObicenBrojNaStrani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GlobalA.SetMenu();
            }
        });

        GlobalA.llSkrolerStrani = (LinearLayout)findViewById(R.id.skroler_strani);
        GlobalA.llMenu = (LinearLayout)findViewById(R.id.meni_app);
        GlobalA.llLoading = (LinearLayout)findViewById(R.id.loading_layout);

        GlobalA.imgSenka1 = (ImageView)findViewById(R.id.imgSenka1);
        GlobalA.imgSenka2 = (ImageView)findViewById(R.id.imgSenka2);

        GlobalA.txtCurrentPage = (TextView)findViewById(R.id.txtCurrentPage);
        GlobalA.txtCurrentPage2 = (TextView)findViewById(R.id.txtCurrentPage2);
        GlobalA.txtNumberOfPages = (TextView)findViewById(R.id.txtNumberOfPages);
        GlobalA.txtNumberOfPages2 = (TextView)findViewById(R.id.txtNumberOfPages2);
        GlobalA.txtOdLabel = (TextView)findViewById(R.id.txtOdLabel);


        Book.BookExists(Book.IdKniga);

        GlobalA.web1 = (WebView)findViewById(R.id.webView1);
        // Page scripts reach the activity through this object under the name Android. It is kept
        // in GlobalA so that every exit path can release it.
        GlobalA.webInterface1 = new WebAppInterface(this);

        GlobalA.web1.addJavascriptInterface(GlobalA.webInterface1, "Android");
        GlobalA.web1.clearCache(true);
        GlobalA.web1.clearHistory();
        GlobalA.web1.getSettings().setJavaScriptEnabled(true);
        GlobalA.web1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // These settings let scripts in a page loaded from a file URL, like the asset page below,
        // read other file URLs such as the book unpacked into the private kniga directory.
        GlobalA.web1.getSettings().setAllowContentAccess(true);
        GlobalA.web1.getSettings().setAllowFileAccess(true);
        GlobalA.web1.getSettings().setAllowFileAccessFromFileURLs(true);
        GlobalA.web1.getSettings().setAllowUniversalAccessFromFileURLs(true);


        GlobalA.web1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        GlobalA.web1.getSettings().setDomStorageEnabled(true);
        GlobalA.web1.setLongClickable(false);

        // The detector is fed every touch in onTouch; its listener class is defined outside this
        // file.
        mGestureDetector = new GestureDetector(this, new CustomGestureDetector2());
        GlobalA.web1.setOnTouchListener(this);

        // The listener returns false, which leaves long clicks to the WebView's default handling.
        GlobalA.web1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return false;
            }
        });

        GlobalA.web1.setWebViewClient(new WebViewClient() { });
        GlobalA.web1.setWebChromeClient(new ChromeClient());


        // Loaded last, after the interface and clients are attached, so the page's first calls
        // already find them.
        GlobalA.web1.loadUrl("file:///android_asset/www/index.html");

        // Binds the title labels, the page buttons and the page seek bar, and stores the seek bar
        // in GlobalA.seekBar.
        AddListenerOnButton();

        // Leaving the reader. Book.Update saves book state while the WebView still exists, then
        // the WebView is detached and destroyed, and every GlobalA view reference is nulled so the
        // statics don't hold the finished activity. ZapisiPromeni then repacks and re-encrypts the
        // unpacked directory. The same sequence is repeated for imgBack, for logout and in
        // onBackPressed, so a change to one should be made in all of them.
        btnBack = (Button)findViewById(R.id.moi_knigi);
        if (btnBack!=null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {

                    Book.Update();

                    GlobalA.rel.removeView(GlobalA.web1);
                    GlobalA.web1.removeAllViews();
                    GlobalA.web1.destroy();

                    GlobalA.web1 = null;
                    GlobalA.webInterface1 = null;
                    GlobalA.rel = null;
                    GlobalA.seekBar = null;
                    GlobalA.llMenu = null;
                    GlobalA.llObicenBrojNaStrani = null;
                    GlobalA.llSkrolerStrani = null;
                    GlobalA.imgSenka1 = null;
                    GlobalA.imgSenka2 = null;

                    MainactivityActivity.this.ZapisiPromeni();

                    IsFinish = true;
                    finish();
                }
            });
        }

        // Opens the display-settings drawer from the left. Each control saves its value through
        // Settings and applies the change at once through a javascript: call. Closing the drawer,
        // by any means, calls GlobalA.updateSettings.
        opcii_prikaz = (Button)findViewById(R.id.opcii_prikaz);
        opcii_prikaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.opcii_prikaz);
                dialog.setTitle("Title...");

                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.dimAmount = 0.2f;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.gravity = Gravity.LEFT;
                wlp.dimAmount = 0.2f;
                window.setAttributes(wlp);

                final TextView txtFontSize = (TextView)dialog.findViewById(R.id.txtFontSize);
                // The font seek bar holds the size minus 10, so a saved size of "16" gives
                // progress 6. The label shows that progress, not the size.
                txtFontSize.setText(Integer.toString(Integer.parseInt(Settings.getFontSize())-10));
                final SeekBar skbFontSize = (SeekBar)dialog.findViewById(R.id.skbFontSize);
                skbFontSize.setProgress(Integer.parseInt(Settings.getFontSize())-10);

                skbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int progress = 0;
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progresValue, boolean fromUser) {
                        progress = progresValue;
                        txtFontSize.setText(Integer.toString(progresValue));
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The size is saved and applied only on release, so dragging doesn't send
                        // one page call per step; progress 6 is saved and sent as "16".
                        Settings.setFontSize(Integer.toString(seekBar.getProgress()+10));
                        SetFontSize(Integer.toString(seekBar.getProgress()+10), Settings.getFontFamily(), Settings.getTextAlign());
                    }
                });


                final TextView txtMarginSize = (TextView)dialog.findViewById(R.id.txtMarginSize);
                txtMarginSize.setText(Settings.getMarginSize());
                final SeekBar skbMarginSize = (SeekBar)dialog.findViewById(R.id.skbMarginSize);
                // The margin seek bar holds the margin minus 1: a saved margin of "3" gives
                // progress 2, while the label shows 3, which is progress plus 1.
                skbMarginSize.setProgress(Integer.parseInt(Settings.getMarginSize())-1);

                skbMarginSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int progress = 0;
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progresValue, boolean fromUser) {
                        progress = progresValue;
                        txtMarginSize.setText(Integer.toString(progresValue+1));
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        Settings.setMarginSize(Integer.toString(seekBar.getProgress()+1));
                        SetMarginSize(Integer.toString(seekBar.getProgress()+1));
                    }
                });

                // Each theme button goes through SetTheme, which also recolours the native
                // page-number labels.
                ImageButton imgTheme1 = (ImageButton)dialog.findViewById(R.id.imgTheme1);
                imgTheme1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetTheme("white-theme");
                    }
                });
                ImageButton imgTheme2 = (ImageButton)dialog.findViewById(R.id.imgTheme2);
                imgTheme2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetTheme("black-theme");
                    }
                });
                ImageButton imgTheme3 = (ImageButton)dialog.findViewById(R.id.imgTheme3);
                imgTheme3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetTheme("sepia-theme");
                    }
                });

                // Font buttons save a CSS font-family list and then resend all three text
                // settings, because the page call takes size, family and alignment together.
                ImageButton imgFont1 = (ImageButton)dialog.findViewById(R.id.imgFont1);
                imgFont1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Settings.setFontFamily("Skola Sans, sans-serif");
                        SetFontSize(Settings.getFontSize(), Settings.getFontFamily(), Settings.getTextAlign());
                    }
                });

                ImageButton imgFont2 = (ImageButton)dialog.findViewById(R.id.imgFont2);
                imgFont2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Settings.setFontFamily("PT Sans, sans-serif");
                        SetFontSize(Settings.getFontSize(), Settings.getFontFamily(), Settings.getTextAlign());
                    }
                });

                ImageButton imgFont3 = (ImageButton)dialog.findViewById(R.id.imgFont3);
                imgFont3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Settings.setFontFamily("Open Sans, sans-serif");
                        SetFontSize(Settings.getFontSize(), Settings.getFontFamily(), Settings.getTextAlign());
                    }
                });

                ImageButton imgFont4 = (ImageButton)dialog.findViewById(R.id.imgFont4);
                imgFont4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Settings.setFontFamily("Skola Serif, cursive");
                        SetFontSize(Settings.getFontSize(), Settings.getFontFamily(), Settings.getTextAlign());
                    }
                });

                ImageButton imgFont5 = (ImageButton)dialog.findViewById(R.id.imgFont5);
                imgFont5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Settings.setFontFamily("Noto Serif, cursive");
                        SetFontSize(Settings.getFontSize(), Settings.getFontFamily(), Settings.getTextAlign());
                    }
                });

                ImageButton imgFont6 = (ImageButton)dialog.findViewById(R.id.imgFont6);
                imgFont6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Settings.setFontFamily("PT Serif, cursive");
                        SetFontSize(Settings.getFontSize(), Settings.getFontFamily(), Settings.getTextAlign());
                    }
                });

                // Sensor orientation is applied without changing the saved orientation; portrait
                // saves "0" and landscape saves "1".
                ImageButton imgOrientation1 = (ImageButton)dialog.findViewById(R.id.imgOrientacija1);
                imgOrientation1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                });

                ImageButton imgOrientation2 = (ImageButton)dialog.findViewById(R.id.imgOrientacija2);
                imgOrientation2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Settings.setOrientation("0");
                    }
                });

                ImageButton imgOrientation3 = (ImageButton)dialog.findViewById(R.id.imgOrientacija3);
                imgOrientation3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        Settings.setOrientation("1");
                    }
                });

                // Alignment is saved as a CSS text-align value and resent together with the size
                // and family.
                ImageButton imgPoramnuvanje1 = (ImageButton)dialog.findViewById(R.id.imgPoramnuvanje1);
                imgPoramnuvanje1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Settings.setTextAlign("left");
                        SetFontSize(Settings.getFontSize(), Settings.getFontFamily(), Settings.getTextAlign());
                    }
                });
                ImageButton imgPoramnuvanje2 = (ImageButton)dialog.findViewById(R.id.imgPoramnuvanje2);
                imgPoramnuvanje2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Settings.setTextAlign("justify");
                        SetFontSize(Settings.getFontSize(), Settings.getFontFamily(), Settings.getTextAlign());
                    }
                });

                // The minus and plus buttons move the seek bar by one step, staying within 0 and
                // its max. They then save and apply the value themselves, because
                // onStopTrackingTouch fires only for touch drags and not for setProgress.
                // setProgress still runs onProgressChanged, so the label stays current.
                ImageButton btnFontMinus = (ImageButton)dialog.findViewById(R.id.btnFontMinus);
                if (btnFontMinus!=null) {
                    btnFontMinus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (skbFontSize.getProgress()>0) {
                                skbFontSize.setProgress(skbFontSize.getProgress()-1);
                                Settings.setFontSize(Integer.toString(skbFontSize.getProgress() + 10));
                                SetFontSize(Integer.toString(skbFontSize.getProgress() + 10), Settings.getFontFamily(), Settings.getTextAlign());
                            }
                        }
                    });
                }
                ImageButton btnFontPlus = (ImageButton)dialog.findViewById(R.id.btnFontPlus);
                if (btnFontPlus!=null) {
                    btnFontPlus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (skbFontSize.getMax()>skbFontSize.getProgress()) {
                                skbFontSize.setProgress(skbFontSize.getProgress() + 1);
                                Settings.setFontSize(Integer.toString(skbFontSize.getProgress() + 10));
                                SetFontSize(Integer.toString(skbFontSize.getProgress() + 10), Settings.getFontFamily(), Settings.getTextAlign());
                            }
                        }
                    });
                }
                ImageButton btnMarginMinus = (ImageButton)dialog.findViewById(R.id.btnMarginMinus);
                if (btnMarginMinus!=null) {
                    btnMarginMinus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (skbMarginSize.getProgress()>0) {
                                skbMarginSize.setProgress(skbMarginSize.getProgress()-1);
                                Settings.setMarginSize(Integer.toString(skbMarginSize.getProgress() + 1));
                                SetMarginSize(Integer.toString(skbMarginSize.getProgress() + 1));
                            }
                        }
                    });
                }
                ImageButton btnMarginPlus = (ImageButton)dialog.findViewById(R.id.btnMarginPlus);
                if (btnMarginPlus!=null) {
                    btnMarginPlus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (skbMarginSize.getMax()>skbMarginSize.getProgress()) {
                                skbMarginSize.setProgress(skbMarginSize.getProgress() + 1);
                                Settings.setMarginSize(Integer.toString(skbMarginSize.getProgress() + 1));
                                SetMarginSize(Integer.toString(skbMarginSize.getProgress() + 1));
                            }
                        }
                    });
                }

                ImageButton dialogButton = (ImageButton)dialog.findViewById(R.id.zatvori_drawer);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Settings changed in the drawer are passed on once, when the drawer closes,
                // however it was dismissed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        GlobalA.updateSettings();
                    }
                });

                dialog.show();

            }
        });

        // Opens the dialog with the contents, bookmarks, highlights and notes tabs; the button is
        // hidden for picture books.
        ostanati_opcii = (Button)findViewById(R.id.ostanati_opcii);
        if (Book.IsSlikovnica) {
            ostanati_opcii.setVisibility(View.GONE);
        }
        ostanati_opcii.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // A new dialog is built on every click and kept in dialog_opcii, so that row click
                // handlers in the adapters can dismiss it.
                dialog_opcii = new Dialog(context, R.style.DialogSlideAnim);
                dialog_opcii.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_opcii.setContentView(R.layout.ostanati_opcii_sodrzina2);

                dialog_opcii.setTitle("Title...");

                WindowManager.LayoutParams lp = dialog_opcii.getWindow().getAttributes();
                lp.dimAmount = 0.6f;
                dialog_opcii.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

                TextView txtKnigaIme = (TextView)dialog_opcii.findViewById(R.id.txtKnigaIme);
                if (txtKnigaIme!=null) {
                    txtKnigaIme.setText(Book.BookName);
                }

                Spannable WordtoSpan =  new SpannableString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore.");
                WordtoSpan.setSpan(new RoundedBackgroundSpan(getResources().getColor(R.color.oranzh)), 6, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                Spannable WordtoSpan2 =  new SpannableString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore.Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore.");
                WordtoSpan2.setSpan(new RoundedBackgroundSpan(getResources().getColor(R.color.oranzh)), 6, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // All four tabs share this one ListView; switching tabs swaps its adapter and, for
                // most tabs, its item click handler.
                lstSodrzina = (ListView)dialog_opcii.findViewById(R.id.scrollableContents);

                adapter = new MyListAdapter();
                lstSodrzina.setAdapter(adapter);

                // Only the fragment of the TOC href is sent as the element id. "ch02.xhtml#sec3"
                // sends 'sec3', while a plain "ch02.xhtml" sends '' and the page goes by the spine
                // index alone. After navigating, the dialog closes and GlobalA.SetMenu is called.
                lstSodrzina.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v,
                                            int position, long arg3)
                    {
                        String id =  GlobalA.TOCzaKniga.get(position).href;
                        if (id.contains("#")) {
                            id = id.split("#")[1];
                        } else {
                            id = "";
                        }

                        GlobalA.web1.loadUrl("javascript:goToSpine("+Integer.toString(GlobalA.TOCzaKniga.get(position).spineIndex)+",'"+id+"')");

                        dialog_opcii.dismiss();
                        GlobalA.SetMenu();
                    }
                });

                // Each tab button shows its own panel and hides the other three; a panel missing
                // from the layout is skipped.
                Button btnSodrzinaTab = (Button)dialog_opcii.findViewById(R.id.btnTabSodrzina);
                if (btnSodrzinaTab!=null) {
                    btnSodrzinaTab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final RelativeLayout rlSodrzina = (RelativeLayout) dialog_opcii.findViewById(R.id.rlSodrzina);
                            final RelativeLayout rlBookmarks = (RelativeLayout) dialog_opcii.findViewById(R.id.rlBookmarks);
                            final RelativeLayout rlHighlights = (RelativeLayout) dialog_opcii.findViewById(R.id.rlHighlights);
                            final RelativeLayout rlNotes = (RelativeLayout) dialog_opcii.findViewById(R.id.rlNotes);

                            if (rlSodrzina != null) {
                                rlSodrzina.setVisibility(View.VISIBLE);
                            }
                            if (rlBookmarks != null) {
                                rlBookmarks.setVisibility(View.GONE);
                            }
                            if (rlHighlights != null) {
                                rlHighlights.setVisibility(View.GONE);
                            }
                            if (rlNotes != null) {
                                rlNotes.setVisibility(View.GONE);
                            }

                            // The contents tab restores the TOC adapter and its click handler,
                            // replacing whatever another tab had installed.
                            adapter = new MyListAdapter();
                            lstSodrzina.setAdapter(adapter);

                            lstSodrzina.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View v,
                                                        int position, long arg3)
                                {
                                    String id =  GlobalA.TOCzaKniga.get(position).href;
                                    if (id.contains("#")) {
                                        id = id.split("#")[1];
                                    } else {
                                        id = "";
                                    }

                                    GlobalA.web1.loadUrl("javascript:goToSpine("+Integer.toString(GlobalA.TOCzaKniga.get(position).spineIndex)+",'"+id+"')");

                                    dialog_opcii.dismiss();
                                    GlobalA.SetMenu();
                                }
                            });
                        }
                    });
                }

                Button btnObelezuvac = (Button)dialog_opcii.findViewById(R.id.btnObelezuvaci);
                if (btnObelezuvac!=null) {
                    btnObelezuvac.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final RelativeLayout rlSodrzina = (RelativeLayout)dialog_opcii.findViewById(R.id.rlSodrzina);
                            final RelativeLayout rlBookmarks = (RelativeLayout)dialog_opcii.findViewById(R.id.rlBookmarks);
                            final RelativeLayout rlHighlights = (RelativeLayout)dialog_opcii.findViewById(R.id.rlHighlights);
                            final RelativeLayout rlNotes = (RelativeLayout)dialog_opcii.findViewById(R.id.rlNotes);

                            if (rlSodrzina!=null) { rlSodrzina.setVisibility(View.GONE); }
                            if (rlBookmarks!=null) { rlBookmarks.setVisibility(View.VISIBLE); }
                            if (rlHighlights!=null) { rlHighlights.setVisibility(View.GONE); }
                            if (rlNotes!=null) { rlNotes.setVisibility(View.GONE); }

                            // Book.IdChoise must be set before the adapter is built, because the
                            // adapter's constructor asks Book.getLista for that kind: 2 for
                            // bookmarks, 3 for highlights, 4 for notes.
                            Book.IdChoise = 2;
                            adapterObelezuvac = new MyListAdapterObelezuvac();
                            lstSodrzina.setAdapter(adapterObelezuvac);

                            lstSodrzina.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View v,
                                                        int position, long arg3)
                                {
                                    // For these rows, p3 holds the element id and p10 the spine
                                    // index, both passed to goToSpine.
                                    String id =  adapterObelezuvac.getItem(position).p3;
                                    String spineIndex =  adapterObelezuvac.getItem(position).p10;

                                    GlobalA.web1.loadUrl("javascript:goToSpine("+spineIndex+",'"+id+"')");

                                    dialog_opcii.dismiss();
                                    GlobalA.SetMenu();
                                }
                            });
                        }
                    });
                }

                Button btnPodvleceno = (Button)dialog_opcii.findViewById(R.id.btnPodvleceno);
                if (btnPodvleceno!=null) {
                    btnPodvleceno.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final RelativeLayout rlSodrzina = (RelativeLayout) dialog_opcii.findViewById(R.id.rlSodrzina);
                            final RelativeLayout rlBookmarks = (RelativeLayout) dialog_opcii.findViewById(R.id.rlBookmarks);
                            final RelativeLayout rlHighlights = (RelativeLayout) dialog_opcii.findViewById(R.id.rlHighlights);
                            final RelativeLayout rlNotes = (RelativeLayout) dialog_opcii.findViewById(R.id.rlNotes);

                            if (rlSodrzina != null) { rlSodrzina.setVisibility(View.GONE); }
                            if (rlBookmarks != null) { rlBookmarks.setVisibility(View.GONE); }
                            if (rlHighlights != null) { rlHighlights.setVisibility(View.VISIBLE); }
                            if (rlNotes != null) {
                                rlNotes.setVisibility(View.GONE);
                            }

                            Book.IdChoise = 3;
                            adapterObelezuvac = new MyListAdapterObelezuvac();
                            lstSodrzina.setAdapter(adapterObelezuvac);

                            lstSodrzina.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View v,
                                                        int position, long arg3)
                                {
                                    String id =  adapterObelezuvac.getItem(position).p3;
                                    String spineIndex =  adapterObelezuvac.getItem(position).p10;

                                    GlobalA.web1.loadUrl("javascript:goToSpine("+spineIndex+",'"+id+"')");

                                    dialog_opcii.dismiss();
                                    GlobalA.SetMenu();
                                }
                            });

                        }
                    });
                }

                Button btnZabeleski = (Button)dialog_opcii.findViewById(R.id.btnZabeleski);
                if (btnZabeleski!=null) {
                    btnZabeleski.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final RelativeLayout rlSodrzina = (RelativeLayout) dialog_opcii.findViewById(R.id.rlSodrzina);
                            final RelativeLayout rlBookmarks = (RelativeLayout) dialog_opcii.findViewById(R.id.rlBookmarks);
                            final RelativeLayout rlHighlights = (RelativeLayout) dialog_opcii.findViewById(R.id.rlHighlights);
                            final RelativeLayout rlNotes = (RelativeLayout) dialog_opcii.findViewById(R.id.rlNotes);

                            if (rlSodrzina != null) {
                                rlSodrzina.setVisibility(View.GONE);
                            }
                            if (rlBookmarks != null) {
                                rlBookmarks.setVisibility(View.GONE);
                            }
                            if (rlHighlights != null) {
                                rlHighlights.setVisibility(View.GONE);
                            }
                            if (rlNotes != null) {
                                rlNotes.setVisibility(View.VISIBLE);
                            }

                            // The notes tab installs no item click handler of its own; each note
                            // row's text view handles its own click in the adapter.
                            Book.IdChoise = 4;
                            adapterObelezuvac = new MyListAdapterObelezuvac();
                            lstSodrzina.setAdapter(adapterObelezuvac);

                        }
                    });
                }

                Button dialog_opciiButton = (Button)dialog_opcii.findViewById(R.id.close_opcii);
                dialog_opciiButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_opcii.dismiss();
                    }
                });

                dialog_opcii.show();

            }
        });

        // Opens the account drawer. The sort, filter and search rows are hidden in the reader, and
        // the contact button opens showPopUpKontakt. The name and logout buttons appear only when
        // GlobalA.IsLogged is "1".
        Button btnTriTocki = (Button)findViewById(R.id.btnTriTocki);
        btnTriTocki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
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


                ImageButton dialogButton = (ImageButton)dialog.findViewById(R.id.zatvori_drawer);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TableRow btnSort = (TableRow)dialog.findViewById(R.id.TableRow03);
                if (btnSort!=null) { btnSort.setVisibility(View.GONE); }
                TableRow btnFilter = (TableRow)dialog.findViewById(R.id.TableRow04);
                if (btnFilter!=null) { btnFilter.setVisibility(View.GONE); }
                TableRow btnSearch = (TableRow)dialog.findViewById(R.id.TableRow05);
                if (btnSearch!=null) { btnSearch.setVisibility(View.GONE); }


                Button btnName = (Button)dialog.findViewById(R.id.login_makedonika);
                btnName.setText(GlobalA.Name);

                Button btnKontakt = (Button)dialog.findViewById(R.id.kontakt);
                if (btnKontakt!=null) {
                    btnKontakt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            showPopUpKontakt();

                        }
                    });
                }

                // Logging out empties the local Users, Books, Notes, Highlights and Bookmarks
                // tables and sets GlobalA.KillSync. It then runs the same save-and-teardown
                // sequence as the back button.
                Button btnLogOut = (Button)dialog.findViewById(R.id.login_makedonika2);
                btnLogOut.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GlobalA.IsLogged = "0";
                        GlobalA.db.execSQL("UPDATE Users SET IsLogged='0'");
                        GlobalA.db.execSQL("DELETE FROM Users;");
                        GlobalA.db.execSQL("DELETE FROM Books;");
                        GlobalA.db.execSQL("DELETE FROM Notes;");
                        GlobalA.db.execSQL("DELETE FROM Highlights;");
                        GlobalA.db.execSQL("DELETE FROM Bookmarks;");
                        GlobalA.KillSync = true;
                        dialog.dismiss();

                        Book.Update();
                        GlobalA.rel.removeView(GlobalA.web1);
                        GlobalA.web1.removeAllViews();
                        GlobalA.web1.destroy();
                        GlobalA.web1 = null;
                        GlobalA.webInterface1 = null;
                        GlobalA.rel = null;
                        GlobalA.seekBar = null;
                        GlobalA.llMenu = null;
                        GlobalA.llObicenBrojNaStrani = null;
                        GlobalA.llSkrolerStrani = null;
                        GlobalA.imgSenka1 = null;
                        GlobalA.imgSenka2 = null;

                        MainactivityActivity.this.ZapisiPromeni();

                        IsFinish = true;
                        finish();
                    }
                });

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

        // Runs the same exit sequence as the back button above.
        ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {

                Book.Update();
                GlobalA.rel.removeView(GlobalA.web1);
                GlobalA.web1.removeAllViews();
                GlobalA.web1.destroy();

                GlobalA.web1 = null;
                GlobalA.webInterface1 = null;
                GlobalA.rel = null;
                GlobalA.seekBar = null;
                GlobalA.llMenu = null;
                GlobalA.llObicenBrojNaStrani = null;
                GlobalA.llSkrolerStrani = null;
                GlobalA.imgSenka1 = null;
                GlobalA.imgSenka2 = null;
                MainactivityActivity.this.ZapisiPromeni();

                IsFinish = true;
                finish();

            }
        });

        // Called last, once every GlobalA view it may touch has been bound.
        GlobalA.SetMenu();
    }



    /**
     * Binds the title labels, the page buttons and the page seek bar. The seek bar listener is
     * also where the reader leaves the loading state.
     */
    public void AddListenerOnButton() {

        final TextView txtNaslov = (TextView)findViewById(R.id.textView1);
        txtNaslov.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // callJavaScript wraps the call in try/catch, so if zdravo is missing from the
                // page only a console error results; the list activity is started either way.
                callJavaScript(GlobalA.web1, "zdravo");

                Intent myIntent = new Intent(v.getContext(), ListaG.class);
                MainactivityActivity.this.startActivityForResult(myIntent, 0);
            }
        });

        final TextView txtNaslov2 = (TextView)findViewById(R.id.textView2);
        txtNaslov2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                callJavaScript(GlobalA.web1, "zdravo2");
            }
        });


        btn_prev = (Button)findViewById(R.id.prev_btn);
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page turns are handled entirely by the page script.
                GlobalA. web1.loadUrl("javascript:prevPage()");
            }
        });

        btn_next = (Button)findViewById(R.id.next_btn);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalA.web1.loadUrl("javascript:nextPage()");

            }
        });

        GlobalA.seekBar = (SeekBar)findViewById(R.id.slider);
        // Every progress change, whether from a drag or from setProgress, ends the loading state:
        // the progress bar is filled, the theme colours are applied and the loading layout is
        // hidden.
        GlobalA.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progresValue, boolean fromUser) {

                progressBar.setProgress(100);

                setColorsTheme(Settings.getTheme());
                GlobalA.llLoading.setVisibility(View.GONE);

                if (Book.IsSlikovnica) {
                    GlobalA.llObicenBrojNaStrani.setVisibility(View.GONE);
                }

                // The page number shown depends on where the progress sits relative to
                // Book.CurrentPageNumber. Progress 0 shows 1. Progress below the current page
                // shows progress minus 1, progress above it shows progress plus 1, and equal
                // progress shows the progress itself. With current page 5, progress 7 shows 8 and
                // progress 3 shows 2.
                if (seekBar.getProgress()==0) {
                    GlobalA.txtCurrentPage.setText(Integer.toString(seekBar.getProgress()+1));
                    GlobalA.txtCurrentPage2.setText(Integer.toString(seekBar.getProgress()+1));
                } else if (Book.CurrentPageNumber>seekBar.getProgress()) {
                    GlobalA.txtCurrentPage.setText(Integer.toString(seekBar.getProgress()-1));
                    GlobalA.txtCurrentPage2.setText(Integer.toString(seekBar.getProgress()-1));
                } else if (Book.CurrentPageNumber<seekBar.getProgress()){
                    GlobalA.txtCurrentPage.setText(Integer.toString(seekBar.getProgress()+1));
                    GlobalA.txtCurrentPage2.setText(Integer.toString(seekBar.getProgress()+1));
                } else {
                    GlobalA.txtCurrentPage.setText(Integer.toString(seekBar.getProgress()));
                    GlobalA.txtCurrentPage2.setText(Integer.toString(seekBar.getProgress()));
                }

                // The total always comes from Book.NumberOfPages and is written to both counters.
                GlobalA.txtNumberOfPages.setText(Integer.toString(Book.NumberOfPages));
                GlobalA.txtNumberOfPages2.setText(Integer.toString(Book.NumberOfPages));

                progress = progresValue;
                if (GlobalA.txtCurrentPage.getText().toString().equals("18")) {
                    GlobalA.txtCurrentPage.setText(Integer.toString(Book.CurrentPageNumber));
                    GlobalA.txtCurrentPage2.setText(Integer.toString(Book.CurrentPageNumber));
                }

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The page jump is sent only on release, with the raw progress as the page
                // argument.
                GlobalA.web1.loadUrl("javascript:goToPage("+Integer.toString(seekBar.getProgress())+");");
            }
        });


    }

    /**
     * Builds a javascript: URL that calls methodName with the given arguments inside try/catch, so
     * an error is logged to the page console instead of escaping. String arguments are wrapped in
     * single quotes, and other values are appended through their toString. For example,
     * callJavaScript(w, "f", "a", 2) loads
     * javascript:try{f('a',2)}catch(error){console.error(error.message);}.
     */
    private void callJavaScript(WebView view, String methodName, Object... params) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:try{");
        stringBuilder.append(methodName);
        stringBuilder.append("(");
        String separator = "";
        for (Object param : params) {
            stringBuilder.append(separator);
            separator = ",";

            if (param instanceof String) {
                stringBuilder.append("'");
            }
            stringBuilder.append(param);

            if (param instanceof String) {
                stringBuilder.append("'");
            }

        }
        stringBuilder.append(")}catch(error){console.error(error.message);}");
        final String call = stringBuilder.toString();
        view.loadUrl(call);
    }

    /**
     * The settings item is consumed without any action; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves all three text settings and sends them in one setFontSize call. The size is inserted
     * unquoted, so it must be a numeric string such as "16"; the family and alignment are quoted.
     */
    public void SetFontSize(String FontSize, String FontFamily, String TextAlign) {
        Settings.setFontSize(FontSize);
        Settings.setFontFamily(FontFamily);
        Settings.setTextAlign(TextAlign);

        GlobalA.web1.loadUrl("javascript:setFontSize("+Settings.getFontSize()+",'"+Settings.getFontFamily()+"','"+Settings.getTextAlign()+"')");
    }

    /**
     * Saves the margin and sends it unquoted to setMargin, so it must be a numeric string.
     */
    public void SetMarginSize(String MarginSize) {
        Settings.setMarginSize(MarginSize);

        GlobalA.web1.loadUrl("javascript:setMargin("+Settings.getMarginSize()+")");
    }

    /**
     * Updates the saved theme, then the page through setTheme, then the native labels through
     * setColorsTheme.
     */
    public void SetTheme(String theme) {
        Settings.setTheme(theme);
        GlobalA.web1.loadUrl("javascript:setTheme('"+Settings.getTheme()+"')");
        setColorsTheme(theme);
    }

    /**
     * Colours the page counters and the label between them to match the page theme. A theme name
     * other than the three known ones leaves the colours as they are.
     */
    public void setColorsTheme(String theme) {
        if (theme.equals("sepia-theme")) {
            GlobalA.txtCurrentPage.setTextColor(Color.parseColor("#75461C"));
            GlobalA.txtCurrentPage2.setTextColor(Color.parseColor("#75461C"));
            GlobalA.txtNumberOfPages.setTextColor(Color.parseColor("#75461C"));
            GlobalA.txtNumberOfPages2.setTextColor(Color.parseColor("#75461C"));
            GlobalA.txtOdLabel.setTextColor(Color.parseColor("#75461C"));
        } else if (theme.equals("white-theme")) {
            GlobalA.txtCurrentPage.setTextColor(Color.parseColor("#000000"));
            GlobalA.txtCurrentPage2.setTextColor(Color.parseColor("#000000"));
            GlobalA.txtNumberOfPages.setTextColor(Color.parseColor("#000000"));
            GlobalA.txtNumberOfPages2.setTextColor(Color.parseColor("#000000"));
            GlobalA.txtOdLabel.setTextColor(Color.parseColor("#000000"));
        } else if (theme.equals("black-theme")) {
            GlobalA.txtCurrentPage.setTextColor(Color.parseColor("#FFFFFF"));
            GlobalA.txtCurrentPage2.setTextColor(Color.parseColor("#FFFFFF"));
            GlobalA.txtNumberOfPages.setTextColor(Color.parseColor("#FFFFFF"));
            GlobalA.txtNumberOfPages2.setTextColor(Color.parseColor("#FFFFFF"));
            GlobalA.txtOdLabel.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Back is ignored during the first 5000 ms after Book.openedDate, and after the first accepted
     * press, which Semafor enforces. super.onBackPressed is never called, so the activity closes
     * only through the finish() below. An accepted press saves, tears down the WebView and the
     * GlobalA views, repacks the book, and resets Book.CurrentSpineIndex to 0.
     */
    @Override
    public void onBackPressed() {

        long timeDiff = new Date().getTime() - Book.openedDate.getTime();
        if (timeDiff>5000 && Semafor) {
            Semafor = false;

            Book.Update();
            GlobalA.rel.removeView(GlobalA.web1);
            GlobalA.web1.removeAllViews();
            GlobalA.web1.destroy();

            GlobalA.web1 = null;
            GlobalA.webInterface1 = null;
            GlobalA.rel = null;
            GlobalA.seekBar = null;
            GlobalA.llMenu = null;
            GlobalA.llObicenBrojNaStrani = null;
            GlobalA.llSkrolerStrani = null;
            GlobalA.imgSenka1 = null;
            GlobalA.imgSenka2 = null;

            ZapisiPromeni();

            IsFinish = true;
            finish();
            Book.CurrentSpineIndex=0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Large and extra-large screens pass both checks untouched and keep their current orientation.
     * Only small and normal screens also save orientation "0".
     */
    public void SetSettingsForScreenResolutionLayout() {
        // Small and normal screens are locked to portrait
        if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {

            if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Settings.setOrientation("0");
            } else if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Settings.setOrientation("0");
            }

        }

    }


    /**
     * Every touch goes through the gesture detector first. Returning false leaves the event
     * unconsumed, so the WebView still scrolls and selects text normally. Each press on the
     * WebView posts its own delayed 999 check, and earlier pending checks are not removed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {

        mGestureDetector.onTouchEvent(event);

        if (v.getId() == R.id.webView1)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Make wait little to decide if is swipe or click
                handler.sendEmptyMessageDelayed(999, 500);
            }
        }
        return false;
    }




    /**
     * A gesture listener that ignores long presses; mGestureDetector is built with
     * CustomGestureDetector2, not with this class.
     */
    private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        private CustomGestureListener()
        {}

        @Override
        public void onLongPress(MotionEvent paramMotionEvent){
        }

    }

    /**
     * Records the screen position of the three-dots button whenever window focus changes, because
     * view positions are known only after layout; showPopup anchors on this point.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        int[] location = new int[2];
        Button button = (Button) findViewById(R.id.btnTriTocki);

        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        button.getLocationOnScreen(location);

        // Initialize the Point with x, and y positions
        p = new Point();
        p.x = location[0];
        p.y = location[1];

    }

    /**
     * Shows a 300 by 280 pixel popup at 20 px right of and 50 px below p, holding the user name
     * and a logout button. That logout marks the user logged out in memory and in Users, sets
     * KillSync, finishes this activity and starts Knigoteka3.
     */
    private void showPopup(final Activity context, Point p) {
        int popupWidth = 300;
        int popupHeight = 280;

        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.drop_down_pop, viewGroup);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setFocusable(true);

        // Some offset to align the popup a bit to the right, and a bit down, relative to button's position.
        int OFFSET_X = 20;
        int OFFSET_Y = 50;

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

        Button btnName = (Button) layout.findViewById(R.id.btnName);
        btnName.setText(GlobalA.Name);
        Button btnLogOut = (Button) layout.findViewById(R.id.btnLogOut);
        btnLogOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GlobalA.IsLogged = "0";
                GlobalA.db.execSQL("UPDATE Users SET IsLogged='0'");
                GlobalA.KillSync=true;
                popup.dismiss();
                IsFinish = true;
                MainactivityActivity.this.finish();

                Intent myIntent = new Intent(v.getContext(), Knigoteka3.class);
                v.getContext().startActivity(myIntent);
            }
        });
    }

    /**
     * The contact dialog is built once and shown again on later calls. Its send button opens a
     * chooser for an ACTION_SEND email with a fixed recipient and subject, and shows a short toast
     * when no app can handle it.
     */
    public void showPopUpKontakt() {

        if (dialog_kontakt==null) {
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

            // if button is clicked, close the custom dialog
            Button dialogButton = (Button) dialog_kontakt.findViewById(R.id.otkazi);
            if (dialogButton!=null) {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_kontakt.dismiss();
                    }
                });
            }


            Button email_send = (Button) dialog_kontakt.findViewById(R.id.email_send);
            if (email_send != null) {
                email_send.setOnClickListener((new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"contact@publisher.example"});
                        i.putExtra(Intent.EXTRA_SUBJECT, "Контакт:");
                        i.putExtra(Intent.EXTRA_TEXT   , "");
                        try {
                            startActivity(Intent.createChooser(i, "Прати e-mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(MainactivityActivity.this, "Немате инсталирано нити еден e-mail клиент!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
            }

        }

        dialog_kontakt.show();
    }


    /**
     * Shows GlobalA.TOCzaKniga, so that list must be filled before the options dialog opens. Rows
     * are inflated anew for every call, alternating two layouts by even and odd position, and are
     * indented by TOC level.
     */
    private class MyListAdapter extends ArrayAdapter<TOC> {
        public MyListAdapter() {
            super(MainactivityActivity.this, R.layout.red1_sodrzina, GlobalA.TOCzaKniga);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView;
            // Even and odd rows use different layouts
            if (position % 2 == 0) {
                itemView = getLayoutInflater().inflate(R.layout.red1_sodrzina, parent, false);
            } else {
                itemView = getLayoutInflater().inflate(R.layout.red2_sodrzina, parent, false);
            }

            TextView txtSodrzina = (TextView)itemView.findViewById(R.id.txtSodrzina);
            String Sodrzina = GlobalA.TOCzaKniga.get(position).title;


            // Levels "1" to "4" set a left padding of 15, 60, 90 or 120 px, with 15 on the other
            // sides; any other level keeps the layout's padding.
            if (GlobalA.TOCzaKniga.get(position).Nivo.equals("1")) {
                txtSodrzina.setPadding(15,15,15,15);
            } else if (GlobalA.TOCzaKniga.get(position).Nivo.equals("2")){
                txtSodrzina.setPadding(60,15,15,15);
            } else if (GlobalA.TOCzaKniga.get(position).Nivo.equals("3")){
                txtSodrzina.setPadding(90,15,15,15);
            } else if (GlobalA.TOCzaKniga.get(position).Nivo.equals("4")){
                txtSodrzina.setPadding(120,15,15,15);
            }

             // Titles may contain HTML. fromHtml turns the markup into plain text and images into
             // U+FFFC object replacement characters, which are removed here.
             String zaPrikaz = Html.fromHtml(Sodrzina).toString().replace("\ufffc", "");

            txtSodrzina.setText(zaPrikaz);

            return itemView;
        }
    }

    /**
     * Lists one kind of mark, chosen by Book.IdChoise at construction through Book.getLista. Each
     * row's own IdChoise picks its layout and fields: 2 for bookmarks, 3 for highlights, 4 for
     * notes. Items are read through the adapterObelezuvac field, so that field must point at this
     * adapter. Every removal builds a new adapter, stores it in that field and sets it on
     * lstSodrzina.
     */
    private class MyListAdapterObelezuvac extends ArrayAdapter<TabDetail> {
        public MyListAdapterObelezuvac() {
            super(MainactivityActivity.this, R.layout.red1_obelezuvachi, Book.getLista(Book.IdChoise));
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is returned unchanged when a row's IdChoise is none of 2, 3 or 4.
            View itemView = convertView;

            if (adapterObelezuvac.getItem(position).IdChoise == 2) {

                // OBELEZUVACI
                if (position % 2 == 0) {
                    itemView = getLayoutInflater().inflate(R.layout.red1_obelezuvachi, parent, false);
                } else {
                    itemView = getLayoutInflater().inflate(R.layout.red2_obelezuvachi, parent, false);
                }

                // Bookmark fields: p3 is the element id, p10 the spine index, p4 the shown text,
                // p12 the shown date and p11 the spine uri.
                final String id = adapterObelezuvac.getItem(position).p3;
                final String spineIndex = adapterObelezuvac.getItem(position).p10;

                TextView txtSodrzina = (TextView) itemView.findViewById(R.id.txtSodrzina);
                if (txtSodrzina != null) {
                    txtSodrzina.setText(adapterObelezuvac.getItem(position).p4);
                }

                if (txtSodrzina != null) {
                    txtSodrzina.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            GlobalA.web1.loadUrl("javascript:goToSpine(" + spineIndex + ",'" + id + "')");

                            dialog_opcii.dismiss();
                            GlobalA.SetMenu();
                        }
                    });
                }


                TextView txtDatum = (TextView) itemView.findViewById(R.id.txtDatum);
                if (txtDatum != null) {
                    txtDatum.setText(adapterObelezuvac.getItem(position).p12);
                }

                final String spineUri = adapterObelezuvac.getItem(position).p11;
                final String idParagraph = adapterObelezuvac.getItem(position).p3;

                Button btnRemove = (Button) itemView.findViewById(R.id.dialogbuttonok);
                if (btnRemove != null) {
                    btnRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The bookmark is removed from the page first and then from Bookmarks,
                            // and the list is rebuilt from the database. HasChanged is set and
                            // cleared within this handler, so the xhtmlState call for that spine
                            // uri always follows.
                            HasChanged = true;
                            //Remove from visual side (webview) and db
                            GlobalA.web1.loadUrl("javascript:removeBookmark('" + spineUri + "','" + idParagraph + "');");
                            GlobalA.db.execSQL("DELETE FROM Bookmarks WHERE spineUri=? AND id=?", new Object[]{spineUri, idParagraph});

                            //Refresh the list
                            adapterObelezuvac = new MyListAdapterObelezuvac();
                            lstSodrzina.setAdapter(adapterObelezuvac);
                            if (HasChanged) {
                                GlobalA.web1.loadUrl("javascript:xhtmlState('" + spineUri + "')");
                                HasChanged = false;
                            }
                        }
                    });
                }

            } else if (adapterObelezuvac.getItem(position).IdChoise == 3){
                // PODVLECENO
                if (position % 2 == 0) {
                    itemView = getLayoutInflater().inflate(R.layout.red1_podvlecheno, parent, false);
                } else {
                    itemView = getLayoutInflater().inflate(R.layout.red2_podvlecheno, parent, false);
                }

                // Highlight rows navigate to the element whose id is the timestamp p12 plus "_1";
                // timestamp "1500" gives id "1500_1".
                final String id =  adapterObelezuvac.getItem(position).p12+"_1";
                final String spineIndex =  adapterObelezuvac.getItem(position).p10;

                TextView txtSodrzina = (TextView)itemView.findViewById(R.id.txtSodrzina);
                if (txtSodrzina!=null) {
                    txtSodrzina.setText(adapterObelezuvac.getItem(position).p4);
                }

                if (txtSodrzina!=null) {
                    txtSodrzina.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            GlobalA.web1.loadUrl("javascript:goToSpine("+spineIndex+",'"+id+"')");

                            dialog_opcii.dismiss();
                            GlobalA.SetMenu();
                        }
                    });
                }

                final String spineUri = adapterObelezuvac.getItem(position).p11;
                // Highlights are identified by spine uri and timestamp. They are removed from the
                // database first and from the page second, then the list is rebuilt and xhtmlState
                // is sent.
                final String timestamp = adapterObelezuvac.getItem(position).p12;

                Button btnRemove = (Button)itemView.findViewById(R.id.dialogbuttonok);
                if (btnRemove!=null) {
                    btnRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            HasChanged = true;
                            GlobalA.db.execSQL("DELETE FROM Highlights WHERE spineUri=? AND timestamp=?", new Object[]{spineUri, timestamp});
                            GlobalA.web1.loadUrl("javascript:removeHighlightSingle('"+spineUri+"','"+timestamp+"');");

                            adapterObelezuvac = new MyListAdapterObelezuvac();
                            lstSodrzina.setAdapter(adapterObelezuvac);
                            if (HasChanged) {
                                GlobalA.web1.loadUrl("javascript:xhtmlState('" + spineUri + "')");
                                HasChanged = false;
                            }
                        }
                    });
                }

            } else if (adapterObelezuvac.getItem(position).IdChoise == 4){
                // ZABELESKI
                if (position % 2 == 0) {
                    itemView = getLayoutInflater().inflate(R.layout.red1_beleshki, parent, false);
                } else {
                    itemView = getLayoutInflater().inflate(R.layout.red2_beleshki, parent, false);
                }

                // Note rows navigate the same way as highlight rows, and they also show the note
                // text from p13.
                final String id =  adapterObelezuvac.getItem(position).p12+"_1";
                final String spineIndex =  adapterObelezuvac.getItem(position).p10;

                TextView txtSodrzina = (TextView)itemView.findViewById(R.id.txtSodrzina);
                if (txtSodrzina!=null) {
                    txtSodrzina.setText(adapterObelezuvac.getItem(position).p4);
                }


                if (txtSodrzina!=null) {
                    txtSodrzina.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            GlobalA.web1.loadUrl("javascript:goToSpine("+spineIndex+",'"+id+"')");

                            dialog_opcii.dismiss();
                            GlobalA.SetMenu();
                        }
                    });
                }

                TextView txtZabeleska = (TextView)itemView.findViewById(R.id.txtZabeleska);
                if (txtZabeleska!=null) {
                    txtZabeleska.setText(adapterObelezuvac.getItem(position).p13);
                }
                final String spineUri = adapterObelezuvac.getItem(position).p11;
                final String timestamp = adapterObelezuvac.getItem(position).p12;

                Button btnRemove = (Button)itemView.findViewById(R.id.dialogbuttonok);
                if (btnRemove!=null) {
                    btnRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            HasChanged = true;

                            // Notes follow the same removal order as bookmarks: page first, then
                            // database, then the list rebuild and xhtmlState.
                            GlobalA.web1.loadUrl("javascript:removeNote('" + spineUri + "','" + timestamp + "');");
                            GlobalA.db.execSQL("DELETE FROM Notes WHERE spineUri=? AND timestamp=?", new Object[]{spineUri, timestamp});

                            adapterObelezuvac = new MyListAdapterObelezuvac();
                            lstSodrzina.setAdapter(adapterObelezuvac);
                            if (HasChanged) {
                                GlobalA.web1.loadUrl("javascript:xhtmlState('" + spineUri + "')");
                                HasChanged = false;
                            }
                        }
                    });
                }
            }

            return itemView;
        }
    }


    /**
     * Replaces the system text-selection menu with the app's own. The work clears the menu, hides
     * the reader menu, inflates my_custom_menu, shows the text tools dialog and binds each menu
     * item. The mode is kept in mActionMode so that the tools can end the selection once an action
     * is done.
     */
    @Override
    public void onActionModeStarted (final ActionMode mode) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mActionMode = mode;

                Menu menu = mode.getMenu();
                // Clearing first drops the WebView's default entries, leaving only the custom ones
                // inflated below.
                menu.clear();

                GlobalA.SetMenuSokrieno();

                mode.getMenuInflater().inflate(R.menu.my_custom_menu, menu);

                // The tools dialog is built once per activity. It sits at the top at full width
                // with no dimming, and it can't be cancelled by back or by an outside tap. It is
                // not touch-modal, so touches outside it still reach the WebView and the selection
                // can be adjusted.
                if(dialog_alatki==null) {
                    // Text tools popup shown with the selection
                    dialog_alatki = new Dialog(context);
                    dialog_alatki.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_alatki.setContentView(R.layout.text_tools);
                    dialog_alatki.setCancelable(false);
                    dialog_alatki.setTitle("Title...");

                    dialog_alatki.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    Window window = dialog_alatki.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();

                    wlp.gravity = Gravity.TOP;
                    wlp.dimAmount = 0.0f;
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    wlp.flags = wlp.flags|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                    window.setAttributes(wlp);


                    // Every way the dialog closes sends the page an alert call and ends the
                    // selection.
                    dialog_alatki.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            GlobalA.web1.loadUrl("javascript:alert('откажи!');");
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                        }
                    });


                    // if button is clicked, close the custom dialog
                    Button dialogButton = (Button) dialog_alatki.findViewById(R.id.otkazi);
                    if (dialogButton != null) {
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_alatki.dismiss();
                            }
                        });
                    }


                    Button btnPodvlechi = (Button) dialog_alatki.findViewById(R.id.podvlechi);
                    if (btnPodvlechi != null) {
                        btnPodvlechi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // GlobalA.HTMLChild must already hold the selected element.
                                // Highlighting is refused only when its tag name is empty; any
                                // non-empty tag goes on to addHighlight. The action mode is handed
                                // to Book before the page call, and the selection is finished
                                // afterwards in both cases.
                                if (!GlobalA.HTMLChild.tagName.equals("p") && !GlobalA.HTMLChild.tagName.startsWith("h") && ((GlobalA.HTMLChild.tagName == null) || (GlobalA.HTMLChild.tagName.equals("")))) {
                                    Toast.makeText(getApplicationContext(), "Не можам да подвлечам!", Toast.LENGTH_LONG).show();
                                } else {
                                    HasChanged = true;
                                    Book.mActionMode = mActionMode;
                                    GlobalA.web1.loadUrl("javascript:addHighlight('" + GlobalA.HTMLChild.spine.uri + "')");
                                }

                                if (mActionMode != null) {
                                    mActionMode.finish();
                                }

                                dialog_alatki.dismiss();

                            }
                        });
                    }

                    Button btnObelezuvach = (Button) dialog_alatki.findViewById(R.id.obelezuvach);
                    if (btnObelezuvach != null) {
                        btnObelezuvach.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The bookmark goes on the selected element if it is a p,
                                // otherwise on its parent if that is a p. In both cases
                                // Book.addBookmark receives the child, and the page is told only
                                // when that call returns true.
                                if (GlobalA.HTMLChild.tagName.equals("p")) {
                                    if (Book.addBookmark(GlobalA.HTMLChild)) {
                                        HasChanged = true;
                                        GlobalA.web1.loadUrl("javascript:addBookmark('" + GlobalA.HTMLChild.spine.uri + "', '" + GlobalA.HTMLChild.id + "')");
                                    }
                                } else if (GlobalA.HTMLParent.tagName.equals("p")) {
                                    if (Book.addBookmark(GlobalA.HTMLChild)) {
                                        HasChanged = true;
                                        GlobalA.web1.loadUrl("javascript:addBookmark('" + GlobalA.HTMLParent.spine.uri + "', '" + GlobalA.HTMLParent.id + "')");
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Не може да се додаде обележувач на избраниот елемент!", Toast.LENGTH_LONG).show();
                                }

                                dialog_alatki.dismiss();
                            }
                        });
                    }

                    Button btnZabeleshka = (Button) dialog_alatki.findViewById(R.id.zabeleshka);
                    if (btnZabeleshka != null) {
                        btnZabeleshka.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tools dialog is dismissed before the note dialog opens, and
                                // its dismiss listener also ends the selection.
                                dialog_alatki.dismiss();


                                if (!GlobalA.HTMLChild.tagName.equals("p") && !GlobalA.HTMLChild.tagName.startsWith("h") && ((GlobalA.HTMLChild.tagName == null) || (GlobalA.HTMLChild.tagName.equals("")))) {
                                    Toast.makeText(getApplicationContext(), "Не можам да додадам забелешка!", Toast.LENGTH_LONG).show();
                                } else {
                                    ShowDialogZabeleska();
                                }
                            }
                        });
                    }

                    Button btnGoogle = (Button) dialog_alatki.findViewById(R.id.google);
                    if (btnGoogle != null) {
                        btnGoogle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_alatki.dismiss();

                                // GlobalA.Link holds the search URL prefix. getSelectedText asks
                                // the page for the selected text, and ShowDialogInternet opens the
                                // dialog whose WebView is published as GlobalA.webInternet.
                                GlobalA.Link = "https://www.google.com/search?source=android-browser-type&q=";
                                GlobalA.web1.loadUrl("javascript:getSelectedText('" + GlobalA.HTMLChild.spine.uri + "')");

                                ShowDialogInternet();
                            }
                        });
                    }

                    Button btnWiki = (Button) dialog_alatki.findViewById(R.id.wiki);
                    if (btnWiki != null) {
                        btnWiki.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_alatki.dismiss();

                                GlobalA.Link = "https://mk.m.wikipedia.org/w/index.php?fulltext=search&search=";
                                GlobalA.web1.loadUrl("javascript:getSelectedText('" + GlobalA.HTMLChild.spine.uri + "')");

                                ShowDialogInternet();
                            }
                        });
                    }
                }
                // Shown on every selection, including when the dialog is reused from an earlier
                // one.
                dialog_alatki.show();

                // The same actions are also bound to the action-mode menu items: 1 highlight, 2
                // web search, 5 Wikipedia search, 3 bookmark, 4 note and 6 cancel. Each listener
                // returns false, so the click is not marked as consumed.
                mode.getMenu().findItem(R.id.example_item_1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (!GlobalA.HTMLChild.tagName.equals("p") && !GlobalA.HTMLChild.tagName.startsWith("h") && ((GlobalA.HTMLChild.tagName==null) || (GlobalA.HTMLChild.tagName.equals("")))) {
                            Toast.makeText(getApplicationContext(), "Не можам да подвлечам!", Toast.LENGTH_LONG).show();
                        } else {
                            HasChanged = true;
                            Book.mActionMode = mActionMode;
                            GlobalA.web1.loadUrl("javascript:addHighlight('" + GlobalA.HTMLChild.spine.uri + "')");
                        }

                        if (mActionMode != null) {
                            mActionMode.finish();
                        }

                        return false;
                    }
                });

                mode.getMenu().findItem(R.id.example_item_2).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        GlobalA.Link = "https://www.google.com/search?source=android-browser-type&q=";
                        GlobalA.web1.loadUrl("javascript:getSelectedText('" + GlobalA.HTMLChild.spine.uri + "')");

                        ShowDialogInternet();

                        return false;
                    }
                });

                mode.getMenu().findItem(R.id.example_item_5).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        GlobalA.Link = "https://mk.m.wikipedia.org/w/index.php?fulltext=search&search=";
                        GlobalA.web1.loadUrl("javascript:getSelectedText('" + GlobalA.HTMLChild.spine.uri + "')");

                        ShowDialogInternet();

                        return false;
                    }
                });

                mode.getMenu().findItem(R.id.example_item_3).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Unlike the button in the tools dialog, this bookmark item checks that
                        // both HTMLChild and HTMLParent are set, and does nothing otherwise.
                        if (GlobalA.HTMLChild!=null && GlobalA.HTMLParent!=null) {
                            if (GlobalA.HTMLChild.tagName.equals("p")) {
                                if (Book.addBookmark(GlobalA.HTMLChild)) {
                                    HasChanged = true;
                                    GlobalA.web1.loadUrl("javascript:addBookmark('" + GlobalA.HTMLChild.spine.uri + "', '" + GlobalA.HTMLChild.id + "')");
                                }
                            } else if (GlobalA.HTMLParent.tagName.equals("p")) {
                                if (Book.addBookmark(GlobalA.HTMLChild)) {
                                    HasChanged = true;
                                    GlobalA.web1.loadUrl("javascript:addBookmark('" + GlobalA.HTMLParent.spine.uri + "', '" + GlobalA.HTMLParent.id + "')");
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Не може да се додаде обележувач на избраниот елемент!", Toast.LENGTH_LONG).show();
                            }
                        }

                        return false;
                    }
                });

                mode.getMenu().findItem(R.id.example_item_4).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (!GlobalA.HTMLChild.tagName.equals("p") && !GlobalA.HTMLChild.tagName.startsWith("h") && ((GlobalA.HTMLChild.tagName==null) || (GlobalA.HTMLChild.tagName.equals("")))) {
                            Toast.makeText(getApplicationContext(), "Не можам да додадам забелешка!", Toast.LENGTH_LONG).show();
                        } else {
                            ShowDialogZabeleska();
                        }

                        return false;
                    }
                });

                // The cancel item is shown only on Build.VERSION_CODES.M and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mode.getMenu().findItem(R.id.example_item_6).setVisible(true);
                } else {
                    mode.getMenu().findItem(R.id.example_item_6).setVisible(false);
                }

                mode.getMenu().findItem(R.id.example_item_6).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        GlobalA.web1.loadUrl("javascript:alert('откажи!');");

                        if (mActionMode != null) {
                            mActionMode.finish();
                        }

                        return false;
                    }
                });

                ((Activity)context).openContextMenu(GlobalA.web1);

            }

        });

        super.onActionModeStarted(mode);
    }

    /**
     * Clears mActionMode. When a mark was added, it asks the page for xhtmlState of the selected
     * element's spine and then forgets the selected and parent elements, so HTMLChild must still
     * be set whenever HasChanged is true here.
     */
    @Override
    public void onActionModeFinished(ActionMode mode)
    {

        mActionMode = null;
        super.onActionModeFinished(mode);

        if (HasChanged) {
            GlobalA.web1.loadUrl("javascript:xhtmlState('"+ GlobalA.HTMLChild.spine.uri+"')");
            HasChanged = false;
            GlobalA.HTMLChild = null;
            GlobalA.HTMLParent = null;
        }

    }

    /**
     * These three removers only call page functions and don't touch the database; level is
     * inserted unquoted, so it must be numeric.
     */
    public void WebRemoveHighlight(String spineUri, String id, String level) {
        GlobalA.web1.loadUrl("javascript:removeHighlight('" +  spineUri + "', '" + id + "', "+level+");");
    }

    public void WebRemoveBookmark(String spineUri, String id) {
        GlobalA.web1.loadUrl("javascript:removeBookmark('" +  spineUri + "', '" + id + "');");
    }

    public void WebRemoveNote(String spineUri, String id, String timestamp) {
        GlobalA.web1.loadUrl("javascript:removeNote('" +  spineUri + "', '" + id + "', '"+timestamp+"');");
    }

    /**
     * Adds file lengths recursively. For a plain file it returns that file's length, and for a
     * missing file it returns 0; ZapisiPromeni relies on this when it checks the zip.
     */
    public long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size=f.length();
        }
        return size;
    }

    /**
     * Saves changes back into the encrypted book. The unpacked kniga directory is zipped to
     * FileName.zip, that zip is encrypted over FileName with the same key OpenBook decrypted with,
     * and the zip is then deleted. Every exit runs this after Book.Update and the WebView
     * teardown.
     */
    public void ZapisiPromeni() {
        // The zip is closed on every path; one that failed part way is deleted, so the check
        // below leaves the book as it was.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(Book.FileName+".zip"))) {
            File bookDir = context.getDir("kniga", Context.MODE_PRIVATE);
            String PATH = bookDir.getAbsolutePath()+ "/";
            new UnPackZip().zipDir(PATH, zos);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            new File(Book.FileName+".zip").delete();
        } catch (final IOException e) {
            e.printStackTrace();
            new File(Book.FileName+".zip").delete();
        }

        File zipKniga = new File(Book.FileName+".zip");
        if (getFolderSize(zipKniga)>0) {

            String fileName = Book.FileName+".zip";
            String fileOutName = Book.FileName;

            // The key is rebuilt exactly as in OpenBook, from the user name, book id and device
            // id, so the next OpenBook can decrypt the result.
            String kluc = GlobalA.Username.toLowerCase()+Integer.toString(Book.IdKniga).toLowerCase() + GlobalA.DeviceId.toLowerCase();
            kluc = new VBSecure().MD5(kluc.toLowerCase()).toLowerCase();

            new VBSecure().EncryptFileAes(fileName,fileOutName,kluc);


            if (zipKniga.exists()) {
                zipKniga.delete();
            }
        }
    }


    /**
     * Asks the user for the note text. The add button stores the text in GlobalA.Zabeleska,
     * because addNote receives only the spine uri. It then marks HasChanged, calls the page and
     * closes the dialog.
     */
    public void ShowDialogZabeleska() {

        final Dialog dialog_zabeleska = new Dialog(context, R.style.DialogSlideAnim);
        dialog_zabeleska.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_zabeleska.setContentView(R.layout.dodaj_beleshka);

        final EditText etxtNote = (EditText)dialog_zabeleska.findViewById(R.id.etxtNote);
        Button btnAddNote = (Button)dialog_zabeleska.findViewById(R.id.btnAddNote);
        btnAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalA.Zabeleska = etxtNote.getText().toString();
                HasChanged = true;
                GlobalA.web1.loadUrl("javascript:addNote('" + GlobalA.HTMLChild.spine.uri + "')");
                dialog_zabeleska.dismiss();
            }
        });

        dialog_zabeleska.show();
    }

    /**
     * Opens a full-width dialog with its own WebView, published as GlobalA.webInternet for the
     * search result; closing the dialog also ends the text selection.
     */
    public void ShowDialogInternet() {

        final Dialog dialog_internet = new Dialog(context, R.style.DialogSlideAnim);
        dialog_internet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_internet.setContentView(R.layout.internet_sodrzina);
        dialog_internet.setTitle("Title...");

        WindowManager.LayoutParams lp = dialog_internet.getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        dialog_internet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        GlobalA.webInternet = (WebView)dialog_internet.findViewById(R.id.webInternet);

        Button dialog_internetButton = (Button)dialog_internet.findViewById(R.id.close_internet);
        dialog_internetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_internet.dismiss();
            }
        });

        TextView txtKnigaIme = (TextView)dialog_internet.findViewById(R.id.txtKnigaIme);
        if (txtKnigaIme!=null) {
            txtKnigaIme.setText(Book.BookName);
        }


        dialog_internet.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mActionMode != null) {
                    mActionMode.finish();
                }
            }
        });

        dialog_internet.show();
    }
}
