/*
 * Builds argument-free navigation directions for each action leaving the login screen. Each
 * factory wraps one action id from R in an ActionOnlyNavDirections, which a NavController can
 * navigate with.
 */
package com.zenrivex.ruconest.ui.login;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

public class LoginFragmentDirections {

  /**
   * The private constructor keeps this class to its static factories, so it is never instantiated.
   */
  private LoginFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionLoginFragmentToForgotPasswordFragment() {
    return new ActionOnlyNavDirections(R.id.action_loginFragment_to_forgotPasswordFragment);
  }

  @NonNull
  public static NavDirections actionLoginFragmentToHomeFragment() {
    return new ActionOnlyNavDirections(R.id.action_loginFragment_to_homeFragment);
  }

  @NonNull
  public static NavDirections actionLoginFragmentToProfileFragment() {
    return new ActionOnlyNavDirections(R.id.action_loginFragment_to_profileFragment);
  }

  @NonNull
  public static NavDirections actionLoginFragmentToHAETracker() {
    return new ActionOnlyNavDirections(R.id.action_loginFragment_to_HAETracker);
  }

  @NonNull
  public static NavDirections actionLoginFragmentToRegisterAccountFragment() {
    return new ActionOnlyNavDirections(R.id.action_loginFragment_to_registerAccountFragment);
  }
}
