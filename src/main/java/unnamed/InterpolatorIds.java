/*
 * Holds two integer identifiers for interpolators as constants.
 */
package unnamed;

public final class InterpolatorIds {
    public static final int mr_fast_out_slow_in = 2131492878;
    public static final int mr_linear_out_slow_in = 2131492879;
}
