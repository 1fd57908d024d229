package unnamed;

/**
 * Which bound of a flexible type is meant, or none for an inflexible one.
 */
public enum TypeFlexibility {
    INFLEXIBLE,
    FLEXIBLE_UPPER_BOUND,
    FLEXIBLE_LOWER_BOUND
}
