/*
 * Shows a login dialog over a moving background that the user cannot dismiss, and sends the
 * entered credentials as a ValidateLogin request on a worker thread. On an OK reply it saves the
 * user to the local Users table and to GlobalA, then opens Moiknigi. The other buttons go to
 * registration or password recovery, and the back key goes to Knigoteka3; each of these paths
 * dismisses the dialog and finishes this activity first. startDialog and handler share the res
 * field: the thread writes res and then posts message 1, so handleMessage reads res only after the
 * request has returned.
 */
package com.brireno.makedonika;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class Login extends Activity {
	/**
	 * The activity itself, used as the context for dialogs, intents and Pomosna.
	 */
	final Context context = this;
    public String u_najava, token;
   
    /**
     * Static, so the last submitted username stays visible to other instances; it is set in the
     * login click before the request is sent.
     */
    static String username;
   
    private ProgressDialog pro_dialog;
    public UModuleResponse res;
    EditText etxt_password, etxt_username;
    Dialog dialog_login;
    Button dialogButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(new MovingBackGround(this));
        
        // Runs before the dialog is built, so the orientation request comes ahead of the login
        // window.
        SetSettingsForScreenResolutionLayout();
         
        dialog_login = new Dialog(context,R.style.Login_d);
        dialog_login.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This sizes the activity's own window, not the dialog's.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	    
        dialog_login.setContentView(R.layout.login_popup);
        dialog_login.setTitle("Title...");
	    dialog_login.setCanceledOnTouchOutside(false);
	    // With both flags off, neither an outside touch nor back closes the dialog by itself; the
	    // back key is handled only by the key listener below.
	    dialog_login.setCancelable(false);
	    
	    WindowManager.LayoutParams lp = dialog_login.getWindow().getAttributes();
	    // A dim amount of 0 and a transparent background keep the moving background fully visible
	    // behind the dialog.
	    lp.dimAmount = 0.0f;
	    dialog_login.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
	    dialog_login.getWindow().setAttributes(lp);
	    
	    dialog_login.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    	Boolean onKeyBack = false;
		    	//BACK key pressed
		    	if (keyCode == KeyEvent.KEYCODE_BACK) {
		    		
		    		dialog_login.dismiss();
		    		Login.this.finish();
		    		//load Knigoteka3.class
		    		Intent myIntent = new Intent(Login.this, Knigoteka3.class);
					Login.this.startActivity(myIntent);
			                    	                        	
		    		onKeyBack = true;
		    	}
		    	
				// The result is true only for the back key, which consumes it; other keys return
				// false and get the dialog's normal handling.
				return onKeyBack;
			}
		});
	    
	    etxt_username = (EditText) dialog_login.findViewById(R.id.pole_tekst1);
	    // Prefills the field from GlobalA so a user already stored locally need not retype; if the
	    // value is null, the field stays empty.
	    if (GlobalA.Username != null ) {
	    	etxt_username.setText(GlobalA.Username);
	    }
	    	
   	 	etxt_password = (EditText) dialog_login.findViewById(R.id.pole_tekst2);
   	 	if (GlobalA.Password != null ) {
   	 		etxt_password.setText(GlobalA.Password);
	    }
	   
        dialogButton = (Button)dialog_login.findViewById(R.id.login_makedonika);
        dialogButton.setOnClickListener(new View.OnClickListener() {
           
        	@Override
            public void onClick(View v) {
        		// The request carries the method name ValidateLogin, with p1 as the username text
        		// and p2 as the password text.
        		UModuleRequest req = new UModuleRequest();
        		 req.metod = "ValidateLogin";
        		 req.p1 = etxt_username.getText().toString();
        		 req.p2 = etxt_password.getText().toString();
        		 username = etxt_username.getText().toString();
        		 
    	    	 startDialog(req);
    	    	
    	    	
            }
        });
        Button dialog2Button = (Button)dialog_login.findViewById(R.id.registracija_makedonika);
        dialog2Button.setOnClickListener(new View.OnClickListener() {
           
        	@Override
            public void onClick(View v) {
        		
        		// The dialog is dismissed before finish so it does not outlive its activity.
        		dialog_login.dismiss();
        		Login.this.finish();
        		Intent myIntent = new Intent(v.getContext(), Register.class);
				v.getContext().startActivity(myIntent);
            	
            }
        });
        ImageButton zaboravena_lozinka = (ImageButton)dialog_login.findViewById(R.id.zaboravena_lozinka);
        zaboravena_lozinka.setOnClickListener(new View.OnClickListener() {
           
        	@Override
            public void onClick(View v) {
        		dialog_login.dismiss();
        		Login.this.finish();
        		Intent myIntent = new Intent(v.getContext(), Lozinka.class);
				v.getContext().startActivity(myIntent);
            	
            }
        });
    
        dialog_login.show();
    }
    
    /**
     * Shows a progress dialog with no fixed length, then runs the server call off the main thread;
     * the progress dialog stays up until the handler receives message 1.
     */
    private void startDialog(UModuleRequest req)     {
    	// begin progress dialog 
    	           pro_dialog = ProgressDialog.show(Login.this,
    	            "\u041c\u0430\u043a\u0435\u0434\u043e\u043d\u0438\u043a\u0430",
    	            "\u041f\u043e\u0434\u0430\u0442\u043e\u0446\u0438\u0442\u0435 \u0441\u0435 \u0432\u0447\u0438\u0442\u0443\u0432\u0430\u0430\u0442...",true);
    	           
    	          new Thread(new Runnable(){
    	            public void run(){
    	             Pomosna p = new Pomosna(context);
    	    		 // The response is kept in the shared res field for the handler, since the
    	    		 // worker thread cannot touch views.
    	    		 res = p.GetPodatoci2(req);
    	             handler.sendEmptyMessage(1);
    	            }}).start();}
    	           
    	           /**
    	            * Built with the default constructor while the activity is created, so it runs
    	            * on the main thread's looper and may update views. Only messages with what
    	            * equal to 1 are acted on.
    	            */
    	           Handler handler = new Handler() {
    	            @Override
    	            public void handleMessage(Message msg) {
    	            	if(msg.what==1){
    	            pro_dialog.dismiss();
    	            // Any status other than OK clears the password field and shows res.message,
    	            // leaving the dialog open for another try.
    	            if (res.status.equals("OK")){
    	            	//save user data into local db
    	            	GlobalA.KillSync = false;
    	            	
    	            	String Username = etxt_username.getText().toString();
    	            	String Password = etxt_password.getText().toString();
    	            	
    	            	String Name = "";
    	            	String IdUser= "";
    	            	// podatoci carries the id and the name separated by a bar. For example,
    	            	// 12|Ana becomes 12#Ana and splits into [12, Ana], giving IdUser 12 and
    	            	// Name Ana. Without a bar, both stay empty. A value such as 12| splits
    	            	// into one element, and niza[1] then throws
    	            	// ArrayIndexOutOfBoundsException.
    	            	if (res.podatoci.contains("|")) {
    	            		res.podatoci = res.podatoci.replace("|", "#");
    	            		String[] niza = res.podatoci.split("#");
    	            		
    	            		IdUser = niza[0]; Name = niza[1];   		
    	            	}
    	            	
    	            	// If the id matches the one already in GlobalA, only the Users row is
    	            	// replaced and local books are kept; a different id also clears Books and
    	            	// calls GlobalA.InitLocalBooks before the insert.
    	            	if (GlobalA.IdUser.equals(IdUser)){ //INSERT
    	            		GlobalA.db.execSQL("DELETE FROM Users;");
    	            		
    	            		// The password is stored in the Name2 column and IsLogged is fixed at
    	            		// '1'; the values are passed as bound parameters, not spliced into the
    	            		// SQL.
    	            		String sqlinsert = "INSERT INTO Users (IdUser,Username,Name,Name2,IsLogged) VALUES(?,?,?,?,'1');"; 
    	            		
    	            		GlobalA.db.execSQL(sqlinsert, new Object[] {IdUser, Username, Name, Password});
    	            		
    	            		GlobalA.Username = Username;
    	            		GlobalA.IdUser = IdUser;
    	            		GlobalA.Name = Name;
    	            		GlobalA.Password = Password;
    	            		GlobalA.IsLogged = "1";
    	            		
    	            	} else { //DELETE AND INSERT
    	            		// Users is emptied first, so the table holds exactly one logged-in row
    	            		// after the insert.
    	            		GlobalA.db.execSQL("DELETE FROM Users;");
    	            		GlobalA.db.execSQL("DELETE FROM Books;");
    	            		GlobalA.InitLocalBooks();
    	            		String sqlinsert = "INSERT INTO Users (IdUser,Username,Name,Name2,IsLogged) VALUES(?,?,?,?,'1');"; 
    	            		
    	            		GlobalA.db.execSQL(sqlinsert, new Object[] {IdUser, Username, Name, Password});
    	            		
    	            		GlobalA.Username = Username;
    	            		GlobalA.IdUser = IdUser;
    	            		GlobalA.Name = Name;
    	            		GlobalA.Password = Password;
    	            		GlobalA.IsLogged = "1";
    	            		
    	            	}
    	             
    	             // Moiknigi is started first, then the dialog is dismissed and this activity
    	             // finished, so back from Moiknigi does not return to login.
    	             Intent myIntent = new Intent(context, Moiknigi.class);
    	             startActivityForResult(myIntent, 0);
    	             dialog_login.dismiss();
    	             Login.this.finish(); 
    	            } else {
    	              // Only the password is cleared, so the username stays for a retry.
    	              etxt_password.setText("");
    	              Toast.makeText(getApplicationContext(), res.message, Toast.LENGTH_LONG).show();
    	            }
    	            }
    	        
    	          }
    	           
    	         };
  
    /**
     * Locks small and normal screens to portrait and records "0" through Settings.setOrientation;
     * large and xlarge screens are left unchanged. The size class comes from masking screenLayout
     * with SCREENLAYOUT_SIZE_MASK.
     */
    public void SetSettingsForScreenResolutionLayout() {
    	//for screen resolution
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
   	    }else{
   	    	if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
   		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   		    	Settings.setOrientation("0");   // ---portrait mode---
   	    	} else {
   	    		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
   		    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   		    		Settings.setOrientation("0");   // ---portrait mode---
   	    		}
   	    	}
   	     }
      }
}
