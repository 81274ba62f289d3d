/*
 * Builds the navigation action from the doctor information screen to the image view screen,
 * carrying a document type and a name. The action keeps both values in a map and rejects null at
 * construction and in each setter. getArguments converts the map into the Bundle the navigation
 * component passes on, using the keys documentType and name. equals, hashCode and toString all
 * cover both arguments and the action id, so two actions with the same values compare equal.
 */
package com.zenrivex.ruconest.ui.documents;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

import java.io.Serializable;
import java.util.HashMap;

public class DoctorInformationFragmentDirections {
  /**
   * The private constructor means the class is used only through its static method.
   */
  private DoctorInformationFragmentDirections() {
  }

  @NonNull
  public static ActionDoctorInformationFragmentToImageViewFragment actionDoctorInformationFragmentToImageViewFragment(
      @NonNull ImageViewFragment.DocumentType documentType, @NonNull String name) {
    // Both arguments are required; a null for either makes the constructor throw
    // IllegalArgumentException.
    return new ActionDoctorInformationFragmentToImageViewFragment(documentType, name);
  }

  public static class ActionDoctorInformationFragmentToImageViewFragment implements NavDirections {
    /**
     * Raw map from argument name to value. Its keys are the same strings written into the Bundle.
     */
    private final HashMap arguments = new HashMap();

    private ActionDoctorInformationFragmentToImageViewFragment(
        @NonNull ImageViewFragment.DocumentType documentType, @NonNull String name) {
      // documentType is stored before name is checked, but a throw for either value discards the
      // half-built object.
      if (documentType == null) {
        throw new IllegalArgumentException("Argument \"documentType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("documentType", documentType);
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
    }

    @NonNull
    public ActionDoctorInformationFragmentToImageViewFragment setDocumentType(
        @NonNull ImageViewFragment.DocumentType documentType) {
      if (documentType == null) {
        throw new IllegalArgumentException("Argument \"documentType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("documentType", documentType);
      // Returns this so setter calls can be chained on the action.
      return this;
    }

    @NonNull
    public ActionDoctorInformationFragmentToImageViewFragment setName(@NonNull String name) {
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
      if (arguments.containsKey("documentType")) {
        ImageViewFragment.DocumentType documentType = (ImageViewFragment.DocumentType) arguments.get("documentType");
        // The type is tested by reflection. If DocumentType is not Parcelable but is Serializable,
        // as every Java enum is, it takes the putSerializable branch.
        if (Parcelable.class.isAssignableFrom(ImageViewFragment.DocumentType.class) || documentType == null) {
          __result.putParcelable("documentType", Parcelable.class.cast(documentType));
        } else if (Serializable.class.isAssignableFrom(ImageViewFragment.DocumentType.class)) {
          __result.putSerializable("documentType", Serializable.class.cast(documentType));
        } else {
          // Reached only when the type is neither Parcelable nor Serializable.
          throw new UnsupportedOperationException(ImageViewFragment.DocumentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("name")) {
        String name = (String) arguments.get("name");
        __result.putString("name", name);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ImageViewFragment.DocumentType getDocumentType() {
      // Casts straight from the map. The constructor and the setter both refuse null, so this
      // value is always set.
      return (ImageViewFragment.DocumentType) arguments.get("documentType");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getName() {
      return (String) arguments.get("name");
    }

    @Override
    public int getActionId() {
      // Resource id of this action in the navigation graph. NavController navigates by this id and
      // uses getArguments as the bundle.
      return R.id.action_doctorInformationFragment_to_imageViewFragment;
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
      ActionDoctorInformationFragmentToImageViewFragment that = (ActionDoctorInformationFragmentToImageViewFragment) object;
      if (arguments.containsKey("documentType") != that.arguments.containsKey("documentType")) {
        return false;
      }
      // Null-safe comparison, even though the non-null checks mean both values are present.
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
      // Combines the fields with the usual multiplier of 31, over the same fields equals compares,
      // so equal actions give equal hashes.
      result = 31 * result + (getDocumentType() != null ? getDocumentType().hashCode() : 0);
      result = 31 * result + (getName() != null ? getName().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionDoctorInformationFragmentToImageViewFragment(actionId=" + getActionId() + "){"
          + "documentType=" + getDocumentType()
          + ", name=" + getName()
          + "}";
    }
  }
}
