package unnamed;

/**
 * Supplies a value on request.
 */
public interface Source {
    Object get();
}
