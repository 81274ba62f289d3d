// Stand-in for com.github.mikephil.charting.charts.PieChart from MPAndroidChart (not available
// here): the members TrendsFragment calls, plus getters for the data and centre text. It draws
// plain slices with their values, a hole holding the centre text, and the legend; no touch or
// animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the slices clockwise from the top, each sized by its share of the value sum, then a white
 * hole with the centre text, and a legend whose space is taken from the pie's area. Touch,
 * rotation, highlighting and animation, which MPAndroidChart's PieChart supports, do not exist
 * here.
 */
public class PieChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";
    private static final float HOLE_RADIUS_PERCENT = 0.5f;
    private static final float START_ANGLE = 270f;

    private final Legend _legend = new Legend();
    private final Description _description = new Description();
    private final Paint _slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint _valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint _centerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint _legendPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _oval = new RectF();

    private PieData _data;
    private CharSequence _centerText = "";
    private boolean _drawEntryLabels = true;
    private Typeface _entryLabelTypeface;

    public PieChart(Context context) {
        super(context);
        _init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    private void _init() {
        _holePaint.setColor(Color.WHITE);
        _centerTextPaint.setColor(Color.BLACK);
        _centerTextPaint.setTextSize(_dp(12f));
        _valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        _data = data;
        invalidate();
    }

    public PieData getData() {
        return _data;
    }

    public Legend getLegend() {
        return _legend;
    }

    public Description getDescription() {
        return _description;
    }

    public void setCenterText(CharSequence text) {
        _centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return _centerText;
    }

    /**
     * A colour value (not a resource id).
     */
    public void setCenterTextColor(int color) {
        _centerTextPaint.setColor(color);
    }

    public void setCenterTextTypeface(Typeface typeface) {
        _centerTextPaint.setTypeface(typeface);
    }

    /**
     * Size in dp.
     */
    public void setCenterTextSize(float size) {
        _centerTextPaint.setTextSize(_dp(size));
    }

    /**
     * Whether each slice's label is drawn on it (the values are drawn either way).
     */
    public void setDrawEntryLabels(boolean enabled) {
        _drawEntryLabels = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return _drawEntryLabels;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        _entryLabelTypeface = typeface;
    }

    private float _dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        PieDataSet set = _data == null ? null : _data.getDataSet();
        if (set == null || set.getEntryCount() == 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(_dp(12f));
            canvas.drawText(NO_DATA_TEXT, (left + right) / 2f, (top + bottom) / 2f, paint);
            return;
        }

        if (_legend.isEnabled()) {
            _legendPaint.setTypeface(_legend.getTypeface());
            _legendPaint.setTextSize(_dp(_legend.getTextSize()));
            _legendPaint.setColor(_legend.getTextColor());
            if (_legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                // A vertical legend always sits at the right edge here, whatever its horizontal
                // alignment; MPAndroidChart places it according to that alignment.
                right -= _drawVerticalLegend(canvas, set, right, top, bottom);
            } else {
                // A horizontal legend always sits at the bottom here, ignoring vertical alignment
                // and drawInside, both of which MPAndroidChart honours.
                bottom -= _drawHorizontalLegend(canvas, set, left, right, bottom);
            }
        }
        _drawPie(canvas, set, left, top, right, bottom);
    }

    private void _drawPie(Canvas canvas, PieDataSet set, float left, float top, float right, float bottom) {
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - _dp(4f));
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        _oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float sum = set.getYValueSum();
        float angle = START_ANGLE;
        _valuePaint.setTypeface(set.getValueTypeface());
        _valuePaint.setTextSize(_dp(set.getValueTextSize()));
        float valueRadius = radius * (1f + HOLE_RADIUS_PERCENT) / 2f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getValue();
            float sweep = sum == 0f ? 0f : value / sum * 360f;
            _slicePaint.setColor(set.getColor(i));
            canvas.drawArc(_oval, angle, sweep, true, _slicePaint);

            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (valueRadius * Math.cos(middle));
            float y = cy + (float) (valueRadius * Math.sin(middle));
            _valuePaint.setColor(set.getValueTextColor(i));
            canvas.drawText(String.format("%.1f", value), x, y + _valuePaint.getTextSize() / 3f, _valuePaint);
            // Entry labels reuse the value text colour and size here, while MPAndroidChart gives
            // entry labels their own colour and size settings.
            if (_drawEntryLabels && set.getEntryForIndex(i).getLabel() != null) {
                Typeface valueTypeface = _valuePaint.getTypeface();
                _valuePaint.setTypeface(_entryLabelTypeface);
                canvas.drawText(set.getEntryForIndex(i).getLabel(), x, y + _valuePaint.getTextSize() * 1.3f, _valuePaint);
                _valuePaint.setTypeface(valueTypeface);
            }
            angle += sweep;
        }

        // Only the opaque hole is drawn; MPAndroidChart also draws a translucent ring around the
        // hole by default.
        float holeRadius = radius * HOLE_RADIUS_PERCENT;
        canvas.drawCircle(cx, cy, holeRadius, _holePaint);
        int textWidth = (int) (holeRadius * 2f * 0.8f);
        if (_centerText.length() > 0 && textWidth > 0) {
            StaticLayout layout = StaticLayout.Builder
                    .obtain(_centerText, 0, _centerText.length(), _centerTextPaint, textWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();
            canvas.save();
            canvas.translate(cx - textWidth / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    // Draws the legend rows along the bottom and returns the height they take.
    private float _drawHorizontalLegend(Canvas canvas, PieDataSet set, float left, float right, float bottom) {
        // The legend box is as large as the legend text here, while MPAndroidChart sizes it by its
        // own form size setting.
        float box = _legendPaint.getTextSize();
        float gap = box / 2f;
        float lineHeight = box * 1.6f;
        float available = right - left;

        // Split the entries into lines that fit the width (one line when word wrap is off).
        List<List<Integer>> lines = new ArrayList<>();
        List<Float> widths = new ArrayList<>();
        List<Integer> line = new ArrayList<>();
        float lineWidth = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float itemWidth = box + gap + _legendPaint.measureText(_label(set, i)) + box;
            if (_legend.isWordWrapEnabled() && !line.isEmpty() && lineWidth + itemWidth > available) {
                lines.add(line);
                widths.add(lineWidth);
                line = new ArrayList<>();
                lineWidth = 0f;
            }
            line.add(i);
            lineWidth += itemWidth;
        }
        lines.add(line);
        widths.add(lineWidth);

        float height = lines.size() * lineHeight;
        float y = bottom - height;
        for (int l = 0; l < lines.size(); l++) {
            float x;
            switch (_legend.getHorizontalAlignment()) {
                case CENTER:
                    x = left + (available - widths.get(l)) / 2f;
                    break;
                case RIGHT:
                    x = right - widths.get(l);
                    break;
                default:
                    x = left;
                    break;
            }
            for (int i : lines.get(l)) {
                x = _drawLegendItem(canvas, set, i, x, y, box, gap, lineHeight);
            }
            y += lineHeight;
        }
        return height;
    }

    // Draws the legend as a column at the right and returns the width it takes.
    private float _drawVerticalLegend(Canvas canvas, PieDataSet set, float right, float top, float bottom) {
        float box = _legendPaint.getTextSize();
        float gap = box / 2f;
        float lineHeight = box * 1.6f;
        float width = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            width = Math.max(width, box + gap + _legendPaint.measureText(_label(set, i)) + box);
        }
        float height = set.getEntryCount() * lineHeight;
        float y;
        switch (_legend.getVerticalAlignment()) {
            case TOP:
                y = top;
                break;
            case CENTER:
                y = top + (bottom - top - height) / 2f;
                break;
            default:
                y = bottom - height;
                break;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            _drawLegendItem(canvas, set, i, right - width, y, box, gap, lineHeight);
            y += lineHeight;
        }
        return width;
    }

    private float _drawLegendItem(Canvas canvas, PieDataSet set, int index, float x, float y, float box, float gap, float lineHeight) {
        float boxTop = y + (lineHeight - box) / 2f;
        _slicePaint.setColor(set.getColor(index));
        canvas.drawRect(x, boxTop, x + box, boxTop + box, _slicePaint);
        x += box + gap;
        String label = _label(set, index);
        canvas.drawText(label, x, boxTop + box * 0.85f, _legendPaint);
        return x + _legendPaint.measureText(label) + box;
    }

    private static String _label(PieDataSet set, int index) {
        String label = set.getEntryForIndex(index).getLabel();
        return label == null ? "" : label;
    }
}
