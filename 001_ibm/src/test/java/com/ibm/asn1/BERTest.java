/*
 * Checks BER encoding and decoding of LDAP message types by round trips. encode writes a value
 * through a BEREncoder and collects its bytes, and decode reads bytes back into a fresh instance.
 * The tests then compare tags, lengths and fields. The cases cover long-form lengths, implicit
 * application and context tags, choices, a sequence of choices, optional and default fields, a
 * decode refused for a wrong tag, and two messages read in turn from a stream that hands over a
 * few bytes at a time.
 */
package com.ibm.asn1;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ldap.ldapv3.Control;
import com.ibm.ldap.ldapv3.Controls;
import com.ibm.ldap.ldapv3.DelRequest;
import com.ibm.ldap.ldapv3.Filter;
import com.ibm.ldap.ldapv3.LDAPMessage;
import com.ibm.ldap.ldapv3.LDAPResult;
import com.ibm.ldap.ldapv3.ModifyDNRequest;
import com.ibm.ldap.ldapv3.Referral;
import com.ibm.ldap.ldapv3.SubstringFilter;
import com.ibm.ldap.ldapv3.SubstringFilterSeqOfChoice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The BER rules that the LDAP messages rest on. */
class BERTest
{
  static byte[] encode(ASN1Type t) throws Exception
  {
    BEREncoder enc = new BEREncoder();
    t.encode(enc);
    enc.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    enc.writeTo(out);
    return out.toByteArray();
  }

  /**
   * Decodes into the instance given and returns it, so a caller can pass a new object of the
   * expected type and read its fields at once.
   */
  static <T extends ASN1Type> T decode(byte[] b, T t) throws Exception
  {
    t.decode(new BERDecoder(new ByteArrayInputStream(b)));
    return t;
  }

  @Test
  void longLengthsAndImplicitTags() throws Exception
  {
    DelRequest del = new DelRequest();
    del.value = new byte[300];
    Arrays.fill(del.value, (byte) 'x');
    // 300 content bytes need a long-form length: 0x82 says two length bytes follow, and 0x01 0x2C
    // is 300.
    byte[] b = encode(del);
    // [APPLICATION 10] primitive, long form length of two bytes
    assertArrayEquals(new byte[] { 0x4A, (byte) 0x82, 0x01, 0x2C }, Arrays.copyOf(b, 4));
    assertArrayEquals(del.value, decode(b, new DelRequest()).value);

    ModifyDNRequest mod = new ModifyDNRequest();
    mod.entry = "cn=a".getBytes();
    mod.newrdn = "cn=b".getBytes();
    mod.deleteoldrdn = true;
    mod.newSuperior = "o=x".getBytes();
    b = encode(mod);
    assertEquals(0x6C, b[0] & 0xFF);   // [APPLICATION 12] constructed
    // newSuperior is encoded last: its tag, a one-byte length and the three bytes of o=x fill the
    // last five bytes.
    assertEquals(0x80, b[b.length - 5] & 0xFF);   // newSuperior as [0] primitive
    ModifyDNRequest back = decode(b, new ModifyDNRequest());
    assertTrue(back.deleteoldrdn);
    assertEquals("o=x", new String(back.newSuperior));

    // These bytes begin with tag 0x4A, while a ModifyDNRequest expects 0x6C, so the decode must
    // fail with ASN1Exception.
    assertThrows(ASN1Exception.class, () -> decode(encode(del), new ModifyDNRequest()));
  }

