/*
 * Builds the navigation request from the swell summary back into the logASwell1 flow, carrying an
 * initial step and an entry id as bundle arguments. It also forwards the global HAE Tracker action
 * to SwellStepGraphDirections. A caller gets an instance from the factory method, chains the
 * setters, and passes it to NavController.navigate, which reads getActionId and getArguments. Only
 * the arguments that were set are stored, and getArguments fills in SWELL_NONE and 0 for any that
 * are missing.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.SwellStepGraphDirections;
import com.zenrivex.ruconest.ui.haetracker.LogASwellFragment.Step;

import java.io.Serializable;
import java.util.HashMap;

public class SwellSummaryFragmentDirections {
  private SwellSummaryFragmentDirections() {
  }

  @NonNull
  public static ActionSwellSummaryFragmentToLogASwell1 actionSwellSummaryFragmentToLogASwell1(
      ) {
    return new ActionSwellSummaryFragmentToLogASwell1();
  }

  @NonNull
  public static NavDirections actionGlobalHAETracker() {
    return SwellStepGraphDirections.actionGlobalHAETracker();
  }

  public static class ActionSwellSummaryFragmentToLogASwell1 implements NavDirections {
    /**
     * A key appears only once its setter has been called. getArguments and equals use containsKey
     * to tell a set argument from an unset one.
     */
    private final HashMap arguments = new HashMap();

    private ActionSwellSummaryFragmentToLogASwell1() {
    }

    @NonNull
    public ActionSwellSummaryFragmentToLogASwell1 setInitialStep(
        @NonNull Step initialStep) {
      // The @NonNull annotation is not enforced at runtime, so null is rejected here explicitly.
      if (initialStep == null) {
        throw new IllegalArgumentException("Argument \"initialStep\" is marked as non-null but was passed a null value.");
      }
      arguments.put("initialStep", initialStep);
      return this;
    }

    @NonNull
    public ActionSwellSummaryFragmentToLogASwell1 setOpenEntryWithId(
        long openEntryWithId) {
      arguments.put("openEntryWithId", openEntryWithId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("initialStep")) {
        Step initialStep = (Step) arguments.get("initialStep");
        // The test checks Step.class, not the value, so every call takes the same branch.
        // Parcelable is tried before Serializable.
        if (Parcelable.class.isAssignableFrom(Step.class) || initialStep == null) {
          __outBundle.putParcelable("initialStep", (Parcelable) Parcelable.class.cast(initialStep));
        } else if (Serializable.class.isAssignableFrom(Step.class)) {
          __outBundle.putSerializable("initialStep", (Serializable) Serializable.class.cast(initialStep));
        } else {
          throw new UnsupportedOperationException(Step.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        // Without an explicit step the bundle still carries SWELL_NONE, so the destination always
        // finds the key.
        __outBundle.putSerializable("initialStep", Step.SWELL_NONE);
      }
      if (arguments.containsKey("openEntryWithId")) {
        long openEntryWithId = (long) arguments.get("openEntryWithId");
        __outBundle.putLong("openEntryWithId", openEntryWithId);
      } else {
        // An unset entry id is sent as 0.
        __outBundle.putLong("openEntryWithId", (long) 0);
      }
      return __outBundle;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Step getInitialStep() {
      return (Step) arguments.get("initialStep");
    }

    public long getOpenEntryWithId() {
      // Reads the map directly and applies no default, unlike getArguments.
      return (long) arguments.get("openEntryWithId");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSwellSummaryFragmentToLogASwell1 that = (ActionSwellSummaryFragmentToLogASwell1) object;
      // Two directions differ when one has set an argument and the other has not, even if the
      // value would equal the default.
      if (arguments.containsKey("initialStep") != that.arguments.containsKey("initialStep")) {
        return false;
      }
      if (getInitialStep() != null ? !getInitialStep().equals(that.getInitialStep()) : that.getInitialStep() != null) {
        return false;
      }
      if (arguments.containsKey("openEntryWithId") != that.arguments.containsKey("openEntryWithId")) {
        return false;
      }
      if (getOpenEntryWithId() != that.getOpenEntryWithId()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getInitialStep() != null ? getInitialStep().hashCode() : 0);
      // Folds the 64-bit id into 32 bits by XORing its high and low halves. For example, id 5
      // contributes 5.
      result = 31 * result + (int)(getOpenEntryWithId() ^ (getOpenEntryWithId() >>> 32));
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSwellSummaryFragmentToLogASwell1(actionId=" + getActionId() + "){"
          + "initialStep=" + getInitialStep()
          + ", openEntryWithId=" + getOpenEntryWithId()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_swellSummaryFragment_to_logASwell1;
    }
  }
}
