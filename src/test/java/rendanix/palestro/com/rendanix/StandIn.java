/*
 * Helpers that let tests use the app against a local server reached through the http.proxyPort
 * system property. start launches InvoiceServer once per JVM. withServerError briefly points that
 * property at a throwaway server that answers every request with one status. await runs
 * Robolectric's main looper so that callbacks the app posts run while a test waits. signedInUser
 * registers a fresh account through the app's own client and stores it as the signed-in user.
 */
package rendanix.palestro.com.rendanix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.robolectric.RuntimeEnvironment;
import rendanix.palestro.com.rendanix.model.api.RestUserManager;
import rendanix.palestro.com.rendanix.model.api.SharedPreferenceUser;
import rendanix.palestro.com.rendanix.model.pojo.User;
import standin.InvoiceServer;

/** Starts the stand-in server once, at the proxy port that the build points the app's hosts at. */
final class StandIn {
    /**
     * Set even when the bind fails, so later calls in this JVM never try again.
     */
    private static boolean started;

    static void start() throws IOException {
        if (!started) {
            try {
                // If http.proxyPort is unset, getInteger gives null and unboxing it throws
                // NullPointerException.
                InvoiceServer.start(Integer.getInteger("http.proxyPort"));
            } catch (BindException alreadyRunning) {
                // started by an earlier sandbox of this JVM
            }
            started = true;
        }
    }

    /** Runs the main looper, as the phone would, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 15 seconds of wall time; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor advances the paused looper's clock by 100 ms and runs tasks due in that
            // window; the real sleep lets other threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the app's hosts answer each call with the HTTP status, as a failing server would. */
    static void withServerError(int status, Steps steps) throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress below.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Connection", "close");
            // A length of -1 sends no body, and "Connection: close" stops clients from reusing the
            // socket.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        failing.start();
        // Restored in finally even if the steps throw, so later calls reach InvoiceServer again.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", port);
            failing.stop(0);
        }
    }

    static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /** A new account on the server, kept as the signed-in user. */
    static User signedInUser() throws IOException {
        // nanoTime keeps the name and email unique, since InvoiceServer refuses an email it
        // already holds.
        String name = "user" + System.nanoTime();
        User user = new RestUserManager().getmApiUser()
                .RegisterUser(text(name + "@example.org"), text(name), text("secret")).execute().body();
        SharedPreferenceUser.updateFavorite(RuntimeEnvironment.getApplication(), user);
        return user;
    }
}
