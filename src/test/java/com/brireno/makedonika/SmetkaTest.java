/*
 * Drives the login, registration and forgotten-password screens and the Login_vlatko dialog
 * against the LibraryStandIn server. Each test fills a screen's dialog, clicks its buttons, then
 * checks toasts, GlobalA, the local database and which activity was started next. sledno reads the
 * started activities and vnesi types into a dialog field. najava, registracija and popolni hold
 * the login and registration steps that several tests share.
 */
package com.brireno.makedonika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens: login, register, forgotten password and the second login dialog. */
public class SmetkaTest extends Osnova {

    /**
     * getNextStartedActivity takes the start off Robolectric's queue, so successive calls give
     * successive starts. With none left it returns null, and this line throws.
     */
    static String sledno(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void vnesi(Dialog dialog, int id, String tekst) {
        ((EditText) dialog.findViewById(id)).setText(tekst);
    }

    /**
     * Returns once login.res is set, which the tests take as the service reply having been
     * handled; cekaj's 20-second limit applies.
     */
    Login najava(String email, String lozinka) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        vnesi(login.dialog_login, R.id.pole_tekst1, email);
        vnesi(login.dialog_login, R.id.pole_tekst2, lozinka);
        login.dialog_login.findViewById(R.id.login_makedonika).performClick();
        cekaj(() -> login.res != null);
        return login;
    }

    @Test
    public void loginAsAnotherUserStoresTheUserClearsTheBooksAndOpensMyBooks() throws Exception {
        najaven("ana@primer.mk", "tajna12");
        // The server numbers users from 100 up, so overwriting the stored id with 1 makes the
        // coming login look like a different user, whose old books should go.
        GlobalA.IdUser = "1";
        GlobalA.db.execSQL("INSERT INTO Books (IdKniga) VALUES (3)");
        Login login = najava("ana@primer.mk", "tajna12");

        assertEquals("1", GlobalA.IsLogged);
        assertEquals("Петар Петров", GlobalA.Name);
        assertEquals(0, DatabaseUtils.queryNumEntries(GlobalA.db, "Books"));
        // The test expects the password to be stored in the Name2 column.
        assertEquals(1, DatabaseUtils.queryNumEntries(GlobalA.db, "Users", "Username='ana@primer.mk' AND Name2='tajna12' AND IsLogged='1'"));
        assertTrue(login.isFinishing());
        assertEquals(Moiknigi.class.getName(), sledno(login));
    }

    @Test
    public void loginAsTheSameUserKeepsTheBooks() throws Exception {
        // No id override here: the login returns the id already stored, so the book row and the
        // single Users row must both stay.
        najaven("isti@primer.mk", "tajna12");
        GlobalA.db.execSQL("INSERT INTO Books (IdKniga) VALUES (3)");
        najava("isti@primer.mk", "tajna12");

        assertEquals(1, DatabaseUtils.queryNumEntries(GlobalA.db, "Books"));
        assertEquals(1, DatabaseUtils.queryNumEntries(GlobalA.db, "Users"));
    }

