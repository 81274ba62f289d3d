// Stand-in for com.github.chrisbanes.photoview.PhotoView from the PhotoView library (not available
// here): an ImageView that fits its image in the view and lets the user pinch to zoom (1x to 3x)
// and drag the zoomed image. The app only calls ImageView methods on it.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;

    // The fit-centre matrix for the current image and size, and the user's zoom and pan on top.
    private final Matrix _baseMatrix = new Matrix();
    private final Matrix _suppMatrix = new Matrix();
    private final Matrix _drawMatrix = new Matrix();
    private final RectF _rect = new RectF();
    private ScaleGestureDetector _scaleDetector;
    private GestureDetector _gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        _scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = _currentScale();
                float factor = detector.getScaleFactor();
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                _suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                _applyMatrix();
                return true;
            }
        });
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                _suppMatrix.postTranslate(-distanceX, -distanceY);
                _applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                _suppMatrix.reset();
                _applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        _scaleDetector.onTouchEvent(event);
        _gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable (android:src) before this class's fields
        // exist.
        if (_gestureDetector == null) {
            return;
        }
        _suppMatrix.reset();
        _updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        _updateBaseMatrix();
    }

    private float _currentScale() {
        float[] values = new float[9];
        _suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void _updateBaseMatrix() {
        _baseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            _baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight),
                    Matrix.ScaleToFit.CENTER);
        }
        _applyMatrix();
    }

    // Keeps the zoomed image covering the view where it can, or centred where it is smaller.
    private void _applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            _drawMatrix.set(_baseMatrix);
            _drawMatrix.postConcat(_suppMatrix);
            _rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            _drawMatrix.mapRect(_rect);
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = _correction(_rect.left, _rect.right, viewWidth);
            float dy = _correction(_rect.top, _rect.bottom, viewHeight);
            _suppMatrix.postTranslate(dx, dy);
            _drawMatrix.postTranslate(dx, dy);
        } else {
            _drawMatrix.reset();
        }
        setImageMatrix(_drawMatrix);
    }

    private static float _correction(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0f;
    }
}
