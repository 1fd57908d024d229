/*
 * Gives each ClassHeader.Kind constant a case number from 1 to 6 by ordinal, so code can switch on
 * an int; a constant not set here reads 0.
 */
package unnamed;

public final class ClassKindSwitchMap {
    public static final int[] CASES = new int[ClassHeader.Kind.values().length];

    static {
        CASES[ClassHeader.Kind.FILE_FACADE.ordinal()] = 1;
        CASES[ClassHeader.Kind.MULTIFILE_CLASS.ordinal()] = 2;
        CASES[ClassHeader.Kind.MULTIFILE_CLASS_PART.ordinal()] = 3;
        CASES[ClassHeader.Kind.SYNTHETIC_CLASS.ordinal()] = 4;
        CASES[ClassHeader.Kind.UNKNOWN.ordinal()] = 5;
        CASES[ClassHeader.Kind.CLASS.ordinal()] = 6;
    }
}
