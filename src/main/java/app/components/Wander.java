/*
 * Poolable wander state for one entity. Bounds default to the screen size, and the destination is
 * either an entity or a point. The moveTo overloads set the destination and reset travelled.
 * reroll picks a random point inside the bounds with a pause that is either given or random.
 * setBounds turns a rectangle into min and max corners.
 */
package app.components;

import com.badlogic.gdx.math.Rectangle;
import com.kusoman.game.core.ScreenSize;

import ecs.Entity;
import app.ecs.Poolable;
import app.util.RandomUtil;

public class Wander implements Poolable {

    public Entity target;

    public float minX;
    public float minY;
    public float maxX;
    public float maxY;
    public float maxSpeedX = 2000;
    public float maxSpeedY = 2000;

    public float speed = 1000;
    public float travelled;
    public float threshold = 0.05f;
    public float pauseTime = 3f;
    public float originX;
    public float targetX;
    public float targetY;
    public float radius;

    public boolean moving;

    public Wander() {
        radius = 600;
        minX = 0;
        maxX = ScreenSize.width;
        minY = 0;
        maxY = ScreenSize.height;
    }

    /**
     * Uses a default pause of 0.05.
     */
    public void moveTo(Entity entity) {
        moveTo(entity, 0.05f);
    }

    @Override
    public void reset() {
        target = null;
        moving = false;
        maxSpeedX = 2000;
        maxSpeedY = 2000;
        speed = 1000;
        threshold = 0.05f;
        pauseTime = 3f;
        radius = 600;
        minX = 0;
        maxX = ScreenSize.width;
        minY = 0;
        maxY = ScreenSize.height;
    }

    public void moveTo(Entity entity, float pauseTime) {
        this.target = entity;
        this.travelled = 0;
        this.pauseTime = pauseTime;
        // When an entity is the target, the point coordinates are zeroed.
        targetX = 0;
        targetY = 0;
    }

    public void moveTo(float x, float y, float pauseTime) {
        this.target = null;
        this.travelled = 0;
        this.targetX = x;
        this.targetY = y;
        // Only Y is clamped to minY..maxY; X is kept as given. For example, with maxY 720 a y of
        // 800 becomes 720.
        if (this.targetY < minY) {
            this.targetY = minY;
        }
        if (this.targetY > maxY) {
            this.targetY = maxY;
        }

        this.pauseTime = pauseTime;
    }

    public void reroll(float pauseTime) {
        moving = false;
        target = null;
        travelled = 0f;
        targetX = RandomUtil.randomFloatRange(minX, maxX);
        targetY = RandomUtil.randomFloatRange(minY, maxY);
        // A negative pause picks 4 plus three times RandomUtil.randomFloat(); a zero or positive
        // value is used as given.
        this.pauseTime = pauseTime < 0 ? 4f + RandomUtil.randomFloat() * 3
                : pauseTime;
    }

    /**
     * Clears moving and the target, then picks a random point and a random pause.
     */
    public void stop() {
        reroll(-1);
    }

    /**
     * Converts the rectangle to corners, e.g. x 10 and width 100 give minX 10 and maxX 110.
     */
    public void setBounds(Rectangle rect) {
        minX = rect.x;
        minY = rect.y;
        maxX = rect.x + rect.width;
        maxY = rect.y + rect.height;
    }
}
