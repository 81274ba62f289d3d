package com.zenrivex.ruconest;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

/**
 * Navigation actions declared on the swellStep_graph itself. The global action leads back to the
 * HAE tracker list.
 */
public class SwellStepGraphDirections {
  private SwellStepGraphDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalHAETracker() {
    return new ActionOnlyNavDirections(R.id.action_global_HAETracker);
  }
}
