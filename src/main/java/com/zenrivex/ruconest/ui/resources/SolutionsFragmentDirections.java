/*
 * Holds one static factory for the navigation action from the solutions screen to the RPA screen.
 * The private constructor prevents instances.
 */
package com.zenrivex.ruconest.ui.resources;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

public class SolutionsFragmentDirections {
  private SolutionsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionSolutionsFragmentToRpaFragment() {
    return new ActionOnlyNavDirections(R.id.action_solutionsFragment_to_rpaFragment);
  }
}
