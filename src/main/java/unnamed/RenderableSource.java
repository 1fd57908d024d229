/*
 * Narrows the inherited get to return a Renderable for implementers.
 */
package unnamed;

public interface RenderableSource extends Source {
  @Override
  Renderable get();
}
