/*
 * Static factories for the navigation actions out of the menu page. Each returns an
 * ActionOnlyNavDirections that carries only an action id and no arguments, and the private
 * constructor keeps the class from being instantiated.
 */
package com.zenrivex.ruconest.ui.understandinghae;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

public class UnderstandingHAEFragmentDirections {
  private UnderstandingHAEFragmentDirections() {
  }

  public static NavDirections actionUnderstandingHAEToWhatIsHaeFragment() {
    return new ActionOnlyNavDirections(R.id.action_understandingHAE_to_whatIsHaeFragment);
  }

  public static NavDirections actionUnderstandingHAEToWhatCausesHaeFragment() {
    return new ActionOnlyNavDirections(R.id.action_understandingHAE_to_whatCausesHaeFragment);
  }

  /**
   * Returns a different action id from the factory above; the nav graph decides where each one
   * leads.
   */
  public static NavDirections actionUnderstandingHAEToWhatCausesHaeFragment2() {
    return new ActionOnlyNavDirections(R.id.action_understandingHAE_to_whatCausesHaeFragment2);
  }

  public static NavDirections actionUnderstandingHAEToWhatAreSignsFragment() {
    return new ActionOnlyNavDirections(R.id.action_understandingHAE_to_whatAreSignsFragment);
  }

  public static NavDirections actionUnderstandingHAEToWhatAreTriggersFragment() {
    return new ActionOnlyNavDirections(R.id.action_understandingHAE_to_whatAreTriggersFragment);
  }
}
