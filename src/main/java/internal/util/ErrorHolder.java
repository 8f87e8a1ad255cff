package internal.util;

import java.util.concurrent.atomic.AtomicReference;

import internal.util.d_2;

public final class ErrorHolder extends AtomicReference<Throwable> {
    private static final long serialVersionUID = 3949248817947090603L;

    /**
     * Extends AtomicReference so the holder itself is the slot handed to d_2.
     */
    public boolean addError(Throwable error) {
        return d_2.a(this, error);
    }

    public Throwable getError() {
        return d_2.a(this);
    }
}
