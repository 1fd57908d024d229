package unnamed;

/** Maps enum ordinals to switch case indices. */
public final class EnumSwitchMap {

    /**
     * Ordinals not set below stay 0, which matches no case.
     */
    public static final int[] $SwitchMap$unnamed$ei0$a = new int[ei0.a.values().length];

    static {
        $SwitchMap$unnamed$ei0$a[ei0.a.MULTIFILE_CLASS_PART.ordinal()] = 1;
        $SwitchMap$unnamed$ei0$a[ei0.a.FILE_FACADE.ordinal()] = 2;
    }
}
