/*
 * Copies length bytes out of a buffer, swapping the two nibbles of each byte and inverting all its
 * bits, reading from index 8 or index 0.
 */
package com.taltevio.mobilepstn.utils;

public final class ByteTransform {
  /**
   * Reads bytes[8] through bytes[length + 7], so the input needs at least length + 8 bytes. For
   * 0x12 the swap gives 0x21, and inverting gives 0xDE.
   */
  public static byte[] unscrambleFromOffset8(byte[] bytes, int length) {
    byte[] out = new byte[length];
    for (int i = 0; i < length; ++i) {
      byte word = bytes[(i + 8)];
      out[i] = ((byte)~((byte)((byte)(word & 0xF) << 4) | (byte)((word & 0xF0) >> 4)));
    }
    return out;
  }

  /**
   * Inverts before swapping, and both steps work bit by bit, so 0x12 still becomes 0xDE (via
   * 0xED).
   */
  public static byte[] unscrambleFromOffset0(byte[] bytes, int length) {
    byte[] out = new byte[length];
    for (int i = 0; i < length; ++i) {
      byte word = (byte)~bytes[(i + 0)];
      out[i] = (byte)((byte)((byte)(word & 0xF) << 4) | (byte)((word & 0xF0) >> 4));
    }
    return out;
  }
}
