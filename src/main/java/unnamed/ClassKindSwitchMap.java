package unnamed;

public final class ClassKindSwitchMap {
    /**
     * Maps each Kind's ordinal to a switch case number from 1 to 6. A constant with no entry here
     * keeps 0 and falls to the default branch.
     */
    public static final int[] $SwitchMap$unnamed$ClassHeader$Kind = new int[ClassHeader.Kind.values().length];

    static {
        $SwitchMap$unnamed$ClassHeader$Kind[ClassHeader.Kind.FILE_FACADE.ordinal()] = 1;
        $SwitchMap$unnamed$ClassHeader$Kind[ClassHeader.Kind.MULTIFILE_CLASS.ordinal()] = 2;
        $SwitchMap$unnamed$ClassHeader$Kind[ClassHeader.Kind.MULTIFILE_CLASS_PART.ordinal()] = 3;
        $SwitchMap$unnamed$ClassHeader$Kind[ClassHeader.Kind.SYNTHETIC_CLASS.ordinal()] = 4;
        $SwitchMap$unnamed$ClassHeader$Kind[ClassHeader.Kind.UNKNOWN.ordinal()] = 5;
        $SwitchMap$unnamed$ClassHeader$Kind[ClassHeader.Kind.CLASS.ordinal()] = 6;
    }
}
