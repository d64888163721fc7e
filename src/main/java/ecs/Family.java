package ecs;

import app.ecs.Poolable;

/**
 * Which entities a system processes: those holding all of one set of component classes, at least one
 * of another and none of the excluded.
 */
public class Family {

    /**
     * Empty arrays by default let matches() loop without null checks; a Family made with no types
     * at all matches every entity.
     */
    private Class<?>[] all = new Class<?>[0];
    private Class<?>[] one = new Class<?>[0];
    private Class<?>[] exclude = new Class<?>[0];
    private boolean empty;

    private Family() {
    }

    /** Entities holding every one of the types. */
    @SafeVarargs
    public static Family all(Class<? extends Poolable>... types) {
        Family f = new Family();
        // A copy, so later changes to an array passed to the varargs do not change the family.
        f.all = types.clone();
        return f;
    }

    @SafeVarargs
    public static Family allOf(Class<? extends Poolable>... types) {
        return all(types);
    }

    @SafeVarargs
    public static Family e(Class<? extends Poolable>... types) {
        return all(types);
    }

    @SafeVarargs
    public static Family d(Class<? extends Poolable>... types) {
        return all(types);
    }

    /** Entities holding at least one of the types. */
    @SafeVarargs
    public static Family one(Class<? extends Poolable>... types) {
        Family f = new Family();
        f.one = types.clone();
        return f;
    }

    @SafeVarargs
    public static Family any(Class<? extends Poolable>... types) {
        return one(types);
    }

    @SafeVarargs
    public static Family f(Class<? extends Poolable>... types) {
        return one(types);
    }

    /** Matches no entity; for systems that do not process entities. */
    public static Family empty() {
        Family f = new Family();
        f.empty = true;
        return f;
    }

    public static Family d() {
        return empty();
    }

    /** Leaves out the entities holding any of the types. */
    @SafeVarargs
    public final Family b(Class<? extends Poolable>... types) {
        // Changes this family and returns it; a second call replaces the excluded types instead of
        // adding to them.
        exclude = types.clone();
        return this;
    }

    public boolean matches(Entity e) {
        // empty() matches nothing at all, even though its type arrays are all empty.
        if (empty)
            return false;
        for (Class<?> t : all)
            if (!e.components.containsKey(t))
                return false;
        for (Class<?> t : exclude)
            if (e.components.containsKey(t))
                return false;
        // An empty one-set adds no condition, so the all and exclude checks above decide.
        if (one.length == 0)
            return true;
        for (Class<?> t : one)
            if (e.components.containsKey(t))
                return true;
        return false;
    }
}
