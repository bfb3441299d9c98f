package com.ibm.sslight;

/**
 * STAND-IN for the SSL library's keyring interface (see com.ibm.sslight_ldap.SSLContext): a
 * caller's class that hands out its keyring as text.
 */
public interface SSLightKeyRing
{
  String getKeyRingData();
}
