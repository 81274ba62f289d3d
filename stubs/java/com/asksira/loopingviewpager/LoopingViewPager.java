// Stand-in for com.asksira.loopingviewpager.LoopingViewPager from the LoopingViewPager library
// (asksira; not available here): a ViewPager that, with a looping LoopingPagerAdapter, starts on the
// first real item and jumps from an edge copy to the real item it copies. No auto scroll.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopingViewPager extends ViewPager {

    public LoopingViewPager(Context context) {
        super(context);
        _init();
    }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    private void _init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    _jumpFromEdgeCopy();
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (_isLooping()) {
            setCurrentItem(1, false);
        }
    }

    private boolean _isLooping() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof LoopingPagerAdapter && ((LoopingPagerAdapter<?>) adapter).isLooping();
    }

    // At the copy before the first item go to the last real item; at the copy after the last go to
    // the first.
    private void _jumpFromEdgeCopy() {
        if (!_isLooping()) {
            return;
        }
        int count = getAdapter().getCount();
        int current = getCurrentItem();
        if (current == 0) {
            setCurrentItem(count - 2, false);
        } else if (current == count - 1) {
            setCurrentItem(1, false);
        }
    }
}
