/*
 * Tracks float progress toward a target, starting at 0, so a target of 0 or below is complete at
 * once.
 */
package app.artifact;

public class ProgressCounter {
    public int id;
    public int level;
    public float target;
    public float progress;

    public ProgressCounter(int id, int level, float target) {
        this.id = id;
        this.level = level;
        this.target = target;
        this.progress = 0;
    }

    public boolean isComplete() {
        return progress >= target;
    }
}
