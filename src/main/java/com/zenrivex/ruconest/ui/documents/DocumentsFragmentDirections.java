/*
 * Static factories for the four argument-free navigation actions from the documents screen to the
 * explaining, doctor information, letter and lab screens. Each one wraps its action id in an
 * ActionOnlyNavDirections, which carries an empty argument bundle.
 */
package com.zenrivex.ruconest.ui.documents;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.zenrivex.ruconest.R;

public class DocumentsFragmentDirections {
  /**
   * The private constructor means the class is used only through its static methods.
   */
  private DocumentsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionDocumentsFragmentToExplainingHAEFragment() {
    return new ActionOnlyNavDirections(R.id.action_documentsFragment_to_explainingHAEFragment);
  }

  @NonNull
  public static NavDirections actionDocumentsFragmentToDoctorInformationFragment() {
    return new ActionOnlyNavDirections(R.id.action_documentsFragment_to_doctorInformationFragment);
  }

  @NonNull
  public static NavDirections actionDocumentsFragmentToLetterFragment() {
    return new ActionOnlyNavDirections(R.id.action_documentsFragment_to_letterFragment);
  }

  @NonNull
  public static NavDirections actionDocumentsFragmentToLabFragment() {
    return new ActionOnlyNavDirections(R.id.action_documentsFragment_to_labFragment);
  }
}
