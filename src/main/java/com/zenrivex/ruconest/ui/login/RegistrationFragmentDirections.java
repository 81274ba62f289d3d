/*
 * Gives the navigation action from the registration screen to login. The fragment uses it after a
 * successful registration is confirmed.
 */
package com.zenrivex.ruconest.ui.login;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

public class RegistrationFragmentDirections {
  private RegistrationFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionRegisterAccountFragmentToLoginFragment() {
    return new ActionOnlyNavDirections(R.id.action_registerAccountFragment_to_loginFragment);
  }
}
