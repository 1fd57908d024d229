/*
 * Holds horizontal padding as physical left and right values, resolved from start and end values
 * and the layout direction. setRelativeDefaults sets the fallbacks, setOverrideRelative records
 * explicit values, and setRtl re-resolves both sides when the direction changes. Integer.MIN_VALUE
 * marks an unset value throughout.
 */
package unnamed;

public class RelativePadding {

    public int left = 0;
    public int right = 0;
    /**
     * Raw overrides; MIN_VALUE means the side wasn't given, so setRtl uses a default for it.
     */
    public int startRaw = Integer.MIN_VALUE;
    public int endRaw = Integer.MIN_VALUE;
    public int defaultStart = 0;
    public int defaultEnd = 0;
    public boolean isRtl = false;
    /**
     * Set by setOverrideRelative and cleared by setRelativeDefaults.
     */
    public boolean hasPending = false;

    public RelativePadding() { }

    public int getStart() {
        return isRtl ? right : left;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getEnd() {
        return isRtl ? left : right;
    }

    /**
     * Writes start to left and end to right whatever isRtl is.
     */
    public void setRelativeDefaults(int resolvedStart, int resolvedEnd) {
        hasPending = false;
        if (resolvedStart != Integer.MIN_VALUE) {
            defaultStart = resolvedStart;
            left = resolvedStart;
        }
        if (resolvedEnd != Integer.MIN_VALUE) {
            defaultEnd = resolvedEnd;
            right = resolvedEnd;
        }
    }

    public void setRtl(boolean rtl) {
        if (rtl == isRtl) return;
        isRtl = rtl;
        if (hasPending) {
            if (rtl) {
                // In RTL the end override goes on the left: start 8 and end 4 give left 4 and
                // right 8.
                left  = endRaw  != Integer.MIN_VALUE ? endRaw  : defaultStart;
                right = startRaw != Integer.MIN_VALUE ? startRaw : defaultEnd;
            } else {
                left  = startRaw != Integer.MIN_VALUE ? startRaw : defaultStart;
                right = endRaw  != Integer.MIN_VALUE ? endRaw  : defaultEnd;
            }
        } else {
            left  = defaultStart;
            right = defaultEnd;
        }
    }

    public void setOverrideRelative(int start, int end) {
        startRaw = start;
        endRaw   = end;
        hasPending = true;
        if (isRtl) {
            if (end   != Integer.MIN_VALUE) left  = end;
            if (start != Integer.MIN_VALUE) right = start;
        } else {
            if (start != Integer.MIN_VALUE) left  = start;
            if (end   != Integer.MIN_VALUE) right = end;
        }
    }
}
