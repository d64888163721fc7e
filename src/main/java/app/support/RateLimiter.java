/*
 * Caps how many times each string key may be consumed. tryConsume lazily creates a counter per key
 * and admits a call only while its count is below 3 in low-performance mode, or 5 otherwise.
 * decayCounters lowers every positive count by one, so each periodic call restores one unit of
 * quota per key.
 */
package app.support;

import app.assets.GameConfig;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

public class RateLimiter {
    ObjectMap<String, Counter> counters;

    public RateLimiter() {
        this.counters = new ObjectMap<>();
    }

    /**
     * 尝试为指定 key 消耗一次配额，低性能模式下阈值更低。
     *
     * @param key 计数键
     * @return 是否允许消耗
     */
    public boolean tryConsume(String key) {
        Counter counter = this.counters.get(key);
        if (counter == null) {
            counter = new Counter();
            this.counters.put(key, counter);
        }

        int limit = GameConfig.lowPerformance ? 3 : 5;
        if (counter.count < limit) {
            ++counter.count;
            return true;
        }

        return false;
    }

    /**
     * 将所有大于零的计数减一。
     */
    public void decayCounters() {
        Iterator iterator = this.counters.values().iterator();

        while (iterator.hasNext()) {
            Counter c = (Counter) iterator.next();
            int count = c.count;
            if (count > 0) {
                c.count = count - 1;
            }
        }
    }

    /**
     * 单键计数项。
     */
    static class Counter {
        /** 当前计数 */
        public int count;

        public Counter() {
        }
    }
}
