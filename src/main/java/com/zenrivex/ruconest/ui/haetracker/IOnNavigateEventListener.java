package com.zenrivex.ruconest.ui.haetracker;

import androidx.viewpager.widget.ViewPager;

/**
 * Callbacks for moving a ViewPager one page forward or back.
 */
public interface IOnNavigateEventListener {
    void onNext(ViewPager viewPager);
    void onPrev(ViewPager viewPager);
}
