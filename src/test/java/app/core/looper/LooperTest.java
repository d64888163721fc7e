/*
 * A handler bound to the looper of a freshly started thread is the only way work reaches that
 * thread; a three-count latch lets the test thread wait for every posted run before it checks
 * order, then quits and joins.
 */
package app.core.looper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The looper thread runs posted work in due-time order and stops on quit. */
class LooperTest {

    @Test
    void postedWorkRunsInDueTimeOrderAndQuitEndsTheThread() throws Exception {
        LooperThread thread = new LooperThread("test-looper");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        // Copy-on-write because the runnables append on the looper thread while this thread reads.
        List<String> order = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(3);

        // Posted latest-first (150, 50, 0 ms), so the recorded order proves sorting by due time,
        // not posting order.
        handler.postDelayed(() -> { order.add("late"); done.countDown(); }, 150);
        handler.postDelayed(() -> { order.add("soon"); done.countDown(); }, 50);
        handler.postDelayed(() -> { order.add("now"); done.countDown(); }, 0);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("now", "soon", "late"), order);

        assertTrue(thread.quit());
        // Joining with a bound keeps a looper that never stops from hanging the test; isAlive then
        // shows the loop returned.
        thread.join(5000);
        assertFalse(thread.isAlive());
        // a queue that has quit takes no more work
        assertFalse(handler.postDelayed(() -> order.add("after quit"), 0));
    }
}
