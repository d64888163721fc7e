package app.core.looper;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * <p>
 *     Sends {@link Message} objects and runnables to the message queue of a {@link Looper}
 *     and dispatches them on the thread that runs that looper.
 * </p>
 * <p>
 *     Delivery times are given in terms of {@link TimeUtils#millis()}. Messages that carry a
 *     runnable are run directly; all others go to {@link #handleMessage(Message)}, which
 *     subclasses override.
 * </p>
 * <p>
 *     See {@link LooperThread} for a thread that prepares a looper and runs its loop.
 * </p>
 */
public class Handler {

    /**
     * Null only when built from a looper that has no queue. enqueueMessage then returns false.
     */
    final MessageQueue queue;
    final Callback callback;

    /**
     * Callback interface that may handle a message before {@link #handleMessage(Message)}.
     */
    public interface Callback {

        /**
         * Called when message is received.
         * @return {@code true} if no further handling is desired
         * @param msg Message
         */
        boolean handleMessage(Message msg);
    }

    /**
     * Default constructor.
     * @param looper A {@link Looper} instance with its own message queue
     */
    public Handler(Looper looper) {
        queue = looper.queue;
        // This constructor never sets a callback, so every non-runnable message reaches
        // handleMessage().
        callback = null;
    }

    /**
     * Runs the message's runnable, or passes the message to the callback and then to
     * {@link #handleMessage(Message)}.
     */
    public void dispatchMessage(Message msg) {
        // A runnable takes precedence. The callback can stop handleMessage by returning true.
        if (msg.callback != null)
            dispatchRunnable(msg);
        else if (callback == null || !callback.handleMessage(msg))
            handleMessage(msg);
    }

    /**
     * Subclasses override this method to receive messages.
     * @param msg Message being processed
     */
    public void handleMessage(Message msg) {
        // Throws NullPointerException unless a subclass overrides this method.
        throw null;
    }

    /**
     * Enqueue a message into the message queue after all pending messages
     * before (current time + delayMillis). You will receive the callback
     * in {@link #handleMessage(Message)} in the thread attached to this handler.
     * @param msg Message
     * @param delayMillis The delay (in milliseconds) until the Message will
     *                    be delivered
     * @return {@code true} if the message was successfully placed in queue;
     * {@code false} on failure
     */
    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        // A negative delay is treated as zero, so the message is due now.
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        // For example, a delay of 500 when millis() is 10000 gives a delivery time of 10500.
        return enqueueMessage(msg, TimeUtils.millis() + delayMillis);
    }

    public final boolean sendMessage(Message msg) {
        return sendMessageDelayed(msg, 0);
    }

    /**
     * Enqueue a message into the message queue for delivery at the given time.
     *
     * @param msg Message
     * @param when Delivery time in terms of {@link TimeUtils#millis()}.
     * @return {@code true} if the message was successfully placed in queue;
     * {@code false} on failure
     */
    public boolean enqueueMessage(Message msg, long when) {

        // The queue receives the absolute time, so it orders messages by when they are due.
        boolean success;

        if (queue != null) {
            // Sets the target so that the looper dispatches the message back to this handler.
            msg.target = this;
            success = queue.enqueueMessage(msg, when);
        } else {
            // The exception is created but never thrown, so only the false return signals the
            // failure.
            new RuntimeException(
                    this + " sendMessageAtTime() called with no mQueue");
            success = false;
        }
        return success;
    }

    /**
     * Return a string that identifies this handler object by its class name
     * and identity hash code.
     * @return the string identifier
     */
    @Override
    public String toString() {
        return "Handler " +
                "(" + getClass().getName() + ") {" +
                Integer.toHexString(System.identityHashCode(this)) +
                '}';
    }

    /**
     * The message comes from the pool and is already targeted at this handler.
     */
    public final Message obtainMessage() {
        return Message.obtain(this);
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run
     * after the specified amount of time has elapsed. Runnable is run
     * on the thread to which this handler is attached.
     * @param r The Runnable that will be executed
     * @param delayMillis The delay (in milliseconds) until the Runnable
     *                    will be executed
     * @return {@code true} if the Runnable was successfully placed in queue;
     * {@code false} on failure
     */
    public final boolean postDelayed(Runnable r, long delayMillis) {
        return sendMessageDelayed(getPostMessage(r), delayMillis);
    }

    /**
     * Only callback is set here. enqueueMessage sets the target.
     */
    private static Message getPostMessage(Runnable r) {
        Message message = Message.obtainPooled();
        message.callback = r;
        return message;
    }

    private static void dispatchRunnable(Message msg) {
        msg.callback.run();
    }

    public final boolean sendEmptyMessage(int what)
    {
        return sendEmptyMessageDelayed(what, 0);
    }

    /**
     * Takes a pooled message with only what set.
     */
    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        Message msg = Message.obtainPooled();
        msg.what = what;
        return sendMessageDelayed(msg, delayMillis);
    }
}
