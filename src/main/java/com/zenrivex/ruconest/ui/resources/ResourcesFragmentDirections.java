/*
 * Builds NavDirections for the six moves out of the resources screen. Each static factory wraps
 * one navigation action id in an ActionOnlyNavDirections, which carries no arguments, and the
 * private constructor keeps the class from being instantiated.
 */
package com.zenrivex.ruconest.ui.resources;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

public class ResourcesFragmentDirections
{
    private ResourcesFragmentDirections()
    {
    }

    /**
     * The action id must exist in the navigation graph, or NavController.navigate rejects it.
     */
    public static NavDirections actionResourcesFragmentToLivingWithHAEFragment()
    {
        return new ActionOnlyNavDirections(R.id.action_resourcesFragment_to_livingWithHAEFragment);
    }

    public static NavDirections actionResourcesFragmentToRuconestTrainingFragment()
    {
        return new ActionOnlyNavDirections(R.id.action_resourcesFragment_to_ruconestTrainingFragment);
    }

    public static NavDirections actionResourcesFragmentToSolutionsFragment()
    {
        return new ActionOnlyNavDirections(R.id.action_resourcesFragment_to_solutionsFragment);
    }

    public static NavDirections actionResourcesFragmentToInspirationBankFragment()
    {
        return new ActionOnlyNavDirections(R.id.action_resourcesFragment_to_inspirationBankFragment);
    }

    public static NavDirections actionResourcesFragmentToVideoLibraryFragment()
    {
        return new ActionOnlyNavDirections(R.id.action_resourcesFragment_to_videoLibraryFragment);
    }

    public static NavDirections actionResourcesFragmentToProgramsAndEventsFragment()
    {
        return new ActionOnlyNavDirections(R.id.action_resourcesFragment_to_programsAndEventsFragment);
    }
}
