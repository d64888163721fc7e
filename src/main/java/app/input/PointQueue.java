package app.input;

import com.badlogic.gdx.utils.Array;

/**
 * A bounded first-in first-out list of points: once full, enqueuing drops the oldest point.
 */
public class PointQueue<T> extends Array<T> {
    private final int capacity;

    public PointQueue(int capacity, Class<T> type) {
        super(true, capacity, type);
        this.capacity = capacity;
    }

    public void enqueue(T item) {
        // Capacity must be at least 1, or this removes from an empty list.
        if (size >= capacity) {
            removeIndex(0);
        }
        add(item);
    }
}
