package com.ibm.sslight_ldap;

import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/** STAND-IN for the SSL library's certificate, on the JDK's X509Certificate. */
public class SSLCert
{
  private final X509Certificate cert;

  SSLCert(X509Certificate cert)
  {
    this.cert = cert;
  }

  /**
   * A component of the subject name (which 1) or of the issuer name (other values), chosen by
   * the number of its X.520 attribute type 2.5.4.n: 3 CN, 6 C, 7 L, 8 ST, 10 O, 11 OU. Null when
   * the name has none.
   */
  public String getNameComponent(int which, int type)
  {
    X500Principal p = which == 1 ? cert.getSubjectX500Principal() : cert.getIssuerX500Principal();
    String keyword = java.util.Map.of(3, "CN", 6, "C", 7, "L", 8, "ST", 10, "O", 11, "OU")
        .getOrDefault(type, "2.5.4." + type);
    try
    {
      for (Rdn rdn : new LdapName(p.getName(X500Principal.RFC2253)).getRdns())
        if (rdn.getType().equalsIgnoreCase(keyword) || rdn.getType().equals("2.5.4." + type))
          return rdn.getValue() instanceof byte[] ? null : rdn.getValue().toString();
    }
    catch (InvalidNameException e)
    {
    }
    return null;
  }
}
