package com.ixderex.accuclass;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixderex.accuclass.services.base.LoginManager;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.services.base.RequestError;
import com.ixderex.commons.services.base.ServerConfiguration;
import com.ixderex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for tests that run the app against the server stand-in: one StubServer per test
 * class loader (fresh seed data per test class), the app's Server.Url setting pointed at it, and the
 * app's process-wide singletons cleared as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    public static final String DOMAIN = "demo.accuclass.test";
    public static final String INSTRUCTOR = "grace.hopper@" + DOMAIN;
    public static final String ADMINISTRATOR = "alan.turing@" + DOMAIN;
    public static final String STUDENT = "ada.lovelace@" + DOMAIN;

    protected static StubServer server;

    @Before
    public void startServerAndResetProcess() throws Exception {
        AppHost.installProviders();
        if (server == null) {
            server = new StubServer(AppTestBase.class.getResourceAsStream("/seed.json")).start(0);
        }
        for (String type : new String[]{"com.ixderex.accuclass.session.UserSession",
                "com.ixderex.accuclass.utils.SessionScheduler", "com.ixderex.accuclass.callbacks.AccountCallbackCaller",
                "com.ixderex.accuclass.bluetooth.BluetoothServiceMonitor",
                "com.ixderex.accuclass.bluetooth.BluetoothAdvertiser"}) {
            Field field = findStatic(Class.forName(type), Class.forName(type));
            field.set(null, null);
        }
        setStatic(Class.forName("com.ixderex.accuclass.utils.SwipeHandler"), "lastSwipe", null);
        setStatic(Class.forName("com.ixderex.commons.utils.ProgressUtils"), "dialog", null);
        setServerUrl("http://127.0.0.1:" + server.getPort());
    }

    /** The server address the app's hidden server dialog stores (ServerConfiguration's own preferences). */
    public static void setServerUrl(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE)
                .edit().putString("Server.Url", url).apply();
    }

    public static String serverUrl() {
        return ServerConfiguration.getInstance().getServer().getDomain();
    }

    /** Ends the process as Android would: the app releases its database helper (OpenHelperManager keeps it static). */
    @After
    public void terminateProcess() {
        drain();
        AccuClassApplication.getInstance().onTerminate();
    }

    /** Signs in through the app's own LoginManager and UserSession, as LoginActivity does. */
    protected static void signIn(String email, String password) {
        final boolean[] done = new boolean[1];
        final RequestError[] error = new RequestError[1];
        new LoginManager(new LoginManager.Callback() {
            @Override
            public void onLogged() {
                done[0] = true;
            }

            @Override
            public void onLoginFailed(RequestError e) {
                error[0] = e;
                done[0] = true;
            }
        }).login(email, password, DOMAIN);
        waitFor(() -> done[0]);
        assertTrue(error[0] == null ? "" : error[0].getMessage(), error[0] == null);
        UserSession.getDefault().login();
        idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /**
     * Lets the requests under way finish and deliver, so that none ends in a later session (one
     * sent after its user's account is gone comes back as an expired session).
     */
    public static void drain() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the activity that the given one started, as Android would. */
    public static Activity launchStarted(Activity from) throws Exception {
        return AppHost.launchStarted(from);
    }

    private static Field findStatic(Class<?> owner, Class<?> type) {
        for (Field field : owner.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalStateException(owner.getName());
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
