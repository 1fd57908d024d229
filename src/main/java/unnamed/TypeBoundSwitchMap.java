/*
 * Gives the lower bound, upper bound and inflexible constants cases 1, 2 and 3 by ordinal, so code
 * can switch on an int.
 */
package unnamed;

public final class TypeBoundSwitchMap {
    public static final int[] CASES = new int[TypeFlexibility.values().length];

    static {
        CASES[TypeFlexibility.FLEXIBLE_LOWER_BOUND.ordinal()] = 1;
        CASES[TypeFlexibility.FLEXIBLE_UPPER_BOUND.ordinal()] = 2;
        CASES[TypeFlexibility.INFLEXIBLE.ordinal()] = 3;
    }
}
