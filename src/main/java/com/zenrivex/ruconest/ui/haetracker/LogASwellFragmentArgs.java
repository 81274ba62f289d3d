/*
 * Holds the two navigation arguments of the swell-logging screen, a Step and an entry id, in a raw
 * HashMap keyed by argument name, and converts them to and from a Bundle or a SavedStateHandle.
 * Both factories fill any missing key with its default, SWELL_NONE or 0, so the instances they
 * return always hold both keys. The two writers likewise put a default for any key the map lacks.
 * Builder starts from an empty map or a copy of an existing instance, lets callers override
 * values, and build hands the map to the private constructor, which copies it. equals, hashCode
 * and toString all read through the getters.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class LogASwellFragmentArgs implements NavArgs {
  /**
   * Keys are the literal argument names "initialStep" and "openEntryWithId"; values are a Step and
   * a boxed Long.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used by the two factories, which fill the empty map themselves.
   */
  private LogASwellFragmentArgs() {
  }

  private LogASwellFragmentArgs(HashMap argumentsMap) {
    // putAll copies the entries, so later puts on the Builder's map do not reach this instance.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static LogASwellFragmentArgs fromBundle(Bundle bundle) {
    LogASwellFragmentArgs __result = new LogASwellFragmentArgs();
    // Setting the class loader before any read lets the bundle unmarshal the Step value using the
    // app's classes.
    bundle.setClassLoader(LogASwellFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("initialStep")) {
      // Picks whether Step can be stored in a Bundle at all; a type that is neither Parcelable nor
      // Serializable cannot be read and the method throws.
      if (Parcelable.class.isAssignableFrom(LogASwellFragment.Step.class) || Serializable.class.isAssignableFrom(LogASwellFragment.Step.class)) {
        LogASwellFragment.Step initialStep = (LogASwellFragment.Step) bundle.get("initialStep");
        // A key that is present but holds null is rejected; only an absent key falls back to
        // SWELL_NONE.
        if (initialStep == null) {
          throw new IllegalArgumentException("Argument \"initialStep\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("initialStep", initialStep);
      } else {
        throw new UnsupportedOperationException(LogASwellFragment.Step.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      __result.arguments.put("initialStep", LogASwellFragment.Step.SWELL_NONE);
    }
    if (bundle.containsKey("openEntryWithId")) {
      long openEntryWithId = bundle.getLong("openEntryWithId");
      __result.arguments.put("openEntryWithId", openEntryWithId);
    } else {
      // An absent id becomes 0L, so a bundle holding only initialStep yields openEntryWithId 0.
      __result.arguments.put("openEntryWithId", 0L);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public static LogASwellFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
    LogASwellFragmentArgs __result = new LogASwellFragmentArgs();
    // Same defaults and null rule as fromBundle, read from a SavedStateHandle instead of a Bundle.
    if (savedStateHandle.contains("initialStep")) {
      LogASwellFragment.Step initialStep = (LogASwellFragment.Step) savedStateHandle.get("initialStep");
      if (initialStep == null) {
        throw new IllegalArgumentException("Argument \"initialStep\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("initialStep", initialStep);
    } else {
      __result.arguments.put("initialStep", LogASwellFragment.Step.SWELL_NONE);
    }
    if (savedStateHandle.contains("openEntryWithId")) {
      // The stored value is expected to be a Long; the cast unboxes it to the primitive.
      long openEntryWithId = (long) savedStateHandle.get("openEntryWithId");
      __result.arguments.put("openEntryWithId", openEntryWithId);
    } else {
      __result.arguments.put("openEntryWithId", 0L);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public LogASwellFragment.Step getInitialStep() {
    return (LogASwellFragment.Step) arguments.get("initialStep");
  }

  @SuppressWarnings("unchecked")
  public long getOpenEntryWithId() {
    // The cast unboxes the stored Long; both factories always put this key, so it has a value to
    // read.
    return (long) arguments.get("openEntryWithId");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("initialStep")) {
      LogASwellFragment.Step initialStep = (LogASwellFragment.Step) arguments.get("initialStep");
      // Parcelable is tried first and Serializable second; a null Step also goes through the
      // Parcelable branch.
      if (Parcelable.class.isAssignableFrom(LogASwellFragment.Step.class) || initialStep == null) {
        __result.putParcelable("initialStep", (Parcelable) Parcelable.class.cast(initialStep));
      } else if (Serializable.class.isAssignableFrom(LogASwellFragment.Step.class)) {
        __result.putSerializable("initialStep", (Serializable) Serializable.class.cast(initialStep));
      } else {
        throw new UnsupportedOperationException(LogASwellFragment.Step.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // A missing key still writes the default, so passing the result to fromBundle gives back
      // SWELL_NONE and 0.
      __result.putSerializable("initialStep", LogASwellFragment.Step.SWELL_NONE);
    }
    if (arguments.containsKey("openEntryWithId")) {
      long openEntryWithId = (long) arguments.get("openEntryWithId");
      __result.putLong("openEntryWithId", openEntryWithId);
    } else {
      __result.putLong("openEntryWithId", 0L);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("initialStep")) {
      LogASwellFragment.Step initialStep = (LogASwellFragment.Step) arguments.get("initialStep");
      // Same type dispatch as toBundle, with the values set on a new SavedStateHandle.
      if (Parcelable.class.isAssignableFrom(LogASwellFragment.Step.class) || initialStep == null) {
        __result.set("initialStep", (Parcelable) Parcelable.class.cast(initialStep));
      } else if (Serializable.class.isAssignableFrom(LogASwellFragment.Step.class)) {
        __result.set("initialStep", (Serializable) Serializable.class.cast(initialStep));
      } else {
        throw new UnsupportedOperationException(LogASwellFragment.Step.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      __result.set("initialStep", LogASwellFragment.Step.SWELL_NONE);
    }
    if (arguments.containsKey("openEntryWithId")) {
      long openEntryWithId = (long) arguments.get("openEntryWithId");
      __result.set("openEntryWithId", openEntryWithId);
    } else {
      __result.set("openEntryWithId", 0L);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    LogASwellFragmentArgs that = (LogASwellFragmentArgs) object;
    // Key presence is compared first, so an instance lacking a key is not equal to one that holds
    // the default value.
    if (arguments.containsKey("initialStep") != that.arguments.containsKey("initialStep")) {
      return false;
    }
    // Null-safe comparison: two null steps count as equal, while null and non-null differ.
    if (getInitialStep() != null ? !getInitialStep().equals(that.getInitialStep()) : that.getInitialStep() != null) {
      return false;
    }
    if (arguments.containsKey("openEntryWithId") != that.arguments.containsKey("openEntryWithId")) {
      return false;
    }
    if (getOpenEntryWithId() != that.getOpenEntryWithId()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getInitialStep() != null ? getInitialStep().hashCode() : 0);
    // Folds the 64-bit id into 32 bits by XOR of its high and low halves; id 1 gives 1, and id
    // 2^32 also gives 1.
    result = 31 * result + (int) (getOpenEntryWithId() ^ (getOpenEntryWithId() >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "LogASwellFragmentArgs{"
        + "initialStep=" + getInitialStep()
        + ", openEntryWithId=" + getOpenEntryWithId()
        + "}";
  }

  /**
   * Mutable counterpart of the args, with its own map so edits never touch the instance it was
   * copied from.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    public Builder(LogASwellFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public LogASwellFragmentArgs build() {
      // The constructor copies the map, so the Builder can keep being changed and built again
      // without affecting earlier results.
      LogASwellFragmentArgs result = new LogASwellFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setInitialStep(@NonNull LogASwellFragment.Step initialStep) {
      // Repeats the @NonNull contract at runtime, since the annotation alone does not stop a
      // caller from passing null.
      if (initialStep == null) {
        throw new IllegalArgumentException("Argument \"initialStep\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("initialStep", initialStep);
      return this;
    }

    @NonNull
    public Builder setOpenEntryWithId(long openEntryWithId) {
      // The primitive is autoboxed to a Long, which matches what the unboxing getters expect.
      this.arguments.put("openEntryWithId", openEntryWithId);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public LogASwellFragment.Step getInitialStep() {
      return (LogASwellFragment.Step) arguments.get("initialStep");
    }

    @SuppressWarnings("unchecked")
    public long getOpenEntryWithId() {
      return (long) arguments.get("openEntryWithId");
    }
  }
}
