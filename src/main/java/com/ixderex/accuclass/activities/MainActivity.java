package com.ixderex.accuclass.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.callbacks.AccountCallbackCaller;
import com.ixderex.accuclass.data.entities.impl.Account;
import com.ixderex.accuclass.fragments.HomeFragment;
import com.ixderex.accuclass.navigation.base.NavigationMenuBinder;
import com.ixderex.accuclass.utils.AppRateUtils;
import com.ixderex.accuclass.utils.NiceMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: a toolbar, the navigation drawer and a stack of fragments over the home fragment.
 * Fragments are hidden and shown rather than replaced, so the screens below keep their state.
 */
public class MainActivity extends AppCompatActivity implements AccountCallbackCaller.Callback {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationMenuBinder menuBinder;

    private final Navigation navigation = new Navigation();

    /**
     * The fragment stack. Index 0 is the home fragment, the last one is the visible one.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    private OnActivityResult activityResultWaiter;
    private OnRequestPermissionsResult permissionsResultWaiter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments hold callbacks that cannot be saved, so a recreated activity starts again
        // from the home screen instead of restoring them.
        super.onCreate(null);

        setContentView(R.layout.activity_main);

        AccuClassApplication.getInstance().setActivity(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Below the root the toolbar shows a back arrow that acts like the Back key.
        DrawerArrowDrawable upArrow = new DrawerArrowDrawable(toolbar.getContext());
        upArrow.setProgress(1f);
        drawerToggle.setHomeAsUpIndicator(upArrow);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        drawerLayout.addDrawerListener(drawerToggle);

        NavigationView navigationView = findViewById(R.id.navigation_view);
        menuBinder = new NavigationMenuBinder(navigation, navigationView.getMenu());
        menuBinder.bind();
        // The user module title is the user's name, so the menu is rebuilt when the account
        // changes.
        AccountCallbackCaller.getCaller().addCallback(this);

        HomeFragment home = HomeFragment.newInstance();
        fragments.add(home);
        commit(getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, home));

        runMainTask();

        if (AppRateUtils.shouldAskForAppRating()) {
            askForAppRating();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // MainTaskIntent brings this activity back with SINGLE_TOP after storing a task.
        runMainTask();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        AccountCallbackCaller.getCaller().removeCallback(this);
        // Another instance may have registered itself since, so only this one is cleared.
        if (AccuClassApplication.getInstance().getActivity() == this) {
            AccuClassApplication.getInstance().setActivity(null);
        }
        super.onDestroy();
    }

    /**
     * Back closes the open drawer first. Then the visible fragment may consume it, then the stack
     * is popped, and at the home screen the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        Fragment visible = navigation.getVisibleFragment();
        if (visible instanceof FragmentBase && !((FragmentBase) visible).onBack()) {
            return;
        }

        if (!navigation.pop()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onAccountChanged(Account account) {
        // MyProfile saves the account on its request thread, so the menu is rebuilt on this one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                menuBinder.reset();
            }
        });
    }

    /**
     * Results of requests a fragment made itself carry bits above the low 16 and reach that
     * fragment through super. Only the activity's own requests go to the waiter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultWaiter != null && (requestCode & 0xffff0000) == 0) {
            activityResultWaiter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionsResultWaiter != null && (requestCode & 0xffff0000) == 0) {
            permissionsResultWaiter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The waiter receives every result of a request started by this activity until it is set
     * back to null.
     */
    public void setWaiterForActivityResult(OnActivityResult waiter) {
        this.activityResultWaiter = waiter;
    }

    public void setWaiterForPermissionsResult(OnRequestPermissionsResult waiter) {
        this.permissionsResultWaiter = waiter;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    private void runMainTask() {
        AccuClassApplication.MainTask task = AccuClassApplication.getInstance().getMainTask();
        if (task != null) {
            task.execute(this);
        }
    }

    /**
     * Each prompt is counted, so AppRateUtils stops asking after three. Rating stops it at once.
     */
    private void askForAppRating() {
        AppRateUtils.setAppRatingAsked();
        NiceMessage.build(this)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppRateUtils.setAppRated();
                        openStorePage();
                    }
                })
                .setNegativeButton(R.string.rate_app_later, null)
                .show();
    }

    private void openStorePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No store app: the store page opens in the browser.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Runs the transaction at once, so the stack, the title and the drawer agree when this
     * returns. State loss does not matter because the fragments are never restored.
     */
    private void commit(FragmentTransaction transaction) {
        transaction.commitNowAllowingStateLoss();
        updateChrome();
    }

    /**
     * The title, the drawer lock and the toolbar button follow the visible fragment.
     */
    private void updateChrome() {
        Fragment visible = navigation.getVisibleFragment();
        FragmentBase base = visible instanceof FragmentBase ? (FragmentBase) visible : null;

        String title = base != null ? base.title() : null;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title != null ? title : getString(R.string.app_name));
        }

        boolean drawerEnabled = base == null || base.isDrawerEnabled();
        drawerLayout.setDrawerLockMode(drawerEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.setDrawerIndicatorEnabled(fragments.size() == 1 && drawerEnabled);
    }

    /**
     * Moves between screens. push(fragment) puts a screen on top of the visible one. The level in
     * push(fragment, level) is the place the screen takes in the stack, the home screen being 1:
     * screens at that level and above are removed first. Menu actions use 2, so a top-level screen
     * always sits right above home and Back returns there.
     */
    public class Navigation {

        public void push(Fragment fragment) {
            push(fragment, fragments.size() + 1);
        }

        public void push(Fragment fragment, int level) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The home fragment is never removed.
            while (fragments.size() > 1 && fragments.size() >= level) {
                transaction.remove(fragments.remove(fragments.size() - 1));
            }
            transaction.hide(fragments.get(fragments.size() - 1));
            transaction.add(R.id.fragment_container, fragment);
            fragments.add(fragment);
            commit(transaction);
        }

        /**
         * Removes the visible screen and shows the one below. Returns false at the home screen.
         */
        boolean pop() {
            if (fragments.size() < 2) {
                return false;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragments.remove(fragments.size() - 1));
            transaction.show(fragments.get(fragments.size() - 1));
            commit(transaction);
            return true;
        }

        public void backToRootFragment() {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            while (fragments.size() > 1) {
                transaction.remove(fragments.remove(fragments.size() - 1));
            }
            transaction.show(fragments.get(0));
            commit(transaction);
        }

        public Fragment getVisibleFragment() {
            return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
        }

        public Context getContext() {
            return MainActivity.this;
        }

        public MainActivity getActivity() {
            return MainActivity.this;
        }

        public DrawerLayout getDrawerLayout() {
            return drawerLayout;
        }
    }

    /**
     * Base of the screens shown by MainActivity.
     */
    public static class FragmentBase extends Fragment {

        /**
         * Toolbar title while this screen is visible. Null shows the app name.
         */
        public String title() {
            return null;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            onViewCreated(view);
        }

        /**
         * Called once the view from onCreateView exists.
         */
        protected void onViewCreated(View view) {
        }

        /**
         * Returns false when the screen consumed Back, true to let the activity go back.
         */
        public boolean onBack() {
            return true;
        }

        public boolean isDrawerEnabled() {
            return true;
        }

        /**
         * Falls back to the registered MainActivity when this fragment is already detached, for
         * callbacks that arrive late.
         */
        public Navigation getNavigation() {
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null) {
                activity = AccuClassApplication.getInstance().getActivity();
            }
            return activity.getNavigation();
        }

        public Activity getLifecycleActivity() {
            return getActivity();
        }
    }

    public interface OnActivityResult {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnRequestPermissionsResult {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
