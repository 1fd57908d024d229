/*
 * Pools objects in indexed storage and uses a synchronized set so each object is stored only once.
 * get and pop take objects out of that set so they can be put back later.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * A base implementation of {@link Pool}.
 *
 * @param <T> The type of the thing being pooled.
 */
public abstract class ObjectPool<T> implements Pool<T> {
  public final Set<T> pooledItems = new HashSet<T>();
  public final IndexedQueue<T> storage = new IndexedQueue<T>();

  /**
   * A null from storage is passed through without touching the set.
   */
  public final T untrack(T obj) {
    if (obj != null) {
      synchronized (this) {
        pooledItems.remove(obj);
      }
    }

    return obj;
  }

  @Override public T get(int index) {
    return untrack(storage.get(index));
  }

  @Override public T pop() {
    return untrack(storage.removeLast());
  }

  @Override public void put(T obj) {
    boolean isNew;
    synchronized (this) {
      isNew = pooledItems.add(obj);
    }

    if (isNew) {
      storage.put(indexFor(obj), obj);
    }
  }
}
