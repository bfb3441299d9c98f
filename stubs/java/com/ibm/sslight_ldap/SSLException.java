package com.ibm.sslight_ldap;

import java.io.IOException;

/** STAND-IN for the SSL library's exception: a keyring or handshake that failed. */
public class SSLException extends IOException
{
  public SSLException(String msg)
  {
    super(msg);
  }
}
