/*
 * Gives each thread at most one message loop: prepare stores a new Looper in a thread-local, and
 * loop takes messages from its queue, dispatches each to its target handler and recycles it, until
 * the queue yields null.
 */
package app.core.looper;

public class Looper {

    private Looper(boolean quitAllowed) {
        queue = new MessageQueue(quitAllowed);
        Thread.currentThread();
    }

    private static void prepareLooper(boolean quitAllowed) {
        // A second prepare on the same thread throws rather than replacing the looper already
        // stored there.
        if (sThreadLocal.get() != null) {
            throw new RuntimeException("Only one Looper may be created per thread");
        }
        sThreadLocal.set(new Looper(quitAllowed));
    }

    static final ThreadLocal sThreadLocal = new ThreadLocal();

    final MessageQueue queue;

    public static void prepare() {
        prepareLooper(true);
    }

    public static void loop() {
        Looper me = myLooper();
        if (me == null) {
            throw new RuntimeException("No Looper; Looper.prepare() wasn't called on this thread.");
        } else {
            me.loopOnce();
        }
    }

    private void loopOnce() {
        final MessageQueue queue = this.queue;

        for(;;) {
            final Message msg = queue.next();
            if (msg == null) {
                return;
            }

            msg.target.dispatchMessage(msg);

            // Recycling clears the message and returns it to the pool, so a handler must not keep
            // it after dispatch.
            msg.recycle();
        }
    }

    public static Looper myLooper() {
        return (Looper) sThreadLocal.get();
    }

    @Override
    public String toString() {
        return "Looper{" +
                Integer.toHexString(System.identityHashCode(this)) +
                '}';
    }

    public void quit() {
        queue.quit();
    }
}
