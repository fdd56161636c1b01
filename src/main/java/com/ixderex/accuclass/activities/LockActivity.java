/*
 * Lock screen that returns to MainActivity only when the entered code matches the stored sign-in
 * station unlock code. After ButterKnife binds the views, the login button click and the keyboard
 * Go action both run unlock. On a match it clears the locked flag and opens MainActivity in a
 * fresh task with a fade.
 */
package com.ixderex.accuclass.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.rengwuxian.materialedittext.MaterialEditText;

public class LockActivity extends Activity {

    @BindView(R.id.root_view) CoordinatorLayout rootView;
    @BindView(R.id.password) MaterialEditText passwordView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        ButterKnife.bind(this);

        // Returns true only for the Go action to consume it; other actions fall through to default
        // handling.
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    unlock();
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick(R.id.login)
    void unlock() {
        String code = passwordView.getText().toString();
        // On a mismatch, shows an error snackbar and leaves the locked flag set.
        if (!code.equals(SettingUtils.getSignInStationUnlockCode())) {
            DefaultSnackbar.error(rootView, R.string.invalid_code).show();
            return;
        }

        SettingUtils.setAppLocked(false);
        startMainActivity();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task removes this lock screen, so Back cannot return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Must follow startActivity to apply the fade to that transition.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

}
