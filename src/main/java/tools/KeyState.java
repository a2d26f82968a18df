package tools;

/** Small helper that stores pressed keys as a bitmask. */
public final class KeyState {
  private static int flags = 0;

  public static void setFlag( int key ) {
    flags |= keyToBit( key );
  }

  public static void clearFlag( int key ) {
    flags &= ~(keyToBit( key ));
  }

  /**
   * Codes -1 to -5 map to bits 1 to 16. Other codes give 0, so setting or clearing them changes
   * nothing.
   */
  private static int keyToBit( int key ) {
    switch ( key ) {
      case -5:
        return 16;
      case -4:
        return 8;
      case -3:
        return 4;
      case -2:
        return 2;
      case -1:
        return 1;
      default:
        return 0;
    }
  }

  public static int normalizeKeyCode( int rawCode ) {
    // Maps number keys onto the negative key codes; unknown keys give 0.
    switch ( rawCode ) {
      // '#' maps to -7 and '*' maps to -6.
      case -7:
      case 35: // '#'
        return -7;

      case -6:
      case 42: // '*'
        return -6;

      // FIRE (5)
      case -5:
      case 53:
        return -5;

      // RIGHT (6)
      case -4:
      case 54:
        return -4;

      // LEFT (4)
      case -3:
      case 52:
        return -3;

      // DOWN (8)
      case -2:
      case 56:
        return -2;

      // UP (2)
      case -1:
      case 50:
        return -1;

      // Remaining number keys are passed through
      case 48:
        return 48;
      case 49:
        return 49;
      case 51:
        return 51;
      case 55:
        return 55;
      case 57:
        return 57;
      default:
        return 0;
    }
  }
}
