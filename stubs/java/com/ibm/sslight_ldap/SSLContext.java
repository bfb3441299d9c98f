package com.ibm.sslight_ldap;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * STAND-IN for the SSL library's context, on the JDK's javax.net.ssl. A keyring is a PKCS#12
 * keystore, Base64-encoded as text: its private-key entries identify this client, its trusted
 * certificate entries are the servers it trusts.
 */
public class SSLContext
{
  private KeyStore keyRing;
  private char[] password;
  String[] cipherSuites;

  /**
   * Loads the keyring. False when no password is given; SSLException when the keyring cannot be
   * read with it.
   */
  public boolean importKeyRings(String data, String password) throws SSLException
  {
    if (password == null || password.length() == 0)
      return false;
    try
    {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)), password.toCharArray());
      keyRing = ks;
      this.password = password.toCharArray();
      return true;
    }
    catch (Exception e)
    {
      throw new SSLException("keyring cannot be read: " + e.getMessage());
    }
  }

  /** The suites to offer, as JSSE names separated by commas, colons or spaces. */
  public void setEnabledCipherSuites(String ciphers)
  {
    cipherSuites = ciphers.trim().split("[,: ]+");
  }

  /**
   * Type 2: the private-key entries, each an Object[] whose [0] is its SSLCert[] chain. Null
   * when there are none or for another type.
   */
  public Vector getKeyRing(int type) throws SSLException
  {
    if (type != 2 || keyRing == null)
      return null;
    Vector out = new Vector();
    try
    {
      for (String alias : Collections.list(keyRing.aliases()))
      {
        if (!keyRing.isKeyEntry(alias))
          continue;
        Certificate[] chain = keyRing.getCertificateChain(alias);
        SSLCert[] certs = new SSLCert[chain.length];
        for (int i = 0; i < chain.length; i++)
          certs[i] = new SSLCert((X509Certificate) chain[i]);
        out.addElement(new Object[] { certs });
      }
    }
    catch (Exception e)
    {
      throw new SSLException(e.toString());
    }
    return out.isEmpty() ? null : out;
  }

  /** A JSSE context that shows this keyring's keys and trusts its certificates. */
  javax.net.ssl.SSLContext jsse() throws SSLException
  {
    try
    {
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keyRing, password);
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(keyRing);
      javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
      ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
      return ctx;
    }
    catch (Exception e)
    {
      throw new SSLException(e.toString());
    }
  }
}
