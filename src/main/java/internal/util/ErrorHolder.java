package internal.util;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.util.ExceptionHelper;

public final class ErrorHolder extends AtomicReference<Throwable> {
    private static final long serialVersionUID = 3949248817947090603L;

    /**
     * Extends AtomicReference so the holder itself is the slot handed to ExceptionHelper.
     */
    public boolean addError(Throwable error) {
        return ExceptionHelper.addThrowable(this, error);
    }

    public Throwable getError() {
        return ExceptionHelper.terminate(this);
    }
}
