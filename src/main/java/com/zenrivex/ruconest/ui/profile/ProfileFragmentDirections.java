/*
 * Returns argument-free NavDirections for each navigation action from the profile screen;
 * ProfileFragment uses the login action once logout succeeds.
 */
package com.zenrivex.ruconest.ui.profile;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

public class ProfileFragmentDirections {
  /**
   * Private because the class only holds static factories.
   */
  private ProfileFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionProfileFragmentToLoginFragment() {
    // Each call returns a new ActionOnlyNavDirections carrying the action id and empty arguments.
    return new ActionOnlyNavDirections(R.id.action_profileFragment_to_loginFragment);
  }

  @NonNull
  public static NavDirections actionProfileFragmentToChangePasswordFragment() {
    return new ActionOnlyNavDirections(R.id.action_profileFragment_to_changePasswordFragment);
  }

  @NonNull
  public static NavDirections actionProfileFragmentToBadgesFragment() {
    return new ActionOnlyNavDirections(R.id.action_profileFragment_to_badgesFragment);
  }

  @NonNull
  public static NavDirections actionProfileFragmentToChildProfileFragment() {
    return new ActionOnlyNavDirections(R.id.action_profileFragment_to_childProfileFragment);
  }
}
