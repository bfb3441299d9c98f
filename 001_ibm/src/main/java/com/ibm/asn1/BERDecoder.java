/*
 * Decodes one BER element read from a stream into a byte buffer, then hands out its parts in order
 * to the ASN1Type decode methods. Each decode call reads a header through header, which checks the
 * tag against the universal tag or one set by nextIsImplicit, and then either copies primitive
 * content or pushes the end offset of a constructed element onto ends. The mark a constructed
 * decode returns is that end offset, and endOf compares the read position with it. Looking ahead
 * for OPTIONAL, DEFAULT and CHOICE reads a tag and then restores the position.
 */
package com.ibm.asn1;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Vector;

/**
 * Basic Encoding Rules with definite lengths. The constructor reads exactly one whole element
 * (one LDAPMessage) from the stream, so looking ahead never blocks and the stream stays in step
 * whatever parts of the element the caller leaves unread.
 */
public class BERDecoder implements ASN1Decoder
{
  /**
   * Holds the element's own header followed by its content, so decoding starts at offset 0 by
   * reading the outer header again.
   */
  private final byte[] buf;
  private int pos;
  private final Vector ends = new Vector();   // Integer end offsets of the open elements
  /**
   * A tag set by nextIsImplicit for the next header only; -1 means none is pending.
   */
  private int implicitTag = -1;

  public BERDecoder(InputStream is) throws IOException
  {
    DataInputStream in = new DataInputStream(is);
    ByteArrayOutputStream header = new ByteArrayOutputStream();
    int b = in.readUnsignedByte();
    header.write(b);
    // Low five bits all set mean the tag number follows in further bytes, each with bit 0x80 set
    // until the last one.
    if ((b & 0x1F) == 0x1F)
    {
      do
      {
        b = in.readUnsignedByte();
        header.write(b);
      }
      while ((b & 0x80) != 0);
    }
    b = in.readUnsignedByte();
    header.write(b);
    long length = b;
    // Short-form lengths are below 0x80; 0x81 to 0x84 give one to four length bytes, e.g. 0x82
    // 0x01 0x2C is 300.
    if (b > 0x80)
    {
      if (b > 0x84)
        throw new IOException("BER length of " + (b & 0x7F) + " bytes");
      length = 0;
      for (int i = b & 0x7F; i > 0; i--)
      {
        int lb = in.readUnsignedByte();
        header.write(lb);
        length = (length << 8) | lb;
      }
    }
    else if (b == 0x80)
    {
      throw new IOException("BER indefinite length");
    }
    // Bounds the content length so that it fits the int casts below.
    if (length > Integer.MAX_VALUE - 16)
      throw new IOException("BER length " + length);
    byte[] head = header.toByteArray();
    buf = Arrays.copyOf(head, head.length + (int) length);
    in.readFully(buf, head.length, (int) length);
  }

  public void nextIsImplicit(int tag)
  {
    implicitTag = tag;
  }

  public boolean nextIsOptional(int tag) throws ASN1Exception
  {
    // Absent when the innermost open element has no bytes left or the next tag differs; the tag is
    // only peeked, so nothing is consumed.
    return atEnd() || peekTag() != tag;
  }

  public boolean nextIsDefault(int tag) throws ASN1Exception
  {
    // A missing element is what signals the default, so the test is the same as for OPTIONAL.
    return nextIsOptional(tag);
  }

  public int decodeChoice(int[] choiceIds) throws ASN1Exception
  {
    if (atEnd())
      throw new ASN1Exception("CHOICE missing");
    // Alternatives are told apart by tag alone, so choiceIds is not consulted; the element stays
    // unread for the alternative's own decode.
    return peekTag();
  }

  public int decodeSequence() throws ASN1Exception
  {
    return open(ASN1Tag.SEQUENCE);
  }

  public int decodeSequenceOf() throws ASN1Exception
  {
    return open(ASN1Tag.SEQUENCE);
  }

  public int decodeSetOf() throws ASN1Exception
  {
    return open(ASN1Tag.SET);
  }

  public boolean endOf(int mark) throws ASN1Exception
  {
    // mark is the end offset that open returned. Short of it, more elements remain; past it,
    // content was read beyond the element's declared length.
    if (pos < mark)
      return false;
    if (pos > mark)
      throw new ASN1Exception("element overruns its end");
    // Removes the last entry with this end, since nested elements can end at the same offset.
    int i = ends.lastIndexOf(Integer.valueOf(mark));
    if (i >= 0)
      ends.removeElementAt(i);
    return true;
  }

