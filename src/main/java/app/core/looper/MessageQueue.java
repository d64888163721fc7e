package app.core.looper;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * The messages of a looper, kept as a list linked through Message.next and ordered by due time
 * (TimeUtils.millis()). next() blocks until the head is due and returns null once the queue quit.
 */
public final class MessageQueue {
    private final boolean quitAllowed;
    private Message head;
    private boolean quitting;

    public MessageQueue(boolean quitAllowed) {
        this.quitAllowed = quitAllowed;
    }

    /**
     * Inserts the message after every message due at or before {@code when}; false once the queue
     * has quit.
     */
    public boolean enqueueMessage(Message msg, long when) {
        synchronized (this) {
            if (quitting) {
                // A message refused after quit is recycled here, so the caller must not touch it
                // again.
                msg.recycle();
                return false;
            }
            msg.when = when;
            // The comparison is strict, so a message due at the same time as the head goes behind
            // it.
            if (head == null || when < head.when) {
                msg.next = head;
                head = msg;
            } else {
                Message prev = head;
                // Using <= keeps messages of equal due time in the order they were sent: two
                // messages due at 100 run in the order they were sent.
                while (prev.next != null && prev.next.when <= when) {
                    prev = prev.next;
                }
                msg.next = prev.next;
                prev.next = msg;
            }
            // This wakes next() so it can work out its wait again, since the new message may now
            // be the head.
            notifyAll();
            return true;
        }
    }

    /** The next due message, waiting for it; null after quit. */
    public Message next() {
        synchronized (this) {
            for (;;) {
                if (quitting) {
                    return null;
                }
                if (head != null) {
                    // A negative or zero wait means the head is due or overdue.
                    long wait = head.when - TimeUtils.millis();
                    if (wait <= 0) {
                        Message msg = head;
                        head = msg.next;
                        msg.next = null;
                        return msg;
                    }
                    waitFor(wait);
                } else {
                    // wait(0) waits until notified, which happens on an enqueue or a quit.
                    waitFor(0);
                }
            }
        }
    }

    private void waitFor(long millis) {
        try {
            wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // An interrupt ends the queue, and from then on next() returns null.
            quitting = true;
        }
    }

    /** Ends the queue: pending messages are dropped and next() returns null. */
    public void quit() {
        // A queue made with quitAllowed false can never quit.
        if (!quitAllowed) {
            throw new IllegalStateException("Main thread not allowed to quit.");
        }
        synchronized (this) {
            if (quitting) {
                return;
            }
            quitting = true;
            while (head != null) {
                Message m = head;
                head = m.next;
                // The dropped messages are recycled and are never delivered.
                m.recycle();
            }
            notifyAll();
        }
    }
}
