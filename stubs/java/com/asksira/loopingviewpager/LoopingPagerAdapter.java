// Stand-in for com.asksira.loopingviewpager.LoopingPagerAdapter from the LoopingViewPager library
// (asksira; not available here): the constructor, fields and abstract methods
// InspirationBankFragment uses.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * When infinite and holding more than one item, the pager sees two more pages than there are
 * items: a copy of the last item before the first, and a copy of the first after the last.
 * LoopingViewPager jumps from a copy to the real page, so paging never reaches an end. Views are
 * reused per view type.
 */
public abstract class LoopingPagerAdapter<T> extends PagerAdapter {

    protected Context context;
    protected List<T> itemList;
    protected boolean isInfinite;

    private final SparseArray<List<View>> _viewCache = new SparseArray<>();

    public LoopingPagerAdapter(Context context, List<T> itemList, boolean isInfinite) {
        this.context = context;
        this.itemList = itemList == null ? new ArrayList<>() : itemList;
        this.isInfinite = isInfinite;
    }

    /**
     * A new view for a page of the given type.
     */
    protected abstract View inflateView(int viewType, ViewGroup container, int listPosition);

    /**
     * Fills the view with the item at listPosition (an index into itemList).
     */
    protected abstract void bindView(View convertView, int listPosition, int viewType);

    /**
     * Only one view type unless overridden.
     */
    protected int getItemViewType(int listPosition) {
        return 0;
    }

    /**
     * True when the edge copies are in place, i.e. infinite with more than one item.
     */
    public boolean isLooping() {
        return isInfinite && itemList.size() > 1;
    }

    /**
     * The number of real items, without the edge copies.
     */
    public int getListCount() {
        return itemList.size();
    }

    /**
     * The itemList index shown at a pager position.
     */
    public int getListPosition(int position) {
        if (!isLooping()) {
            return position;
        }
        if (position == 0) {
            return itemList.size() - 1;
        } else if (position == itemList.size() + 1) {
            return 0;
        }
        return position - 1;
    }

    @Override
    public int getCount() {
        return isLooping() ? itemList.size() + 2 : itemList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int listPosition = getListPosition(position);
        int viewType = getItemViewType(listPosition);
        List<View> cached = _viewCache.get(viewType);
        View view;
        if (cached != null && !cached.isEmpty()) {
            view = cached.remove(0);
        } else {
            view = inflateView(viewType, container, listPosition);
        }
        bindView(view, listPosition, viewType);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        int viewType = getItemViewType(getListPosition(position));
        List<View> cached = _viewCache.get(viewType);
        if (cached == null) {
            cached = new ArrayList<>();
            _viewCache.put(viewType, cached);
        }
        cached.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
