/*
 * Holds static factories that wrap two navigation action ids from the home screen, to the swell
 * log and to child login, as argument-free NavDirections; the private constructor blocks
 * instances.
 */
package com.zenrivex.ruconest.ui.home;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

public class HomeFragmentDirections {
  private HomeFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionHomeFragmentToLogASwell1() {
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_logASwell1);
  }

  @NonNull
  public static NavDirections actionHomeFragmentToChildLoginFragment() {
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_childLoginFragment);
  }
}
