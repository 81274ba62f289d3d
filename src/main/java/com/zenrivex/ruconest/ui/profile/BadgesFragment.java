/*
 * Shows the user's achievement badges as image buttons. onViewCreated maps each button ID to an
 * achievement ID string, then asks ProfileViewModel to load the user's achievements through the
 * achievement service. When the list arrives, each achievement is matched back to its button,
 * which gets the achievement's drawable and a click listener. A click looks the badge up by the
 * mapped ID and opens an AchievementFragment dialog. Buttons with no matching achievement keep
 * their layout image and get no listener.
 */
package com.zenrivex.ruconest.ui.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.Badge;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.ui.shared.AchievementFragment;

import java.util.HashMap;
import java.util.List;

public class BadgesFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "BadgesFragment";

    /**
     * Keys are layout button IDs, values are achievement IDs. The observer searches it by value
     * and onClick by key, so each value must belong to one button.
     */
    private final HashMap<Integer, String> _badgeMap = new HashMap<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Register the achievements that each badge is linked to.
        _badgeMap.put(R.id.scholar1, "scholar_bronze");
        _badgeMap.put(R.id.scholar2, "scholar_silver");
        _badgeMap.put(R.id.scholar3, "scholar_gold");

        _badgeMap.put(R.id.bingeBronze, "bingeWatcher_bronze");
        _badgeMap.put(R.id.bingeSilver, "bingeWatcher_silver");
        _badgeMap.put(R.id.bingeGold, "bingeWatcher_gold");

        _badgeMap.put(R.id.tracker1, "trackerPro_bronze");
        _badgeMap.put(R.id.tracker2, "trackerPro_silver");
        _badgeMap.put(R.id.tracker3, "trackerPro_gold");

        _badgeMap.put(R.id.profile1, "allAboutMe_bronze");
        _badgeMap.put(R.id.profile2, "allAboutMe_silver");
        _badgeMap.put(R.id.profile3, "allAboutMe_gold");

        // Get the user achievements so far, and fill the badges corresponding with them.
        ProfileViewModel profileViewModel = new ViewModelProvider(this, new ProfileViewModelFactory())
                .get(ProfileViewModel.class);
        profileViewModel.onLoadUserAchievements(Core.getInstance().getServices().achievementService());

        profileViewModel.getUserAchievements().observe(getViewLifecycleOwner(), (List<Badge> achievements) -> {
            for (Badge achievement : achievements) {
                // Finds the button whose mapped achievement ID equals this achievement's ID.
                Integer idOrNull = Core.getKeyByValue(_badgeMap, achievement.id);

                // Achievements with no button on this screen are skipped, for example any ID
                // outside the twelve registered above.
                if (idOrNull == null)
                    continue;

                // Resolves the drawable by name at run time; Android returns 0 when no drawable
                // has that name.
                int resourceId = getResources().getIdentifier("@drawable/" + achievement.imageName, null, requireContext().getPackageName());

                ImageButton badgeButton = view.findViewById(idOrNull);
                badgeButton.setImageResource(resourceId);
                badgeButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resourceId, null));

                // Only buttons filled from the achievement list become clickable, so onClick
                // always gets a mapped button ID.
                badgeButton.setOnClickListener(this);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_badges, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.my_achievements));
        ((ISlidingUpViewController)getActivity()).showSlider();
    }

    @Override
    public void onClick(View view) {
        int btnId = view.getId();
        Log.d(TAG, "btn click: " + btnId);
        // A null badge from the service opens no dialog.
        Badge badge = Core.getInstance().getServices().achievementService().getBadge(_badgeMap.get(btnId));
        if (badge != null) {
            AchievementFragment achievementFragment = new AchievementFragment(badge);
            achievementFragment.show(getFragmentManager(), achievementFragment.getTag());
        }
    }
}