    @Test
    public void failedLoginClearsThePasswordAndToastsTheMessage() throws Exception {
        // This email was never registered, so the server answers with the error message the test
        // expects to see toasted.
        Login login = najava("nikoj@primer.mk", "pogresna");

        assertEquals("Погрешен е-маил или лозинка!", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) login.dialog_login.findViewById(R.id.pole_tekst2)).getText().toString());
        assertFalse(login.isFinishing());
        assertEquals("", GlobalA.IsLogged);
    }

    @Test
    public void loginLinksAndBackGoToTheirScreens() throws Exception {
        // Parallel arrays: the button at index i should open the screen at the same index, each
        // time on a fresh Login.
        int[] kopcinja = { R.id.registracija_makedonika, R.id.zaboravena_lozinka };
        String[] ekrani = { Register.class.getName(), Lozinka.class.getName() };
        for (int i = 0; i < 2; i++) {
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            login.dialog_login.findViewById(kopcinja[i]).performClick();
            assertTrue(login.isFinishing());
            assertEquals(ekrani[i], sledno(login));
        }
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The back key goes to the login dialog, not to the activity, and should still close Login
        // and open Knigoteka3.
        login.dialog_login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertEquals(Knigoteka3.class.getName(), sledno(login));
    }

    /**
     * Waits until the latest dialog holds rdg1, so an earlier dialog shown before the registration
     * form is never returned.
     */
    Dialog registracija(Register register) throws Exception {
        cekaj(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rdg1) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills a form that passes every check: equal 8-character passwords, birth year 1990 and the
     * terms box ticked. Each row of the field-check test breaks one field of it.
     */
    void popolni(Dialog dialog, String email) {
        vnesi(dialog, R.id.pole_tekst1, "Марија");
        vnesi(dialog, R.id.pole_tekst13, "Марковска");
        vnesi(dialog, R.id.pole_tekst8, email);
        vnesi(dialog, R.id.pole_tekst19, "lozinka1");
        vnesi(dialog, R.id.pole_tekst10, "lozinka1");
        vnesi(dialog, R.id.pole_tekst15, "1990");
        ((android.widget.CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
    }

    @Test
    public void registerWithCountriesAndCitiesThenLogin() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        Dialog dialog = registracija(register);
        Spinner drzavi = dialog.findViewById(R.id.switch_role_spinner_drzavi);
        Spinner gradovi = dialog.findViewById(R.id.switch_role_spinner);
        // Expected sizes of the country and city lists loaded from the server, with Македонија
        // selected first.
        assertEquals(3, drzavi.getCount());
        assertEquals("Македонија", drzavi.getSelectedItem());
        assertEquals(4, gradovi.getCount());

        popolni(dialog, "marija@primer.mk");
        dialog.findViewById(R.id.potvrdi_register).performClick();
        cekaj(() -> register.isFinishing());

        assertEquals("Успешна регистрација! Најавете се со marija@primer.mk", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), sledno(register));
        UModuleRequest req = new UModuleRequest();
        req.metod = "ValidateLogin";
        req.p1 = "marija@primer.mk";
        req.p2 = "lozinka1";
        // Checks the server side as well: a direct ValidateLogin with the new email and password
        // must answer OK.
        assertEquals("OK", new Pomosna().GetPodatoci2(req).status);

        // Port 1 makes the country and city calls fail, so the form opens with empty spinners. The
        // real port is restored before submitting, so the registration itself still reaches the
        // server.
        System.setProperty("http.proxyPort", "1");
        Register bezListi = Robolectric.buildActivity(Register.class).setup().get();
        Dialog prazen = registracija(bezListi);
        assertEquals(0, ((Spinner) prazen.findViewById(R.id.switch_role_spinner_drzavi)).getCount());
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        popolni(prazen, "bezlisti@primer.mk");
        prazen.findViewById(R.id.potvrdi_register).performClick();
        cekaj(() -> bezListi.isFinishing());
        assertEquals("Успешна регистрација! Најавете се со bezlisti@primer.mk", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerFieldChecksInTheirOrder() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        Dialog dialog = registracija(register);
        // Each row holds a field, a value and the expected toast. popolni resets the form before
        // each row, so only that one field is wrong, and the toast shows which check caught it.
        Object[][] proverki = {
                { R.id.pole_tekst1, "", "Внесете име!" },
                { R.id.pole_tekst13, "", "Внесете презиме!" },
                { R.id.pole_tekst8, "a@b", "Внесете е-маил!" },
                { R.id.pole_tekst15, "1899", "Внесете валидна година на раѓање!" },
                { R.id.checkBox, null, "Доколку не се согласувате со условите, не можете да се регистрирате!" },
                { R.id.pole_tekst19, "kusa", "Лозинката мора да биде поголема од 5 карактери!" },
                { R.id.pole_tekst10, "drugata1", "Лозинките не се совпаѓаат!" } };
        for (Object[] proverka : proverki) {
            popolni(dialog, "proverki@primer.mk");
            // Null in the value column means the terms box is unticked instead of typed into.
            if (proverka[1] == null) {
                ((android.widget.CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(false);
            } else {
                vnesi(dialog, (Integer) proverka[0], (String) proverka[1]);
                // The 4-character password is copied into the confirmation field, so the length
                // check fires and not the mismatch check.
                if ((Integer) proverka[0] == R.id.pole_tekst19) {
                    vnesi(dialog, R.id.pole_tekst10, "kusa");
                }
            }
            dialog.findViewById(R.id.potvrdi_register).performClick();
            assertEquals(proverka[2], ShadowToast.getTextOfLatestToast());
        }
        // No row got past the checks, so no registration request ever set resRegister.
        assertNull(register.resRegister);
    }

    @Test
    public void registerWithATakenEmailToastsTheErrorAndStays() throws Exception {
        // Registers this email first, so the server refuses the form's registration of the same
        // email.
        najaven("zafatena@primer.mk", "lozinka1");
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        Dialog dialog = registracija(register);
        popolni(dialog, "zafatena@primer.mk");
        dialog.findViewById(R.id.potvrdi_register).performClick();
        cekaj(() -> register.resRegister != null);

        assertEquals("Корисник со овој е-маил веќе постои!", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // The dialog should stay open after this error.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void registerCancelAndBackOpenLogin() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        registracija(register).findViewById(R.id.otkazi).performClick();
        assertTrue(register.isFinishing());
        assertEquals(Login.class.getName(), sledno(register));

        Register nazad = Robolectric.buildActivity(Register.class).setup().get();
        registracija(nazad);
        // Here back goes to the activity's onKeyDown, unlike the Login test, which dispatches it
        // to the dialog.
        nazad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(nazad.isFinishing());
        assertEquals(Login.class.getName(), sledno(nazad));
    }

    @Test
    public void forgotPasswordToastsTheReplyAndReturnsToLogin() throws Exception {
        // The user must exist on the server, since it answers Forgot for an unknown email with an
        // error.
        najaven("zaboravi@primer.mk", "lozinka1");
        Lozinka lozinka = Robolectric.buildActivity(Lozinka.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        vnesi(dialog, R.id.pole_tekst1, "zaboravi@primer.mk");
        dialog.findViewById(R.id.potvrdi_login).performClick();
        cekaj(() -> lozinka.isFinishing());

        assertEquals("Лозинката е испратена на zaboravi@primer.mk", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), sledno(lozinka));

        Lozinka otkazi = Robolectric.buildActivity(Lozinka.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.otkazi).performClick();
        assertTrue(otkazi.isFinishing());
        assertEquals(Login.class.getName(), sledno(otkazi));
    }

    @Test
    public void secondLoginDialogToastsThePasswordAndLinks() throws Exception {
        Login_vlatko vlatko = Robolectric.buildActivity(Login_vlatko.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        vnesi(dialog, R.id.pole_tekst2, "vnesena");
        dialog.findViewById(R.id.login_makedonika).performClick();
        // The test expects the click to toast exactly the text typed into pole_tekst2.
        assertEquals("vnesena", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.registracija_makedonika).performClick();
        assertEquals(Register.class.getName(), sledno(vlatko));
        // sledno reads started activities in order, so each link's start is checked right after
        // its click.
        dialog.findViewById(R.id.zaboravena_lozinka).performClick();
        assertEquals(Lozinka.class.getName(), sledno(vlatko));
    }
}
