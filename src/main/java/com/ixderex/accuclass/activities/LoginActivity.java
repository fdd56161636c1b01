package com.ixderex.accuclass.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.login.CollegesPagerItem;
import com.ixderex.accuclass.login.EmailPagerItem;
import com.ixderex.accuclass.login.LoginData;
import com.ixderex.accuclass.login.PasswordPagerItem;
import com.ixderex.accuclass.services.CheckReadyToLogin;
import com.ixderex.accuclass.services.base.LoginManager;
import com.ixderex.accuclass.services.entities.College;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.utils.SyncUtils;
import com.ixderex.commons.services.base.RequestError;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in screen. A pager walks from the email page to the college list and the password page,
 * keeping what was entered in a LoginData.
 */
public class LoginActivity extends AppCompatActivity
        implements EmailPagerItem.Callback, CollegesPagerItem.Callback, PasswordPagerItem.Callback {

    /**
     * Told how the sign-in started from the password page ended.
     */
    public interface LoginServiceCallback {
        void onLoginFinished();

        void onLoginFailed();
    }

    private ViewPager pager;

    /**
     * Pages in order. Moving forward from a page drops the pages after it before the next one is
     * added, so a page is always built from the current data.
     */
    private final List<View> pages = new ArrayList<>();
    private final PagesAdapter adapter = new PagesAdapter();

    private LoginData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        pager = findViewById(R.id.login_pager);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);

        showPage(0, new EmailPagerItem(this, this));
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        } else {
            super.onBackPressed();
        }
    }

    /* pages */

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onEmailResult(String email, CheckReadyToLogin.CheckReadyToLoginResponse response) {
        // The college page reads the first college while it is built.
        if (response.colleges.isEmpty()) {
            NiceMessage.alert(this, R.string.no_colleges_for_email);
            return;
        }

        data = LoginData.throughEmail(email, response);
        showPage(1, new CollegesPagerItem(this, data, this));
    }

    @Override
    public void onBack() {
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    @Override
    public void onCollegePicked(College college) {
        // The password page needs the college for the forgot password dialog, and the login
        // needs its domain.
        data.college = college;
        data.domain = college.getDomain();
        showPage(2, new PasswordPagerItem(this, data, this));
    }

    @Override
    public void onPasswordResult(String password, final LoginServiceCallback loginServiceCallback) {
        data.password = password;

        new LoginManager(new LoginManager.Callback() {
            @Override
            public void onLogged() {
                UserSession.getDefault().login();
                loginServiceCallback.onLoginFinished();
                startHome(LoginActivity.this);
            }

            @Override
            public void onLoginFailed(RequestError error) {
                loginServiceCallback.onLoginFailed();
                NiceMessage.build(LoginActivity.this, R.drawable.alert_dialog_icon)
                        .setTitle(error.getTitle())
                        .setMessage(error.getMessage())
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }).login(data.email, data.password, data.domain);
    }

    private void showPage(int position, View page) {
        while (pages.size() > position) {
            pages.remove(pages.size() - 1);
        }
        pages.add(page);
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(position, true);
    }

    /* after sign-in */

    /**
     * Goes where Splash would send a signed-in user: the sync screen for a tracker user who still
     * needs a sync, the main screen otherwise. The task is cleared so Back cannot return here.
     */
    static void startHome(Activity activity) {
        Class<? extends Activity> next = UserSession.getDefault().getLoggedUser().isTrackerUser() && SyncUtils.syncRequired()
                ? SyncActivity.class : MainActivity.class;

        Intent intent = new Intent(activity, next);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Dropped pages report POSITION_NONE, so the pager removes them.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = pages.indexOf(object);
            return position < 0 ? POSITION_NONE : position;
        }
    }
}
