/*
 * Supplies the navigation targets leaving the swell-logging screen: an argument-free action to the
 * summary screen, and the global tracker action, which is delegated to SwellStepGraphDirections.
 */
package com.zenrivex.ruconest.ui.haetracker;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.SwellStepGraphDirections;

public class LogASwellFragmentDirections {
  private LogASwellFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionLogASwell1ToSwellSummaryFragment() {
    return new ActionOnlyNavDirections(R.id.action_logASwell1_to_swellSummaryFragment);
  }

  @NonNull
  public static NavDirections actionGlobalHAETracker() {
    return SwellStepGraphDirections.actionGlobalHAETracker();
  }
}
