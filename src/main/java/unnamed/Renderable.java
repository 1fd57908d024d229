package unnamed;

/**
 * Marks something a RenderableSource can supply for drawing.
 */
public interface Renderable {
}
