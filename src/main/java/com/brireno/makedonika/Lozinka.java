/*
 * Shows a password-recovery dialog that reads an email address, sends a Forgot request with it on
 * a worker thread, and shows the reply's podatoci in a toast. Both the reply and the cancel button
 * close the dialog, finish this activity and start Login. The click listener, the thread and
 * handler share the res and email fields.
 */
package com.brireno.makedonika;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Lozinka extends Activity {
    
	final Context context = this;
    UModuleResponse res;
    EditText txtEmail;
    String email = "";
    Dialog dialog;

   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(new MovingBackGround(this));
         
            dialog = new Dialog(context,R.style.Login_d);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	        // Include lozinka_popup.xml file
	        dialog.setContentView(R.layout.lozinka_popup);
	        // Set dialog title
	        dialog.setTitle("Title...");

    	    dialog.setCanceledOnTouchOutside(false);
    	    dialog.setCancelable(false);
    	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    	    lp.dimAmount = 0.0f;
    	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
    	    dialog.getWindow().setAttributes(lp);
    	    // If txtEmail is null, the request below is sent with this empty value.
    	    email = "";
    	    txtEmail = (EditText) dialog.findViewById(R.id.pole_tekst1);
            Button dialogButton = (Button) dialog.findViewById(R.id.potvrdi_login);
            dialogButton.setOnClickListener(new View.OnClickListener() {
               
				@Override
                public void onClick(View v) {
					if( txtEmail != null) {
						email = txtEmail.getText().toString();
					}
					
					// The request holds only the method name Forgot and the email in p1.
					UModuleRequest req = new UModuleRequest();
	        		 req.metod = "Forgot";
	        		 req.p1 = email;
						
        			 // The thread writes res before posting message 2, so handler always finds a
        			 // filled response.
        			 new Thread(new Runnable() {
        			      public void run() {
        			    	  // Uses the Pomosna constructor that takes no arguments, while the
        			    	  // login screens pass the context.
        			    	  Pomosna p = new Pomosna();
        			    	  res = p.GetPodatoci2(req);
        			    	  handler.sendEmptyMessage(2);
        			      }
        			    }).start();
        			
					
					
                    	                        	
                }
            });
           
            Button otkazi = (Button) dialog.findViewById(R.id.otkazi);
            otkazi.setOnClickListener(new View.OnClickListener() {
               
				@Override
                public void onClick(View v) {
            		
                	dialog.dismiss();
                	Lozinka.this.finish();
                	// Cancel returns to a new Login instance rather than to the previous screen,
                	// since this activity finishes.
                	Intent myIntent = new Intent(v.getContext(), Login.class);
    				v.getContext().startActivity(myIntent);
                }
            }); 
      dialog.show();
    }

    /**
     * handleMessage ignores msg.what, so any message posted to this handler shows podatoci, closes
     * the screen and returns to Login.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Toast.makeText(getApplicationContext(), res.podatoci, Toast.LENGTH_SHORT).show();
        	dialog.dismiss();
			Lozinka.this.finish();
        	Intent myIntent = new Intent(Lozinka.this, Login.class);
        	startActivity(myIntent);
           
        }
      };
}
