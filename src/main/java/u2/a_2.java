package u2;

import b3.b_2;
import b3.c_2;

import g2.e_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import rx.internal.subscriptions.d_2;

/**
 * Subscriber实现类
 */
public class a_2<T> extends AtomicInteger implements e_2<T>, c_2 {

    private static final long serialVersionUID = -4945028590049415624L;

    public final b_2<? super T> a;

    public final w2.a_2 b;

    public final AtomicLong c;

    public final AtomicReference<c_2> d;

    public final AtomicBoolean e;

    public volatile boolean f;

    public a_2(b_2<? super T> actual) {
        this.a = actual;
        this.b = new w2.a_2();
        this.c = new AtomicLong();
        this.d = new AtomicReference<c_2>();
        this.e = new AtomicBoolean();
    }

    @Override
    public void a(long n) {
        if (n <= 0L) {
            cancel();
            a(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
        } else {
            d_2.a(d, c, n);
        }
    }

    @Override
    public void cancel() {
        if (!f) {
            d_2.a(d);
        }
    }

    @Override
    public void a(c_2 s) {
        if (e.compareAndSet(false, true)) {
            a.a(this);
            d_2.a(d, c, s);
        } else {
            s.cancel();
            cancel();
            a(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public void a(T t) {
        w2.e_2.a(a, t, this, b);
    }

    @Override
    public void a(Throwable t) {
        f = true;
        w2.e_2.a(a, t, this, b);
    }

    @Override
    public void a() {
        f = true;
        w2.e_2.a(a, this, b);
    }
}
