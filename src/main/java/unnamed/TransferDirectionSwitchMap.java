package unnamed;

public final class TransferDirectionSwitchMap {
  /**
   * DOWNLOAD maps to 1 and UPLOAD to 2. Any other direction stays 0, the default branch.
   */
  public static final int[] $SwitchMap$unnamed$Transfer$Direction = new int[Transfer.Direction.values().length];

  static {
    $SwitchMap$unnamed$Transfer$Direction[Transfer.Direction.DOWNLOAD.ordinal()] = 1;
    $SwitchMap$unnamed$Transfer$Direction[Transfer.Direction.UPLOAD.ordinal()] = 2;
  }
}
