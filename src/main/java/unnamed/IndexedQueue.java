package unnamed;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A queue of objects each filed under an int index. Objects are kept in the order they were put.
 */
public class IndexedQueue<T> {

    /**
     * One queued object and the index it was put under.
     */
    public static class Entry<T> {
        public final int index;
        public final T value;

        public Entry(int index, T value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Oldest first.
     */
    public final LinkedList<Entry<T>> entries = new LinkedList<Entry<T>>();

    public synchronized void put(int index, T value) {
        entries.addLast(new Entry<T>(index, value));
    }

    /**
     * Removes and returns the object put most recently under index, or null when there is none.
     */
    public synchronized T get(int index) {
        Iterator<Entry<T>> it = entries.descendingIterator();
        while (it.hasNext()) {
            Entry<T> entry = it.next();
            if (entry.index == index) {
                it.remove();
                return entry.value;
            }
        }
        return null;
    }

    /**
     * Removes and returns the object at the far end from the newest, that is the one put longest
     * ago, or null when the queue is empty.
     */
    public synchronized T removeLast() {
        return entries.isEmpty() ? null : entries.removeFirst().value;
    }

    public synchronized int size() {
        return entries.size();
    }
}
