package com.jalrera.kiss.view10;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util3;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Starts the server replacement of stubs/server once, and points the app at it as its settings would. */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    /** Session URL (host:port/base) of the running server, started on first use. */
    public static synchronized String url() throws Exception {
        if (server == null) {
            server = StubServer.start(new File(System.getProperty("stub.seed")),
                    System.getProperty("stub.keystore"), "changeit", 0);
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

    /**
     * Does the download manager's part for the one download a screen queued: fetches its URL from the server into
     * its destination, marks it done and sends the completion broadcast. Returns the downloaded file.
     */
    public static File completeTheDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        await(() -> dm.getRequestCount() == 1); // a screen may queue it from a background task
        DownloadManager.Request request = dm.getRequest(0); // the shadow numbers downloads from 0
        File target = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // FileProvider, which shares the file, keeps the folders it first saw in a static cache; each test has new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        return target;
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
