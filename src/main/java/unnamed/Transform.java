package unnamed;

/**
 * Marks a transform made by a TransformFactory.
 */
public interface Transform {
}
