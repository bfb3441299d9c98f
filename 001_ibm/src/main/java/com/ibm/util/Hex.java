package com.ibm.util;

/**
 * Hexadecimal text of bytes.
 */
public class Hex
{
  /** Two digits a byte, no separators, upper or lower case. */
  public static String toString(byte[] data, boolean uppercase)
  {
    String digits = uppercase ? "0123456789ABCDEF" : "0123456789abcdef";
    StringBuffer sb = new StringBuffer(data.length * 2);
    for (int i = 0; i < data.length; i++)
    {
      // Shift then mask, so a negative byte still gives two digits: -1 gives "ff".
      sb.append(digits.charAt((data[i] >> 4) & 0xF));
      sb.append(digits.charAt(data[i] & 0xF));
    }
    return sb.toString();
  }
}
