package com.ibm.asn1;

/**
 * Signals data that does not follow the ASN.1 structure being encoded or decoded.
 */
public class ASN1Exception extends Exception
{
  /**
   * The message names the element or value that did not fit.
   */
  public ASN1Exception(String msg)
  {
    super(msg);
  }
}
