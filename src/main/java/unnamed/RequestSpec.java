package unnamed;

/**
 * Marks the request a TransformFactory creates a transform for.
 */
public interface RequestSpec {
}
