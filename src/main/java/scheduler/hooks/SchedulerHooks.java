package scheduler.hooks;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.functions.Function;

public final class SchedulerHooks {
    public static volatile Function<Callable<Scheduler>, Scheduler> initHook;
    public static volatile Function<Scheduler, Scheduler> schedulerHook;

    /**
     * Called when a Scheduler is initialized.
     *
     * @param schedulerCallable the function to call for the default Scheduler.
     * @return the Scheduler instance.
     * null is not allowed as the return value
     */
    public static Scheduler onInitScheduler(Callable<Scheduler> schedulerCallable) {
        if (schedulerCallable == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Read the volatile hook once, so a concurrent change cannot land between the null check
        // and the call.
        Function<Callable<Scheduler>, Scheduler> f = initHook;
        if (f == null) {
            return callRequireNonNull(schedulerCallable);
        }
        // With a hook set, the callable goes to the hook instead of being called here; a null
        // result still throws.
        return applyRequireNonNull(f, schedulerCallable);
    }

    /**
     * Generates an onScheduler event with the given default Scheduler instance.
     *
     * @param scheduler the default scheduler instance
     * @return the Scheduler instance.
     */
    public static Scheduler onScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function<Scheduler, Scheduler> f = schedulerHook;
        if (f == null) {
            return scheduler;
        }
        // Unlike onInitScheduler, a null result from this hook is returned without a check.
        return apply(f, scheduler);
    }

    public static Scheduler callRequireNonNull(Callable<Scheduler> s) {
        // Checked exceptions from call() and the null check's exception both land in the catch
        // below.
        try {
            Scheduler scheduler = s.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable ex) {
            // Exceptions.propagate rethrows the error
            throw Exceptions.propagate(ex);
        }
    }

    public static Scheduler applyRequireNonNull(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> s) {
        Scheduler scheduler = apply(f, s);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return scheduler;
    }

    public static <T, R> R apply(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            // Exceptions.propagate rethrows the error
            throw Exceptions.propagate(ex);
        }
    }
}
