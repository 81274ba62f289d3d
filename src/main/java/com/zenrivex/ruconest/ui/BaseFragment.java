/*
 * Base fragment with shared helpers: it loads four typefaces from assets once the view exists,
 * hides the host's sliding-up panel on every resume, hides the soft keyboard, finds the character
 * range of a substring and builds a bullet span. Subclasses can read the typeface fields only
 * after onViewCreated has run. onResume casts the host activity to ISlidingUpViewController, so
 * any activity hosting these fragments must implement it or a ClassCastException results.
 */
package com.zenrivex.ruconest.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.style.BulletSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.zenrivex.ruconest.R;

public class BaseFragment extends Fragment {

    protected Typeface _bentonMedium;
    protected Typeface _bentonBold;
    protected Typeface _amatic;
    protected Typeface _bentonRegular;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        _bentonMedium = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/BentonSans-Medium.otf");
        _bentonBold = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/BentonSans-Bold.otf");
        _bentonRegular = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/BentonSans-Regular.otf");
        _amatic = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Amatic-Bold.ttf");

    }

    @Override
    public void onResume() {
        super.onResume();
        ((ISlidingUpViewController)getActivity()).hideSlider();
    }

    /**
     * Uses the view's window token to close the keyboard; if the input method service is
     * unavailable, nothing happens.
     */
    protected static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the start and end of the first match, with the end exclusive. For example, "cat" in
     * "a cat" gives {2, 5}. If there is no match, start is -1 and end is the substring length
     * minus one.
     */
    protected int[] _getStartAndEndPos(String substring, String whole) {
        final int start = whole.indexOf(substring);
        int end = start + substring.length();

        int[] ret = new int[2];
        ret[0] = start;
        ret[1] = end;

        return ret;
    }

    /**
     * The constructor taking gap, color and radius exists only from API 28. Older devices get just
     * the 10 px gap with the default bullet.
     */
    protected BulletSpan _getDefaultBulletSpan() {
        if (Build.VERSION.SDK_INT >= 28) {
            return new BulletSpan(10, ResourcesCompat.getColor(getResources(), R.color.bullet_span, null), 6);
        } else {
            return new BulletSpan(10);
        }
    }



}
