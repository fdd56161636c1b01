package com.ixderex.accuclass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.activities.SyncActivity;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.base.LoginManager;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.services.base.RequestError;
import com.ixderex.commons.services.base.ServerConfiguration;
import com.ixderex.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    /** The main screen the helpers opened last; the next sign-in closes it, as signing out does. */
    private static ActivityController<MainActivity> shown;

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
        shown = null;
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
        waitForBackgroundTasks();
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

    /** Signs in (dropping the account of a previous user, as signing out does) and opens the main screen. */
    public static ActivityController<MainActivity> openMain(String email, String password) {
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        waitForBackgroundTasks();
        Factory.getInstance().logout();
        signIn(email, password);
        return start();
    }

    /** Starts MainActivity for the user already signed in. */
    public static ActivityController<MainActivity> start() {
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return shown;
    }

    /** Signs in and lets SyncActivity run the first sync; returns the MainActivity it opens at its end. */
    public static ActivityController<MainActivity> syncedMain(String email, String password) throws Exception {
        signIn(email, password);
        return mainAfter(openSync(() -> Robolectric.buildActivity(SyncActivity.class).setup().get()));
    }

    /**
     * Opens the sync screen while the server stand-in is busy (it answers under its store's lock),
     * so that the test clock passes the 0.5 s after which the loading logo's orbit starts, as the
     * real clock does during any sync: the logo goes on to the main screen only from a started orbit.
     */
    public static Activity openSync(Callable<Activity> open) throws Exception {
        synchronized (server.getStore()) {
            Activity activity = open.call();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return activity;
        }
    }

    /** Waits for the sync screen to finish and starts the MainActivity it opens, as Android would. */
    public static ActivityController<MainActivity> mainAfter(Activity sync) {
        waitFor(() -> shadowOf(sync).peekNextStartedActivity() != null);
        Intent next = shadowOf(sync).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        shown = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return shown;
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
     * Waits until the app's background tasks have all ended and none has started for a while (a
     * task handed to a new pool thread is not counted at once), then lets their results run. No
     * request then ends in a later session (one sent after its user's account is gone comes back
     * as an expired session).
     */
    public static void waitForBackgroundTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long[] idleSince = {0};
        waitFor(() -> {
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                idleSince[0] = 0;
            } else if (idleSince[0] == 0) {
                idleSince[0] = System.currentTimeMillis();
            }
            return idleSince[0] != 0 && System.currentTimeMillis() - idleSince[0] > 300;
        });
        settle();
    }

    /** Lets posted work, layout passes and quick background requests run. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The user's last swipe the server holds for the seeded session happening now. */
    public static JSONObject lastSwipe(String userId) {
        return server.getStore().lastSwipe("ses-bio-now", userId, null);
    }

    /** How many swipes the server holds for the user in the seeded session happening now. */
    public static int swipeCount(String userId) {
        int count = 0;
        for (JSONObject swipe : server.getStore().swipes) {
            if (swipe.optString("SessionId").equals("ses-bio-now") && swipe.optString("UserId").equals(userId)) {
                count++;
            }
        }
        return count;
    }

    /** The alert dialog shown last, which must be showing. */
    public static AlertDialog alert() {
        AlertDialog dialog = showingAlert();
        assertNotNull("no alert", dialog);
        return dialog;
    }

    /** The alert dialog shown last if it is showing, else null. */
    public static AlertDialog showingAlert() {
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                dialog = (AlertDialog) shown;
            }
        }
        return dialog;
    }

    /** The message of the alert shown last. */
    public static String alertMessage() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the alert shown last. */
    public static void press(int which) {
        alert().getButton(which).performClick();
        settle();
    }

    public static Fragment visible(MainActivity main) {
        return main.getNavigation().getVisibleFragment();
    }

    /** The view of the visible screen. */
    public static View screen(MainActivity main) {
        return visible(main).getView();
    }

    /** The list row showing the given text, scrolled into view. */
    public static View row(RecyclerView list, String text) {
        settle();
        View row = findRow(list, text);
        if (row == null) {
            throw new AssertionError("no row with " + text);
        }
        return row;
    }

    /** The list row showing the given text, scrolled into view; null when no row shows it. */
    public static View findRow(RecyclerView list, String text) {
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int position = 0; position < count; position++) {
            list.scrollToPosition(position);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && findText(holder.itemView, text) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Whether the activity shows the text anywhere on its screen (a snackbar, a list, a panel). */
    public static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps the drawer action with the given title. */
    public static void runAction(MainActivity main, int titleRes) {
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        MenuItem item = find(menu, main.getString(titleRes));
        assertNotNull("no drawer action " + main.getString(titleRes), item);
        ((MenuItemImpl) item).invoke();
        settle();
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem found = find(item.getSubMenu(), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible text view under the view that contains the text, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under the view, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
