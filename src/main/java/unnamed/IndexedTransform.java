package unnamed;

/**
 * A Transform that keeps the index it was created with and whether it can be listened to.
 */
public class IndexedTransform implements Transform {
    public final boolean listenable;
    public final int index;

    public IndexedTransform(boolean listenable, int index) {
        this.listenable = listenable;
        this.index = index;
    }
}
