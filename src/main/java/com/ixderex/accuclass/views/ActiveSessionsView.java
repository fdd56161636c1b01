/*
 * A pager page that lists today's sessions. Tapping a session makes it the current session in
 * SessionScheduler, after an unlock dialog when the app is locked. The constructor inflates the
 * layout, binds the views and attaches an adapter that reads this view's sessions field directly.
 * Because of that, load only has to replace the field and then notify the adapter. load queries
 * sessions with a null name and today's date, with its time part removed by DateUtils.
 */
package com.ixderex.accuclass.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.dialog.UnlockDialog;
import com.ixderex.accuclass.utils.DateUtils;
import com.ixderex.accuclass.utils.SessionScheduler;
import com.ixderex.accuclass.utils.SettingUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActiveSessionsView extends CameraOptionsView.CameraOptionView {
    @BindView(R.id.sessions_view)
    RecyclerView sessionsView;
    @BindView(R.id.message)
    TextView messageView;

    /**
     * Starts empty, so the adapter reports zero rows until load runs.
     */
    private List<Session> sessions = new ArrayList<>();

    public ActiveSessionsView(Context context) {
        super(context);
        inflate(context, R.layout.active_sessions, this);
        ButterKnife.bind(this);

        setupRecycler();
    }

    private void setupRecycler() {
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        sessionsView.setLayoutManager(lm);

        SessionAdapter adapter = new SessionAdapter();
        sessionsView.setAdapter(adapter);
    }

    @Override
    public void load() {
        sessions = Factory.getInstance().getSessionFactory().getByName(null, DateUtils.removeTime(new Date()));
        // The adapter keeps no copy of the list and reads the field when it binds each row, so
        // notifying after the reassignment is enough to show the new sessions.
        sessionsView.getAdapter().notifyDataSetChanged();

        // The message is visible only when no session is found.
        messageView.setVisibility(sessions.isEmpty() ? VISIBLE : GONE);
    }

    private void onSessionClicked(final Session session) {
        // If the app is not locked, the switch happens at once. If it is locked, the switch
        // happens only after a successful unlock, and a failed unlock leaves the session
        // unchanged.
        if(!SettingUtils.isAppLocked()) {
            switchSession(session);
            return;
        }

        new UnlockDialog(getContext(), true).show(new UnlockDialog.UnlockDialogListener() {
            @Override
            public void onUnlocked() {
                switchSession(session);
            }

            @Override
            public void onNotUnlocked() {
            }
        });
    }

    private void switchSession(Session session){
        SessionScheduler.getInstance().setSessionManually(session);
    }

    class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.ViewHolder> {
        private DateFormat formatter;

        SessionAdapter(){
            // Uses the default locale's short time style for both the start time and the end time
            // of each row.
            formatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_session_item,
                    parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder vh, int position) {
            final Session session = sessions.get(position);
            // Each bind replaces the listener, so a recycled row always switches to the session it
            // currently shows.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSessionClicked(session);
                }
            });

            vh.name.setText(session.getClazz().getName());
            // For a class with code ABC running from 9:00 to 10:30 in a US English locale, this
            // gives "(ABC) 9:00 AM - 10:30 AM".
            vh.description.setText(String.format("(%s) %s - %s", session.getClazz().getCode(),
                    formatter.format(session.getStartTime()), formatter.format(session.getEndTime())));
        }

        @Override
        public int getItemCount() {
            return sessions.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.name)
            TextView name;
            @BindView(R.id.description)
            TextView description;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
