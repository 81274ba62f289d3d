package com.zenrivex.ruconest.widget;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Fluent builder for styled text. pushSpan starts a span at the current end of the text and
 * popSpan ends the most recently pushed one there. build() ends any span still open.
 */
public class Truss {
    private final SpannableStringBuilder _builder = new SpannableStringBuilder();
    private final Deque<Span> _stack = new ArrayDeque<>();

    public Truss append(String string) {
        _builder.append(string);
        return this;
    }

    public Truss append(CharSequence charSequence) {
        _builder.append(charSequence);
        return this;
    }

    public Truss append(char c) {
        _builder.append(c);
        return this;
    }

    public Truss pushSpan(Object span) {
        _stack.push(new Span(_builder.length(), span));
        return this;
    }

    public Truss popSpan() {
        Span span = _stack.pop();
        _builder.setSpan(span.span, span.start, _builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        while (!_stack.isEmpty()) {
            popSpan();
        }
        return _builder;
    }

    private static final class Span {
        final int start;
        final Object span;

        Span(int start, Object span) {
            this.start = start;
            this.span = span;
        }
    }
}