  public BigInteger decodeInteger() throws ASN1Exception
  {
    byte[] v = primitive(ASN1Tag.INTEGER);
    if (v.length == 0)
      throw new ASN1Exception("empty INTEGER");
    return new BigInteger(v);
  }

  public int decodeEnumeration() throws ASN1Exception
  {
    byte[] v = primitive(ASN1Tag.ENUMERATED);
    if (v.length == 0 || v.length > 4)
      throw new ASN1Exception("ENUMERATED of " + v.length + " bytes");
    // At most four two's-complement bytes, so the value fits an int; e.g. 0x01 0x00 gives 256.
    return new BigInteger(v).intValue();
  }

  public boolean decodeBoolean() throws ASN1Exception
  {
    byte[] v = primitive(ASN1Tag.BOOLEAN);
    if (v.length != 1)
      throw new ASN1Exception("BOOLEAN of " + v.length + " bytes");
    // Any nonzero byte counts as true.
    return v[0] != 0;
  }

  public void decodeNull() throws ASN1Exception
  {
    if (primitive(ASN1Tag.NULL).length != 0)
      throw new ASN1Exception("NULL with content");
  }

  public byte[] decodeOctetString() throws ASN1Exception
  {
    return primitive(ASN1Tag.OCTET_STRING);
  }

  /** True when nothing is left in the innermost open element. */
  private boolean atEnd()
  {
    // Drops ends already passed, left by elements whose endOf was never called, so the innermost
    // remaining end applies; with none open, the buffer end applies.
    while (ends.size() > 0 && ((Integer) ends.lastElement()).intValue() < pos)
      ends.removeElementAt(ends.size() - 1);
    int end = ends.size() > 0 ? ((Integer) ends.lastElement()).intValue() : buf.length;
    return pos >= end;
  }

  private int peekTag() throws ASN1Exception
  {
    int save = pos;
    try
    {
      return readTag()[0];
    }
    finally
    {
      // Restores the position even when readTag throws, so a peek never consumes input.
      pos = save;
    }
  }

  /** Reads an identifier: {tag as ASN1Tag.makeTag gives it, 1 if constructed}. */
  private int[] readTag() throws ASN1Exception
  {
    int b = next();
    int num = b & 0x1F;
    if (num == 0x1F)
    {
      num = 0;
      int n;
      do
      {
        n = next();
        num = (num << 7) | (n & 0x7F);
      }
      while ((n & 0x80) != 0);
    }
    // E.g. a first byte of 0x6C gives class 0x6C >> 6 = 1, constructed bit 1 and number 12, which
    // is APPLICATION 12.
    return new int[] { ASN1Tag.makeTag(b >> 6, num), (b & 0x20) >> 5 };
  }

  /** Reads the header of the next element, checks its tag and returns the end of its content. */
  private int header(int universal, boolean constructed) throws ASN1Exception
  {
    // The implicit tag is taken and cleared before any check, so a failed decode does not leave it
    // set for a later element.
    int expected = implicitTag == -1 ? ASN1Tag.makeTag(0, universal) : implicitTag;
    implicitTag = -1;
    if (atEnd())
      throw new ASN1Exception("element missing, expected tag " + Integer.toHexString(expected));
    int[] tag = readTag();
    if (tag[0] != expected || (tag[1] == 1) != constructed)
      throw new ASN1Exception("tag " + Integer.toHexString(tag[0]) + " where "
          + Integer.toHexString(expected) + " was expected");
    int length = next();
    if (length == 0x80)
      throw new ASN1Exception("indefinite length");
    if (length > 0x80)
    {
      int n = length & 0x7F;
      if (n > 4)
        throw new ASN1Exception("length of " + n + " bytes");
      length = 0;
      for (; n > 0; n--)
        length = (length << 8) | next();
    }
    // A four-byte length can shift into the sign bit, so negative lengths are rejected along with
    // ones that run past the buffer.
    if (length < 0 || length > buf.length - pos)
      throw new ASN1Exception("length " + length + " past the end of the data");
    return pos + length;
  }

  private int open(int universal) throws ASN1Exception
  {
    int end = header(universal, true);
    // Pushing the end makes atEnd bound reads to this element until endOf or atEnd pops it.
    ends.addElement(Integer.valueOf(end));
    return end;
  }

  private byte[] primitive(int universal) throws ASN1Exception
  {
    int end = header(universal, false);
    byte[] v = Arrays.copyOfRange(buf, pos, end);
    pos = end;
    return v;
  }

  private int next() throws ASN1Exception
  {
    if (pos >= buf.length)
      throw new ASN1Exception("data ends inside an element");
    // Masks to 0..255, since Java bytes are signed.
    return buf[pos++] & 0xFF;
  }
}
