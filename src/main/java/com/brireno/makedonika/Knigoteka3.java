/*
 * Shows a paged grid of books loaded from a remote service, with search, category filter and sort
 * dialogs, a dismissible banner, a side menu and a book detail dialog. Every book request is a
 * GetKnigi UModuleRequest built from the shared fields PageNum, ItemCount, SearchTerm,
 * BooksCategories and, in some paths, Order. Each one goes through startDialog, which runs it on a
 * worker thread that posts message 1 to handler; handler then appends the parsed response to the
 * adapter's data through populateKnigiList. Categories are fetched once in onCreate through
 * startDialogCategories and message 2, and setFilters copies them into 21 checkboxes when the
 * filter dialog is first built. The loading flag and slednoBaranje keep at most one book fetch in
 * flight, and scrolling the grid calls customLoadMoreDataFromApi to append further pages.
 */
package com.brireno.makedonika;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import mk.com.semos.makedonikan.objekti.BlurBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Knigoteka3 extends Activity {

	/**
	 * res holds the latest GetKnigi response; a worker thread in startDialog writes it and
	 * populateKnigiList reads it on the main thread after message 1. resCategories plays the same
	 * role for GetCategories and message 2.
	 */
	public UModuleResponse res, resCategories;
	/**
	 * Comma-separated category ids produced by getSelectedBooksCategories, for example "12,40"; an
	 * empty string sends no category restriction. It is sent as p5 with every book request.
	 */
	public String BooksCategories = "";
	/**
	 * Text from the search dialog, sent as both p3 and p4 of every book request; the close button
	 * and the remove icon reset it to empty.
	 */
	public String SearchTerm = "";
	/**
	 * Sort clause set by a row of the sort dialog, for example "Title ASC". It stays empty until a
	 * row is tapped and is attached as p6 only by the sort dialog's dismiss listener and by
	 * customLoadMoreDataFromApi.
	 */
	public String Order = "";
	GridView gridView;
	/**
	 * Handed to CustomGridView3 in populateGridView; after that the class reads and changes the
	 * list through customGridAdapter.data.
	 */
	ArrayList<Item> gridArray = new ArrayList<Item>();
	CustomGridView3 customGridAdapter;
	/**
	 * Screen position of the show_popup button, refreshed in onWindowFocusChanged. It is null
	 * until the window first gains focus, and the button's first listener skips showPopup while it
	 * is null.
	 */
	Point p;
	final Context context = this;
	private ProgressDialog pro_dialog;
	/**
	 * Filled by populateCategories in server order; the entry at index i backs checkbox i+1 in
	 * setFilters and getSelectedBooksCategories.
	 */
	private List<Item> Categories = new ArrayList<Item>();
	/**
	 * Page counter for book requests. It is 0 only for the load started in onCreate; every reset
	 * sets it to 1, and startDialog and handler treat both 0 and 1 as the first page for the
	 * progress dialog.
	 */
	public int PageNum = 0;
	public int ItemCount = 150;
	/**
	 * True from the moment startDialog starts a book fetch until handler receives message 1. It is
	 * read and written on the main thread, since startDialog is called from click handlers,
	 * onCreate and handler.
	 */
	public boolean loading = false;
	/**
	 * The latest request made while a fetch was running. A second request during the same fetch
	 * overwrites it, so only the most recent one is sent afterwards.
	 */
	UModuleRequest slednoBaranje = null;
	/**
	 * Built on first use by the showPopUp methods and then reused, so their listeners, typed text
	 * and checkbox states last for the activity's lifetime.
	 */
	Dialog dialog_sort = null;
	Dialog dialog_filter = null;
	Dialog dialog_search = null;
	Dialog dialog_kontakt = null;
	EditText etxtPrebaruva;
	ImageButton btnSkrijBaner;
	LinearLayout linBaneri;
	/**
	 * Private preference store holding the "isclosed" banner flag; it is only obtained when both
	 * banner views exist in the current layout.
	 */
	SharedPreferences prefs = null;
	LinearLayout divSearch;
    Button btnSearchClose;
    TextView txtSearch;
    ImageButton btnBackToTop;
    ImageView  removeSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, and the orientation request
		// follows right after so the screen is locked before views are wired.
		setContentView(R.layout.activity_knigoteka);	
		SetSettingsForScreenResolutionLayout();
		
		linBaneri = (LinearLayout)findViewById(R.id.Baneri);
		btnSkrijBaner = (ImageButton)findViewById(R.id.kopce_skrij_baner);
		
		
		if((btnSkrijBaner !=null) && (linBaneri != null)){
			prefs =getSharedPreferences("com.brireno.makedonika", Context.MODE_PRIVATE);
			
			 // If the banner was closed in an earlier session, it is hidden at start and each
			 // back-to-top container present in this layout gets a negative bottom margin. The dp
			 // value becomes pixels as dp times density plus 0.5 and then truncated: 91 dp at
			 // density 2.0 gives 182.5, stored as 182, so the margin is -182.
			 if(prefs.getBoolean("isclosed", false)){//ako e zatvoren banerot
				 RelativeLayout llBackToTop = (RelativeLayout) findViewById(R.id.rlBackToTop);
				 if (llBackToTop != null) {
					 ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)llBackToTop.getLayoutParams();
		             float scale = getResources().getDisplayMetrics().density;
		             int pixels = (int) (91 * scale + 0.5f);
		             params.bottomMargin = -pixels;
		             llBackToTop.requestLayout();
		        }
				 // The large and xlarge containers use 140 dp instead of 91, e.g. 140 at density
				 // 1.5 gives 210.5, stored as 210. Each container exists only in some layouts,
				 // hence the separate null checks.
				 RelativeLayout llBackToTopLarge = (RelativeLayout) findViewById(R.id.rlBackToTopLarge);
				 if (llBackToTopLarge != null) {
					 ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)llBackToTopLarge.getLayoutParams();
		             float scale = getResources().getDisplayMetrics().density;
		             int pixels = (int) (140 * scale + 0.5f);
		             params.bottomMargin = -pixels;
		             llBackToTopLarge.requestLayout();
		        }
				 RelativeLayout llBackToTopXLarge = (RelativeLayout) findViewById(R.id.rlBackToTopXLarge);
				 if (llBackToTopXLarge != null) {
					 ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)llBackToTopXLarge.getLayoutParams();
		             float scale = getResources().getDisplayMetrics().density;
		             int pixels = (int) (140 * scale + 0.5f);
		             params.bottomMargin = -pixels;
		             llBackToTopXLarge.requestLayout();
		        }
				 linBaneri.setVisibility(View.GONE);
			 }
			
			// Tapping the hide button applies the same margins and hiding as the start-up branch,
			// then stores the flag with commit, so every later onCreate starts with the banner
			// already hidden.
			btnSkrijBaner.setOnClickListener(new View.OnClickListener() {
		 	
				@Override			
		 		public void onClick(View arg0) {
		 			
		 			RelativeLayout llBackToTop = (RelativeLayout) findViewById(R.id.rlBackToTop);
					 if (llBackToTop != null) {
						 ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)llBackToTop.getLayoutParams();
			             float scale = getResources().getDisplayMetrics().density;
			             int pixels = (int) (91 * scale + 0.5f);
			             params.bottomMargin = -pixels;
			             llBackToTop.requestLayout();
			        }
					 RelativeLayout llBackToTopLarge = (RelativeLayout) findViewById(R.id.rlBackToTopLarge);
					 if (llBackToTopLarge != null) {
						 ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)llBackToTopLarge.getLayoutParams();
			             float scale = getResources().getDisplayMetrics().density;
			             int pixels = (int) (140 * scale + 0.5f);
			             params.bottomMargin = -pixels;
			             llBackToTopLarge.requestLayout();
			        }
					RelativeLayout llBackToTopXLarge = (RelativeLayout) findViewById(R.id.rlBackToTopXLarge);
					 if (llBackToTopXLarge != null) {
						 ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)llBackToTopXLarge.getLayoutParams();
			             float scale = getResources().getDisplayMetrics().density;
			             int pixels = (int) (140 * scale + 0.5f);
			             params.bottomMargin = -pixels;
			             llBackToTopXLarge.requestLayout();
			        }
				    linBaneri.setVisibility(View.GONE);		
					 
					 prefs.edit().putBoolean("isclosed", true).commit();
		 		}
		 	});
		}
				
		//search podatoci
		divSearch = (LinearLayout) findViewById(R.id.selekcii_search);
		// The search bar starts hidden and only the search dialog's button makes it visible again.
		divSearch.setVisibility(View.GONE);
		
		txtSearch = (TextView) findViewById(R.id.textView2);
		
		 btnSearchClose = (Button)findViewById(R.id.search_close);
			if (btnSearchClose != null) {
				// Closing the search clears SearchTerm, empties the adapter's data and asks for
				// page 1 with the current categories. This request sets no p6, so Order is not
				// sent with it.
				btnSearchClose.setOnClickListener(new View.OnClickListener() {			
			 		@Override
			 		public void onClick(View arg0) {
			 			divSearch.setVisibility(View.GONE);
			 			txtSearch.setText("");
			 			SearchTerm = "";
			 			// Setting 1 rather than 0 still shows the progress dialog in startDialog,
			 			// and makes the next scroll load ask for page 2.
			 			PageNum = 1 ;
			 			customGridAdapter.data.clear();
			 			UModuleRequest req = new UModuleRequest();
			 			req.metod = "GetKnigi";
			 			req.p1 = Integer.toString(PageNum);
			 			req.p2 = Integer.toString(ItemCount);
			 			req.p3 = SearchTerm;
			 			req.p4 = SearchTerm;
			 			req.p5 = BooksCategories;
			 			startDialog(req);
			 		}
			 	});
			}		
		
		
		// banner
		Banners.imgReklamaKnigoteka = (ImageButton) findViewById(R.id.baner2);
		// The banner view lives in a static field of Banners. A tap opens the LinkUrl of the first
		// banner with ACTION_VIEW and does nothing while the banner list is empty.
		Banners.imgReklamaKnigoteka.setScaleType(ImageView.ScaleType.FIT_XY);
		if (Banners.imgReklamaKnigoteka != null) {
					
			Banners.imgReklamaKnigoteka.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (Banners.baneri.size()>0) {
						Uri uri = Uri.parse(Banners.baneri
								.get(0).LinkUrl);
						Intent i = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(i);	
					}
				}
			});
		}
		Banners.GetBannersKnigoteka();
	    btnBackToTop = (ImageButton)  findViewById(R.id.back_to_top); 
		btnBackToTop.setOnClickListener(new View.OnClickListener() {			
	 		@Override
	 		public void onClick(View arg0) {
	 			
	 			// Scrolls the grid back to its first item; gridView is set by populateGridView,
	 			// which runs later in onCreate but before any tap can arrive.
	 			gridView.smoothScrollToPosition(0);
	 		}
	 	});		
		
		

		removeSearch=(ImageView) findViewById(R.id.imageView252);  
	    removeSearch.setOnClickListener(new View.OnClickListener() {			
	 		@Override
	 		public void onClick(View arg0) {
	 			Toast.makeText(getApplicationContext(), "SearchClicked2",
	     				  Toast.LENGTH_LONG).show();
	 			divSearch.setVisibility(View.GONE);
	 			txtSearch.setText("");
	 			// The term is dropped and the grid reloaded, as the close button does.
	 			btnSearchClose.performClick();
	 			
	 		}
	 	});

		Button moi_knigi = (Button) findViewById(R.id.moi_knigi);
		moi_knigi.setOnClickListener(new View.OnClickListener() {			
	 		@Override
	 		public void onClick(View v) {				
	 			// IsLogged holds "1" for a signed-in user. In both branches this activity is
	 			// finished before the next one starts, so Back from Moiknigi or Login does not
	 			// return to this screen.
	 			if (GlobalA.IsLogged.equals("1")){		 			 
	 			finish();
	 			Intent myIntent = new Intent(v.getContext(), Moiknigi .class);
	 			v.getContext().startActivity(myIntent); 
	 			}else{
	 				finish();
		 			Intent myIntent = new Intent(v.getContext(), Login .class);
		 			v.getContext().startActivity(myIntent);
	 			}
	 		}

	 	});
		
		Button btn_show = (Button) findViewById(R.id.show_popup);				
		btn_show.setOnClickListener(new View.OnClickListener() {			
	 		@Override
	 		public void onClick(View arg0) {
	 			// Both p and the login state are checked on every tap; a user who is not signed in
	 			// only gets a toast.
	 			if (p != null){
	 				if (GlobalA.IsLogged.equals("1")) {
	 				showPopup(Knigoteka3.this, p);
					}else{
						Toast.makeText(getApplicationContext(), "Не сте наjавен корисник!",
			     				  Toast.LENGTH_LONG).show();
					}
	 			}						
	 		}
	 	});
		
		
		
		Button pop_up_kopce = (Button) findViewById(R.id.search);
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
				// The side menu is built anew on every tap, anchored to the left edge with a
				// transparent window background and 0.6 dimming behind it.
				final Dialog dialog = new Dialog(context,R.style.DialogSlideAnim);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.meni_desno);
				dialog.setTitle("Title...");
				dialog.getWindow().getAttributes().dimAmount=0.6f;
				
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				Window window = dialog .getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();
				wlp.gravity = Gravity.LEFT;
				wlp.dimAmount=0.6f;
				window.setAttributes(wlp);
				
				ImageButton dialogButton = (ImageButton) dialog.findViewById(R.id.zatvori_drawer);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});


				// Each menu entry first dismisses the menu and then opens its own dialog, so only
				// one dialog is on screen. Entries missing from the menu layout are skipped by the
				// null checks, while the name and logout buttons are used without one.
				Button btnSort = (Button) dialog.findViewById(R.id.login_makedonika3);
				if (btnSort != null) {
					btnSort.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showPopUpSort();
					}
				});
		    }	

				Button btnFilter = (Button) dialog.findViewById(R.id.login_makedonika4);
				if (btnFilter != null) {
					btnFilter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showPopUpFilter();
					}
				});
		     }
		
			     Button btnSearch = (Button) dialog.findViewById(R.id.login_makedonika5);
				 if (btnSearch!= null) {
					btnSearch.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showPopUpSearch();
					}
				});
			}
			
				 Button btnKontakt = (Button) dialog.findViewById(R.id.kontakt);
				 if (btnKontakt!= null) {
					 btnKontakt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showPopUpKontakt();
					}
				});
			}
				Button btnName = (Button) dialog.findViewById(R.id.login_makedonika);
				btnName.setText(GlobalA.Name);
					
					
				Button btnLogOut = (Button) dialog.findViewById(R.id.login_makedonika2);
				// Logout resets the login flag and empties the local Users, Books, Notes,
				// Highlights and Bookmarks tables before setting GlobalA.KillSync and closing the
				// menu.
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
			            GlobalA.KillSync= true;			          
						dialog.dismiss();	
					}
				});					
				// Name and logout visibility are decided each time the menu is built, so a logout
				// takes effect in the menu the next time it is opened.
				if (GlobalA.IsLogged.equals("1")){
					btnName.setVisibility(View.VISIBLE);		
					btnLogOut.setVisibility(View.VISIBLE);	
				}else{
					btnName.setVisibility(View.GONE);		
					btnLogOut.setVisibility(View.GONE);														
				}
				dialog.show();
			}
			
            			
		});
				 Button sort = (Button) findViewById(R.id.sort);
					sort.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View vv) {
							showPopUpSort();
						}
						
					});
					
					
					Button filt = (Button) findViewById(R.id.filter);
					filt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View vv) {
							showPopUpFilter();
						}
						
					});
			
					// The adapter must exist before the first fetch, because handler's message 1
					// path appends to customGridAdapter.data and notifies it.
					populateGridView();

					// The initial request goes out with PageNum 0, an empty search term, no
					// categories and no p6, and it shows the progress dialog.
					UModuleRequest req = new UModuleRequest();
					req.metod = "GetKnigi";
					req.p1 = Integer.toString(PageNum);
					req.p2 = Integer.toString(ItemCount);
					req.p3 = SearchTerm;
					req.p4 = SearchTerm;
					req.p5 = BooksCategories;
					this.startDialog(req);

					// Categories load on their own thread, independent of the loading flag, so
					// they can arrive before or after the first page of books.
					UModuleRequest req2 = new UModuleRequest();
					req2.metod = "GetCategories";
					this.startDialogCategories(req2);

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, including when focus is lost, and re-reads the button's
		// current position into a new Point each time.
		int[] location = new int[2];
		Button button = (Button) findViewById(R.id.show_popup);

		button.getLocationOnScreen(location);

		p = new Point();
		p.x = location[0];
		p.y = location[1];
	}

	private void showPopup(final Activity context, Point p) {
		// The popup is 300 by 280 pixels and opens 20 pixels right and 50 pixels below the
		// button's corner; a button at (600, 40) puts the popup at (620, 90). If the activity has
		// a view with id popup, inflate attaches the layout to it and returns that parent,
		// otherwise it returns the new layout.
		int popupWidth = 300;
		int popupHeight = 280;

		LinearLayout viewGroup = (LinearLayout) context
				.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.drop_down_pop, viewGroup);

		final PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setWidth(popupWidth);
		popup.setHeight(popupHeight);
		popup.setFocusable(true);

		// Some offset to align the popup a bit to the left, and a bit down,
		// relative to button's position.
		int OFFSET_X = 20;
		int OFFSET_Y = 50;

		// A background drawable is set on the popup; on older platform versions a PopupWindow
		// closes on outside touches only when it has one.
		popup.setBackgroundDrawable(new BitmapDrawable());

		// Displaying the popup at the specified location, + offsets.
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y	+ OFFSET_Y);

		Button btnName = (Button) layout.findViewById(R.id.btnName);
		btnName.setText(GlobalA.Name);
			
			
		Button btnLogOut = (Button) layout.findViewById(R.id.btnLogOut);
		// This logout resets the login flag and the stored IsLogged column, then closes the popup;
		// it does not empty the local tables.
		btnLogOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				GlobalA.IsLogged = "0";
	            GlobalA.db.execSQL("UPDATE Users SET IsLogged='0'");
				popup.dismiss();	
			}
		});					
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed without any action; other items go to the default
		// handling.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Attaches the adapter to the grid, opens a detail dialog for a tapped book and appends pages
	 * on scroll. It must run once, before the first fetch result is handled.
	 */
	private void populateGridView() {
		this.gridView = (GridView) findViewById(R.id.gridview);
		this.customGridAdapter = new CustomGridView3(Knigoteka3.this, R.layout.row_gird, this.gridArray);

		this.gridView.setAdapter(this.customGridAdapter);

		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {
				// Every detail field is read from customGridAdapter.data at the tapped position,
				// so that list must match what the grid shows at the moment of the tap.
				String url = customGridAdapter.data .get(position).ImageUrl;
				ImageLoader imageLoader = ImageLoader.getInstance();
				
				// Caching in memory and on disk is enabled because the same URL is requested twice
				// below: once displayed in the cover view and once loaded for the blurred
				// background.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(0)
				.showImageOnFail(0)
				.showImageOnLoading(0).build();

				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.kniga_popup);
				dialog.setTitle("Title...");
				
				// Set up the window layout
			    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			    lp.dimAmount = 0.6f;
			    lp.width = ViewGroup.LayoutParams.MATCH_PARENT; 			    
			    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			    dialog.getWindow().setAttributes(lp);			
			    
			    ImageView imgSlika = (ImageView) dialog.findViewById(R.id.imgKniga);
			    imageLoader.displayImage(url, imgSlika, options);
			    
			    
				final ImageView imgSlikaBlurr = (ImageView) dialog.findViewById(R.id.cover_blurr);
				 
				 
				 // The blurred background is only produced on platform versions above
				 // JELLY_BEAN_MR1; on older versions the cover_blurr view keeps whatever the
				 // layout gives it.
				 if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){	
				
			     imageLoader.loadImage(url, new SimpleImageLoadingListener() { 
			    	 
				  @Override 
				  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { 
				    Bitmap blurredBitmap = BlurBuilder.blur( getApplicationContext(),loadedImage); 
				    imgSlikaBlurr.setImageBitmap(blurredBitmap); 
				  } 
				 }); 
				}	
				 
			    
			    TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
			    txtTitle.setText(customGridAdapter.data.get(position).Name);
			    
			    TextView txtAuthor = (TextView) dialog.findViewById(R.id.txtAuthor);
			    txtAuthor.setText(customGridAdapter.data.get(position).Author);
			    
			    TextView txtShortDescription = (TextView) dialog.findViewById(R.id.txtShortDescription);
			    txtShortDescription.setText(customGridAdapter.data.get(position).ShortDescription);

			    TextView txtGodina = (TextView) dialog.findViewById(R.id.txtGodina);
				// A null or empty field leaves its view blank. ISBN, COBISS and CIP get a label
				// prefix only when a value is present, so a book with ISBN "X" shows "ISBN: X" and
				// one with an empty ISBN shows nothing.
				if(customGridAdapter.data.get(position).Godina != null) {
					if(!customGridAdapter.data.get(position).Godina.equals(""))
						txtGodina.setText(customGridAdapter.data.get(position).Godina);
					else
						txtGodina.setText("");
				}
				else
					txtGodina.setText("");			    
			    
			    TextView txtCategories = (TextView) dialog.findViewById(R.id.txtCategories);
				if(customGridAdapter.data.get(position).Categories != null) {
					if(!customGridAdapter.data.get(position).Categories.equals(""))
						txtCategories.setText(customGridAdapter.data.get(position).Categories);
					else
						txtCategories.setText("");
				}
				else
					txtCategories.setText("");			    
			    
			    TextView txtISBN = (TextView) dialog.findViewById(R.id.txtISBN);
				if(customGridAdapter.data.get(position).ISBN != null) {
					if(!customGridAdapter.data.get(position).ISBN.equals(""))
						txtISBN.setText("ISBN: " + customGridAdapter.data.get(position).ISBN);
					else
						txtISBN.setText("");
				}
				else
					txtISBN.setText("");			    
			    
			    TextView txtCOBISS = (TextView) dialog.findViewById(R.id.txtCOBISS);
				if(customGridAdapter.data.get(position).COBISS != null) {
					if(!customGridAdapter.data.get(position).COBISS.equals(""))
						txtCOBISS.setText("COBISS: " + customGridAdapter.data.get(position).COBISS);
					else
						txtCOBISS.setText("");
				}
				else
					txtCOBISS.setText("");		    
			    
			    TextView txtCIP = (TextView) dialog.findViewById(R.id.txtCIP);
				if(customGridAdapter.data.get(position).CIP != null) {
					if(!customGridAdapter.data.get(position).CIP.equals(""))
						txtCIP.setText("CIP: " + customGridAdapter.data.get(position).CIP);
					else
						txtCIP.setText("");
				}
				else
					txtCIP.setText("");	
				
			    TextView txtPublisher = (TextView) dialog.findViewById(R.id.txtPublisher);
				if (customGridAdapter.data.get(position).Publisher != null) {
					if (!customGridAdapter.data.get(position).Publisher.equals(""))
						txtPublisher.setText("Издавач: "+ customGridAdapter.data.get(position).Publisher);
					else
						txtPublisher.setText("");
				} else
					txtPublisher.setText("");
				// The id is captured as text when the dialog opens, so sharing and adding use the
				// book that was tapped even if the list changes later.
				final String idBOOK = Integer.toString(customGridAdapter.data.get(position).IdBooks);
			    
				// Closing the detail dialog only dismisses it; the grid and the paging state are
				// left unchanged.
				Button dialogButton = (Button) dialog.findViewById(R.id.dialogbuttonok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {						
						dialog.dismiss();
					}
				});
				

				Button shareButton = (Button) dialog.findViewById(R.id.share_kop);
				if(shareButton != null) {				
					// if button is clicked, close the custom dialog
					shareButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {							
						
							dialog.dismiss();							
							// The shared text is a link built from idBOOK, sent as plain text
							// through a chooser, and the detail dialog is closed first.
							String message ="http://www.library.example/ShareBook.aspx?id=" + idBOOK;
		 					Intent share = new Intent(Intent.ACTION_SEND);
		 					share.setType("text/plain");	 				
		 					share.putExtra(Intent.EXTRA_TEXT, message);							
		 					startActivity(Intent.createChooser(share, "http://library.example"));	
						}
					});
				}

				
				Button btnDodadiVoMoiKnigi = (Button) dialog .findViewById(R.id.btnDodadiVoMoiKnigi);
				btnDodadiVoMoiKnigi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {							
						if(GlobalA.IsLogged.equals("1")) {
							// The network call runs off the UI thread. Message 19 carries its result:
							// when the book was added it closes this screen and opens Moiknigi,
							// otherwise it shows the server's message.
							new Thread(new Runnable() {
								@Override
								public void run() {
									UModuleRequest req2 = new UModuleRequest();
									req2.metod = "AddMyBook";
									req2.p1 = GlobalA.Username;
									req2.p2 = GlobalA.Password;
									req2.p3 = idBOOK;
									handler.obtainMessage(19, new Pomosna().GetPodatoci2(req2)).sendToTarget();   
							    }
							}).start();
							// The dialog is closed right away without waiting for the request; the
							// outcome arrives later through handler message 19.
							dialog.dismiss();
						}
						else
							Toast.makeText(getApplicationContext(), "Потребно е да се најавите за да може да додавате книги!",Toast.LENGTH_SHORT).show();							
					}
				});
			    
				dialog.show();
			}
		});
		
		 // Each load-more callback from the scroll listener goes to customLoadMoreDataFromApi,
		 // which decides the page from PageNum and the loading flag.
		 gridView.setOnScrollListener(new EndlessScrollListener() {
			 
		  @Override
		  public void onLoadMore(int page, int totalItemsCount) {
			  customLoadMoreDataFromApi(page);
		  }
		});

	}

	/**
	 * Created during construction on the main thread, so every message sent from the worker
	 * threads is handled on the UI thread. what 1 means res holds a book page, 2 means
	 * resCategories holds categories, and 19 carries an AddMyBook response in obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The progress dialog is dismissed under the same page test that startDialog used
				// to show it.
				if (PageNum == 0 || PageNum == 1)
					pro_dialog.dismiss();
				// A search, filter or sort sent during this fetch has cleared the grid: this
				// answer is dropped and that request goes out instead.
				if (slednoBaranje != null) {
					// slednoBaranje is cleared and loading reset before startDialog runs, so
					// startDialog starts the queued request instead of queueing it again.
					UModuleRequest req = slednoBaranje;
					slednoBaranje = null;
					loading = false;
					startDialog(req);
					return;
				}
				// The page is appended to the existing data; a reset only takes effect because
				// callers cleared the data before their request.
				populateKnigiList();
				// notify data changes to list adapater
	            customGridAdapter.notifyDataSetChanged();
				loading = false;
			}else if (msg.what == 2) {						
					populateCategories();			
			}else if (msg.what == 19 && !((UModuleResponse) msg.obj).status.equals("OK")) {
				Toast.makeText(getApplicationContext(), ((UModuleResponse) msg.obj).message, Toast.LENGTH_LONG).show();
			}else if (msg.what == 19) {						
				Toast.makeText(getApplicationContext(), "Книгата беше успешно додадена во Мои Книги!",Toast.LENGTH_SHORT).show();
				finish();
	 			Intent myIntent = new Intent(Knigoteka3.this, Moiknigi.class);
	 			startActivity(myIntent);	
			}
		}
	};
	
	/**
	 * offset from the scroll listener is not used. The page number is kept in PageNum and is only
	 * advanced when no fetch is running. Pages 0 and 1 are both the first page, so after the
	 * first load the next scroll asks for page 2, in the current Order. If loading is true, both
	 * the increment and the request are skipped.
	 */
	public void customLoadMoreDataFromApi(int offset) {
		// With loading false, PageNum 2 becomes 3 and a request for page 3 goes out with the
		// current search, categories and Order as p6.
		if (loading == false) {
			PageNum = Math.max(PageNum, 1) + 1;		
			UModuleRequest req = new UModuleRequest();
			req.metod = "GetKnigi";
			req.p1 = Integer.toString(PageNum);
			req.p2 = Integer.toString(ItemCount);
			req.p3 = SearchTerm;
			req.p4 = SearchTerm;
			req.p5 = BooksCategories;
			req.p6 = Order;
			startDialog(req);
		}
	}

	/**
	 * Appends every category object that has both Description and IdCategory; an object missing
	 * either key is skipped alone, and a response that is not a JSON array leaves Categories
	 * unchanged. Each call adds entries again, so the list is only correct if the categories are
	 * loaded once.
	 */
	private void populateCategories() {
		JSONArray niza = new JSONArray();
		try {
			niza = new JSONArray(resCategories.podatoci);
			for (int i = 0; i < niza.length(); i++) {
				try {
					JSONObject oneObject = niza.getJSONObject(i);
					String Desc = oneObject.getString("Description");
					int IdCategory = oneObject.getInt("IdCategory");
					Item item = new Item(Desc);
					item.Description = Desc;
					item.IdCategory = IdCategory;
					Categories.add(item);
				} catch (JSONException e) {
				}
			}

		} catch (JSONException e) {

		}
	}

	/**
	 * Each book object must carry all twelve keys read below; if any is missing, getString or
	 * getInt throws and only that book is skipped. For an array of three books where the second
	 * lacks ISBN, two items are appended.
	 */
	private void populateKnigiList() {
		JSONArray niza = new JSONArray();
		try {
			niza = new JSONArray(res.podatoci);
			for (int i = 0; i < niza.length(); i++) {
				try {
					JSONObject oneObject = niza.getJSONObject(i);
					String Name = oneObject.getString("Name");
					int IdBooks = oneObject.getInt("IdBooks");
					String ImageUrl = oneObject.getString("ImageUrl");
					String Author = oneObject.getString("Author");
					String ShortDescription = oneObject.getString("ShortDescription");
					String Categories = oneObject.getString("Categories");
					String Publisher = oneObject.getString("Publisher");
					String ISBN = oneObject.getString("ISBN");
					String CIP = oneObject.getString("CIP");
					String COBISS = oneObject.getString("COBISS");
					String Godina = oneObject.getString("Godina");
					String Type = oneObject.getString("Type");
					Item item = new Item(ImageUrl);
					item.Name = Name;
					item.IdBooks = IdBooks;
					item.ImageUrl = ImageUrl;
					item.Author = Author;
					item.ShortDescription = ShortDescription;
					item.Categories = Categories;
					item.Publisher = Publisher;
					item.ISBN = ISBN;
					item.CIP = CIP;
					item.COBISS = COBISS;
					item.Godina = Godina;
					item.Type  = Type;
					customGridAdapter.data.add(item);
				} catch (JSONException e) {
				}
			}

		} catch (JSONException e) {

		}
	}

	/**
	 * Runs on the main thread. If a search is started while page 3 is loading, that search waits
	 * in slednoBaranje, the page 3 answer is dropped in handler, and the search goes out next.
	 */
	private void startDialog(final UModuleRequest req) {
		// Only one book fetch runs at a time. A search, filter or sort started during a fetch
		// waits in slednoBaranje and goes out when that fetch ends (message 1). The progress
		// dialog is only shown for pages 0 and 1, so later pages load silently under the grid.
		if (loading == true) {
			slednoBaranje = req;
		} else {
			loading = true;
			if (PageNum == 0 || PageNum == 1)
				pro_dialog = ProgressDialog.show(Knigoteka3.this, "Библиотека","Податоците се вчитуваат...", true);
			new Thread(new Runnable() {
				public void run() {
					Pomosna p = new Pomosna(Knigoteka3.this);
					// Because only one book fetch runs at a time, res still holds this fetch's
					// answer when handler reads it after message 1.
					res = p.GetPodatoci2(req);
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
	}
	
	/**
	 * Not gated by the loading flag; every call starts another thread that will append a full set
	 * of categories through message 2.
	 */
	private void startDialogCategories(final UModuleRequest req) {		
			new Thread(new Runnable() {
				public void run() {
					Pomosna p = new Pomosna(Knigoteka3.this);
					resCategories = p.GetPodatoci2(req);
					handler.sendEmptyMessage(2);
				}
			}).start();
	}

	/**
	 * Checkbox k, for k from 1 to 21, shows the description of Categories entry k-1 or is hidden
	 * when that entry does not exist. With 5 categories, boxes 1 to 5 are labelled and 6 to 21 are
	 * hidden; categories past the 21st get no box.
	 */
	public void setFilters(Dialog dialog) {

		CheckBox chk01 = (CheckBox) dialog.findViewById(R.id.checkBox01);
		if (Categories.size() > 0)
			chk01.setText(Categories.get(0).Description);
		else
			chk01.setVisibility(View.GONE);

		CheckBox chk02 = (CheckBox) dialog.findViewById(R.id.checkBox02);
		if (Categories.size() > 1)
			chk02.setText(Categories.get(1).Description);
		else
			chk02.setVisibility(View.GONE);

		CheckBox chk03 = (CheckBox) dialog.findViewById(R.id.checkBox03);
		if (Categories.size() > 2)
			chk03.setText(Categories.get(2).Description);
		else
			chk03.setVisibility(View.GONE);

		CheckBox chk04 = (CheckBox) dialog.findViewById(R.id.checkBox04);
		if (Categories.size() > 3)
			chk04.setText(Categories.get(3).Description);
		else
			chk04.setVisibility(View.GONE);

		CheckBox chk05 = (CheckBox) dialog.findViewById(R.id.checkBox05);
		if (Categories.size() > 4)
			chk05.setText(Categories.get(4).Description);
		else
			chk05.setVisibility(View.GONE);

		CheckBox chk06 = (CheckBox) dialog.findViewById(R.id.checkBox06);
		if (Categories.size() > 5)
			chk06.setText(Categories.get(5).Description);
		else
			chk06.setVisibility(View.GONE);

		CheckBox chk07 = (CheckBox) dialog.findViewById(R.id.checkBox07);
		if (Categories.size() > 6)
			chk07.setText(Categories.get(6).Description);
		else
			chk07.setVisibility(View.GONE);

		CheckBox chk08 = (CheckBox) dialog.findViewById(R.id.checkBox08);
		if (Categories.size() > 7)
			chk08.setText(Categories.get(7).Description);
		else
			chk08.setVisibility(View.GONE);

		CheckBox chk09 = (CheckBox) dialog.findViewById(R.id.checkBox09);
		if (Categories.size() > 8)
			chk09.setText(Categories.get(8).Description);
		else
			chk09.setVisibility(View.GONE);

		CheckBox chk10 = (CheckBox) dialog.findViewById(R.id.checkBox10);
		if (Categories.size() > 9)
			chk10.setText(Categories.get(9).Description);
		else
			chk10.setVisibility(View.GONE);

		CheckBox chk11 = (CheckBox) dialog.findViewById(R.id.checkBox11);
		if (Categories.size() > 10)
			chk11.setText(Categories.get(10).Description);
		else
			chk11.setVisibility(View.GONE);

		CheckBox chk12 = (CheckBox) dialog.findViewById(R.id.checkBox12);
		if (Categories.size() > 11)
			chk12.setText(Categories.get(11).Description);
		else
			chk12.setVisibility(View.GONE);

		CheckBox chk13 = (CheckBox) dialog.findViewById(R.id.checkBox13);
		if (Categories.size() > 12)
			chk13.setText(Categories.get(12).Description);
		else
			chk13.setVisibility(View.GONE);

		CheckBox chk14 = (CheckBox) dialog.findViewById(R.id.checkBox14);
		if (Categories.size() > 13)
			chk14.setText(Categories.get(13).Description);
		else
			chk14.setVisibility(View.GONE);

		CheckBox chk15 = (CheckBox) dialog.findViewById(R.id.checkBox15);
		if (Categories.size() > 14)
			chk15.setText(Categories.get(14).Description);
		else
			chk15.setVisibility(View.GONE);

		CheckBox chk16 = (CheckBox) dialog.findViewById(R.id.checkBox16);
		if (Categories.size() > 15)
			chk16.setText(Categories.get(15).Description);
		else
			chk16.setVisibility(View.GONE);

		CheckBox chk17 = (CheckBox) dialog.findViewById(R.id.checkBox17);
		if (Categories.size() > 16)
			chk17.setText(Categories.get(16).Description);
		else
			chk17.setVisibility(View.GONE);

		CheckBox chk18 = (CheckBox) dialog.findViewById(R.id.checkBox18);
		if (Categories.size() > 17)
			chk18.setText(Categories.get(17).Description);
		else
			chk18.setVisibility(View.GONE);

		CheckBox chk19 = (CheckBox) dialog.findViewById(R.id.checkBox19);
		if (Categories.size() > 18)
			chk19.setText(Categories.get(18).Description);
		else
			chk19.setVisibility(View.GONE);

		CheckBox chk20 = (CheckBox) dialog.findViewById(R.id.checkBox20);
		if (Categories.size() > 19)
			chk20.setText(Categories.get(19).Description);
		else
			chk20.setVisibility(View.GONE);

		CheckBox chk21 = (CheckBox) dialog.findViewById(R.id.checkBox21);
		if (Categories.size() > 20)
			chk21.setText(Categories.get(20).Description);
		else
			chk21.setVisibility(View.GONE);
	}

	/**
	 * Unchecks all 21 boxes, hidden ones included, so a later getSelectedBooksCategories returns
	 * an empty string.
	 */
	public void resetFilters(Dialog dialog) {
		CheckBox chk01 = (CheckBox) dialog.findViewById(R.id.checkBox01);
		chk01.setChecked(false);
		
		CheckBox chk02 = (CheckBox) dialog.findViewById(R.id.checkBox02);
		chk02.setChecked(false);
		
		CheckBox chk03 = (CheckBox) dialog.findViewById(R.id.checkBox03);
		chk03.setChecked(false);
		
		CheckBox chk04 = (CheckBox) dialog.findViewById(R.id.checkBox04);
		chk04.setChecked(false);
		
		CheckBox chk05 = (CheckBox) dialog.findViewById(R.id.checkBox05);
		chk05.setChecked(false);
		
		CheckBox chk06 = (CheckBox) dialog.findViewById(R.id.checkBox06);
		chk06.setChecked(false);
		
		CheckBox chk07 = (CheckBox) dialog.findViewById(R.id.checkBox07);
		chk07.setChecked(false);
		
		CheckBox chk08 = (CheckBox) dialog.findViewById(R.id.checkBox08);
		chk08.setChecked(false);
		
		CheckBox chk09 = (CheckBox) dialog.findViewById(R.id.checkBox09);
		chk09.setChecked(false);
		
		CheckBox chk10 = (CheckBox) dialog.findViewById(R.id.checkBox10);
		chk10.setChecked(false);
		
		CheckBox chk11 = (CheckBox) dialog.findViewById(R.id.checkBox11);
		chk11.setChecked(false);
		
		CheckBox chk12 = (CheckBox) dialog.findViewById(R.id.checkBox12);
		chk12.setChecked(false);
		
		CheckBox chk13 = (CheckBox) dialog.findViewById(R.id.checkBox13);
		chk13.setChecked(false);
		
		CheckBox chk14 = (CheckBox) dialog.findViewById(R.id.checkBox14);
		chk14.setChecked(false);
		
		CheckBox chk15 = (CheckBox) dialog.findViewById(R.id.checkBox15);
		chk15.setChecked(false);
		
		CheckBox chk16 = (CheckBox) dialog.findViewById(R.id.checkBox16);
		chk16.setChecked(false);
		
		CheckBox chk17 = (CheckBox) dialog.findViewById(R.id.checkBox17);
		chk17.setChecked(false);
		
		CheckBox chk18 = (CheckBox) dialog.findViewById(R.id.checkBox18);
		chk18.setChecked(false);
		
		CheckBox chk19 = (CheckBox) dialog.findViewById(R.id.checkBox19);
		chk19.setChecked(false);
		
		CheckBox chk20 = (CheckBox) dialog.findViewById(R.id.checkBox20);
		chk20.setChecked(false);
		
		CheckBox chk21 = (CheckBox) dialog.findViewById(R.id.checkBox21);
		chk21.setChecked(false);	
	}

	/**
	 * Collects the IdCategory of each checked box whose category exists and joins them with
	 * commas. If boxes 2 and 5 are checked and their ids are 12 and 40, the string grows to
	 * "12,40," and the trailing comma is cut to give "12,40"; with no box checked the result is
	 * "".
	 */
	public String getSelectedBooksCategories(Dialog dialog) {
		String vrati = "";

		CheckBox chk01 = (CheckBox) dialog .findViewById(R.id.checkBox01);
		if (chk01.isChecked() && Categories.size() > 0)
			vrati = vrati + Integer.toString(Categories.get(0).IdCategory) + ",";
		CheckBox chk02 = (CheckBox) dialog .findViewById(R.id.checkBox02);
		if (chk02.isChecked() && Categories.size() > 1)
			vrati = vrati + Integer.toString(Categories.get(1).IdCategory) + ",";

		CheckBox chk03 = (CheckBox) dialog .findViewById(R.id.checkBox03);
		if (chk03.isChecked() && Categories.size() > 2)
			vrati = vrati + Integer.toString(Categories.get(2).IdCategory) + ",";

		CheckBox chk04 = (CheckBox) dialog .findViewById(R.id.checkBox04);
		if (chk04.isChecked() && Categories.size() > 3)
			vrati = vrati + Integer.toString(Categories.get(3).IdCategory) + ",";
					
		CheckBox chk05 = (CheckBox) dialog .findViewById(R.id.checkBox05);
		if (chk05.isChecked() && Categories.size() > 4)
			vrati = vrati + Integer.toString(Categories.get(4).IdCategory) + ",";
					
		CheckBox chk06 = (CheckBox) dialog .findViewById(R.id.checkBox06);
		if (chk06.isChecked() && Categories.size() > 5)
			vrati = vrati + Integer.toString(Categories.get(5).IdCategory) + ",";
					
		CheckBox chk07 = (CheckBox) dialog .findViewById(R.id.checkBox07);
		if (chk07.isChecked() && Categories.size() > 6)
			vrati = vrati + Integer.toString(Categories.get(6).IdCategory) + ",";
					
		CheckBox chk08 = (CheckBox) dialog .findViewById(R.id.checkBox08);
		if (chk08.isChecked() && Categories.size() > 7)
			vrati = vrati + Integer.toString(Categories.get(7).IdCategory) + ",";
					
		CheckBox chk09 = (CheckBox) dialog .findViewById(R.id.checkBox09);
		if (chk09.isChecked() && Categories.size() > 8)
			vrati = vrati + Integer.toString(Categories.get(8).IdCategory) + ",";

		CheckBox chk10 = (CheckBox) dialog .findViewById(R.id.checkBox10);
		if (chk10.isChecked() && Categories.size() > 9)
			vrati = vrati + Integer.toString(Categories.get(9).IdCategory) + ",";
					
		CheckBox chk11 = (CheckBox) dialog .findViewById(R.id.checkBox11);
		if (chk11.isChecked() && Categories.size() > 10)
			vrati = vrati + Integer.toString(Categories.get(10).IdCategory) + ",";
					
		CheckBox chk12 = (CheckBox) dialog .findViewById(R.id.checkBox12);
		if (chk12.isChecked() && Categories.size() > 11)
			vrati = vrati + Integer.toString(Categories.get(11).IdCategory) + ",";

		CheckBox chk13 = (CheckBox) dialog .findViewById(R.id.checkBox13);
		if (chk13.isChecked() && Categories.size() > 12)
			vrati = vrati + Integer.toString(Categories.get(12).IdCategory) + ",";
					
		CheckBox chk14 = (CheckBox) dialog .findViewById(R.id.checkBox14);
		if (chk14.isChecked() && Categories.size() > 13)
			vrati = vrati + Integer.toString(Categories.get(13).IdCategory) + ",";
					
		CheckBox chk15 = (CheckBox) dialog .findViewById(R.id.checkBox15);
		if (chk15.isChecked() && Categories.size() > 14)
			vrati = vrati + Integer.toString(Categories.get(14).IdCategory) + ",";
					
		CheckBox chk16 = (CheckBox) dialog .findViewById(R.id.checkBox16);
		if (chk16.isChecked() && Categories.size() > 15)
			vrati = vrati + Integer.toString(Categories.get(15).IdCategory) + ",";
					
		CheckBox chk17 = (CheckBox) dialog .findViewById(R.id.checkBox17);
		if (chk17.isChecked() && Categories.size() > 16)
			vrati = vrati + Integer.toString(Categories.get(16).IdCategory) + ",";
					
		CheckBox chk18 = (CheckBox) dialog .findViewById(R.id.checkBox18);
		if (chk18.isChecked() && Categories.size() > 17)
			vrati = vrati + Integer.toString(Categories.get(17).IdCategory) + ",";

		CheckBox chk19 = (CheckBox) dialog .findViewById(R.id.checkBox19);
		if (chk19.isChecked() && Categories.size() > 18)
			vrati = vrati + Integer.toString(Categories.get(18).IdCategory) + ",";

		CheckBox chk20 = (CheckBox) dialog .findViewById(R.id.checkBox20);
		if (chk20.isChecked() && Categories.size() > 19)
			vrati = vrati + Integer.toString(Categories.get(19).IdCategory) + ",";
					
		CheckBox chk21 = (CheckBox) dialog .findViewById(R.id.checkBox21);
		if (chk21.isChecked() && Categories.size() > 20)
			vrati = vrati + Integer.toString(Categories.get(20).IdCategory) + ",";

		if (vrati.endsWith(","))
			vrati = vrati.substring(0, vrati.length() - 1);

		return vrati;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back finishes this activity directly, and the key event is still passed on to the
	    // default handling.
	    if (keyCode ==  KeyEvent.KEYCODE_BACK) {	       
	            finish();	        
	    }	    
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The dialog is built on first use and reused, so the edit field keeps the last typed text
	 * when the dialog is opened again.
	 */
	public void showPopUpSearch(){		
		
		if (dialog_search == null) {
			
			dialog_search= 	new  Dialog(context);
			dialog_search.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_search.setContentView(R.layout.proizvodi_popup);
			dialog_search.setTitle("Title...");
			
			// Set up the window layout
		    WindowManager.LayoutParams lp = dialog_search.getWindow().getAttributes();
		    lp.dimAmount = 0.6f;
		    lp.width = ViewGroup.LayoutParams.MATCH_PARENT; 
		    
		    dialog_search.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    dialog_search.getWindow().setAttributes(lp);
			
			etxtPrebaruva = (EditText) dialog_search.findViewById(R.id.editText);
			Button btnSearch = (Button) dialog_search.findViewById(R.id.SetDateTime);
			// if button is clicked, close the custom dialog and search
			btnSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					dialog_search.dismiss();
					
	
					// A search clears BooksCategories, so it runs across all categories, while the
					// filter dialog's checkboxes keep their state. Like the other resets, it
					// restarts at page 1 with cleared data and sends no p6.
					BooksCategories = "";
					SearchTerm = etxtPrebaruva.getText().toString();
					txtSearch.setText(SearchTerm);
					divSearch.setVisibility(View.VISIBLE);
					PageNum = 1 ;
					customGridAdapter.data.clear();
					UModuleRequest req = new UModuleRequest();
					req.metod = "GetKnigi";
					req.p1 = Integer.toString(PageNum);
					req.p2 = Integer.toString(ItemCount);
					req.p3 = SearchTerm;
					req.p4 = SearchTerm;
					req.p5 = BooksCategories;
					startDialog(req);		
				}
			});
						
		}
		
			dialog_search.show();		
	}
	public void showPopUpSort(){
		
		if (dialog_sort == null) {
				
				// Slides in from the left like the side menu. Each row only sets Order and
				// dismisses; the reload happens in the dismiss listener.
				dialog_sort= 	new  Dialog(context, R.style.DialogSlideAnim);
				dialog_sort.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_sort.setContentView(R.layout.sortiraj);
				dialog_sort.setTitle("Title...");
				
				// Set up the window layout
			    WindowManager.LayoutParams lp = dialog_sort.getWindow().getAttributes();
			    lp.dimAmount = 0.6f;
			    dialog_sort.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			    
			    
			    Window window = dialog_sort.getWindow();				
				WindowManager.LayoutParams wlp = window.getAttributes();
				wlp.gravity = Gravity.LEFT;
				wlp.dimAmount=0.6f;
				window.setAttributes(wlp);
			    
				final TableRow rdbOrder1 = (TableRow) dialog_sort .findViewById(R.id.TableRow01);				
				rdbOrder1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Order = "DateReleased DESC";
						dialog_sort.dismiss();
					}
				});

				final TableRow rdbOrder2 = (TableRow) dialog_sort .findViewById(R.id.TableRow02);				
				rdbOrder2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Order = "DateReleased ASC";
						dialog_sort.dismiss();
					}
				});

				final TableRow rdbOrder3 = (TableRow) dialog_sort.findViewById(R.id.TableRow03);
				rdbOrder3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Order = "views DESC";
						dialog_sort.dismiss();
					}
				});

				final TableRow rdbOrder4 = (TableRow) dialog_sort .findViewById(R.id.TableRow04);				
				rdbOrder4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Order = "Title ASC";
						dialog_sort.dismiss();
					}
				});

				final TableRow rdbOrder5 = (TableRow) dialog_sort .findViewById(R.id.TableRow05);				
				rdbOrder5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Order = "LastName ASC";
						dialog_sort.dismiss();
					}
				});

				final TableRow rdbOrder6 = (TableRow) dialog_sort .findViewById(R.id.TableRow06);
				if (rdbOrder6 != null) {
					// When the dialog is first built after loading has started and no sort has
					// been chosen, row 6 starts highlighted.
					if(Order.equals("") && PageNum != 0)
						rdbOrder6.setBackgroundColor(Color.parseColor("#E7E7E7"));
				}
				rdbOrder6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Order = "PublishedMakedonika DESC";
						dialog_sort.dismiss();
					}
				});
				ImageButton dialogButton = (ImageButton) dialog_sort .findViewById(R.id.zatvori_drawer);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {					
						dialog_sort.dismiss();
					}
				});				
				
				// Every dismissal reloads, including closing with the X button, so even without a
				// new choice the grid is emptied and refilled from page 1 with the current Order.
				dialog_sort.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						
						// All rows are reset to white and only the row matching Order is
						// highlighted. The row 6 check reads PageNum before it is set to 1, so it
						// is highlighted whenever a page was already requested.
						rdbOrder1.setBackgroundColor(Color.parseColor("#FFFFFF"));
						rdbOrder2.setBackgroundColor(Color.parseColor("#FFFFFF"));
						rdbOrder3.setBackgroundColor(Color.parseColor("#FFFFFF"));
						rdbOrder4.setBackgroundColor(Color.parseColor("#FFFFFF"));
						rdbOrder5.setBackgroundColor(Color.parseColor("#FFFFFF"));
						rdbOrder6.setBackgroundColor(Color.parseColor("#FFFFFF"));						
						
						//update na prikaz za selektirana opcija
						if (Order.equals("DateReleased DESC"))
							rdbOrder1.setBackgroundColor(Color.parseColor("#E7E7E7"));
						else if (Order.equals("DateReleased ASC"))
							rdbOrder2.setBackgroundColor(Color.parseColor("#E7E7E7"));
						else if (Order.equals("views DESC"))
							rdbOrder3.setBackgroundColor(Color.parseColor("#E7E7E7"));
						else if (Order.equals("Title ASC"))
							rdbOrder4.setBackgroundColor(Color.parseColor("#E7E7E7"));
						else if (Order.equals("LastName ASC"))
							rdbOrder5.setBackgroundColor(Color.parseColor("#E7E7E7"));							
						else if (Order.equals("PublishedMakedonika DESC"))
							if(PageNum != 0)
								rdbOrder6.setBackgroundColor(Color.parseColor("#E7E7E7"));
						
						// Clearing and notifying before the request empties the grid at once, and
						// the progress dialog shows because PageNum is 1.
						PageNum = 1 ;
						customGridAdapter.data.clear();
						customGridAdapter.notifyDataSetChanged();

						UModuleRequest req = new UModuleRequest();
						req.metod = "GetKnigi";
						req.p1 = Integer.toString(PageNum);
						req.p2 = Integer.toString(ItemCount);
						req.p3 = SearchTerm;
						req.p4 = SearchTerm;
						req.p5 = BooksCategories;
						// Order is sent as p6 in this request and with the next pages
						// (customLoadMoreDataFromApi). The other GetKnigi requests do not set p6.
						req.p6 = Order;		
						startDialog(req);
						
					}
				});		
				
			}
			
			dialog_sort.show();			
	}
	public void showPopUpFilter(){
		
		if(dialog_filter ==  null){
			// Built once; setFilters labels the checkboxes from Categories as they stand at that
			// moment, so categories that arrive later do not relabel them.
			dialog_filter = new Dialog(context, R.style.DialogSlideAnim);
			dialog_filter.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_filter.setContentView(R.layout.filtriraj);
			dialog_filter.setTitle("Title...");
			
			// Set up the window layout
		    WindowManager.LayoutParams lp = dialog_filter.getWindow().getAttributes();
		    lp.dimAmount = 0.6f;
		    dialog_filter.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));					
		    Window window = dialog_filter.getWindow();
		    
		    WindowManager.LayoutParams wlp = window.getAttributes();
		    wlp.gravity = Gravity.LEFT;
		    wlp.dimAmount=0.6f;
		    window.setAttributes(wlp);
			
		    
			setFilters(dialog_filter);
			ImageButton dialogButton = (ImageButton) dialog_filter .findViewById(R.id.zatvori_drawer);
			// if button is clicked, close the custom dialog
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_filter.dismiss();
				}
			});
			
			Button filterKnigi = (Button) dialog_filter.findViewById(R.id.filter_knigi);
			filterKnigi.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					
						dialog_filter.dismiss();

						// The selection is read after dismissing, which is fine because the
						// dialog's views stay alive for reuse. The reload keeps the current search
						// term and sends no p6.
						BooksCategories = getSelectedBooksCategories(dialog_filter);
						PageNum = 1 ;
						customGridAdapter.data.clear();
						customGridAdapter.notifyDataSetChanged();
						UModuleRequest req = new UModuleRequest();
						req.metod = "GetKnigi";
						req.p1 = Integer.toString(PageNum);
						req.p2 = Integer.toString(ItemCount);
						req.p3 = SearchTerm;
						req.p4 = SearchTerm;
						req.p5 = BooksCategories;
						startDialog(req);
					
				}
			});
			
			
			Button filterReset = (Button) dialog_filter.findViewById(R.id.filter_reset);
			filterReset.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
										
						// Reset unchecks every box and reloads all categories without closing the
						// dialog.
						resetFilters(dialog_filter);
						BooksCategories = "";
						PageNum = 1 ;
						customGridAdapter.data.clear();
						customGridAdapter.notifyDataSetChanged();
						UModuleRequest req = new UModuleRequest();
						req.metod = "GetKnigi";
						req.p1 = Integer.toString(PageNum);
						req.p2 = Integer.toString(ItemCount);
						req.p3 = SearchTerm;
						req.p4 = SearchTerm;
						req.p5 = BooksCategories;
						startDialog(req);
				}
			});			
		}
		
		dialog_filter.show();
	}
	
	public void showPopUpKontakt(){		
		if(dialog_kontakt == null){			
			// Built on first use and reused afterwards; each button is wired only when present in
			// the layout.
			dialog_kontakt = new Dialog(context);
			dialog_kontakt.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_kontakt.setContentView(R.layout.kontakt_popup);
			dialog_kontakt.setTitle("Title...");
		
			// Set up the window layout		    
		    WindowManager.LayoutParams lp = dialog_kontakt.getWindow().getAttributes();
		    lp.dimAmount = 0.6f;
		    dialog_kontakt.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		    Window window = dialog_kontakt.getWindow();	
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.dimAmount=0.6f;
			window.setAttributes(wlp);
			
			Button dialogButton = (Button) dialog_kontakt.findViewById(R.id.otkazi);
			if(dialogButton != null) {
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						dialog_kontakt.dismiss();
					}
				});
			}
			
			Button email_send = (Button) dialog_kontakt.findViewById(R.id.email_send);
			if(email_send != null) {
				// if button is clicked, open an e-mail client
				email_send.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						
						// The message/rfc822 type narrows the chooser to mail clients, and the
						// recipient, subject and empty body are filled in beforehand. If no
						// activity can take the intent, the exception is caught and a toast is
						// shown.
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("message/rfc822");
						i.putExtra(Intent.EXTRA_EMAIL,new String[] { "info@library.example" });
						i.putExtra(Intent.EXTRA_SUBJECT, "Контакт:");
						i.putExtra(Intent.EXTRA_TEXT, "");
						try {
							startActivity(Intent.createChooser(i,"Прати e-mail..."));
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(Knigoteka3.this,"Немате инсталирано ниту еден e-mail клиент!",Toast.LENGTH_SHORT).show();
						}	
					}
				});
			}			
		}	
				
		dialog_kontakt.show();		
	}	
		

	/**
	 * Small and normal screens are locked to portrait and Settings.setOrientation gets "0". Large
	 * and xlarge screens fall through both checks and keep their orientation.
	 */
	public void SetSettingsForScreenResolutionLayout() {
		// Postavki za Orientacija zavisni od golemina na ekranot

		//ako ne e ekran za xlarge tablet
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			//ako e screeno za smal telefon i smal tablet
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Settings.setOrientation("0");
			}

			//ako e screeno so normalna golemina
			else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Settings.setOrientation("0");
			}
		} 		
	} 
}
