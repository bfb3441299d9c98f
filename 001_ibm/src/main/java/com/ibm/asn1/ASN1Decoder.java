package com.ibm.asn1;

import java.math.BigInteger;

/**
 * Reads ASN.1 values in the order they were written.
 */
public interface ASN1Decoder
{
  /** The next item is expected under this tag (ASN1Tag.makeTag) in place of its own. */
  void nextIsImplicit(int tag);

  /** True when the next element is not the OPTIONAL one with this tag. */
  boolean nextIsOptional(int tag) throws ASN1Exception;

  /** True when the next element is not the DEFAULT one with this tag, so it keeps its default. */
  boolean nextIsDefault(int tag) throws ASN1Exception;

  /** The tag (ASN1Tag.makeTag) of the next element, which tells the alternative of a CHOICE. */
  int decodeChoice(int[] choiceIds) throws ASN1Exception;

  /**
   * Opens a SEQUENCE; the returned mark goes to endOf once its elements are read.
   */
  int decodeSequence() throws ASN1Exception;

  /**
   * The mark works as for decodeSequence.
   */
  int decodeSequenceOf() throws ASN1Exception;

  int decodeSetOf() throws ASN1Exception;

  /** True when the element opened with this mark has been read to its end. */
  boolean endOf(int mark) throws ASN1Exception;

  /**
   * Like every primitive read, takes a tag set by nextIsImplicit in place of its universal one.
   */
  BigInteger decodeInteger() throws ASN1Exception;

  int decodeEnumeration() throws ASN1Exception;

  boolean decodeBoolean() throws ASN1Exception;

  void decodeNull() throws ASN1Exception;

  byte[] decodeOctetString() throws ASN1Exception;
}
