package com.zenrivex.ruconest.widget;

import android.content.Context;
import android.os.Build;
import android.text.style.BulletSpan;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;

/**
 * Utilities for formatting text with bullet points
 */
public class BulletTextUtil {
    /**
     * Make a list of items with bullet points
     *
     * @param gapWidth Margin for the bullets
     * @param context  Context used to load resources
     * @param lines    Array resource reference of lines of text to have bullet points
     * @return Formatted CharSequence
     */
    public static CharSequence makeBulletListFromStringArrayResource(
            int gapWidth,
            Context context,
            @ArrayRes int lines
    ) {
        // Lines keep the order of the array resource. An empty array gives empty text.
        return makeBulletList(gapWidth, context, context.getResources().getStringArray(lines));
    }

    /**
     * Make a list of items with bullet points
     *
     * @param gapWidth Margin for the bullets
     * @param context  Context used to load resources
     * @param lines    Set of string resource references of lines of text to have bullet points
     * @return Formatted CharSequence
     */
    public static CharSequence makeBulletListFromStringResources(
            int gapWidth,
            Context context,
            @StringRes int... lines
    ) {
        // Each id is resolved through the caller's context, so that context's locale applies. An
        // unknown id throws Resources.NotFoundException.
        CharSequence[] stringLines = new CharSequence[lines.length];
        for (int i = 0; i < lines.length; i++)
            stringLines[i] = context.getString(lines[i]);

        return makeBulletList(gapWidth, context, stringLines);
    }

    /**
     * A newline goes only between lines, so three lines give two newlines and there is no empty
     * bullet at the end.
     */
    private static CharSequence makeBulletList(int gapWidth, Context context, CharSequence... lines) {
        Truss truss = new Truss();
        for (int i = 0; i < lines.length; i++) {
            // A new span for each line. The separating newline is inside the span, so each span
            // covers exactly one paragraph.
            truss.pushSpan(_getDefaultBulletSpan(gapWidth, context))
                    .append(lines[i] + ((i < lines.length - 1) ? "\n" : ""))
                    .popSpan();
        }

        return truss.build();
    }

    /**
     * @param gapWidth           The distance between the first character of the text in the span
     *                           and the bullet, in pixels
     * @param context     Context used to load resources
     * @return BulletSpan
     * @see android.text.style.BulletSpan
     */
    private static BulletSpan _getDefaultBulletSpan(int gapWidth, Context context) {
        // The colour and radius constructor (radius 6 px) exists only from API 28. Older devices
        // get a default-colour bullet with a fixed 10 px gap, and gapWidth is ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return new BulletSpan(gapWidth,
                    ResourcesCompat.getColor(context.getResources(), R.color.bullet_span, null), 6);
        else
            return new BulletSpan(10);
    }
}
