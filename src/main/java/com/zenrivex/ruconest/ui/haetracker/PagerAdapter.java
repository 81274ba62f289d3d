/*
 * Supplies the nine step fragments of the swell-logging pager. Each fragment is built with the
 * ViewModelStore of the swellStep_graph navigation graph, so all steps share ViewModels scoped to
 * that graph, and the last four also receive the NavController. instantiateItem and destroyItem
 * keep a weak reference to each live page in a SparseArray. getRegisteredFragment reads that array
 * to reach the fragment currently at a position.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.navigation.NavController;

import com.zenrivex.ruconest.R;

import java.lang.ref.WeakReference;

public class PagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "PagerAdapter";
    private final NavController _navController;
    private ViewModelStore _viewModelStore;

    private SparseArray<WeakReference<SwellStepBaseFragment>> _registeredFragments = new SparseArray<>();

    PagerAdapter(FragmentManager fm, int behavior,
                 NavController navController) {
        super(fm, behavior);

        // This lookup succeeds only while the swellStep_graph graph is on the NavController's back
        // stack.
        ViewModelStoreOwner owner = navController.getViewModelStoreOwner(R.id.swellStep_graph);

        _viewModelStore = owner.getViewModelStore();
        _navController = navController;
    }


    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 7 build steps 1 to 8, and position 8 builds SwellStep10Fragment; no step
        // 9 page is created.
        switch (position) {
            case 0:
                Log.d(TAG, "Create Step 1");
                return SwellStep1Fragment.newInstance(_viewModelStore);

            case 1:
                Log.d(TAG, "Create Step 2");
                return SwellStep2Fragment.newInstance(_viewModelStore);
            case 2:
                Log.d(TAG, "Create Step 3");
                return SwellStep3Fragment.newInstance(_viewModelStore);
            case 3:
                Log.d(TAG, "Create Step 4");
                return SwellStep4Fragment.newInstance(_viewModelStore);
            case 4:
                Log.d(TAG, "Create Step 5");
                return SwellStep5Fragment.newInstance(_viewModelStore);
            case 5:
                Log.d(TAG, "Create Step 6");
                return SwellStep6Fragment.newInstance(_viewModelStore,
                        _navController);
            case 6:
                Log.d(TAG, "Create Step 7");
                return SwellStep7Fragment.newInstance(_viewModelStore,
                        _navController);
            case 7:
                Log.d(TAG, "Create Step 8");
                return SwellStep8Fragment.newInstance(_viewModelStore,
                        _navController);
            case 8:
                Log.d(TAG, "Create Step 10");
                return SwellStep10Fragment.newInstance(_viewModelStore,
                        _navController);
            default:
                // should not happen.
                return SwellStep1Fragment.newInstance(_viewModelStore);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Log.d(TAG, "instantiate " + position);
        // The superclass either restores the fragment or calls getItem, and the cast requires
        // every page to be a SwellStepBaseFragment; the weak reference keeps the array from
        // holding a fragment alive.
        WeakReference<SwellStepBaseFragment> item = new WeakReference<>((SwellStepBaseFragment) super.instantiateItem(container, position));
        this._registeredFragments.put(position, item);
        return item.get();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Log.d(TAG, "destroy " + position);
        // Dropping the entry on destroy keeps the array limited to pages that are currently
        // attached.
        this._registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d(TAG, "finalize()");
        this._registeredFragments = null;
        this._viewModelStore = null;

        super.finalize();
    }

    /**
     * Only returns a fragment for a position that was instantiated and not since destroyed; the
     * weak reference can also yield null once the fragment has been collected.
     */
    SwellStepBaseFragment getRegisteredFragment(int position) {
        Log.d(TAG, "getRegisteredFragment():" + position);
        return this._registeredFragments.get(position).get();
    }

    @Override
    public int getCount() {
        // Must match the nine cases in getItem; OnNavigateEventListener treats index count minus
        // one as the last page.
        return 9;  // we have nine steps
    }

    @Override
    public String getPageTitle(int position) {
        return "";
    }

}
