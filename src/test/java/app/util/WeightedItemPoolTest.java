package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Skill 41 pops queued monster ids from a pool: each id comes out once, then the pool is empty. */
class WeightedItemPoolTest {

    @Test
    void popTakesEachItemOutOnce() {
        WeightedItemPool pool = new WeightedItemPool();
        // The weights differ, but pop removes an item whatever its weight. 28 + 29 = 57 means both
        // ids came out, in either order.
        pool.addItem(28, 5);
        pool.addItem(29, 1);

        int first = pool.pop();
        assertEquals(1, pool.size());
        int second = pool.pop();
        assertNotEquals(first, second);
        assertEquals(57, first + second);
        // With both items out, the total weight is 0 and a further pop throws.
        assertEquals(0, pool.getTotalWeight());
        assertThrows(IllegalStateException.class, pool::pop);
    }
}
