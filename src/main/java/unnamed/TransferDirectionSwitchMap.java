/*
 * Gives DOWNLOAD case 1 and UPLOAD case 2 by ordinal, for an int switch.
 */
package unnamed;

public final class TransferDirectionSwitchMap {
  public static final int[] CASES = new int[Transfer.Direction.values().length];

  static {
    CASES[Transfer.Direction.DOWNLOAD.ordinal()] = 1;
    CASES[Transfer.Direction.UPLOAD.ordinal()] = 2;
  }
}
