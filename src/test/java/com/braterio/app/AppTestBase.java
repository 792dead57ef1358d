/*
 * Base class for the Robolectric tests. A class-wide setup starts a stub server and points the
 * api.server property at it. Before each test the server is restarted on the same port with its
 * data reloaded from the file, and the host is set up as a signed package on a connected Wi-Fi
 * network. After each test the sign-in, user and player singletons are reset. waitFor alternates
 * between running the paused main looper and sleeping, so work posted from background threads gets
 * run.
 */
package com.braterio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;

import com.braterio.app.user.UserManager;
import com.google.firebase.auth.FirebaseAuth;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * Shared by the tests: the stub server behind the api.server setting (fresh data for every test, on one
 * port, since GlobalApp reads the setting when each test's Application starts), the host's part
 * (a signed package on Wi-Fi) and bounded waits on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // A server is started only when none exists yet. Port 0 asks for any free port, which is
        // remembered so that every restart keeps the same URL.
        if (server == null) {
            server = StubServer.start(0, Paths.get("stubs/server/data.json"));
            port = server.port();
        }
        // Set on every class start, even when the server already existed, so the property is in
        // place before an Application reads it.
        System.setProperty("api.server", server.url());
    }

    @Before
    public void setUpHost() throws Exception {
        // Stopping first frees the port so the new server can bind it. Each test then sees
        // unmodified data from the file.
        server.stop();
        server = StubServer.start(port, Paths.get("stubs/server/data.json"));
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Gives the package a signature, as an installed package would have.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void resetProcessState() {
        // These are process-wide, so without this reset the next test would start signed in or
        // with a live player.
        FirebaseAuth.getInstance().signOut();
        UserManager.getInstance().logout();
        UserManager.isMobileDataNoDialog = false;
        VideoPlayerManager.getInstance().onDestroy();
    }

    protected static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected, available network of the given type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds (background work included), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs only the tasks that are already due. The sleep below gives background
            // threads time to post results for the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so it gets one more look even when the
            // time is already up.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
