package com.ibm.ldap;

import com.ibm.asn1.ASN1Exception;
import com.ibm.util.Hex;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
* This class implements CRAM-MD5.
* <p>For more information, see {@link com.ibm.ldap.LDAPSaslBind}<p>.
* 
 * @see LDAPSaslBind
 */

public class LDAPSaslCRAM_MD5 extends LDAPSaslBind {
  /**
   * this method implements CRAM_MD5.
   *
   * @return        false if the first request already succeeded, otherwise the result of the response request.
   * @exception     IOException if an error occurs reading from the server.
   * @exception     ASN1Exception if the directory server returns an invalid response.
   * @exception     LDAPException if the directory server returns an LDAP error.
   */

  public boolean bind(String dn, String cred) throws IOException, ASN1Exception, LDAPException {
    if (SendBindRequest("CRAM-MD5", dn, null)) return false;
    
    try {
      String credentials = new StringBuffer("").append(dn).append(" ").append(HMAC_MD5(cred, getServerCredentials())).toString();
      putCredentials(credentials);
    } catch(NoSuchAlgorithmException e) { throw new IOException(e.toString()); }

    return SendBindRequest();
  }

  public static String HMAC_MD5(String key, String message) throws NoSuchAlgorithmException {
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    byte[] ipad = new byte[64];
    byte[] opad = new byte[64];
    byte[] k = key.getBytes(java.nio.charset.StandardCharsets.UTF_8);   // as the server keeps it

    if (k.length > 64) k = md5.digest(k);

    int i;
    for (i=0; i<k.length; i++) {
      ipad[i] = (byte)(0x36 ^ k[i]);
      opad[i] = (byte)(0x5C ^ k[i]);
    }
    while (i<64) {
      ipad[i] = (byte)(0x36);
      opad[i++] = (byte)(0x5C);
    }

    md5.update(ipad);
    k = md5.digest(message.getBytes());
    md5.update(opad);
    k = md5.digest(k);

    return Hex.toString(k, false);
  }
}
