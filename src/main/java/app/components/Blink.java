/*
 * Poolable component holding blink timing, color, phase and bar offset; reset restores the pool
 * defaults, and ratio reports progress as elapsed over duration.
 */
package app.components;

import com.badlogic.gdx.graphics.Color;

import app.ecs.Poolable;

public class Blink implements Poolable {
    static {
        Color[] colors = {Color.GREEN, Color.YELLOW,
                Color.valueOf("f142f0ff"), Color.RED, Color.CYAN, Color.BLUE};
    }

    public float elapsed;
    public float duration;
    public float accumulator;
    public float speed;
    public int count;
    public Color color;
    public int interval = 50;

    public boolean active;
    public float phase = -1;
    /** Shift of the bar from the entity's position. */
    public float offsetX;
    public float offsetY;

    @Override
    public void reset() {
        active = false;
        elapsed = 0;
        accumulator = 0;
        count = 0;
        color = Color.GREEN;
        phase = -1;
        interval = 50;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Gives elapsed/duration, e.g. 0.5 when elapsed is 1 and duration is 2. reset never touches
     * duration, speed or accumulator's partner fields, so a reused instance keeps its old
     * duration.
     */
    public float ratio() {
        return elapsed / duration;
    }
}
