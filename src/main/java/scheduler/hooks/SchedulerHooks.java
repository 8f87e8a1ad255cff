package scheduler.hooks;

import g2.m_2;

import java.util.concurrent.Callable;

import k2.b_2;

import l2.d_2;

public final class SchedulerHooks {
    public static volatile d_2<Callable<m_2>, m_2> initHook;
    public static volatile d_2<m_2, m_2> schedulerHook;

    /**
     * Called when a Scheduler is initialized.
     *
     * @param schedulerCallable the function to call for the default Scheduler.
     * @return the Scheduler instance.
     * null is not allowed as the return value
     */
    public static m_2 onInitScheduler(Callable<m_2> schedulerCallable) {
        if (schedulerCallable == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Read the volatile hook once, so a concurrent change cannot land between the null check
        // and the call.
        d_2<Callable<m_2>, m_2> f = initHook;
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
    public static m_2 onScheduler(m_2 scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        d_2<m_2, m_2> f = schedulerHook;
        if (f == null) {
            return scheduler;
        }
        // Unlike onInitScheduler, a null result from this hook is returned without a check.
        return apply(f, scheduler);
    }

    public static m_2 callRequireNonNull(Callable<m_2> s) {
        // Checked exceptions from call() and the null check's exception both land in the catch
        // below.
        try {
            m_2 scheduler = s.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable ex) {
            // b_2.a rethrows the error
            b_2.a(ex);
            // throw null makes the catch end in a throw, so no return value is needed after it.
            throw null;
        }
    }

    public static m_2 applyRequireNonNull(d_2<Callable<m_2>, m_2> f, Callable<m_2> s) {
        m_2 scheduler = apply(f, s);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return scheduler;
    }

    public static <T, R> R apply(d_2<T, R> f, T t) {
        try {
            return f.a(t);
        } catch (Throwable ex) {
            // b_2.a rethrows the error
            b_2.a(ex);
            throw null;
        }
    }
}
