/*
 * Shows the same login_popup dialog as Login over a moving background, but its login button only
 * toasts the password field's text. The registration and forgot-password buttons start Register or
 * Lozinka while this activity and its dialog stay open. startDialog pairs a worker thread with
 * handler as Login does: the thread fills res from GetPodatoci2 and posts message 1. The handler
 * then closes the progress dialog, shows res.message and moves on to Moiknigi whatever the status.
 */
package com.brireno.makedonika;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.ImageButton;
import android.widget.Toast;

public class Login_vlatko extends Activity {
	 
    public String u_najava, token;
   
    static String username;
    EditText etxt_password, etxt_username;
    private ProgressDialog pro_dialog;
    public UModuleResponse res;
    final Context context = this;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(new MovingBackGround(this));
         
            // A local variable, so the listeners can reach the dialog only through the views they
            // captured.
            Dialog dialog = new Dialog(context,R.style.Login_d);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	    
	        dialog.setContentView(R.layout.login_popup);
	        dialog.setTitle("Title...");
    	    dialog.setCanceledOnTouchOutside(false);
    	    // Outside touches and back do not close the dialog, and no key listener is set here.
    	    dialog.setCancelable(false);
    	    
    	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    	    lp.dimAmount = 0.0f;
    	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
    	    dialog.getWindow().setAttributes(lp);
    	    
            // Only the password field is looked up; the username field declared above is never
            // assigned in this class.
            etxt_password = (EditText) dialog.findViewById(R.id.pole_tekst2);
            Button dialogButton = (Button) dialog.findViewById(R.id.login_makedonika);
            dialogButton.setOnClickListener(new View.OnClickListener() {
            	
               
				@Override
                public void onClick(View v) {
				Toast.makeText(getApplicationContext(), etxt_password.getText().toString(), Toast.LENGTH_SHORT).show();
                    	                        	
                }
            });
            Button dialog2Button = (Button) dialog.findViewById(R.id.registracija_makedonika);
            dialog2Button.setOnClickListener(new View.OnClickListener() {
               
				@Override
                public void onClick(View v) {
            		// Register is started on top without dismissing or finishing, so this screen
            		// is still underneath.
            		Intent myIntent = new Intent(v.getContext(), Register.class);
    				v.getContext().startActivity(myIntent);
                	
                }
            });
            ImageButton zaboravena_lozinka = (ImageButton) dialog.findViewById(R.id.zaboravena_lozinka);
            zaboravena_lozinka.setOnClickListener(new View.OnClickListener() {
               
				@Override
                public void onClick(View v) {
            		Intent myIntent = new Intent(v.getContext(), Lozinka.class);
    				v.getContext().startActivity(myIntent);
                	
                }
            });
            
            
      dialog.show();
    }
    
    /**
     * Same progress-dialog and worker-thread sequence as Login.startDialog, with the request
     * passed straight to GetPodatoci2.
     */
    private void startDialog(UModuleRequest req)     {
    	// begin progress dialog 
    	           pro_dialog = ProgressDialog.show(Login_vlatko.this,
    	            "\u0420\u045a\u0420\u00b0\u0420\u0454\u0420\u00b5\u0420\u0491\u0420\u0455\u0420\u0405\u0420\u0451\u0420\u0454\u0420\u00b0",
    	            "\u0420\u045f\u0420\u0455\u0420\u0491\u0420\u00b0\u0421\u201a\u0420\u0455\u0421\u2020\u0420\u0451\u0421\u201a\u0420\u00b5 \u0421\u0403\u0420\u00b5 \u0420\u0406\u0421\u2021\u0420\u0451\u0421\u201a\u0421\u0453\u0420\u0406\u0420\u00b0\u0420\u00b0\u0421\u201a...",true);
    	           
    	          new Thread(new Runnable(){
    	            public void run(){
    	             Pomosna p = new Pomosna(context);
    	    		 res = p.GetPodatoci2(req);
    	             handler.sendEmptyMessage(1);
    	            }}).start();}
    	           
    	           /**
    	            * Runs on the main looper because it is created during activity construction;
    	            * it reads res only after message 1 arrives.
    	            */
    	           Handler handler = new Handler() {
    	            @Override
    	            public void handleMessage(Message msg) {
    	            	if(msg.what==1){
    	            pro_dialog.dismiss();
    	             // res.status is not checked, so every reply leads to Moiknigi.
    	             Toast.makeText(getApplicationContext(), res.message, Toast.LENGTH_LONG).show();
    	             Intent myIntent = new Intent(context, Moiknigi.class);
    	             startActivityForResult(myIntent, 0);
    	             Login_vlatko.this.finish(); 
    	            
    	            }
    	        
    	          }
    	           
    	         };
    	         
    
}
