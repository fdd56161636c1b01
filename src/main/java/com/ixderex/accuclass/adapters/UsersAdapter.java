/*
 * Shows a list of students as rows with an avatar and full name, and reports row taps to an
 * optional callback. swapUsers replaces the whole list and redraws every row, while update redraws
 * only the row holding a given student. A click listener is attached only while a row is bound, so
 * the callback must be set before rows are bound to take effect on them.
 */
package com.ixderex.accuclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.views.AvatarImageView;

import java.util.ArrayList;
import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {

    private final Context context;

    private List<Student> users = new ArrayList<>();
    private Callback callback;

    public UsersAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The given list is stored by reference, so later changes to it appear only after another swap
     * or notify call.
     */
    public void swapUsers(List<Student> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_user_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Student user = users.get(position);
        // The listener captures this row's student, so a tap reports whichever student was last
        // bound to the view.
        if (callback != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onUserClick(user);
                }
            });
        }
        holder.avatar.setUser(user);
        holder.name.setText(user.getFullName());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void update(Student user) {
        // indexOf matches by equals, so an equal instance still finds its row; a student not in
        // the list gives -1 and nothing is redrawn.
        int index = this.users.indexOf(user);
        if (index >= 0)
            notifyItemChanged(index);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.avatar)
        AvatarImageView avatar;

        @BindView(R.id.name)
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface Callback {
        void onUserClick(Student user);
    }
}
