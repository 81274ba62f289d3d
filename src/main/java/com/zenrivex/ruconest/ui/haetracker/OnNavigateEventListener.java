/*
 * Moves a ViewPager one page forward or back; a forward move from the adapter's last page
 * navigates to the summary destination instead, but only when a NavController was supplied.
 */
package com.zenrivex.ruconest.ui.haetracker;

import androidx.navigation.NavController;
import androidx.viewpager.widget.ViewPager;

import com.zenrivex.ruconest.R;

class OnNavigateEventListener implements IOnNavigateEventListener {
    NavController _navController;

    OnNavigateEventListener() {}

    OnNavigateEventListener(NavController navController) {
        _navController = navController;
    }


    public void onNext(ViewPager viewPager) {
        // With nine pages, item 8 plus 1 equals the count of 9, so navigation fires; with no
        // controller, setCurrentItem is called with 9.
        if (   (viewPager.getCurrentItem() + 1) == viewPager.getAdapter().getCount()
            && _navController != null) {
            _navController.navigate(R.id.swellSummaryFragment);
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    public void onPrev(ViewPager viewPager) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }
}
