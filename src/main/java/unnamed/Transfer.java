package unnamed;

/**
 * A data transfer; only its direction is kept here.
 */
public class Transfer {

    /**
     * The way data moves in a transfer.
     */
    public enum Direction {
        DOWNLOAD,
        UPLOAD
    }
}
