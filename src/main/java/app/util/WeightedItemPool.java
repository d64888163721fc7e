/*
 * Picks item ids at random in proportion to integer weights. Each item owns a half-open range [x,
 * y) stored in a Vector2, and the ranges sit end to end from 0 to totalWeight. roll finds the
 * range that contains a random number. Adding appends a range at the end; changing or removing a
 * weight shifts every later range so the ranges stay contiguous.
 */
package app.util;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;

public class WeightedItemPool {
    private int totalWeight = 0;
    /**
     * The float bounds hold whole numbers exactly only while totalWeight stays below 2^24
     * (16,777,216).
     */
    private IntMap<Vector2> entries = new IntMap<Vector2>();

    public void addAll(int[] itemIds, int[] weights) {
        for (int i = 0; i < itemIds.length; i++) {
            addItem(itemIds[i], weights[i]);
        }
    }

    /** Adds every item of another pool with the weight it has there. */
    public void addAll(WeightedItemPool other) {
        for (IntMap.Entry<Vector2> entry : other.entries) {
            // The range length is the weight; addItem rejects weights that are not positive, hence
            // the check.
            int weight = (int) (entry.value.y - entry.value.x);
            if (weight > 0) {
                addItem(entry.key, weight);
            }
        }
    }

    public int getRangeLength(int itemId) {
        Vector2 range = entries.get(itemId);
        return range == null ? 0 : (int) (range.y - range.x);
    }

    public int getTotalWeight() {
        return totalWeight;
    }

    /**
     * Returns an item id picked by its weight
     *
     * @return the picked item id
     */
    public int roll() {
        if (totalWeight == 0) {
            throw new IllegalStateException("item package has no item");
        }
        // The random value is drawn with totalWeight - 1 as its bound and must land in some [x,
        // y). If no range holds it, the ranges are printed and an exception is thrown.
        int randomRange = totalWeight - 1;
        final int v = RandomUtil.randomInt(randomRange);
        for (IntMap.Entry<Vector2> entry : entries) {
            int itemId = entry.key;
            final Vector2 range = entry.value;
            if (v >= range.x && v < range.y) {
                return itemId;
            }
        }
        dump();
        throw new IllegalStateException("poll a null itemId randomRange=" + totalWeight + " v=" + v);
    }

    /** Same as roll(): an item id picked by its weight. */
    public int pick() {
        return roll();
    }

    /** Picks an item id by its weight and takes it out of the pool. */
    public int pop() {
        int itemId = roll();
        removeItem(itemId);
        return itemId;
    }

    /** Same as getItemCount(). */
    public int size() {
        return getItemCount();
    }

    public int getItemCount() {
        return entries.size;
    }

    public void removeItem(int item) {
        if (entries.containsKey(item)) {
            setWeight(item, 0);
        }
    }

    public void addItem(final int itemId, final int probability) {
        if (probability <= 0) {
            throw new IllegalStateException("probability must be great than 0.");
        }
        // Removing first means that re-adding an id moves it to the end with its new weight,
        // rather than leaving two ranges. Example: adding A 3 and then B 5 gives A [0,3), B [3,8)
        // and total 8.
        removeItem(itemId);
        int range = this.totalWeight;
        this.totalWeight += probability;
        Vector2 rangeObj = new Vector2(range, range + probability);
        entries.put(itemId, rangeObj);
    }

    public void setWeight(int item, int newWeight) {
        if (newWeight < 0) {
            throw new IllegalStateException("probability must be great than 0.");
        }
        Vector2 range = this.entries.get(item);
        if (range != null) {
            float from = range.x;
            float oldWeight = range.y - from;
            // Example with A [0,3) and B [3,8): setWeight(A, 0) gives delta 3, removes A, makes
            // the total 5 and shifts B to [0,5). setWeight(B, 2) instead keeps B.x at 3 and sets y
            // to 5.
            float deltaWeight = oldWeight - newWeight;
            if (newWeight == 0) {
                this.entries.remove(item);
            }
            if (deltaWeight == 0) {
                return;
            }
            this.totalWeight -= (int) deltaWeight;
            for (Vector2 r : entries.values()) {
                if (r.x < from) {
                    continue;
                } else if (r.x == from) {
                    r.y = r.x + newWeight;
                } else {
                    r.x -= deltaWeight;
                    r.y -= deltaWeight;
                }
            }
        }
    }

    public boolean containsItem(int item) {
        return entries.containsKey(item);
    }

    public void copyFrom(WeightedItemPool src) {
        entries.clear();
        totalWeight = src.totalWeight;
        for (IntMap.Entry<Vector2> entry : src.entries.entries()) {
            // Ranges are copied into new Vector2 objects, so a later setWeight on one pool does
            // not shift the other pool's ranges.
            entries.put(entry.key, new Vector2(entry.value));
        }
    }

    public void clear() {
        totalWeight = 0;
        entries.clear();
    }

    public void dump() {
        for (IntMap.Entry<Vector2> entry : entries) {
            int t = entry.key;
            final Vector2 range = entry.value;
            System.out.println("T=" + t + " range=" + range);
        }
    }
}
