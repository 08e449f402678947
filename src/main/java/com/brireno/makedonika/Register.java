/*
 * Runs the account registration screen. onCreate fetches country and city lists through
 * Pomosna.GetPodatoci2 on a worker thread, which stores the replies in the res fields and posts
 * message 801 to handler. On the main thread, handler then fills the spinner lists and opens the
 * form dialog. Submitting validates the fields, maps the chosen country and city names to ids, and
 * sends a Register request the same way, answered with message 802. A successful registration, the
 * cancel button and the back key each finish this activity and start Login.
 */
package com.brireno.makedonika;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {

    /**
     * Replaced by each startDialog or startDialogRegister call and dismissed by handler when the
     * matching message arrives.
     */
    private ProgressDialog pro_dialog;
    /**
     * Countries and Cities hold id-bearing Items in the same order as list_drzavi and list_cities.
     * The submit handler searches them by display text to turn the chosen spinner entry into an
     * id.
     */
    public List<Item> Countries = new ArrayList<Item>();
    public List<Item> Cities = new ArrayList<Item>();
    private Spinner spinner1, spinner2;
    private Button btnSubmit;
    private Toast mToastToShow;

    /**
     * Toast.LENGTH_LONG alone lasts only a few seconds. Here a CountDownTimer re-shows the same
     * toast on every 1000 ms tick for 10000 ms and then cancels it, so the message stays up for
     * about ten seconds.
     */
    public void showToast(String poraka) {
        int toastDurationInMilliSeconds = 10000;
        mToastToShow = Toast.makeText(this, poraka, Toast.LENGTH_LONG);


        CountDownTimer toastCountDown;

        toastCountDown = new CountDownTimer(toastDurationInMilliSeconds, 1000 ) {
            @Override
            public void onTick(long millisUntilFinished) {
                mToastToShow.show();
            }
            @Override
            public void onFinish() {
                mToastToShow.cancel();
            }
        };

        // Show the toast and starts the countdown
        mToastToShow.show();
        toastCountDown.start();
    }

    /**
     * Kept as a field so the anonymous classes below can reach the activity, where this would mean
     * the inner object.
     */
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself shows only a MovingBackGround view; the form is a dialog drawn over
        // it once the lists have loaded.
        setContentView(new MovingBackGround(Register.this));

        UModuleRequest req1 = new UModuleRequest();
        req1.metod = "GetCountries";

        UModuleRequest req2 = new UModuleRequest();
        req2.metod = "GetCities";

        // Both list requests run on one worker thread, countries first, and the form appears only
        // after both have returned.
        startDialog(req1, req2);

    }


    /**
     * Display strings backing the two spinners. The populate methods fill them, and they must be
     * complete before ShowRegisterDialog builds its adapters from them. Nothing clears them, so
     * each fill appends.
     */
    List<String> list_cities = new ArrayList<String>();
    List<String> list_drzavi = new ArrayList<String>();


    /**
     * Written by worker threads just before they post 801 or 802, then read on the main thread
     * inside handler.
     */
    public UModuleResponse resCountries;
    public UModuleResponse resCities;
    public UModuleResponse resRegister;

    // 801: countries and cities loaded, 802: registration finished
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Populating comes before ShowRegisterDialog because the spinner adapters are built
            // from list_drzavi and list_cities at that moment.
            if (msg.what == 801) {
                populateCountries();
                populateCities();
                pro_dialog.dismiss();
                ShowRegisterDialog();
            } else if (msg.what == 802) {
                pro_dialog.dismiss();

                // On ERROR the server message is shown briefly and the form stays open for another
                // try. Any other status counts as success: the message stays up for about ten
                // seconds through showToast and the user is sent to Login.
                if (resRegister.status.equals("ERROR")) {
                    Toast.makeText(getApplicationContext(), resRegister.podatoci, Toast.LENGTH_LONG).show();
                } else {
                    showToast(resRegister.podatoci);
                    finish();
                    Intent myIntent = new Intent(Register.this, Login.class);
                    startActivity(myIntent);
                }
            }

        }


    };

    public void addItemsOnSpinner2() {
        spinner2 = (Spinner) findViewById(R.id.switch_role_spinner);

        List<String> list = new ArrayList<String>();
        list.add("list 1");
        list.add("list 2");
        list.add("list 3");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter);
    }

    public void addListenerOnSpinnerItemSelection() {
    }

    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Toast.makeText(parent.getContext(),
                    "OnItemSelectedListener : " + parent.getItemAtPosition(pos).toString(),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }

    /**
     * The progress dialog is created on the main thread before the worker starts, so pro_dialog is
     * already set when the 801 branch dismisses it. The worker then blocks on the two GetPodatoci2
     * calls in turn.
     */
    private void startDialog(final UModuleRequest req1, final UModuleRequest req2) {

        pro_dialog = ProgressDialog.show(Register.this , "Библиотека","Податоците за регистрација се вчитуваат...", true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Pomosna p = new Pomosna(context);
                resCountries = p.GetPodatoci2(req1);
                resCities = p.GetPodatoci2(req2);
                handler.sendEmptyMessage(801);
            }
        }).start();
    }

    /**
     * Same pattern for registration: progress dialog first, then a worker that stores the reply in
     * resRegister and posts 802.
     */
    private void startDialogRegister(final UModuleRequest req) {

        pro_dialog = ProgressDialog.show(Register.this , "Библиотека","Регистрација е во тек...", true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Pomosna p = new Pomosna(context);
                resRegister = p.GetPodatoci2(req);
                handler.sendEmptyMessage(802);
            }
        }).start();
    }

    /**
     * Expects resCountries.podatoci to be a JSON array of objects with CountryName and IdCountry.
     * For example, [{"CountryName":"X","IdCountry":7}] adds "X" to list_drzavi and adds an Item
     * with Description "X" and IdCategory 7 to Countries. Text that is not a JSON array adds
     * nothing, leaving the country spinner empty.
     */
    private void populateCountries(){

        JSONArray niza = new JSONArray();
        try {
            niza = new JSONArray(resCountries.podatoci);
        } catch (JSONException e1) {
            return;
        }

        String Desc = "";
        int IdCountry = 0;
        // An element missing either key, or with an IdCountry that cannot be read as an int, is
        // skipped before anything is added. This keeps list_drzavi and Countries aligned index for
        // index.
        for (int i = 0; i < niza.length(); i++) {
            try {
                JSONObject oneObject = niza.getJSONObject(i);

                Desc = oneObject.getString("CountryName");
                IdCountry = oneObject.getInt("IdCountry");

                Item item = new Item(Desc);
                item.Description = Desc;
                // IdCategory is used here to carry the country id.
                item.IdCategory = IdCountry;
                list_drzavi.add(Desc);
                Countries.add(item);

            } catch (JSONException e) {
                continue;
            }
        }

    }

    /**
     * Mirrors populateCountries for resCities, reading CityName and IdCity into list_cities and
     * Cities. An unparseable reply leaves the city spinner empty.
     */
    private void populateCities(){

        JSONArray niza = new JSONArray();
        try {
            niza = new JSONArray(resCities.podatoci);
        } catch (JSONException e1) {
            return;
        }

        String Desc = "";
        int IdCity = 0;
        for (int i = 0; i < niza.length(); i++) {
            try {
                JSONObject oneObject = niza.getJSONObject(i);

                Desc = oneObject.getString("CityName");
                IdCity = oneObject.getInt("IdCity");

                Item item = new Item(Desc);
                item.Description = Desc;
                item.IdCategory = IdCity;
                list_cities.add(Desc);
                Cities.add(item);

            } catch (JSONException e) {
                continue;
            }
        }

    }

    /**
     * Builds and shows the form dialog. Its cancel button returns to Login, and its submit button
     * validates the fields and sends the Register request.
     */
    public void ShowRegisterDialog() {

        final Dialog dialog2 = new Dialog(context, R.style.DialogStyle_Register);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog2.setContentView(R.layout.register_popup);
        dialog2.setTitle("Title...");

        // Neither an outside touch nor the back key cancels the dialog itself.
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.setCancelable(false);

        WindowManager.LayoutParams lp = dialog2.getWindow().getAttributes();

        // A dim amount of 0 plus a transparent window background keeps the moving background
        // visible behind the form.
        lp.dimAmount = 0.0f;

        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.getWindow().setAttributes(lp);


        // The adapters wrap list_drzavi and list_cities directly, so the spinners show whatever
        // the populate methods loaded, in server order.
        spinner1 = (Spinner) dialog2.findViewById(R.id.switch_role_spinner_drzavi);
        ArrayAdapter<String> dataAdapter_drzavi = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list_drzavi);

        dataAdapter_drzavi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter_drzavi);

        spinner2 = (Spinner) dialog2.findViewById(R.id.switch_role_spinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list_cities);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter);



        final EditText etxtName = (EditText) dialog2.findViewById(R.id.pole_tekst1);
        final EditText etxtLastName = (EditText) dialog2.findViewById(R.id.pole_tekst13);
        final EditText etxtEmail = (EditText) dialog2.findViewById(R.id.pole_tekst8); //email
        final EditText etxtPassword = (EditText) dialog2.findViewById(R.id.pole_tekst19); // lozinka
        final EditText etxtPassword2 = (EditText) dialog2.findViewById(R.id.pole_tekst10); // lozinka 2
        final EditText etxtGodina = (EditText) dialog2.findViewById(R.id.pole_tekst15);
        final CheckBox chkUslovi = (CheckBox) dialog2.findViewById(R.id.checkBox);
        final RadioGroup rg = (RadioGroup) dialog2.findViewById(R.id.rdg1);


        Button otkazi_register = (Button) dialog2.findViewById(R.id.otkazi);
        // Ends this screen and starts a new Login activity from the button's context.
        otkazi_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent myIntent = new Intent(v.getContext(), Login.class);
                v.getContext().startActivity(myIntent);
            }
        });


        Button potvrdi_register = (Button) dialog2.findViewById(R.id.potvrdi_register);

        potvrdi_register.setOnClickListener(new View.OnClickListener() {

                                  @Override
                                  public void onClick(View v) {

                                      // Godina stays 0 when the year field is empty or not an
                                      // integer, so the 1900 to current-year range check below
                                      // then rejects it.
                                      int Godina = 0;
                                      Calendar c = Calendar.getInstance();
                                      int year = c.get(Calendar.YEAR);

                                      try {
                                          Godina = Integer.parseInt(etxtGodina.getText().toString());
                                      } catch (Exception e) { }

                                      // Checks run in a fixed order, and only the first failing
                                      // one shows a message. The order is: name, last name, email
                                      // of at least 5 characters, birth year in range, then the
                                      // combined success test. That test needs matching passwords,
                                      // the terms box checked, a password over 5 characters and
                                      // year text over 3 characters.
                                      if (etxtName.getText().toString().length() < 1 ) {
                                          Toast.makeText(getApplicationContext(),
                                                  "Внесете име!", Toast.LENGTH_SHORT)
                                                  .show();
                                      } else if (etxtLastName.getText().toString().length() < 1 ) {
                                          Toast.makeText(getApplicationContext(),
                                                  "Внесете презиме!", Toast.LENGTH_SHORT)
                                                  .show();
                                      } else if (etxtEmail.getText().toString().length() < 5 ) {
                                          Toast.makeText(getApplicationContext(),
                                                  "Внесете е-маил!", Toast.LENGTH_SHORT)
                                                  .show();
                                      } else if (Godina < 1900 || Godina > year) {
                                          // The range is inclusive: 1900 and the current year are
                                          // accepted, while 1899 or any later year is rejected.
                                          Toast.makeText(getApplicationContext(),
                                                  "Внесете валидна година на раѓање!", Toast.LENGTH_SHORT)
                                                  .show();
                                      }
                                      else if ((etxtPassword.getText().toString().equals(etxtPassword2.getText().toString())) &&
                                              chkUslovi.isChecked() && etxtPassword.getText().toString().length() > 5 &&
                                                etxtGodina.getText().toString().length() > 3) {

                                          // Country and city are taken by display text and mapped
                                          // back to ids below. An empty spinner (its list did not
                                          // load) gives "", so its id stays 0.
                                          String drzava = spinner1.getSelectedItem() != null ? spinner1.getSelectedItem().toString() : "";
                                          String grad = spinner2.getSelectedItem() != null ? spinner2.getSelectedItem().toString() : "";

                                          // Request fields are positional: p1 name, p2 last name,
                                          // p3 left empty, p4 email, p5 password, p6 year text, p7
                                          // sex code, p8 country id, p9 city id.
                                          UModuleRequest req = new UModuleRequest();
                                          req.metod = "Register";

                                          req.p1 = etxtName.getText().toString();
                                          req.p2 = etxtLastName.getText().toString();
                                          req.p3 = "";
                                          req.p4 = etxtEmail.getText().toString();
                                          req.p5 = etxtPassword.getText().toString();
                                          req.p6 = etxtGodina.getText().toString();


                                          // Maps the checked radio button to a sex code: sex1
                                          // gives "1", sex2 gives "2", and any other id leaves an
                                          // empty string.
                                          int radioButtonID = rg.getCheckedRadioButtonId();
                                          View radioButton = rg.findViewById(radioButtonID);
                                          String Sex = "";


                                          if (radioButton.getId() == R.id.sex1) {
                                              Sex = "1";
                                          } else if (radioButton.getId() == R.id.sex2) {
                                              Sex = "2";
                                          }


                                          req.p7 = Sex;

                                          int IdCountry = 0;
                                          int IdCity = 0;
                                          // Linear search by display name. The first Item whose
                                          // Description matches wins, so duplicate names resolve
                                          // to the earliest entry, and no match keeps id 0.
                                          for (int k = 0; k < Countries.size(); k++) {
                                              if (Countries.get(k).Description.equals(drzava)) {
                                                  IdCountry = Countries.get(k).IdCategory;
                                                  break;
                                              }
                                          }

                                          for (int k = 0; k < Cities.size(); k++) {
                                              if (Cities.get(k).Description.equals(grad)) {
                                                  IdCity = Cities.get(k).IdCategory;
                                                  break;
                                              }
                                          }

                                          // Ids go out as decimal strings: a matched city with
                                          // IdCategory 12 becomes "12", an unmatched one "0".
                                          req.p8 = Integer.toString(IdCountry);
                                          req.p9 = Integer.toString(IdCity);

                                          // The form stays open during the request; the 802 branch
                                          // of handler either reports the server error or moves on
                                          // to Login.
                                          startDialogRegister(req);
                                      }
                                      else if (etxtGodina.getText().toString().length() <= 3) {
                                          Toast.makeText(getApplicationContext(),
                                                  "Внесете година на раѓање!", Toast.LENGTH_SHORT)
                                                  .show();
                                      }
                                      else if (!chkUslovi.isChecked()) {
                                          // These fallbacks run only after the combined test
                                          // failed, and they are checked in this order: terms,
                                          // then password length, then the mismatch. Equal
                                          // passwords "abc" with the terms box checked reach the
                                          // length message. Different 8-character passwords with
                                          // the box checked fall through to the mismatch message.
                                          Toast.makeText(getApplicationContext(),
                                                  "Доколку не се согласувате со условите, не можете да се регистрирате!", Toast.LENGTH_SHORT)
                                                  .show();
                                      }
                                      else if (etxtPassword.getText().toString().length() <= 5) {
                                          Toast.makeText(getApplicationContext(),
                                                  "Лозинката мора да биде поголема од 5 карактери!", Toast.LENGTH_SHORT)
                                                  .show();
                                      }
                                      // ---------------- lozinki vo poleto ne se isti ---------------------
                                      else {
                                          // By this point the year, terms and password length have
                                          // passed, so the two password fields must differ.
                                          Toast.makeText(getApplicationContext(),
                                                  "Лозинките не се совпаѓаат!", Toast.LENGTH_SHORT)
                                                  .show();
                                      }

                                  }



        });

        dialog2.show();
    }

    /**
     * Every key press shows its numeric key code in a short toast. The back key also finishes this
     * screen and starts Login, and the event is still passed on to the superclass.
     */
    @Override
    public  boolean onKeyDown(int keyCode, KeyEvent event) {

        Toast.makeText(getApplicationContext(),
                Integer.toString(keyCode), Toast.LENGTH_SHORT)
                .show();

        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            finish();
            Intent myIntent = new Intent(Register.this, Login.class);
            startActivity(myIntent);
        }

        return super.onKeyDown(keyCode, event);
    }
}
