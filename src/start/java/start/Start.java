/*
 * Runs the app without a device, under Robolectric, against the LibraryStandIn server. main routes
 * HTTP through that server, runs launcher as a JUnit test, then stops the server and turns the
 * result into the exit code. launcher creates the launcher activity, drives the main looper until
 * the first load ends and prints the grid's books.
 */
package start;

import android.os.Looper;
import android.widget.GridView;

import com.brireno.makedonika.Item;
import com.brireno.makedonika.Knigoteka3;
import com.brireno.makedonika.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.LibraryStandIn;

/**
 * Starts the app against the server stand-in: Robolectric is the Android host, the manifest's
 * MyApplication starts first, then the launcher, Knigoteka3. Prints the titles in its grid once
 * the first page has loaded. This is the program's start, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        LibraryStandIn server = LibraryStandIn.start(0);
        // Java's HTTP stack sends plain http requests through this host and port, so the service's
        // http URL reaches the local server without any change to the app.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        // JUnitCore honours the @RunWith runner, so launcher runs inside Robolectric's Android
        // environment, which main itself does not.
        Result result = JUnitCore.runClasses(Start.class);
        server.stop();
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launcher() throws Exception {
        // setup() drives create, start, post-create, resume and visible before returning the
        // activity.
        Knigoteka3 knigoteka = Robolectric.buildActivity(Knigoteka3.class).setup().get();
        do {
            Thread.sleep(50);
            // Robolectric's main looper runs posted work only when idled, and the sleep gives
            // background work time to finish. If loading never becomes false, this loop does not
            // end.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } while (knigoteka.loading);
        System.out.println("Книготека (" + knigoteka.res.status + "):");
        GridView grid = knigoteka.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The adapter holds Items, so Name and Author come from the catalogue fields.
            Item item = (Item) grid.getAdapter().getItem(i);
            System.out.println("  " + item.Name + " - " + item.Author);
        }
    }
}
