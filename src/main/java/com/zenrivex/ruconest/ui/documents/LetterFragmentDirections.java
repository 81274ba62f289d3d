/*
 * Describes the navigation action from the letter screen to the image view screen, carrying a
 * DocumentType and an image name. Values are kept in a map under the keys "documentType" and
 * "name", and nulls are rejected on the way in. getArguments copies them into the Bundle the
 * navigation component passes to the target screen. equals and hashCode cover both values and the
 * action id, so two actions with the same arguments are equal.
 */
package com.zenrivex.ruconest.ui.documents;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.documents.ImageViewFragment.DocumentType;

import java.io.Serializable;
import java.util.HashMap;

public class LetterFragmentDirections {
  /**
   * Not instantiable; actions are built through the static factory below.
   */
  private LetterFragmentDirections() {
  }

  @NonNull
  public static ActionLetterFragmentToImageViewFragment actionLetterFragmentToImageViewFragment(
      @NonNull DocumentType documentType, @NonNull String name) {
    return new ActionLetterFragmentToImageViewFragment(documentType, name);
  }

  @SuppressWarnings("unchecked")
  public static class ActionLetterFragmentToImageViewFragment implements NavDirections {
    /**
     * Raw map keyed by argument name; each getter casts back to the expected type.
     */
    private final HashMap arguments = new HashMap();

    private ActionLetterFragmentToImageViewFragment(@NonNull DocumentType documentType,
        @NonNull String name) {
      // The @NonNull annotations are not enforced at run time, so a null is rejected here with an
      // IllegalArgumentException.
      if (documentType == null) {
        throw new IllegalArgumentException("Argument \"documentType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("documentType", documentType);
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
    }

    /**
     * Replaces the stored value and returns this so calls can be chained.
     */
    @NonNull
    public ActionLetterFragmentToImageViewFragment setDocumentType(@NonNull DocumentType documentType) {
      if (documentType == null) {
        throw new IllegalArgumentException("Argument \"documentType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("documentType", documentType);
      return this;
    }

    @NonNull
    public ActionLetterFragmentToImageViewFragment setName(@NonNull String name) {
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The type is written as a Parcelable if DocumentType implements Parcelable, otherwise as a
      // Serializable. An enum is Serializable, so it takes the second branch. A null value goes
      // through putParcelable.
      if (arguments.containsKey("documentType")) {
        DocumentType documentType = (DocumentType) arguments.get("documentType");
        if (Parcelable.class.isAssignableFrom(DocumentType.class) || documentType == null) {
          __result.putParcelable("documentType", Parcelable.class.cast(documentType));
        } else if (Serializable.class.isAssignableFrom(DocumentType.class)) {
          __result.putSerializable("documentType", Serializable.class.cast(documentType));
        } else {
          throw new UnsupportedOperationException(DocumentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // The name is always stored as a plain string under the same key.
      if (arguments.containsKey("name")) {
        String name = (String) arguments.get("name");
        __result.putString("name", name);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DocumentType getDocumentType() {
      return (DocumentType) arguments.get("documentType");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getName() {
      return (String) arguments.get("name");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionLetterFragmentToImageViewFragment that = (ActionLetterFragmentToImageViewFragment) object;
      // Each argument is compared first by whether its key is present, then by value with a
      // null-safe check, and the action id last.
      if (arguments.containsKey("documentType") != that.arguments.containsKey("documentType")) {
        return false;
      }
      if (getDocumentType() != null ? !getDocumentType().equals(that.getDocumentType()) : that.getDocumentType() != null) {
        return false;
      }
      if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
        return false;
      }
      if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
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
      // Combines both arguments and the action id with the usual factor of 31, keeping hashCode
      // consistent with equals.
      result = 31 * result + (getDocumentType() != null ? getDocumentType().hashCode() : 0);
      result = 31 * result + (getName() != null ? getName().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionLetterFragmentToImageViewFragment(actionId=" + getActionId() + "){"
          + "documentType=" + getDocumentType()
          + ", name=" + getName()
          + "}";
    }

    @Override
    public int getActionId() {
      // Fixed for this action, so two instances differ only by their arguments.
      return R.id.action_letterFragment_to_imageViewFragment;
    }
  }
}
