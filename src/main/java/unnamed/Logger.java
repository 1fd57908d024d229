package unnamed;

/**
 * Holds the sink interface that log messages are written to.
 */
public interface Logger {

    /**
     * Receives log messages while enabled.
     */
    interface LogSink {
        void log(String msg);

        void flush();

        boolean isEnabled();
    }
}
