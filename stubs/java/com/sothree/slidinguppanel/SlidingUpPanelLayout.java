// Stand-in for com.sothree.slidinguppanel.SlidingUpPanelLayout from the AndroidSlidingUpPanel library
// (umano): the members MainActivity calls. It lays out its two children, content and panel, and
// moves the panel between states at once (no dragging, no animation).
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The first child is the main content, the second the sliding panel. COLLAPSED shows only the top
 * panelHeight pixels of the panel at the bottom; EXPANDED and ANCHORED (anchor point 1) show the
 * whole panel over the layout; HIDDEN moves it below. Unless overlayed, the content stops above the
 * collapsed panel.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        /**
         * slideOffset is 0 when collapsed and 1 when expanded.
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> _listeners = new CopyOnWriteArrayList<>();
    private PanelState _state = PanelState.COLLAPSED;
    private int _panelHeight;
    private boolean _overlayed;

    /**
     * No touch handling or drawing is set up here, so the user cannot drag the panel, and the
     * library's shadow and fade are never drawn.
     */
    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setPanelHeight(int height) {
        _panelHeight = height;
        requestLayout();
    }

    public int getPanelHeight() {
        return _panelHeight;
    }

    public void setOverlayed(boolean overlayed) {
        _overlayed = overlayed;
        requestLayout();
    }

    public boolean isOverlayed() {
        return _overlayed;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        _listeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        _listeners.remove(listener);
    }

    public PanelState getPanelState() {
        return _state;
    }

    /**
     * Moves the panel to the state and tells the listeners. Setting the current state does
     * nothing; DRAGGING cannot be set.
     */
    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        if (state == _state) {
            return;
        }
        PanelState previous = _state;
        _state = state;
        requestLayout();
        View panel = _panel();
        // Listeners hear of the change at once, inside this call: one onPanelSlide with only 0 or
        // 1, then one onPanelStateChanged. Once laid out, the library instead animates the panel
        // and first reports DRAGGING and a run of in-between offsets.
        for (PanelSlideListener listener : _listeners) {
            listener.onPanelSlide(panel, _slideOffset());
            listener.onPanelStateChanged(panel, previous, state);
        }
    }

    private float _slideOffset() {
        switch (_state) {
            case EXPANDED:
            case ANCHORED:
                return 1f;
            default:
                return 0f;
        }
    }

    private View _panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() != 2) {
            throw new IllegalStateException("Sliding up panel layout must have exactly 2 children!");
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();

        int contentHeight = innerHeight;
        if (!_overlayed && _state != PanelState.HIDDEN) {
            contentHeight = Math.max(0, innerHeight - _panelHeight);
        }
        _measureChild(getChildAt(0), innerWidth, contentHeight);
        _measureChild(getChildAt(1), innerWidth, innerHeight);
        setMeasuredDimension(width, height);
    }

    private static void _measureChild(View child, int width, int height) {
        if (child.getVisibility() == GONE) {
            return;
        }
        LayoutParams lp = child.getLayoutParams();
        child.measure(_childSpec(lp.width, width), _childSpec(lp.height, height));
    }

    private static int _childSpec(int size, int available) {
        if (size == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        } else if (size == LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int innerHeight = (b - t) - getPaddingTop() - getPaddingBottom();

        View content = getChildAt(0);
        content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());

        View panel = getChildAt(1);
        int panelTop;
        switch (_state) {
            case EXPANDED:
            case ANCHORED:
                panelTop = top + Math.max(0, innerHeight - panel.getMeasuredHeight());
                break;
            case HIDDEN:
                panelTop = top + innerHeight;
                break;
            default:
                panelTop = top + innerHeight - _panelHeight;
                break;
        }
        panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
    }
}
