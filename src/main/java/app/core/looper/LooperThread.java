package app.core.looper;

/**
 * A thread that owns a Looper. getLooper() blocks until run() has prepared it.
 */
public class LooperThread extends Thread {

    private Looper looper;

    public LooperThread(String name) {
        super(name);
    }

    /**
     * This method returns the Looper associated with this thread. If this thread not
     * been started or for any reason isAlive() returns false, this method will return
     * null. If this thread has been started, this method will block until the looper
     * has been initialised.
     * @return The looper.
     */
    public Looper getLooper() {
        // Returns null if the thread has not started or has already finished.
        if (!isAlive())
            return null;

        synchronized (this) {
            // Waits until run() has published the looper. isAlive is checked again so the wait
            // ends if the thread dies first.
            while (isAlive() && looper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // On interrupt this returns null instead of waiting further.
                    return null;
                }
            }
        }

        return looper;
    }

    /**
     * This method terminates the Looper associated with this thread. Returns false if
     * there is no looper to terminate.
     * @return True if terminated looper.
     */
    public boolean quit() {
        // May block until the looper exists.
        Looper crtLooper = getLooper();

        if (crtLooper != null) {
            crtLooper.quit();
            return true;
        }

        return false;
    }

    @Override
    public void run() {
        Looper.prepare();

        // The looper is published under the lock and notifyAll wakes waiting getLooper callers.
        synchronized (this) {
            looper = Looper.myLooper();
            notifyAll();
        }

        // Runs on this thread once the looper is ready and before any messages are dispatched.
        onLooperPrepared();
        Looper.loop();
    }

    /**
     * This method is called before the Looper pulls off the messages from the queue.
     * You can override it to create the handler that will process the messages.
     */
    protected void onLooperPrepared() {
    }
}
