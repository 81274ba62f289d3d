/*
 * Host controls for showing, hiding and measuring a sliding-up panel.
 */
package com.zenrivex.ruconest.ui;

public interface ISlidingUpViewController {
    public void showSlider();
    public void hideSlider();
    public int getSliderHeight();
}
