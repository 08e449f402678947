/*
 * Fetches a banner list once, keeps it in the static list baneri, and shows banner images in two
 * static ImageButtons. When the list is empty, each Get method starts a worker thread that stores
 * the response in the shared field res and posts code 241 or 242 to handler. The handler parses
 * the "Table" array of that response into Banner objects and then calls the matching Set method.
 * Once the list is filled, the Get methods skip the request and show an image at once. Callers
 * must assign the image buttons first; while a button is null, its Set method does nothing.
 */
package com.brireno.makedonika;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Banners {

	public static ImageButton imgReklamaKnigoteka = null;
	public static ImageButton imgReklamaMoiKnigi = null;
	public static List<Banner> baneri = new ArrayList<Banner>();
	/**
	 * Written by the worker thread just before it posts its message and read by the handler, so
	 * the handler parses the most recent answer.
	 */
	public static UModuleResponse res;

	public static void GetBannersKnigoteka() {

			// An empty list means no answer has been parsed yet, so each call made in that state
			// starts its own request thread.
			if (baneri.size() == 0) {

				final UModuleRequest req = new UModuleRequest();
				req.metod = "GetBanners";

				
				new Thread(new Runnable() {

					@Override
					public void run() {

						final Pomosna pomosna = new Pomosna();
						res = pomosna.GetPodatoci2(req);
						// The code 241 tells the handler to show the first screen's banner after
						// parsing.
						handler.sendEmptyMessage(241);

					}
				}).start();

			} else {
				SetBannersKnigoteka();
			}
		

	}
	
	public static void GetBannersMoiKnigi() {
			if (baneri.size() == 0) {

				final UModuleRequest req = new UModuleRequest();
				req.metod = "GetBanners";

				new Thread(new Runnable() {

					@Override
					public void run() {

						Pomosna pomosna = new Pomosna();
						res = pomosna.GetPodatoci2(req);
						// The code 242 selects the second screen's banner in the handler.
						handler.sendEmptyMessage(242);
					}
				}).start();
				
				Log.e("aaa:", "aaa: baner size=0");
			}
			else {
				Log.e("aaa:", "aaa: pred setBannersMoiKnigi");
				SetBannersMoiKnigi();
			}
		}

	

	/**
	 * handleMessage runs on the looper thread the handler was created with, so the list is filled
	 * and the views are set there rather than on the worker thread.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == 241 || msg.what == 242) {
				
				JSONArray niza = new JSONArray();
				

				try {
					// If the response is not JSON or has no "Table" key, the exception is printed
					// and niza stays empty, so nothing is added and the Set methods find an empty
					// list.
					JSONObject json = new JSONObject(res.podatoci);

					niza = new JSONArray(json.getString("Table"));

				} catch (JSONException e) {

					e.printStackTrace();
				}

				// Both screens may ask before the first answer comes: a later answer adds no
				// banner a second time.
				if (baneri.size() > 0) {
					niza = new JSONArray();
				}
					

				// An element that lacks either key is logged and skipped, and the remaining
				// elements are still added.
				for (int i = 0; i < niza.length(); i++) {
					try {

						JSONObject oneObject = niza.getJSONObject(i);

						Banner banner = new Banner();

						// ImageUrl is the BannerUrl value appended to a fixed host prefix, while
						// LinkUrl is kept exactly as received.
						banner.ImageUrl = "http://bookstore.example/"
								+ oneObject.getString("BannerUrl");
						banner.LinkUrl = oneObject.getString("LinkUrl");

						baneri.add(banner);

					} catch (Exception ex) {
						Log.e("vv", "vv:" + ex.getMessage());
					}
				}
				
				Log.e("vv", "vv(baneri_size):" + Integer.toString(baneri.size()));

				// The message code decides which button gets an image, using the list just filled
				// or the one an earlier answer left.
				if (msg.what == 241) {
					SetBannersKnigoteka();
					return;
				}

				if (msg.what == 242) {
					SetBannersMoiKnigi();
					return;
				}
			}
		}
	};

	// Glavna knigoteka
	public static void SetBannersKnigoteka() {

		if (baneri.size() > 0) {

			if (imgReklamaKnigoteka != null) {

				String imageUrl = baneri.get(0).ImageUrl;

				ImageLoader imageLoader = ImageLoader.getInstance();

				// The image is cached in memory and on disc, and the view is cleared before
				// loading so an old image is not shown while the new one loads.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.resetViewBeforeLoading(true)
						.showImageForEmptyUri(0)
						.showImageOnFail(0)
						.showImageOnLoading(0)
						.build();

				imageLoader.displayImage(imageUrl, imgReklamaKnigoteka, options);

			}

		}

	}

	public static void SetBannersMoiKnigi() {

		if (baneri.size() > 0) {

			if (imgReklamaMoiKnigi != null) {

				 // Picks the second banner when there are at least two, so the screens differ; for
				 // example, three banners give index 1 and a single banner gives index 0, the same
				 // image as the first screen.
				 int banerId = 0;
				if (baneri.size() > 1)
					banerId = 1;

				String imageUrl = baneri.get(banerId).ImageUrl;

				ImageLoader imageLoader = ImageLoader.getInstance();

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisc(true)
						.resetViewBeforeLoading(true).showImageForEmptyUri(0)
						.showImageOnFail(0).showImageOnLoading(0)
						.build();

				imageLoader.displayImage(imageUrl, imgReklamaMoiKnigi, options);
			}

		}

	}

}
