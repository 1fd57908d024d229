package unnamed;

// An immutable weight-balanced binary tree keyed by longs.
// The key of every child node is stored relative to the key of its parent.
public final class PersistentLongTree<V> {
    /**
     * Shared empty tree. It is declared over Object, so other value types need a cast.
     */
    public static final PersistentLongTree<Object> EMPTY = new PersistentLongTree<>();

    public final int size;
    public final long key;
    public final V value;
    public final PersistentLongTree<V> left;
    public final PersistentLongTree<V> right;

    // Returns a new PersistentLongTree which is balanced using rotations
    public static <V> PersistentLongTree<V> rebalance(long key, V value, PersistentLongTree<V> left, PersistentLongTree<V> right) {
        // With at most one node below, the fivefold test would pass against an empty side and then
        // reach into an empty node's null children.
        if(left.size + right.size > 1) {
            if(left.size >= 5 * right.size) {
                final PersistentLongTree<V> l = left.left;
                final PersistentLongTree<V> r = left.right;
                // Left outweighs right at least fivefold. A single rotation is used when the inner
                // child r is under twice the outer child l, otherwise a double rotation. Keys are
                // rebased: with key 10 and left.key -4, the new root gets 6 and the old root sits
                // at +4 under it.
                if(r.size < 2 * l.size) {
                    // single rotation to the right
                    return new PersistentLongTree<>(left.key + key, left.value, l, new PersistentLongTree<>(-left.key, value, r.withKey(r.key + left.key), right));
                } else {
                    // double rotation: the right child of the left subtree becomes the root
                    PersistentLongTree<V> rl = r.left, rr = r.right;
                    // r's key is relative to left. The subtrees rl and rr move under left and
                    // under the old root, so each gets r's offset, plus left's for rr, added.
                    long dif = r.key;
                    return new PersistentLongTree<>(left.key + dif + key, r.value,
                            new PersistentLongTree<>(-dif, left.value, l, rl.withKey(rl.key + dif)),
                            new PersistentLongTree<>(-left.key - r.key, value, rr.withKey(rr.key + r.key + left.key), right));
                }
            } else if(right.size >= 5 * left.size) {
                final PersistentLongTree<V> l = right.left;
                final PersistentLongTree<V> r = right.right;
                // This mirrors the left case, with l as the inner child of right.
                if(l.size < 2 * r.size) {
                    // single rotation to the left
                    return new PersistentLongTree<>(right.key + key, right.value, new PersistentLongTree<>(-right.key, value, left, l.withKey(l.key + right.key)), r);
                } else {
                    // double rotation: the left child of the right subtree becomes the root
                    PersistentLongTree<V> ll = l.left, lr = l.right;
                    return new PersistentLongTree<>(l.key + right.key + key, l.value,
                            new PersistentLongTree<>(-right.key - l.key, value, left, ll.withKey(ll.key + l.key + right.key)),
                            new PersistentLongTree<>(-l.key, right.value, lr.withKey(lr.key + l.key), r));
                }
            }
        }
        return new PersistentLongTree<>(key, value, left, right);
    }

    // Creates an empty tree
    public PersistentLongTree() {
        size = 0;
        key = 0;
        value = null;
        left = null;
        right = null;
    }

    // Creates a tree node without rebalancing
    public PersistentLongTree(long key, V value, PersistentLongTree<V> left, PersistentLongTree<V> right) {
        this.key = key;
        this.value = value;
        this.left = left;
        this.right = right;
        // Children must be non-null. Size counts every node in the subtree.
        size = left.size + 1 + right.size;
    }

    // Gets the value associated with given key and returns it, or null
    // if nothing associated with this key.
    public V get(long key) {
        if(size == 0)
            return null;
        // Children store keys relative to this node, so the offset is subtracted before
        // descending. For example, looking up 7 at a node keyed 5 searches the right child for 2.
        if(key < this.key)
            return left.get(key - this.key);
        else if(key > this.key)
            return right.get(key - this.key);
        else
            return value;
    }

    // Puts a new value into this tree. Keep in mind that key coordinates are relative
    // to current node!
    public PersistentLongTree<V> put(long key, V value) {
        if(size == 0) {
            // The empty node serves as both children of the new leaf. It is the only node with
            // null children.
            return new PersistentLongTree<>(key, value, this, this);
        } else {
            // An identical value, compared by reference, returns this, so withChildren sees
            // unchanged children and the whole path is reused. An equal but distinct value still
            // builds a new node.
            if(key < this.key)
                return withChildren(left.put(key - this.key, value), right);
            else if(key > this.key)
                return withChildren(left, right.put(key - this.key, value));
            else if(value == this.value)
                return this;
            else
                return new PersistentLongTree<>(key, value, left, right);
        }
    }

    // Replaces this node's children, rebalancing if anything changed
    public final PersistentLongTree<V> withChildren(PersistentLongTree<V> newLeft, PersistentLongTree<V> newRight) {
        // The identity check keeps an unchanged subtree shared instead of rebuilt.
        if(newLeft == left && newRight == right)
            return this;
        else
            return rebalance(key, value, newLeft, newRight);
    }

    // Returns this node with the given key
    public final PersistentLongTree<V> withKey(long newKey) {
        // The empty node carries no key, so rebasing it changes nothing.
        if(size == 0 || newKey == key)
            return this;
        else
            return new PersistentLongTree<>(newKey, value, left, right);
    }
}
