package unnamed;

/**
 * Header of a compiled class; only its kind is kept here.
 */
public class ClassHeader {

    /**
     * The kinds of class a header can describe.
     */
    public enum Kind {
        UNKNOWN,
        CLASS,
        FILE_FACADE,
        SYNTHETIC_CLASS,
        MULTIFILE_CLASS,
        MULTIFILE_CLASS_PART
    }
}
