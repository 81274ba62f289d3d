/*
 * Converts ImageViewFragment's two arguments between a Bundle and typed getters. fromBundle checks
 * both keys and throws before returning if either is missing or null, and toBundle writes back
 * whatever the map holds. equals and hashCode compare by value, so two instances with the same
 * type and name are equal.
 */
package com.zenrivex.ruconest.ui.documents;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.zenrivex.ruconest.ui.documents.ImageViewFragment.DocumentType;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Navigation arguments for ImageViewFragment, kept in a raw map keyed by argument name. Both
 * documentType and name are required and non-null; they have no defaults.
 */
public class ImageViewFragmentArgs implements NavArgs {
  /**
   * Values enter only through fromBundle, which stores a DocumentType under documentType and a
   * String under name, so the casts in the getters hold.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Private, so the only way to get an instance is fromBundle, which fills both keys or throws.
   */
  private ImageViewFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ImageViewFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ImageViewFragmentArgs __result = new ImageViewFragmentArgs();
    // The class loader must be set before reading so that the DocumentType value can be
    // unmarshalled from the bundle.
    bundle.setClassLoader(ImageViewFragmentArgs.class.getClassLoader());
    // documentType is checked before name, so a bundle missing both reports documentType.
    if (bundle.containsKey("documentType")) {
      // The test is on the class, not the value; for a Serializable type such as an enum it is
      // true, and the UnsupportedOperationException branch is not taken.
      if (Parcelable.class.isAssignableFrom(DocumentType.class) || Serializable.class.isAssignableFrom(DocumentType.class)) {
        // The cast throws ClassCastException if something other than a DocumentType was stored
        // under this key.
        DocumentType documentType = (DocumentType) bundle.get("documentType");
        if (documentType == null) {
          throw new IllegalArgumentException("Argument \"documentType\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("documentType", documentType);
      } else {
        throw new UnsupportedOperationException(DocumentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"documentType\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("name")) {
      // getString yields null both for a stored null and for a non-String value under the key, so
      // either case ends in the IllegalArgumentException below.
      String name = bundle.getString("name");
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("name", name);
    } else {
      throw new IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue");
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

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // The containsKey checks mean a key absent from the map is also absent from the bundle; for an
    // instance from fromBundle, both keys are present.
    if (arguments.containsKey("documentType")) {
      DocumentType documentType = (DocumentType) arguments.get("documentType");
      // An enum is Serializable, so DocumentType goes through putSerializable.
      if (Parcelable.class.isAssignableFrom(DocumentType.class) || documentType == null) {
        __result.putParcelable("documentType", Parcelable.class.cast(documentType));
      } else if (Serializable.class.isAssignableFrom(DocumentType.class)) {
        // This is the same putSerializable form LabFragment uses when it navigates, so the bundle
        // round-trips through fromBundle's bundle.get.
        __result.putSerializable("documentType", Serializable.class.cast(documentType));
      } else {
        throw new UnsupportedOperationException(DocumentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("name")) {
      String name = (String) arguments.get("name");
      __result.putString("name", name);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ImageViewFragmentArgs that = (ImageViewFragmentArgs) object;
    if (arguments.containsKey("documentType") != that.arguments.containsKey("documentType")) {
      return false;
    }
    // The null branches stay even though fromBundle never stores null; with both sides null, the
    // values compare equal.
    if (getDocumentType() != null ? !getDocumentType().equals(that.getDocumentType()) : that.getDocumentType() != null) {
      return false;
    }
    if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
      return false;
    }
    if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Standard 31-multiplier combination: with both values null, result = 31 * (31 * 1 + 0) + 0 =
    // 961.
    result = 31 * result + (getDocumentType() != null ? getDocumentType().hashCode() : 0);
    result = 31 * result + (getName() != null ? getName().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ImageViewFragmentArgs{"
        + "documentType=" + getDocumentType()
        + ", name=" + getName()
        + "}";
  }
}
