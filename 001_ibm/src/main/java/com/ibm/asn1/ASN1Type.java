package com.ibm.asn1;

/**
 * A value that writes itself to an encoder and reads itself back from a decoder.
 */
public interface ASN1Type
{
  /**
   * decode must read the same elements, in the same order, that encode writes.
   */
  void encode(ASN1Encoder enc) throws ASN1Exception;

  void decode(ASN1Decoder dec) throws ASN1Exception;
}
