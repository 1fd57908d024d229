/*
 * Creates transforms that each carry the fixed index given at construction, without reading the
 * request spec.
 */
package unnamed;

public class IndexedTransformFactory implements TransformFactory {
  public final int index;

  public IndexedTransformFactory(int index) {
    this.index = index;
  }

  @Override public Transform create(RequestSpec spec, boolean listenable) {
    return new IndexedTransform(listenable, index);
  }
}
