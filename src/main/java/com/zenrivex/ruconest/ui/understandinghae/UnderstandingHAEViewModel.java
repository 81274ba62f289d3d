/*
 * Empty ViewModel subclass with no state or behavior of its own.
 */
package com.zenrivex.ruconest.ui.understandinghae;

import androidx.lifecycle.ViewModel;

public class UnderstandingHAEViewModel extends ViewModel {
}
