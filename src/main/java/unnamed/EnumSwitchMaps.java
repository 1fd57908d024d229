package unnamed;

// This class is related to enum switching only.
public final class EnumSwitchMaps {}
