/*
 * Wraps a value that getContentIfNotHandled releases once: the first call returns it and sets the
 * handled flag, later calls get null, and peekContent reads it at any time.
 */
package com.zenrivex.ruconest.livedata;

public class EventData<T> {
    private boolean _handled = false;
    private final T _content;

    public EventData(T content) {
        _content = content;
    }

    public T getContentIfNotHandled() {
        if(_handled) {
            return null;
        } else {
            _handled = true;
            return _content;
        }
    }

    public T peekContent() { return _content; }

    public boolean hasBeenHandled() {
        return _handled;
    }
}
