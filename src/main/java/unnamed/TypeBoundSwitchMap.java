package unnamed;

public final class TypeBoundSwitchMap {
    /**
     * Maps each TypeFlexibility ordinal to a case number from 1 to 3. Unlisted constants stay 0.
     */
    public static final int[] $SwitchMap$unnamed$TypeFlexibility = new int[TypeFlexibility.values().length];

    static {
        $SwitchMap$unnamed$TypeFlexibility[TypeFlexibility.FLEXIBLE_LOWER_BOUND.ordinal()] = 1;
        $SwitchMap$unnamed$TypeFlexibility[TypeFlexibility.FLEXIBLE_UPPER_BOUND.ordinal()] = 2;
        $SwitchMap$unnamed$TypeFlexibility[TypeFlexibility.INFLEXIBLE.ordinal()] = 3;
    }
}
