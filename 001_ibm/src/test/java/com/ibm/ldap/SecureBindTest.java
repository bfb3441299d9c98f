/*
 * Starts the shared server with an ldaps-only listener instead of TestDirectory's plain one. It
 * generates server and client PKCS12 keystores with keytool that each trust the other's
 * certificate, and registers two SASL handlers. serverConfig runs before any test and also fills
 * TestKeyRing.data with the client keystore, which the client side loads when the keyring class is
 * named. The tests connect over TLS through JNDI and the LDAP API, select a cipher, try a wrong
 * keyring password, bind with SASL EXTERNAL through the client certificate and with CRAM-MD5, and
 * load a caller's subclass by name.
 */
package com.ibm.ldap;

import static org.junit.jupiter.api.Assertions.*;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.InMemorySASLBindHandler;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustStoreTrustManager;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ldaps through the SSL stand-in, SASL EXTERNAL and CRAM-MD5, and a caller's own SASL class. */
class SecureBindTest extends TestDirectory
{
  /**
   * Matches the client certificate's subject as External turns it into a DN, and is expected back
   * as the authorization identity.
   */
  static final String CLIENT_DN = "cn=client,ou=dev,o=example,l=here,c=US";
  static final String BOB = "cn=Bob,ou=people," + TestDirectory.BASE;
  @TempDir
  static File dir;

