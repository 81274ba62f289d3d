/*
 * Provides one static factory that wraps the action id from forgot password to the reset screen as
 * argument-free NavDirections; the private constructor blocks instances.
 */
package com.zenrivex.ruconest.ui.login;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

public class ForgotPasswordFragmentDirections {
  private ForgotPasswordFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionForgotPasswordFragmentToResetForgottenPassword() {
    return new ActionOnlyNavDirections(R.id.action_forgotPasswordFragment_to_resetForgottenPassword);
  }
}
