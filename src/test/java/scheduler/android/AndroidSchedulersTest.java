package scheduler.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidSchedulersTest {

    @Test
    public void observeOnMainThreadDeliversOnTheMainLooper() throws Exception {
        AtomicReference<Thread> seen = new AtomicReference<>();
        List<Integer> values = new ArrayList<>();
        Observable.just(1, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    seen.set(Thread.currentThread());
                    values.add(v);
                });
        for (int i = 0; i < 100 && values.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, values.size());
        assertSame(Looper.getMainLooper().getThread(), seen.get());
    }

    @Test
    public void disposedWorkDoesNotRun() {
        List<String> ran = new ArrayList<>();
        Scheduler.Worker worker = AndroidSchedulers.mainThread().createWorker();
        Disposable task = worker.schedule(() -> ran.add("task"), 100, TimeUnit.MILLISECONDS);
        task.dispose();
        assertTrue(task.isDisposed());
        worker.dispose();
        assertTrue(worker.isDisposed());
        assertTrue(worker.schedule(() -> ran.add("late")).isDisposed());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(ran.contains("task"));
        assertFalse(ran.contains("late"));
    }
}
