package com.ixderex.accuclass.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.commons.utils.KeyboardUtils;

/**
 * Asks for the sign-in station unlock code and unlocks the app when it matches. A wrong code is
 * refused and the dialog stays open.
 */
public class UnlockDialog {

    public interface UnlockDialogListener {
        void onUnlocked();

        /**
         * Called when the dialog is closed without a successful unlock.
         */
        void onNotUnlocked();
    }

    private final Context context;
    private final boolean cancelable;

    private AlertDialog dialog;
    private EditText codeView;
    private UnlockDialogListener listener;
    private boolean unlocked;

    /**
     * A dialog that is not cancelable has no cancel button and ignores Back, so it only closes
     * by unlocking.
     */
    public UnlockDialog(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    public void show(UnlockDialogListener listener) {
        this.listener = listener;

        View view = LayoutInflater.from(context).inflate(R.layout.unlock_dialog, null);
        codeView = view.findViewById(R.id.unlock_code);
        codeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Go action submits like the unlock button.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    unlock();
                    return true;
                }
                return false;
            }
        });

        AlertDialog.Builder builder = NiceMessage.build(context)
                .setTitle(R.string.unlock_title)
                .setView(view)
                .setCancelable(cancelable)
                // Replaced in onShow, so a wrong code does not close the dialog.
                .setPositiveButton(R.string.unlock_button, null);
        if (cancelable) {
            builder.setNegativeButton(R.string.cancel, null);
        }

        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unlock();
                    }
                });
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!unlocked) {
                    UnlockDialog.this.listener.onNotUnlocked();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same check as LockActivity: an exact, case-sensitive match, and a null stored code never
     * matches.
     */
    private void unlock() {
        String code = codeView.getText().toString();
        if (!code.equals(SettingUtils.getSignInStationUnlockCode())) {
            codeView.setError(context.getString(R.string.invalid_code));
            return;
        }

        SettingUtils.setAppLocked(false);
        unlocked = true;
        KeyboardUtils.hideSoftKeyboard(dialog);
        dialog.dismiss();
        listener.onUnlocked();
    }
}
