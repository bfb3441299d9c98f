package com.ibm.sslight_ldap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * STAND-IN for the SSL library's client socket: a TLS connection made with the JDK's
 * javax.net.ssl, trusting the certificates of the context's keyring.
 */
public class SSLSocket extends Socket
{
  private final javax.net.ssl.SSLSocket tls;

  /** A connected client socket; the handshake is done before it returns. */
  public SSLSocket(InetAddress address, int port, SSLContext context, boolean server, Object session)
      throws IOException
  {
    tls = (javax.net.ssl.SSLSocket) context.jsse().getSocketFactory().createSocket(address, port);
    if (context.cipherSuites != null)
      tls.setEnabledCipherSuites(context.cipherSuites);
    try
    {
      tls.startHandshake();
    }
    catch (IOException e)
    {
      tls.close();
      throw new SSLException("TLS handshake failed: " + e.getMessage());
    }
  }

  public InputStream getInputStream() throws IOException
  {
    return tls.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException
  {
    return tls.getOutputStream();
  }

  public void setSoTimeout(int timeout) throws SocketException
  {
    tls.setSoTimeout(timeout);
  }

  public synchronized void close() throws IOException
  {
    tls.close();
  }
}
