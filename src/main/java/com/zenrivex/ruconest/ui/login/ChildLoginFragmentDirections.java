/*
 * Exposes one static factory that wraps the action id from child login to home as argument-free
 * NavDirections; the class cannot be instantiated.
 */
package com.zenrivex.ruconest.ui.login;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

public class ChildLoginFragmentDirections {
  private ChildLoginFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionChildLoginFragmentToHomeFragment() {
    return new ActionOnlyNavDirections(R.id.action_childLoginFragment_to_homeFragment);
  }
}
