/*
 * Builds the navigation requests that leave the tracker list screen. The trends action carries no
 * arguments. The entry-graph action holds two optional arguments in a map and turns them into a
 * Bundle when the navigation runs. Any argument left unset is written as its default, 0 for the
 * entry id and SWELL_NONE for the step, which LogASwellFragment treats as a new entry starting at
 * the first step.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

import java.io.Serializable;
import java.util.HashMap;

public class HAETrackerFragmentDirections {
  private HAETrackerFragmentDirections() {
  }

  @NonNull
  public static ActionHAETrackerToSwellStepGraph actionHAETrackerToSwellStepGraph() {
    return new ActionHAETrackerToSwellStepGraph();
  }

  @NonNull
  public static NavDirections actionHAETrackerToTrendsFragment() {
    // Action without arguments; HAETrackerFragment's Trends button navigates by destination id
    // instead of using this.
    return new ActionOnlyNavDirections(R.id.action_HAETracker_to_trendsFragment);
  }

  public static class ActionHAETrackerToSwellStepGraph implements NavDirections {
    /**
     * Raw map keyed by argument name; a key is present only after its setter has been called, and
     * getArguments relies on that to fill in defaults.
     */
    private final HashMap arguments = new HashMap();

    private ActionHAETrackerToSwellStepGraph() {
    }

    @NonNull
    public ActionHAETrackerToSwellStepGraph setOpenEntryWithId(long openEntryWithId) {
      arguments.put("openEntryWithId", openEntryWithId);
      return this;
    }

    @NonNull
    public ActionHAETrackerToSwellStepGraph setInitialStep(@NonNull LogASwellFragment.Step initialStep) {
      // The null check enforces the annotation at runtime, so a null step is never stored in the
      // map.
      if (initialStep == null) {
        throw new IllegalArgumentException("Argument \"initialStep\" is marked as non-null but was passed a null value.");
      }
      arguments.put("initialStep", initialStep);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("openEntryWithId")) {
        long openEntryWithId = (Long) arguments.get("openEntryWithId");
        __result.putLong("openEntryWithId", openEntryWithId);
      } else {
        // Entry id 0 is the default; LogASwellFragment reads 0 as no existing entry to open.
        __result.putLong("openEntryWithId", 0L);
      }
      if (arguments.containsKey("initialStep")) {
        LogASwellFragment.Step initialStep = (LogASwellFragment.Step) arguments.get("initialStep");
        // Step is a plain enum without Parcelable, so the Serializable branch is the one taken. A
        // null value cannot reach this point because setInitialStep rejects null.
        if (Parcelable.class.isAssignableFrom(LogASwellFragment.Step.class) || initialStep == null) {
          __result.putParcelable("initialStep", (Parcelable) Parcelable.class.cast(initialStep));
        } else if (Serializable.class.isAssignableFrom(LogASwellFragment.Step.class)) {
          __result.putSerializable("initialStep", (Serializable) Serializable.class.cast(initialStep));
        } else {
          throw new UnsupportedOperationException(LogASwellFragment.Step.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        // When no step was set, SWELL_NONE is stored; the receiving fragment maps it to the first
        // page.
        __result.putSerializable("initialStep", LogASwellFragment.Step.SWELL_NONE);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    public long getOpenEntryWithId() {
      // Unboxes the stored Long, so setOpenEntryWithId must have been called first or a
      // NullPointerException is thrown.
      return (long) arguments.get("openEntryWithId");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public LogASwellFragment.Step getInitialStep() {
      return (LogASwellFragment.Step) arguments.get("initialStep");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionHAETrackerToSwellStepGraph that = (ActionHAETrackerToSwellStepGraph) object;
      // Two actions are equal only if the same arguments were set to the same values; a key set on
      // one side and missing on the other counts as a difference.
      if (arguments.containsKey("openEntryWithId") != that.arguments.containsKey("openEntryWithId")) {
        return false;
      }
      if (getOpenEntryWithId() != that.getOpenEntryWithId()) {
        return false;
      }
      if (arguments.containsKey("initialStep") != that.arguments.containsKey("initialStep")) {
        return false;
      }
      if (getInitialStep() != null ? !getInitialStep().equals(that.getInitialStep()) : that.getInitialStep() != null) {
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
      // Folds the 64-bit id into an int by XORing its high and low halves; an id of 5 contributes
      // 5.
      result = 31 * result + (int)(getOpenEntryWithId() ^ (getOpenEntryWithId() >>> 32));
      result = 31 * result + (getInitialStep() != null ? getInitialStep().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionHAETrackerToSwellStepGraph(actionId=" + getActionId() + "){"
          + "openEntryWithId=" + getOpenEntryWithId()
          + ", initialStep=" + getInitialStep()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_HAETracker_to_swellStep_graph;
    }
  }
}
