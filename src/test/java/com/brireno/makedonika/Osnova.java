/*
 * Runs the app's screen tests under Robolectric. Before each test, one shared LibraryStandIn
 * server is running, the JVM's HTTP proxy points at it, and GlobalA's login fields and book lists
 * and Banners.baneri are emptied. After each test, the ImageLoader singleton is destroyed. Tests
 * use cekaj to pump the main looper until background work reports back, and najaven or
 * sinhronizirani set up a logged-in or synced user through direct service calls.
 */
package com.brireno.makedonika;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LibraryStandIn;

/**
 * Each test starts as a fresh start of the app would: the stand-in server reached through the
 * proxy setting, nobody logged in, no books in memory.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Osnova {

    /**
     * Static and started only once, so users registered by one test stay on the server for every
     * later test in the JVM.
     */
    static LibraryStandIn server;

    @Before
    public void osnova() throws Exception {
        if (server == null) {
            server = LibraryStandIn.start(0);
        }
        // HttpURLConnection sends every request through this proxy, so calls to any host reach the
        // LibraryStandIn server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        GlobalA.Username = "";
        GlobalA.Password = "";
        GlobalA.Name = "";
        GlobalA.IdUser = "";
        GlobalA.IsLogged = "";
        GlobalA.KillSync = false;
        GlobalA.IsSearchMode = false;
        GlobalA.deletedBooks.clear();
        GlobalA.onlineBooks.clear();
        GlobalA.fordeleteBooks.clear();
        Banners.baneri.clear();
    }

    @After
    public void kraj() {
        ImageLoader.getInstance().destroy();
    }

    /** Runs the main thread until the condition holds, as the app's own threads report back. */
    static void cekaj(BooleanSupplier uslov) throws InterruptedException {
        long kraj = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs what the app's threads posted to the paused main looper, so their results land
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (uslov.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > kraj) {
                fail("Timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Registers a user on the server, then logs in as the login screen leaves the app. */
    static void najaven(String email, String lozinka) {
        UModuleRequest req = new UModuleRequest();
        req.metod = "Register";
        req.p1 = "Петар";
        req.p2 = "Петров";
        req.p4 = email;
        req.p5 = lozinka;
        // The Register reply is not checked. For an email that is already registered, the first
        // password stays, so the login below only works with that same password.
        new Pomosna().GetPodatoci2(req);
        req.metod = "ValidateLogin";
        req.p1 = email;
        req.p2 = lozinka;
        // A failed login gives reply text with no '|' in it, so korisnik[1] throws here.
        String[] korisnik = new Pomosna().GetPodatoci2(req).podatoci.split("\\|");
        GlobalA.IdUser = korisnik[0];
        GlobalA.Name = korisnik[1];
        GlobalA.Username = email;
        GlobalA.Password = lozinka;
        GlobalA.IsLogged = "1";
    }

    /** Logs in, puts the books on the user's list on the server and lets My Books sync them. */
    static Moiknigi sinhronizirani(String email, String knigi) throws Exception {
        najaven(email, "lozinka1");
        UModuleRequest req = new UModuleRequest();
        req.metod = "AddMyBook";
        req.p1 = email;
        req.p2 = "lozinka1";
        req.p3 = knigi;
        new Pomosna().GetPodatoci2(req);
        Moiknigi moiknigi = Robolectric.buildActivity(Moiknigi.class).setup().get();
        cekaj(() -> moiknigi.findViewById(R.id.knigi_prevzemanje).getVisibility() == View.GONE);
        return moiknigi;
    }
}