  @Test
  void choiceAndSequenceOf() throws Exception
  {
    Filter f = new Filter();
    f.choiceId = Filter.SUBSTRINGS_CID;
    f.substrings = new SubstringFilter();
    f.substrings.type = "cn".getBytes();
    String[] parts = { "ab", "cd", "ef" };
    for (int i = 0; i < 3; i++)
    {
      SubstringFilterSeqOfChoice c = new SubstringFilterSeqOfChoice();
      // choiceId 0, 1 and 2 pick initial, any and final in turn, and only the chosen field of each
      // element is set.
      c.choiceId = i;
      byte[] v = parts[i].getBytes();
      if (i == 0) c.initial = v; else if (i == 1) c.any = v; else c.final1 = v;
      f.substrings.substrings.addElement(c);
    }
    byte[] b = encode(f);
    assertEquals(0xA4, b[0] & 0xFF);   // no tag of its own: the alternative's [4] comes first
    Filter back = decode(b, new Filter());
    assertEquals(Filter.SUBSTRINGS_CID, back.choiceId);
    // All three elements come back in order, and the last is read back as the final alternative.
    assertEquals(3, back.substrings.substrings.size());
    assertEquals("ef", new String(((SubstringFilterSeqOfChoice) back.substrings.substrings.get(2)).final1));
  }

  @Test
  void optionalAndDefaultFields() throws Exception
  {
    LDAPResult r = new LDAPResult();
    r.resultCode = 10;
    r.matchedDN = null;
    r.errorMessage = "".getBytes();
    // With no referral set, the optional field is left out of the encoding and decodes as null.
    assertNull(decode(encode(r), new LDAPResult()).referral);
    r.referral = new Referral();
    r.referral.addElement("ldap://h/o=x".getBytes());
    LDAPResult back = decode(encode(r), new LDAPResult());
    assertEquals(10, back.resultCode);
    assertEquals("ldap://h/o=x", new String((byte[]) back.referral.get(0)));

    // criticality false is left out and comes back false; the message ends after the controls
    LDAPMessage m = new LDAPMessage(300);
    m.protocolOp.choiceId = 11;
    m.protocolOp.delRequest = new DelRequest();
    m.protocolOp.delRequest.value = "cn=a".getBytes();
    m.controls = new Controls();
    Control c = new Control();
    c.controlType = "2.16.840.1.113730.3.4.2".getBytes();
    m.controls.addElement(c);
    // The 0 given to the constructor only makes a target; the id read back comes from the bytes,
    // and 300 needs two content bytes as an integer.
    LDAPMessage mb = decode(encode(m), new LDAPMessage(0));
    assertEquals(300, mb.getMessageId());
    Control cb = (Control) mb.controls.get(0);
    assertFalse(cb.criticality);
    assertNull(cb.controlValue);
  }

  @Test
  void messageArrivingInPiecesIsReadWholeAndAlone() throws Exception
  {
    LDAPMessage m = new LDAPMessage(7);
    m.protocolOp.choiceId = 11;
    m.protocolOp.delRequest = new DelRequest();
    m.protocolOp.delRequest.value = new byte[200];
    byte[] one = encode(m);
    m = new LDAPMessage(8);
    m.protocolOp.choiceId = 11;
    m.protocolOp.delRequest = new DelRequest();
    m.protocolOp.delRequest.value = "cn=b".getBytes();
    byte[] two = encode(m);
    byte[] both = Arrays.copyOf(one, one.length + two.length);
    System.arraycopy(two, 0, both, one.length, two.length);
    // a stream that hands over at most three bytes a read
    InputStream in = new FilterInputStream(new ByteArrayInputStream(both)) {
      public int read(byte[] b, int off, int len) throws java.io.IOException
      {
        // Bulk reads return at most three bytes, so a decoder that took one short read for all the
        // data would fail on both the lengths and the 200-byte value.
        return super.read(b, off, Math.min(len, 3));
      }
    };
    LDAPMessage a = new LDAPMessage(0);
    // Both decoders read from one stream, so the first must stop exactly at the end of its message
    // for the second to start at message 8.
    a.decode(new BERDecoder(in));
    LDAPMessage b = new LDAPMessage(0);
    b.decode(new BERDecoder(in));
    assertEquals(7, a.getMessageId());
    assertEquals(8, b.getMessageId());
    assertEquals("cn=b", new String(b.protocolOp.delRequest.value));
    // Nothing is left after the second message, so neither decoder consumed more than its own
    // bytes.
    assertEquals(-1, in.read());
  }
}
