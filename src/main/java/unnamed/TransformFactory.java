package unnamed;

/**
 * Creates a Transform for a request.
 */
public interface TransformFactory {
    Transform create(RequestSpec spec, boolean listenable);
}