  /**
   * Runs the JDK's own keytool inside dir. A non-zero exit fails the setup with keytool's combined
   * output as the message.
   */
  static void keytool(String... args) throws Exception
  {
    String[] cmd = new String[args.length + 1];
    cmd[0] = System.getProperty("java.home") + "/bin/keytool";
    System.arraycopy(args, 0, cmd, 1, args.length);
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor(), out);
  }

  /** Checks the client certificate of the TLS session; the identity is its subject. */
  static class External extends InMemorySASLBindHandler
  {
    public String getSASLMechanismName() { return "EXTERNAL"; }
    public BindResult processSASLBind(InMemoryRequestHandler h, int id, DN dn, ASN1OctetString cred,
        List<Control> controls)
    {
      try
      {
        // The first peer certificate is the client's own, present because the listener asks for
        // one. A missing certificate throws and is caught below.
        X509Certificate c = (X509Certificate) ((SSLSocket) h.getClientConnection().getSocket())
            .getSession().getPeerCertificates()[0];
        h.setAuthenticatedDN(new DN(c.getSubjectX500Principal().getName()));
        return new BindResult(id, ResultCode.SUCCESS, null, null, null, null);
      }
      catch (Exception e)
      {
        // Any failure, such as no client certificate, gives a failed bind result instead of an
        // exception.
        return new BindResult(id, ResultCode.INAPPROPRIATE_AUTHENTICATION, e.toString(), null, null, null);
      }
    }
  }

  /** RFC 2195: a challenge, then "user hex(HMAC-MD5(password, challenge))". */
  static class CramMD5 extends InMemorySASLBindHandler
  {
    public String getSASLMechanismName() { return "CRAM-MD5"; }
    public BindResult processSASLBind(InMemoryRequestHandler h, int id, DN dn, ASN1OctetString cred,
        List<Control> controls)
    {
      try
      {
        // Two rounds on one connection. The first bind has no credentials and gets a challenge
        // such as <123@test>, kept in the connection state so the second bind can recompute the
        // digest.
        if (cred == null)
        {
          String challenge = "<" + System.nanoTime() + "@test>";
          h.getConnectionState().put("challenge", challenge);
          return new BindResult(id, ResultCode.SASL_BIND_IN_PROGRESS, null, null, null, null,
              new ASN1OctetString(challenge));
        }
        // Expects the DN and the hex digest separated by one space; BOB's DN has no spaces. A
        // reply with no space throws here and returns OTHER.
        String[] reply = cred.stringValue().split(" ");
        Mac mac = Mac.getInstance("HmacMD5");
        // The key is fixed to Bob's seeded password bobpw, so only Bob can pass.
        mac.init(new SecretKeySpec("bobpw".getBytes(), "HmacMD5"));
        byte[] d = mac.doFinal(((String) h.getConnectionState().get("challenge")).getBytes());
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two lowercase hex digits, giving 32 characters for the 16-byte digest.
        for (byte b : d)
          hex.append(String.format("%02x", b));
        if (reply[0].equals(BOB) && reply[1].equals(hex.toString()))
          return new BindResult(id, ResultCode.SUCCESS, null, null, null, null);
        return new BindResult(id, ResultCode.INVALID_CREDENTIALS, null, null, null, null);
      }
      catch (Exception e)
      {
        return new BindResult(id, ResultCode.OTHER, e.toString(), null, null, null);
      }
    }
  }

  protected InMemoryDirectoryServerConfig serverConfig() throws Exception
  {
    // Each side exports its certificate and imports the other's, so both the server store and the
    // client store trust the peer.
    keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost",
        "-validity", "2", "-storetype", "PKCS12", "-keystore", "server.p12", "-storepass", "serverpw");
    keytool("-genkeypair", "-alias", "client", "-keyalg", "RSA", "-dname",
        "CN=client,OU=dev,O=example,L=here,C=US", "-validity", "2", "-storetype", "PKCS12",
        "-keystore", "client.p12", "-storepass", "clientpw");
    keytool("-exportcert", "-alias", "server", "-keystore", "server.p12", "-storepass", "serverpw",
        "-file", "server.crt");
    keytool("-exportcert", "-alias", "client", "-keystore", "client.p12", "-storepass", "clientpw",
        "-file", "client.crt");
    keytool("-importcert", "-noprompt", "-alias", "server", "-file", "server.crt", "-keystore",
        "client.p12", "-storepass", "clientpw");
    keytool("-importcert", "-noprompt", "-alias", "client", "-file", "client.crt", "-keystore",
        "server.p12", "-storepass", "serverpw");
    // The client keystore travels as Base64 text, and clientpw, given below as ssl.authentication,
    // opens it.
    TestKeyRing.data = Base64.getEncoder().encodeToString(
        Files.readAllBytes(new File(dir, "client.p12").toPath()));

    String store = new File(dir, "server.p12").getPath();
    SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(store, "serverpw".toCharArray(), "PKCS12", "server"),
        new TrustStoreTrustManager(store, "serverpw".toCharArray(), "PKCS12", true));
    InMemoryDirectoryServerConfig config = TestDirectory.config();
    // Port 0 lets the system pick a free port, read back through getListenPort. The listener
    // requests a client certificate but does not require one.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps",
        java.net.InetAddress.getLoopbackAddress(), 0, ssl.createSSLServerSocketFactory(), null,
        true, false));
    config.addSASLBindHandler(new External());
    config.addSASLBindHandler(new CramMD5());
    return config;
  }

  static Hashtable<String, Object> env()
  {
    Hashtable<String, Object> env = env(null, null);
    // Replaces TestDirectory's plain ldap URL with ldaps at the base and names TestKeyRing as the
    // keyring class.
    env.put(Context.PROVIDER_URL, "ldaps://127.0.0.1:" + server.getListenPort() + "/" + TestDirectory.BASE);
    env.put("java.naming.security.ssl.keyring", "com.ibm.ldap.TestKeyRing");
    env.put("java.naming.security.ssl.authentication", "clientpw");
    return env;
  }

  @Test
  void searchOverLdapsThroughJndiAndTheApi() throws Exception
  {
    DirContext ctx = new InitialDirContext(env());
    SearchControls sc = new SearchControls();
    sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
    // The name is relative to the base in the provider URL.
    assertEquals("cn=Alice,ou=people", ctx.search("", "(cn=Alice)", sc).next().getName());
    ctx.close();

    LDAP ldap = new LDAP();
    ldap.connect("127.0.0.1", server.getListenPort(), "com.ibm.ldap.TestKeyRing", "clientpw", null);
    LDAPSearchResult r = (LDAPSearchResult) ldap.search(TestDirectory.BASE, LDAP.SCOPE_SUBTREE,
        "(cn=Bob)", null).next();
    // The result's URL reflects the ldaps connection it came from.
    assertTrue(r.getURL().startsWith("ldaps://127.0.0.1:"), r.getURL());
    ldap.unbind();
  }

  @Test
  void ciphersAndWrongKeyringPassword() throws Exception
  {
    Hashtable<String, Object> e = env();
    // Restricted to a single TLS 1.3 suite, the connection must still succeed.
    e.put("java.naming.security.ssl.ciphers", "TLS_AES_128_GCM_SHA256");
    new InitialDirContext(e).close();

    Hashtable<String, Object> w = env();
    w.put("java.naming.security.ssl.authentication", "wrong");
    NamingException x = assertThrows(NamingException.class, () -> new InitialDirContext(w));
    // A wrong keyring password surfaces as a NamingException with this message, not as a TLS
    // failure.
    assertTrue(x.getMessage().contains("invalid keyring password"), x.getMessage());
  }

  @Test
  void saslExternalCramMd5AndACallersOwnClass() throws Exception
  {
    Hashtable<String, Object> e = env();
    // No principal is set, so the identity comes from the client certificate through External.
    e.put("java.naming.security.sasl", "com.ibm.ldap.LDAPSaslExternal");
    DirContext ctx = new InitialDirContext(e);
    assertEquals(CLIENT_DN, ctx.getEnvironment().get("java.naming.authorization.identity"));
    ctx.close();

    e.put("java.naming.security.sasl", "com.ibm.ldap.LDAPSaslCRAM_MD5");
    e.put(Context.SECURITY_PRINCIPAL, BOB);
    e.put(Context.SECURITY_CREDENTIALS, "bobpw");
    // Principal BOB with bobpw matches what CramMD5 checks. The wrong password after it must fail
    // the bind.
    new InitialDirContext(e).close();
    e.put(Context.SECURITY_CREDENTIALS, "wrong");
    assertThrows(AuthenticationException.class, () -> new InitialDirContext(e));

    // The binary name of the nested class uses $, so it can be loaded by name.
    e.put("java.naming.security.sasl", "com.ibm.ldap.SecureBindTest$OwnCram");
    e.put(Context.SECURITY_CREDENTIALS, "bobpw");
    OwnCram.used = false;
    new InitialDirContext(e).close();
    assertTrue(OwnCram.used);
  }

  /** A caller's own SASL class. */
  public static class OwnCram extends LDAPSaslCRAM_MD5
  {
    static boolean used;

    /**
     * Records that it was called and leaves the exchange itself to LDAPSaslCRAM_MD5.
     */
    public boolean bind(String dn, String cred) throws java.io.IOException,
        com.ibm.asn1.ASN1Exception, LDAPException
    {
      used = true;
      return super.bind(dn, cred);
    }
  }
}
