package com.jalrera.kiss.view10;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util3;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Starts the server replacement of stubs/server once, and points the app at it as its settings would. */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    /** Session URL (host:port/base) of the running server, started on first use (also on 443 for Passport). */
    public static synchronized String url() throws Exception {
        if (server == null) {
            server = StubServer.start(new File(System.getProperty("stub.seed")),
                    System.getProperty("stub.keystore"), "changeit", 0, 443);
        }
        return "127.0.0.1:" + server.port() + "/p4wellness";
    }

    /** Opens Session, points it at the server and stores the given account, as a login would. */
    public static void signIn(String username, String password) throws Exception {
        Session.open(RuntimeEnvironment.getApplication());
        Session.Put_Value(Session.PREFERENCES.URL, url());
        Session.Put_Value(Session.PREFERENCES.USERNAME, username);
        Session.Put_Value(Session.PREFERENCES.PASSWORD, password);
        // AsyncTasks run on the calling thread, so a click finishes its request before the test reads the screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Password of the accounts that signInNewUser registers. */
    public static final String NEW_USER_PASSWORD = "pw1234";

    /**
     * Registers a new account through the app's own register call, stores it (and its MRN) as a login would, and
     * returns its username.
     */
    public static String signInNewUser(String prefix) throws Exception {
        String name = prefix + System.nanoTime();
        signIn(name, NEW_USER_PASSWORD);
        String reply = util3.enano_execute_extra_cmd("https://" + url() + "/u-emr/emr-command.php", "sys_register",
                name, NEW_USER_PASSWORD, "New User^30^f^", RuntimeEnvironment.getApplication());
        if (!reply.startsWith("|OK|")) {
            throw new AssertionError(reply);
        }
        Session.Put_Value(Session.PREFERENCES.MRN, reply.split("\\|")[2]);
        return name;
    }

    /** The seeded account (stubs/server/seed.txt). */
    public static void signInDemo() throws Exception {
        signIn("demo", "demo1234");
        Session.Put_Value(Session.PREFERENCES.MRN, "000100");
    }

    /** Runs the main looper until the condition holds (background work such as coroutines may take a while). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
