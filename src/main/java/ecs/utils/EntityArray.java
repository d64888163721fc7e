package ecs.utils;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

/**
 * An ordered, live list of entities (a system's members, a group). Holders keep the same instance;
 * its content changes at the stage flush.
 */
public class EntityArray<E> {

    private final Array<E> items = new Array<E>();

    public int size() {
        return items.size;
    }

    public E get(int index) {
        // Throws IndexOutOfBoundsException for an index of size() or more.
        return items.get(index);
    }

    public boolean contains(E e) {
        // Compares by identity, not equals().
        return items.contains(e, true);
    }

    public void add(E e) {
        items.add(e);
    }

    /** Removes e, keeping the order of the others; true if it was there. */
    public boolean remove(E e) {
        return items.removeValue(e, true);
    }

    public void sort(Comparator<? super E> comparator) {
        // Reorders the live list in place; later runs process the members in the new order.
        items.sort(comparator);
    }

    public void a(Comparator<? super E> comparator) {
        sort(comparator);
    }
}
