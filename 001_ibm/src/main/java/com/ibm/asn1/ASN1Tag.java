package com.ibm.asn1;

/**
 * Tags as the coders compare them: class and number, without the constructed bit.
 * Classes: 0 universal, 1 application, 2 context-specific, 3 private.
 */
public class ASN1Tag
{
  /**
   * Universal tag numbers; makeTag(0, n) gives their full tag.
   */
  public static final int BOOLEAN = 1;
  public static final int INTEGER = 2;
  public static final int OCTET_STRING = 4;
  public static final int NULL = 5;
  public static final int ENUMERATED = 10;
  public static final int SEQUENCE = 16;
  public static final int SET = 17;

  /**
   * Class in the top byte, number in the low 24 bits: makeTag(2, 1) is 0x02000001.
   */
  public static int makeTag(int cls, int num)
  {
    return (cls << 24) | num;
  }

  static int tagClass(int tag)
  {
    return tag >>> 24;
  }

  static int tagNumber(int tag)
  {
    return tag & 0xFFFFFF;
  }
}
