package unnamed;

/**
 * Marks the options a MediaStore entry is opened with.
 */
public interface Options {
}
