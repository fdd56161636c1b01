/*
 * Shows the About dialog from the application menu. execute formats the about text with the app
 * name and app version, inflates a layout holding a message text view, and hands that view to a
 * cancelable NiceMessage dialog whose OK button has no listener.
 */
package com.ixderex.accuclass.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.commons.utils.SystemUtils;

public class AboutAction extends ApplicationModule.ApplicationAction {

    public AboutAction() {
        super(R.string.about_action, R.drawable.about_action);
    }

    @Override
    public void execute(MainActivity.Navigation navigation) {
        Context context = navigation.getActivity();

        // Build full message
        String message = context.getString(R.string.about_data, context.getString(R.string.app_name),
                SystemUtils.getAppVersion());
        // Inflated with no parent, because setView below makes the dialog the view's container.
        View messageView = LayoutInflater.from(context).inflate(R.layout.linking_message, null);
        TextView messageTextView = messageView.findViewById(R.id.message);
        messageTextView.setText(message);

        // Display message
        NiceMessage
                .build(context)
                .setView(messageView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();
    }

}
