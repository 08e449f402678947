/*
 * Dispatches the app's global messages on the thread that owns the handler. Code 1 runs the book
 * sync on a new thread and then sends 3; 2 requests the server list; 3 hides the download panel;
 * 99 applies the page count; 88 refreshes the grid.
 */
package com.brireno.makedonika;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

class MessageHandler extends Handler{
	
	  
	public void handleMessage(Message Msg){
	if(Msg.what==1)
	{
				//Sinhronizacija na mojte knigi (online so momentalnite lokalni)
	 		    try
	 		    {
					new Thread(new Runnable() {
				           public void run() {					 
				        	   
				        		// This does network and file work, so it runs off the handler's
				        		// thread; message 3 is sent only after it returns.
				        		GlobalA.Sinhronizacija2(GlobalA.res.podatoci);		        		
				            	GlobalA.handler.sendEmptyMessage(3);				            		
				            	
				           	}
						}).start();		
	 		    }
	 		    catch(Exception e)
	 		    {
	 		    	
	 		    } 
	}
	
	
	else if(Msg.what==2)
	{
		GlobalA.Sinh2();
	}
	
	else if(Msg.what==3)
	{					
						Log.e("booksync2","what==3");
						
						if(GlobalA.llKnigiPrevzemanje!=null)
						{
							GlobalA.llKnigiPrevzemanje.setVisibility(View.GONE);
						}
	}
	else if(Msg.what==99)
	{
		GlobalA.txtNumberOfPages.setText(GlobalA.NPage);
		GlobalA.seekBar.setMax(Integer.parseInt(GlobalA.NPage));
	}
	else if(Msg.what==88)
	{
		if(!GlobalA.IsSearchMode)
		{
		  GlobalA.customGridAdapter.notifyDataSetChanged();
		}
	}
	
	}
	    
	};
