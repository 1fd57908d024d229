/*
 * Supplies wall-clock time in milliseconds through Clock, with one shared instance reachable
 * through the field or getInstance.
 */
package unnamed;

import com.facebook.common.time.Clock;

public class SystemTimeSource implements Clock {

    public static final SystemTimeSource instance = new SystemTimeSource();

    public static SystemTimeSource getInstance() {
        return instance;
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
