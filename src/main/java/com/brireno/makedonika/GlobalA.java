/*
 * Holds the app's shared state as static fields, along with the helpers that act on it. That state
 * covers the open database, the reader screen's views, the user's credentials and the lists of
 * local, online and pending books. A book sync runs as a chain through MessageHandler: Sinh1 sends
 * deletions and posts message 2, which calls Sinh2 to fetch the user's books. The reply in res
 * triggers message 1, and that message runs Sinhronizacija2 on a worker thread to drop local books
 * missing online and download new ones. Other helpers download and unzip files, load books from
 * the Books table and toggle the reader menu on the UI thread. db, mContext and the view fields
 * must be set before the methods that use them are called.
 */
package com.brireno.makedonika;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mk.com.semos.makedonikan.objekti.AKniga;
import mk.com.semos.makedonikan.objekti.HTMLObject;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GlobalA {
/**************************************************************************************************/
	
	//WEBVIEW OBJECTS
	public static WebView web1;
	public static WebView webInternet;
	public static WebAppInterface webInterface1;
	
	//Book
	public static int BookToOpen=0;	
	/**
	 * Every database helper here uses this directly, so it must be open before InitLocalBooks,
	 * InitSearchBooks, updateSettings or a sync runs.
	 */
	public static SQLiteDatabase db;
	
	/**
	 * SetMenu and SetMenuSokrieno cast this to Activity, so it must hold an Activity when they are
	 * called.
	 */
	public static Context mContext;	//GLOBALNO
	public static Timer t1;

	public static TextView txtNumberOfPages2;
	public static TextView txtNumberOfPages;
	public static TextView txtCurrentPage;
	
	public static TextView txtCurrentPage2;
	public static TextView txtOdLabel;
	
	
	public static ImageView imgSenka1;
	public static ImageView imgSenka2;
	public static SeekBar seekBar;
	public static LinearLayout llMenu;
	public static LinearLayout llLoading;
	
	public static LinearLayout llSkrolerStrani;
	public static LinearLayout llObicenBrojNaStrani;
	
	/**
	 * Written by setNPage and parsed with Integer.parseInt by message 99, so it must hold a whole
	 * number such as "240".
	 */
	public static String NPage;
	public static String Zabeleska="";
	public static CustomGridView3 customGridAdapter;
	public static List<TOC> TOCzaKniga= new ArrayList<TOC>();
	
	public static RelativeLayout rel;
	
	public static LinearLayout llKnigiPrevzemanje;
	public static String Username="";
	public static String Password="";
	public static String Name="";
	public static String IdUser="";
	public static String IsLogged="";
	public static String DeviceId="";
    /**
     * Sinhronizacija2 checks this once per book, before each download; setting it stops the
     * downloads that remain.
     */
    public static boolean KillSync=false;
	
	public static boolean IsSwipe=false;
	/**
	 * Written by the worker threads of startDialog and Sinh1 and read by message 1 in
	 * MessageHandler; Sinhronizacija2 keeps its own local response, so it does not overwrite this
	 * one.
	 */
	public static UModuleResponse res;
	
	public static List<Integer> fordeleteBooks = new ArrayList<Integer>();
	
	public static boolean IsSearchMode=false;
	public static HTMLObject HTMLParent=null;
	public static HTMLObject HTMLChild=null;
	public static String Link="";
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initialises GlobalA, so
	 * MessageHandler and every handler.post here run on that thread.
	 */
	static Handler handler = new MessageHandler();
	
	/**
	 * Mirrors the Books table: InitLocalBooks fills it, and Sinhronizacija2 adds each book it
	 * saves.
	 */
	public static List<AKniga> localBooks= new ArrayList<AKniga>();
	public static List<AKniga> onlineBooks= new ArrayList<AKniga>();
	/**
	 * Books removed on the device that the server must still drop; Sinhronizacija1 drains it.
	 */
	public static List<AKniga> deletedBooks= new ArrayList<AKniga>();
	

	/**
	 * Working list of Sinhronizacija2: online books with no local copy, emptied at the end of
	 * every run.
	 */
	public static List<AKniga> fordownloadBooks= new ArrayList<AKniga>();
	public static List<AKniga> forlocaldeleteBooks= new ArrayList<AKniga>();
	public static List<AKniga> forserverdeleteBooks= new ArrayList<AKniga>();	
	
	
	public static List<AKniga> searchBooks= new ArrayList<AKniga>();
		
	
	
	/**
	 * Runs the request on a new thread so the network call stays off the caller's thread, stores
	 * the reply in res and posts message 1, which then starts Sinhronizacija2.
	 */
	private static void startDialog(final UModuleRequest req) {	
		new Thread(new Runnable() {
            public void run() {
        	    Pomosna p = new Pomosna();     
        	    res=p.GetPodatoci2(req);        	    
        	    handler.sendEmptyMessage(1);				
            }
		}).start();		
	}
	
	
	/**
	 * Returns the app folder on external storage without a trailing slash and creates it when
	 * missing; callers append "/" themselves.
	 */
	public static String getSdCardPath()
	{
		String directory_path;
		directory_path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/makedonika";
    	File directory = new File(directory_path);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory_path;
	}
	
	/**
	 * First step of a sync, taking comma-separated ids. With an empty string no request is sent,
	 * but message 2 is still posted, so the chain always goes on to Sinh2.
	 */
	public static void Sinh1(String idBooks)
	{		
		final UModuleRequest req = new UModuleRequest();    
	    req.metod="DeleteMyBook";
	    req.p1=Username;
	    req.p2=Password;
	    req.p3=idBooks;
	    Log.e("booksync2010","booksync2010::"+req.p3);
	    new Thread(new Runnable() {
            public void run() {
            	  if(!req.p3.equals("")){
        		   Pomosna p = new Pomosna();     
            	   res=p.GetPodatoci2(req);
            	  }
            	   handler.sendEmptyMessage(2);  
            }
		}).start();		
	}
	
	public static void Sinh2()
	{
		final UModuleRequest req = new UModuleRequest();    
	    req.metod="GetMyBooks";
	    req.p1=Username;
	    req.p2=Password;
	    req.p3="1";
	    req.p4="1000";
	    
	    startDialog(req);
	}
	
	public static void setNPage(final String nPage)
	{
        // The Handler is tied to the calling thread's Looper; after 500 ms, message 99 writes the
        // count to the label and to the seekBar maximum.
        new Handler().postDelayed(new Runnable() {
           public void run() {
        	    
        	    NPage=nPage;
        	    handler.sendEmptyMessage(99);
        	    
           }
        }, 500);	
	}
	
	
	/**
	 * Rebuilds TOCzaKniga from a JSON array of objects carrying href, spineIndex, title and nivo.
	 * An entry missing a key or of the wrong type is skipped, and a string that is not an array
	 * leaves the list empty.
	 */
	public static void setTOC(String listaTOC)
	{ 
		TOCzaKniga.clear();
		JSONArray ja = new JSONArray();
		try {
		 ja = new JSONArray(listaTOC);			
		  for (int i = 0; i < ja.length(); i++) {
		   JSONObject oneObject = null;
		   try {
		    oneObject = ja.getJSONObject(i);
		    
		    String href=oneObject.getString("href"); 
		    int spineIndex=oneObject.getInt("spineIndex");
		    String title=oneObject.getString("title"); 
		    String nivo=oneObject.getString("nivo");
		    
		    TOCzaKniga.add(new TOC(href,spineIndex,title,nivo));
		   	
		   } catch (JSONException e) {
		    // Pretpostavi deka JSON strukturata e okej
		   }
		  } 
		  
		 } catch (JSONException e) {
		  // najverojatno ne e okej           
		 }      		
	}
	
	/**
	 * The UPDATE has no WHERE clause, so the current Settings values are written into every row of
	 * the Settings table.
	 */
	public static void updateSettings()
	{
		    db.execSQL("UPDATE Settings SET FontSize='"+Settings.getFontSize()+"',MarginSize='"+Settings.getMarginSize()+"',theme='"+Settings.getTheme()+"',FontFamily='"+Settings.getFontFamily()+"'"+", textAlign='"+Settings.getTextAlign()+"'"+", Orientation='"+Settings.getOrientation()+"'"+";"); 		
	}
	
	
	/**
	 * The loop puts a comma before every id and the first one is then cut off, so ids 4, 17 and 9
	 * give "4,17,9". The list and the DeletedBooks table are both emptied, and no pending ids give
	 * an empty string.
	 */
	public static String Sinhronizacija1()
	{
		String idBooks="";
		for(int i=0;i<deletedBooks.size();i++)
		{
			idBooks=idBooks+","+Integer.toString(deletedBooks.get(i).IdBooks);
		}
		deletedBooks.clear();
		db.execSQL("DELETE FROM DeletedBooks");
		if(!idBooks.equals(""))
		{
		idBooks=idBooks.substring(1);
		}
		return idBooks;
	}
	
	
	public static void Sinhronizacija2(String onlineB)
	{		
		// This list is cleared before parsing, so an unreadable reply returns with it empty while
		// local rows and files stay as they are.
		onlineBooks.clear();
		
		JSONArray niza = new JSONArray();
		JSONObject o;
		try {
			o = new JSONObject(onlineB);
			
		  // The reply must be a JSON object whose "Table" value is a string that itself holds the
		  // array of books.
		  niza = new JSONArray(o.getString("Table"));			    		  		 		
		 } catch (JSONException e) {
		  e.printStackTrace();
		  //Greshka ili necitliv odgovor ne e lista na knigi: lokalnite knigi ostanuvaat kako shto se
		  return;
		 }
		
		
	//**********************************************************************************************
		//Pravi lista onlineBooks od IDKniga na site online knigi		  
		
		int i;
        for(i=0;i<niza.length();i++)
        {
        	// An entry missing any field is skipped. Apostrophes in author, title and type become
        	// backticks.
        	try {
        		JSONObject oneObject = niza.getJSONObject(i);
        		AKniga b = new AKniga();
            	b.IdBooks=oneObject.getInt("IdBooks");
            	b.ImageUrl="http://library.example/"+oneObject.getString("BookImageUrl");
            	b.Author=oneObject.getString("FirstNameLastName").replace("'", "`");
            	b.Name=oneObject.getString("Title").replace("'", "`");
            	b.Categories=oneObject.getString("Type").replace("'", "`");
            	onlineBooks.add(b);	
        	}
        	catch (Exception e)
        	{

        	}
        	
        }
        
        //Lokalnite knigi koi gi nema online odat vo listata za brishenje
        for(i=0;i<localBooks.size();i++)
        {
			 // Nested linear scans match books by IdBooks alone; a local book with no online match
			 // is queued for local deletion.
			 int najdeni=0;
			 for(int j=0;j<onlineBooks.size();j++)
			 {
				 if(localBooks.get(i).IdBooks==onlineBooks.get(j).IdBooks)
				 {
					 najdeni=najdeni+1;
					 break;
				 }
			 }
			 if(najdeni==0)
			 {
			 forlocaldeleteBooks.add(localBooks.get(i));    //stavi knigite vo delete lista 			   			 
			 }			 
        }
        Log.e("forlocaldeleteBooks.size","vcc(0)="+forlocaldeleteBooks.size());
        
        Log.e("localBooks.size","vcc(1)="+localBooks.size());
        Log.e("onlineBooks.size","vcc(2)="+onlineBooks.size());
        
        //Sporedi online knigi so lokalni knigi, da najde sto treba da se prevzeme
        for(i=0;i<onlineBooks.size();i++)
        {
			 // Online books with no local match are queued for download.
			 int najdeni=0;
			 for(int j=0;j<localBooks.size();j++)
			 {
				 if(localBooks.get(j).IdBooks==onlineBooks.get(i).IdBooks)
				 {
					 najdeni=najdeni+1;
					 break;
				 }
			 }
			 if(najdeni==0)
			 {
			 fordownloadBooks.add(onlineBooks.get(i));
			 Log.e("Bookinfo1:","Bookinfo1:"+onlineBooks.get(i).Categories);
			 }
        }
		            
		        
        //Podgotvi go stringot za delete od lokalnata so id kniga
		        String keepDeleteids="";
		        for(i=0;i<forlocaldeleteBooks.size();i++)
		        {
		        	keepDeleteids=keepDeleteids+","+Integer.toString(forlocaldeleteBooks.get(i).IdBooks);
		        }
			    if(!keepDeleteids.equals(""))
			    {
			    keepDeleteids=keepDeleteids.substring(1);
			    Log.e("delete","vcc(4)="+keepDeleteids);
			    // The IN list is built from int ids only. The deleted rows stay in localBooks
			    // until InitLocalBooks reloads it.
			    db.execSQL("DELETE FROM Books WHERE IdKniga IN ("+keepDeleteids+")");
				forlocaldeleteBooks.clear();
			    }
			    
			    
		        //Prevzemi ja slikata i epub datotekata za sekoja nova kniga
			    for(i=0;i<fordownloadBooks.size();i++)
			    {
			    	
			       // A break here still reaches the clear below, so the unfinished books are found
			       // again by the comparison on the next sync.
			       if(KillSync)
			       {
			    	   break;
			       }
		        		    	
		           Log.e("booksync1","Vleze vo fordownloadbooks");					  
				   String ImageURL=fordownloadBooks.get(i).ImageUrl;
				   // The cover is saved as i_<id>.jpg in the app folder. ImageUrl is pointed at
				   // that file whatever DownloadFromUrl returns.
				   String file_i=getSdCardPath()+"/i_"+Integer.toString(fordownloadBooks.get(i).IdBooks)+".jpg";
				   Log.e("file_i","ak "+file_i);
				   Log.e("file_u","ak "+getSdCardPath()+"");
				   
				   DownloadFromUrl(ImageURL, file_i);				   
				   fordownloadBooks.get(i).ImageUrl=file_i;				   				   
					
			   			final UModuleRequest req = new UModuleRequest();    
			   	 	    req.metod="GetBookMobile";
			   			req.p1=Username;
			   			req.p2=Password;
			   			req.p3=Integer.toString(fordownloadBooks.get(i).IdBooks);
			   			req.p4=DeviceId;
			   			 Pomosna p = new Pomosna();     
			   			 // A local response, so the shared res that holds the GetMyBooks reply is
			   			 // left intact.
			   			 UModuleResponse res=p.GetPodatoci2(req);
			   		// Only the lower-cased copy builds the URL, while the file name below comes
			   		// from the original and keeps its case. For example, data
			   		// "Upload\Books\Abc.epub" gives the URL path "upload/books/abc.epub" and the
			   		// file name "Abc.epub".
			   		String epubURL=res.data.toLowerCase();			    
			   		   if(epubURL!=null){
							   if(epubURL.length()>0)
							   {
								  if(epubURL.contains("upload"))
								  {
								   String epubURL_fordownload="http://library.example/"+epubURL.substring(epubURL.indexOf("upload")).replace("\\", "/");								
								   Log.e("booksync99","booksync99::"+epubURL_fordownload);
								   Log.e("booksync99","booksync99::"+res.data);
								   //Samo imeto na datotekata, posle posledniot backslash ili slash, za da ostane vo papkata
								   int index=Math.max(res.data.lastIndexOf("\\"), res.data.lastIndexOf("/"));
								   String OnlyFileName=res.data.substring(index+1);
								   							   
								   Log.e("booksync99","booksync99::"+OnlyFileName);
									   
							       String epubfileName=getSdCardPath()+"/"+OnlyFileName;
							       Log.e("booksync1",epubURL_fordownload);
							       // The cover saved above stays on disk when this download fails.
							       if(!DownloadFromUrl(epubURL_fordownload, epubfileName))
							       {
							    	   continue;   //ne e prevzemena: ne se zapishuva, se probuva pri slednata sinhronizacija
							       }
							    
							       Log.e("Bookinfo2:","Bookinfo2:"+fordownloadBooks.get(i).Categories);
							       // Bound parameters keep the values intact. BookLower joins the
							       // lower-case title and author with a space, and InitSearchBooks
							       // searches that column.
							       db.execSQL("INSERT INTO Books (IdKniga, BookUrl, ImageUrl, Author, BookName, BookLower, BookCategories) VALUES (?,?,?,?,?,?,?);", new Object[]{fordownloadBooks.get(i).IdBooks, epubfileName, file_i, fordownloadBooks.get(i).Author, fordownloadBooks.get(i).Name, fordownloadBooks.get(i).Name.toLowerCase()+" "+fordownloadBooks.get(i).Author.toLowerCase(), fordownloadBooks.get(i).Categories});
								   
							       fordownloadBooks.get(i).BookUrl=epubfileName; 
							       
							       // Adding the book here as well means a later sync in the same
							       // session does not queue it for download again.
							       localBooks.add(fordownloadBooks.get(i));
							       
							       Item i1 = new Item("file://"+fordownloadBooks.get(i).ImageUrl); 
							       i1.Name=fordownloadBooks.get(i).Name;
							       i1.IdBooks=fordownloadBooks.get(i).IdBooks;
							       i1.ImageUrl="file://"+fordownloadBooks.get(i).ImageUrl;
							       i1.Author=fordownloadBooks.get(i).Author;
							       i1.ShortDescription="";
							       i1.Categories=fordownloadBooks.get(i).Categories;
							       i1.Publisher=""; 
							       i1.ISBN="";
							       i1.CIP="";
							       i1.COBISS="";
							       i1.title="file://"+fordownloadBooks.get(i).ImageUrl;
							       i1.BookUrl=fordownloadBooks.get(i).BookUrl;
							        
							       //Listata na mrezata se menuva samo na UI nishkata, pred porakata 88
							       handler.post(new Runnable() {
							           public void run() {
							               // Skips a book already in the grid, and leaves the grid
							               // alone while search results are shown.
							               if(!checkBeforeAdd(i1.IdBooks) && !IsSearchMode)
							               {
							            	 customGridAdapter.data.add(i1); 
							               }
							           }
							       });
							       handler.sendEmptyMessage(88);
							      	 
							       
							       // Sent only after the book is saved, for the same id; its reply
							       // is ignored.
							       final UModuleRequest req2 = new UModuleRequest();    
							       req2.metod="DeleteBookMobile";
							       req2.p1=Username;
							       req2.p2=Password;
							       req2.p3=Integer.toString(fordownloadBooks.get(i).IdBooks);
							       Pomosna pp = new Pomosna();
							       pp.GetPodatoci2(req2);		 				 
								  }
							   }						  						  
			   		   } 
			    }
			    
			    fordownloadBooks.clear();		    		        		
	}
	

	
	/**
	 * Spaces in the URL become %20. The whole body is read into memory and the target file is
	 * opened only afterwards, so a failed read leaves that file untouched; any IOException returns
	 * false.
	 */
	public static boolean DownloadFromUrl(String fileURL, String fileName) {  //this is the downloader method; false when nothing was saved
	    try {
	        URL url = new URL(fileURL.replaceAll(" ", "%20"));
	        File file = new File(fileName);

	        Log.d("ImageManager", "download begining");
	        Log.d("ImageManager", "download url:" + url);
	        Log.d("ImageManager", "downloaded file name:" + fileName);
	       
	       
	        URLConnection ucon = url.openConnection();
	        ByteArrayBuffer baf = new ByteArrayBuffer(50);
	        try (InputStream is = ucon.getInputStream()) {
	            BufferedInputStream bis = new BufferedInputStream(is);

	            int current = 0;
	            // Reads one byte per call from the buffered stream; the ByteArrayBuffer starts at
	            // 50 bytes and grows as bytes are appended.
	            while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	            }
	        }

	       
	        try (FileOutputStream fos = new FileOutputStream(file)) {
	            fos.write(baf.toByteArray());
	        }

	    } catch (IOException e) {
	        Log.d("ImageManager", "error download: " + e);
	        return false;
	    }
	    return true;
	}
	
	
	
	
	
	/**
	 * path and zipname are joined as they are, so path must end with a separator. For example,
	 * "/sd/mk/" and "b.zip" read "/sd/mk/b.zip" and extract under "/sd/mk/".
	 */
	public static boolean unpackZip(String path, String zipname)
	     {       
	      InputStream is;
	      ZipInputStream zis;
	      try 
	      {
	          String filename;
	          is = new FileInputStream(path + zipname);
	          zis = new ZipInputStream(new BufferedInputStream(is));        
	          ZipEntry ze;
	          byte[] buffer = new byte[1024];
	          int count;

	          while ((ze = zis.getNextEntry()) != null) 
	          {
	          // zapis vo fileot
	             filename = ze.getName();
	             // resolveEntry throws for an entry that would land outside path; the catch then
	             // returns false, with earlier entries already written.
	             File entryFile = resolveEntry(path, filename);

	             // Need to create directories if not exists, or
	             // it will generate an Exception...
	             if (ze.isDirectory()) {
	                File fmd = entryFile;
	                fmd.mkdirs();
	                continue;
	             }

	             // Parent folders come only from directory entries seen earlier, so a file inside
	             // a folder not yet created fails and the method returns false.
	             FileOutputStream fout = new FileOutputStream(entryFile);

	             while ((count = zis.read(buffer)) != -1) 
	             {
	              fout.write(buffer, 0, count);             
	             }

	             fout.close();               
	             zis.closeEntry();
	          }

	          zis.close();
	          Log.e("booksync4","uspeh");
	      } 
	      catch(IOException e)
	      {
	          e.printStackTrace();
	          Log.e("booksync4",String.valueOf(e.getMessage()));
	          return false;
	      }

	     return true;
		}			
	
	
	/**
	 * Works like unpackZip but skips directory entries, copies one byte at a time and reports
	 * failure only in the log. _targetLocation is also joined without adding a separator.
	 */
	public static void unzip(String _zipFile, String _targetLocation) {
		 
	    try
	    { 
	        FileInputStream fin = new FileInputStream(_zipFile);
	        ZipInputStream zin = new ZipInputStream(fin);        
	        ZipEntry ze = null;
	        while ((ze = zin.getNextEntry()) != null) {

	            if(!ze.isDirectory()) {
	                FileOutputStream fout = new FileOutputStream(resolveEntry(_targetLocation, ze.getName()));            
	                for (int c = zin.read(); c != -1; c = zin.read()) {
	                    fout.write(c);
	                }

	                zin.closeEntry();
	                fout.close();
	            }
	        }
	        zin.close(); 
	        Log.e("booksync3","completed succesfully");
	    } 
	    catch(Exception e) 
	    {
	        System.out.println(e);
	        Log.e("booksync3",String.valueOf(e.getMessage()));
	    }

	}	
	
	
	/**
	 * Compares canonical paths, so ".." parts are resolved. For example, base "/sd/mk/" and name
	 * "../x" give "/sd/x", which lacks the "/sd/mk/" prefix and is rejected.
	 */
	private static File resolveEntry(String base, String name) throws IOException {
		File target = new File(base + name);
		String basePath = new File(base.length() == 0 ? "." : base).getCanonicalPath();
		// The separator stops a sibling such as "/sd/mk2" from passing the prefix test for
		// "/sd/mk/"; an empty base is checked against the current directory.
		if ((base.length() == 0 || base.endsWith("/") || base.endsWith(File.separator))
				&& !basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Zip entry is outside of the target folder: " + name);
		}
		return target;
	}
	
	/**
	 * Deletes the children first, since File.delete fails on a directory that still has entries.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	//Gi vcituva lokalnite knigi od bazata
	public static void InitLocalBooks()
	{
		// Reloads localBooks from scratch on every call, so its contents always match the Books
		// table at the moment of the query.
		localBooks.clear();
		Cursor c3=db.rawQuery("SELECT * FROM Books",null);
	    if(c3.getCount()!=0){  
	    while (c3.moveToNext()){
	     
	    	 AKniga kniga= new AKniga();
	    	 // Reads by column position (0 id, 1 name, 8 book file, 9 cover, 10 author, 13
	    	 // categories), so it depends on the Books table's column order.
	    	 kniga.IdBooks=c3.getInt(0);
	    	 kniga.Name=c3.getString(1);    	 
	    	 kniga.Author=c3.getString(10);
	    	 kniga.ImageUrl=c3.getString(9);    	 
	    	 kniga.BookUrl=c3.getString(8);
	    	 kniga.Categories=c3.getString(13);
	    	 try{
	    	 Log.e("Bookinfo3:","Bookinfo3:"+c3.getString(13));
	    	 }
	    	 catch(Exception ex)
	    	 {
	    		  Log.e("Bookinfo3:(ex)","Bookinfo3:"+ex.getMessage());
	    	 }
	    	 localBooks.add(kniga);        
	     
	    }
	    }
	    c3.close();
	                	
	}
	
	//Query na search
	public static void InitSearchBooks(String searchTerm)
	{
		searchBooks.clear();
		// The term is bound as a parameter and wrapped in % so it matches anywhere in BookLower,
		// that is in the title or the author.
		Cursor c3=db.rawQuery("SELECT * FROM Books WHERE BookLower LIKE ? COLLATE NOCASE",new String[]{"%"+searchTerm.toLowerCase()+"%"});
	    if(c3.getCount()!=0){  
	    while (c3.moveToNext()){
	     
	    	 AKniga kniga= new AKniga();
	    	 kniga.IdBooks=c3.getInt(0);
	    	 kniga.Name=c3.getString(1);    	 
	    	 kniga.Author=c3.getString(10);
	    	 kniga.ImageUrl=c3.getString(9);    	 
	    	 kniga.BookUrl=c3.getString(8);
	    	 kniga.Categories=c3.getString(13);
	    	 searchBooks.add(kniga); 
	    }
	    }
	    c3.close();
	                	
	}
	
	/**
	 * Waits 1000 ms on a Handler of the calling thread, then calls the page's setTapped function
	 * with the value in single quotes.
	 */
	public static void setTap(final WebView view, final String IsTapped)
	{
        new Handler().postDelayed(new Runnable() {
           public void run() {
        	   
        	   view.loadUrl("javascript:setTapped('" + IsTapped+ "');");
        	   Log.i("tag", "This'll run 1000 milliseconds later");
           }
        }, 1000);        	
	}
	
	
	/**
	 * Linear scan of the grid's data for the id; the sync calls it on the handler's thread before
	 * adding a downloaded book.
	 */
	public static boolean checkBeforeAdd(int IdBooks)
	{
		boolean vrati=false;
		for(int i=0;i<customGridAdapter.data.size();i++)
		{
			if(customGridAdapter.data.get(i).IdBooks==IdBooks)
			{
				vrati=true;
				break;
			}
		}
		return vrati;
	}
	
	
	/**
	 * Toggles the reader menu on the UI thread. Hiding also hides imgSenka1/2, the page labels and
	 * the slider, and shows llObicenBrojNaStrani unless Book.IsSlikovnica is set; showing does the
	 * reverse.
	 */
	public static void SetMenu()
	{
	    ((Activity) GlobalA.mContext).runOnUiThread(new Runnable() {
	        public void run() {
	        // Looked up from R.id.slider each time, hiding the static seekBar field. Only llMenu
	        // and the imgSenka views are null-checked, so the other views must already be set.
	        SeekBar seekBar=(SeekBar) ((Activity) mContext).findViewById(R.id.slider);
			if(llMenu!=null)
			{
			if(llMenu.getVisibility()==View.VISIBLE)
			{
				llMenu.setVisibility(View.GONE);
				
				if(imgSenka1!=null)
				{
				imgSenka1.setVisibility(View.GONE);
				}
				
				if(imgSenka2!=null)
				{
				imgSenka2.setVisibility(View.GONE);
				}
				
				
				
				if(!Book.IsSlikovnica)
				{
				llObicenBrojNaStrani.setVisibility(View.VISIBLE);
				}
				txtCurrentPage.setVisibility(View.GONE);
				txtNumberOfPages.setVisibility(View.GONE);
				seekBar.setVisibility(View.GONE);
			}
			else
			{	
				llMenu.setVisibility(View.VISIBLE);	
				
				if(imgSenka1!=null)
				{
				imgSenka1.setVisibility(View.VISIBLE);
				}
				
				if(imgSenka2!=null)
				{
				imgSenka2.setVisibility(View.VISIBLE);
				}
			
				
				if(!Book.IsSlikovnica)
				{
				llObicenBrojNaStrani.setVisibility(View.GONE);
				}
				txtCurrentPage.setVisibility(View.VISIBLE);
				txtNumberOfPages.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);
			}
			}

	        }});
	}
	/**
	 * Always applies the hiding half of SetMenu, whatever the menu's current state.
	 */
	public static void SetMenuSokrieno()
	{

	    ((Activity) GlobalA.mContext).runOnUiThread(new Runnable() {
	        public void run() {
	
				SeekBar seekBar=(SeekBar) ((Activity) mContext).findViewById(R.id.slider);
			if(llMenu!=null)
			{
				llMenu.setVisibility(View.GONE);
				
				
				if(imgSenka1!=null)
				{
				imgSenka1.setVisibility(View.GONE);
				}
				
				if(imgSenka2!=null)
				{
				imgSenka2.setVisibility(View.GONE);
				}
				
				
				
				if(!Book.IsSlikovnica)
				{
				llObicenBrojNaStrani.setVisibility(View.VISIBLE);
				}
				txtCurrentPage.setVisibility(View.GONE);
				txtNumberOfPages.setVisibility(View.GONE);
				seekBar.setVisibility(View.GONE);
				
			}

	        }});
	}
	
	/**
	 * Empties the app folder but keeps the folder itself; getSdCardPath creates it first if it is
	 * missing.
	 */
	public static void DeleteFilesFromFolder()
	{
		File dir = new File(getSdCardPath());
		 if (dir.isDirectory())
		    {
		        String[] children = dir.list();
		        for (int i = 0; i < children.length; i++)
		        {
		        	DeleteRecursive(new File(dir, children[i]));
		        }
		    }
	}
	
	/**
	 * Sets the page-number labels to the theme's text colour; any other theme name leaves them
	 * unchanged.
	 */
	public static void setColorsTheme(String theme)
	{
		if(theme.equals("sepia-theme"))
		{
			 txtCurrentPage.setTextColor(Color.parseColor("#75461C"));
			 txtCurrentPage2.setTextColor(Color.parseColor("#75461C"));
			 txtNumberOfPages.setTextColor(Color.parseColor("#75461C"));
			 txtNumberOfPages2.setTextColor(Color.parseColor("#75461C"));
			 txtOdLabel.setTextColor(Color.parseColor("#75461C"));
		}
		else if(theme.equals("white-theme"))
		{
			 txtCurrentPage.setTextColor(Color.parseColor("#000000"));
			 txtCurrentPage2.setTextColor(Color.parseColor("#000000"));
			 txtNumberOfPages.setTextColor(Color.parseColor("#000000"));
			 txtNumberOfPages2.setTextColor(Color.parseColor("#000000"));
			 txtOdLabel.setTextColor(Color.parseColor("#000000"));
		}
		else	if(theme.equals("black-theme"))
		{
			 txtCurrentPage.setTextColor(Color.parseColor("#FFFFFF"));
			 txtCurrentPage2.setTextColor(Color.parseColor("#FFFFFF"));
			 txtNumberOfPages.setTextColor(Color.parseColor("#FFFFFF"));
			 txtNumberOfPages2.setTextColor(Color.parseColor("#FFFFFF"));
			 txtOdLabel.setTextColor(Color.parseColor("#FFFFFF"));
		}
	}
	
	
	
	
	
	} //zatvor za class
