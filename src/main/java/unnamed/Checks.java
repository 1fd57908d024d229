package unnamed;

/**
 * Argument and state checks that throw when a condition does not hold.
 */
public class Checks {

    /**
     * Throws IllegalStateException when expression is false.
     */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
