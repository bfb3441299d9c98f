/*
 * Encodes ASN.1 values as BER in memory, ready for writeTo. Each constructed element gets a fresh
 * buffer, pushed on a stack together with its tag and the parent buffer. endOf pops it, writes the
 * header now that the content length is known, and appends the content to the parent. The mark
 * returned is the stack depth starting at 1, so finish closes everything by closing depth 1.
 */
package com.ibm.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Vector;

/**
 * Basic Encoding Rules with definite lengths. A constructed element is collected in a buffer of
 * its own until endOf, when its length is known.
 */
public class BEREncoder implements ASN1Encoder
{
  private final Vector open = new Vector();   // Object[] {tag, buffer} of each open element
  private ByteArrayOutputStream out = new ByteArrayOutputStream();
  /**
   * -1 means no implicit tag is pending.
   */
  private int implicitTag = -1;

  public void nextIsImplicit(int tag)
  {
    implicitTag = tag;
  }

  public boolean encodeDefault()
  {
    // Elements that hold their DEFAULT value are left out.
    return false;
  }

  public void encodeChoice(int choiceId, int[] choiceIds)
  {
  }

  public int encodeSequence()
  {
    return open(ASN1Tag.SEQUENCE);
  }

  public int encodeSequenceOf()
  {
    return open(ASN1Tag.SEQUENCE);
  }

  public int encodeSetOf()
  {
    return open(ASN1Tag.SET);
  }

  public void endOf(int mark) throws ASN1Exception
  {
    if (mark < 1 || mark > open.size())
      throw new ASN1Exception("no open element " + mark);
    // Closes the innermost element first, down to and including the one at depth mark; e.g. with
    // three open, endOf(2) closes depth 3 into depth 2, then depth 2 into depth 1.
    while (open.size() >= mark)
    {
      Object[] e = (Object[]) open.remove(open.size() - 1);
      byte[] content = out.toByteArray();
      out = (ByteArrayOutputStream) e[1];
      writeHeader(((Integer) e[0]).intValue(), true, content.length);
      out.write(content, 0, content.length);
    }
  }

  public void encodeInteger(BigInteger value)
  {
    primitive(ASN1Tag.INTEGER, value.toByteArray());
  }

  public void encodeEnumeration(int value)
  {
    primitive(ASN1Tag.ENUMERATED, BigInteger.valueOf(value).toByteArray());
  }

  public void encodeBoolean(boolean value)
  {
    // TRUE is written as 0xFF.
    primitive(ASN1Tag.BOOLEAN, new byte[] { (byte) (value ? 0xFF : 0) });
  }

  public void encodeNull()
  {
    primitive(ASN1Tag.NULL, new byte[0]);
  }

  public void encodeOctetString(byte[] value)
  {
    // null is written as an empty OCTET STRING.
    primitive(ASN1Tag.OCTET_STRING, value == null ? new byte[0] : value);
  }

  /** Closes every element still open. */
  public void finish() throws ASN1Exception
  {
    if (open.size() > 0)
      endOf(1);
  }

  public void writeTo(OutputStream os) throws IOException
  {
    out.writeTo(os);
  }

  private int open(int universal)
  {
    open.addElement(new Object[] { Integer.valueOf(takeTag(universal)), out });
    out = new ByteArrayOutputStream();
    return open.size();
  }

  private void primitive(int universal, byte[] content)
  {
    writeHeader(takeTag(universal), false, content.length);
    out.write(content, 0, content.length);
  }

  private int takeTag(int universal)
  {
    int tag = implicitTag == -1 ? ASN1Tag.makeTag(0, universal) : implicitTag;
    implicitTag = -1;
    return tag;
  }

  private void writeHeader(int tag, boolean constructed, int length)
  {
    int first = (ASN1Tag.tagClass(tag) << 6) | (constructed ? 0x20 : 0);
    int num = ASN1Tag.tagNumber(tag);
    if (num < 31)
    {
      out.write(first | num);
    }
    else
    {
      out.write(first | 0x1F);
      // Starts at the highest multiple of seven not above the top bit and writes seven bits a
      // byte, with 0x80 set on all but the last; e.g. 200 gives 0x81 0x48.
      for (int shift = (31 - Integer.numberOfLeadingZeros(num)) / 7 * 7; shift > 0; shift -= 7)
        out.write(0x80 | ((num >>> shift) & 0x7F));
      out.write(num & 0x7F);
    }
    if (length < 0x80)
    {
      out.write(length);
    }
    else
    {
      // The number of length bytes needed; e.g. 300 has 23 leading zeros, so (39 - 23) / 8 = 2 and
      // the length is written as 0x82 0x01 0x2C.
      int n = (39 - Integer.numberOfLeadingZeros(length)) / 8;
      out.write(0x80 | n);
      for (int i = n - 1; i >= 0; i--)
        out.write(length >>> (8 * i));
    }
  }
}
