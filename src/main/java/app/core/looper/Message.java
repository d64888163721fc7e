package app.core.looper;

/**
 * A pooled message kept in a singly linked free list that next links together.
 */
public final class Message {
    public int what;

    public int arg1;

    public int arg2;

    public Object obj;

    long when;
    Handler target;
    Runnable callback;
    Message next;

    /**
     * Guards sPool and sPoolSize, which are shared by all threads.
     */
    private static final Object sPoolLock = new Object();
    private static Message sPool;
    private static int sPoolSize;

    /**
     * Obtain a message from application global pool of messages.
     *
     * <p>If possible the new Message will be reused by returning a message
     * from the global pool. Allocating and garbage collecting is more expensive
     * than recycling Messages as needed.
     * @param h  {@link Handler}
     * @return A message from the global pool.
     */
    public static Message obtain(Handler h) {
        Message m = obtainPooled();
        m.target = h;

        return m;
    }

    /**
     * Obtain a message from application global pool of messages.
     * <p>If possible the new Message will be reused by returning a message
     * from the global pool. Allocating and garbage collecting is more expensive
     * than recycling Messages as needed.
     * @return A message from the global pool.
     */
    public static Message obtainPooled() {
        // Takes the head of the free list. When the list is empty it allocates a new message.
        synchronized (sPoolLock) {
            if (sPool != null) {
                Message m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;     // decreased when message removed
                return m;
            }
        }
        return new Message();
    }

    public void recycle() {
        // Fields are cleared before the message returns to the pool, so no target or runnable
        // stays alive.
        clearForRecycle();

        synchronized (sPoolLock) {
            // The pool holds at most 42 messages. Any beyond that are left for the garbage
            // collector.
            if (sPoolSize < 42) {
                next = sPool;   // sPool exists as long as there's at least one pooled message
                sPool = this;
                sPoolSize++;    // incremented with every adding message
            }

        }
    }

    /**
     * Clears the message's fields before it goes back to the pool.
     */
    void clearForRecycle() {
        // next is not cleared here. recycle() sets it and obtainPooled() clears it.
        what = 0;
        arg1 = 0;
        arg2 = 0;
        obj = null;
        when = 0;
        target = null;
        callback = null;
    }
}
