/*
 * Pooled timer with an interval, counter, offsets and progress; reset restores the 0.5 interval
 * and zeroes time, count and offsets.
 */
package game.state;

import app.ecs.Poolable;

public class TimingState implements Poolable {

    public float interval = 0.5f;
    public int count;
    public float time;
    public float offsetX;
    public float offsetY;
    public float progress;

    public TimingState() {
    }

    @Override
    public void reset() {
        time = 0f;
        count = 0;
        offsetX = 0;
        offsetY = 0;
        interval = 0.5f;
    }
}
