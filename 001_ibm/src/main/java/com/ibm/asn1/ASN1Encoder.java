package com.ibm.asn1;

import java.math.BigInteger;

/**
 * Writes ASN.1 values. The constructed kinds return a mark that endOf closes.
 */
public interface ASN1Encoder
{
  /** The next item is written under this tag (ASN1Tag.makeTag) in place of its own. */
  void nextIsImplicit(int tag);

  /** Whether DEFAULT elements that hold their default value are written. */
  boolean encodeDefault();

  /** An untagged CHOICE: the chosen alternative carries its own tag, so nothing is written. */
  void encodeChoice(int choiceId, int[] choiceIds) throws ASN1Exception;

  /**
   * The returned mark is passed to endOf once the contents are written.
   */
  int encodeSequence() throws ASN1Exception;

  int encodeSequenceOf() throws ASN1Exception;

  int encodeSetOf() throws ASN1Exception;

  /**
   * Closes the element opened with this mark.
   */
  void endOf(int mark) throws ASN1Exception;

  void encodeInteger(BigInteger value) throws ASN1Exception;

  void encodeEnumeration(int value) throws ASN1Exception;

  void encodeBoolean(boolean value) throws ASN1Exception;

  void encodeNull() throws ASN1Exception;

  void encodeOctetString(byte[] value) throws ASN1Exception;
}
