/*
 * Shows a titled list of students, each with name and avatar, and passes the one the user taps to
 * a callback. newInstance keeps the title, list and callback as plain fields, and the adapter
 * reads them on every call. onCreateView binds usersView, and the base class's onViewCreated hook
 * then attaches a vertical adapter. All three values must be non-null before the view is built.
 */
package com.ixderex.accuclass.fragments;

import android.os.Bundle;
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
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.views.AvatarImageView;

import java.util.List;

public class SheetUsersFragment extends MainActivity.FragmentBase {
  /**
   * The list is stored by reference and read live, so rows show its contents at bind time; nothing
   * here tells the adapter when it changes.
   */
  public static SheetUsersFragment newInstance(String title, List<Student> users, Callback callback) {
    SheetUsersFragment fragment = new SheetUsersFragment();
    fragment.title = title;
    fragment.users = users;
    fragment.callback = callback;
    return fragment;
  }

  /**
   * Receives the Student of the tapped row on the main thread.
   */
  public interface Callback {
    void onUserClicked(Student user);
  }

  /**
   * Bound from the R.id.sessions_view view in sheet_users_fragment; null until onCreateView has
   * run.
   */
  @BindView(R.id.sessions_view) RecyclerView usersView;

  private String title;
  private List<Student> users;
  private Callback callback;

  @Override
  public String title() { return title; }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.sheet_users_fragment, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  protected void onViewCreated(View view) {
    // Runs after onCreateView, so usersView is already bound when it is used.
    setupRecycler();
  }

  private void setupRecycler() {
    LinearLayoutManager manager = new LinearLayoutManager(getContext());
    usersView.setLayoutManager(manager);
    SessionAdapter adapter = new SessionAdapter();
    usersView.setAdapter(adapter);
  }

  /**
   * Inner so it can use the fragment's users and callback fields directly.
   */
  class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.ViewHolder> {
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sheet_user_item, parent, false);
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
      Student user = users.get(position);
      // A new listener is set on every bind, so a recycled row reports the student now shown
      // rather than one from an earlier bind.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          callback.onUserClicked(user);
        }
      });
      holder.name.setText(user.getFullName());
      // The same Student object is shown as text and passed to the avatar view.
      holder.avatar.setUser(user);
    }

    @Override
    public int getItemCount() {
      // Throws if users is null; an empty list just shows no rows.
      return users.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.user_name) TextView name;
      @BindView(R.id.avatar) AvatarImageView avatar;

      ViewHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
      }
    }
  }
}
