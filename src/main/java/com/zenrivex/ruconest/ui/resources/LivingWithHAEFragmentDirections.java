/*
 * Provides one static factory per topic screen, each wrapping a navigation action id from R in an
 * ActionOnlyNavDirections that carries no arguments; the private constructor keeps the class from
 * being instantiated.
 */
package com.zenrivex.ruconest.ui.resources;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

public class LivingWithHAEFragmentDirections {
    private LivingWithHAEFragmentDirections() {}

    /**
     * Each call returns a new object; passing it to a NavController navigates along the action it
     * names, with an empty argument bundle.
     */
    public static NavDirections actionLivingWithHAEFragmentToTeenagersFragment() {
        return new ActionOnlyNavDirections(R.id.action_livingWithHAEFragment_to_teenagersFragment);
    }

    public static NavDirections actionLivingWithHAEFragmentToFamiliesFragment() {
        return new ActionOnlyNavDirections(R.id.action_livingWithHAEFragment_to_familiesFragment);
    }

    public static NavDirections actionLivingWithHAEFragmentToIntimacyFragment() {
        return new ActionOnlyNavDirections(R.id.action_livingWithHAEFragment_to_intimacyFragment);
    }

    public static NavDirections actionLivingWithHAEFragmentToKeyTipsFragment() {
        return new ActionOnlyNavDirections(R.id.action_livingWithHAEFragment_to_keyTipsFragment);
    }

    public static NavDirections actionLivingWithHAEFragmentToStressFragment() {
        return new ActionOnlyNavDirections(R.id.action_livingWithHAEFragment_to_stressFragment);
    }

    public static NavDirections actionLivingWithHAEFragmentToOrganizationsFragment() {
        return new ActionOnlyNavDirections(R.id.action_livingWithHAEFragment_to_organizationsFragment);
    }

    /**
     * Like the other six methods, this one differs only in the action id it wraps.
     */
    public static NavDirections actionLivingWithHAEFragmentToWomenFragment() {
        return new ActionOnlyNavDirections(R.id.action_livingWithHAEFragment_to_womenFragment);
    }
}
