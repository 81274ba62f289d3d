/*
 * Adapts a list of user profiles for a RecyclerView, showing one button per profile labelled with
 * its full name. Tapping a button navigates the given fragment's NavController to the child login
 * screen. It passes the profile ID, the full name and the child-record flag as arguments.
 */
package com.zenrivex.ruconest.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.widget.ButtonMain;

import java.util.List;

public class ChildProfileButtonsAdapter extends RecyclerView.Adapter<ChildProfileButtonsAdapter.ViewHolder> {
    /**
     * The list is kept by reference, so its size and items are read from it at bind time.
     */
    private List<UserProfile> dataSet;
    /**
     * Used only to find the NavController when a button is tapped.
     */
    private final Fragment fragment;

    public ChildProfileButtonsAdapter(List<UserProfile> dataSet, Fragment f) {
        this.dataSet = dataSet;
        this.fragment = f;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.child_profile_button, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ButtonMain button = holder.getButton();
        UserProfile profile = dataSet.get(position);
        button.setText(profile.getFullName());
        // The listener captures the profile bound now; rebinding a recycled holder replaces it, so
        // a tap always opens the profile currently shown.
        button.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putString("profileId", profile.getId());
            args.putString("username", profile.getFullName());
            args.putBoolean("isChildProfile", profile.getIsChildRecord());

            NavHostFragment.findNavController(fragment).navigate(R.id.childLoginFragment, args);
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ButtonMain button;

        public ViewHolder(View itemView) {
            super(itemView);
            // The button is looked up once per holder and reused on every bind.
            button = (ButtonMain)itemView.findViewById(R.id.childButton);
        }

        public ButtonMain getButton() {
            return button;
        }
    }
}
