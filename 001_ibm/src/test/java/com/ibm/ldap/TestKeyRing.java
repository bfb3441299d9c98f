package com.ibm.ldap;

import com.ibm.sslight.SSLightKeyRing;

/** A caller's keyring class, as java.naming.security.ssl.keyring names it. */
public class TestKeyRing implements SSLightKeyRing
{
  /**
   * Shared by every instance; null until a test sets it.
   */
  public static String data;

  public String getKeyRingData()
  {
    return data;
  }
}
