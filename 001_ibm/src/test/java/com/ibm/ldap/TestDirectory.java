package com.ibm.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;

/**
 * An in-memory LDAP server on loopback with a small tree under dc=example,dc=com. A test class
 * that extends this one has one as server, started before its tests (with the configuration
 * that serverConfig gives) and shut down after them.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class TestDirectory
{
  /**
   * The server accepts entries only under this base; the people sit under PEOPLE.
   */
  public static final String BASE = "dc=example,dc=com";
  public static final String PEOPLE = "ou=people," + BASE;
  public static final String ADMIN = "cn=admin";
  public static final String PASSWORD = "secret";

  /**
   * Static so static helpers such as env can reach it. Each extending class replaces it before its
   * tests.
   */
  protected static InMemoryDirectoryServer server;

  protected InMemoryDirectoryServerConfig serverConfig() throws Exception
  {
    return config();
  }

  /**
   * Not static, which PER_CLASS allows, so the overridable serverConfig can be called from here.
   */
  @BeforeAll
  void startServer() throws Exception
  {
    server = start(serverConfig());
  }

  @AfterAll
  void stopServer()
  {
    // true also closes open client connections.
    server.shutDown(true);
  }

  public static InMemoryDirectoryServer start() throws Exception
  {
    return start(config());
  }

  public static InMemoryDirectoryServerConfig config() throws Exception
  {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
    // ADMIN is no entry in the tree; the server keeps these bind credentials apart from it.
    config.addAdditionalBindCredentials(ADMIN, PASSWORD);
    // Port 0 lets the system choose a free port; url and the tests read it with getListenPort.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
        java.net.InetAddress.getLoopbackAddress(), 0, null));
    return config;
  }

  public static InMemoryDirectoryServer start(InMemoryDirectoryServerConfig config) throws Exception
  {
    InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
    // Parents are added before their children, since an entry can only be added below an existing
    // one.
    server.add("dn: " + BASE, "objectClass: domain", "dc: example");
    server.add("dn: " + PEOPLE, "objectClass: organizationalUnit", "ou: people");
    server.add("dn: cn=Alice," + PEOPLE, "objectClass: person", "cn: Alice",
        "sn: Smith", "description: first");
    // SecureBindTest's CRAM-MD5 handler uses the same "bobpw" as its key.
    server.add("dn: cn=Bob," + PEOPLE, "objectClass: person", "cn: Bob", "sn: Jones",
        "userPassword: bobpw");
    server.add("dn: cn=Carol," + PEOPLE, "objectClass: person", "cn: Carol", "sn: Smith");
    server.startListening();
    return server;
  }

  public static String url(InMemoryDirectoryServer server, String dn)
  {
    return "ldap://127.0.0.1:" + server.getListenPort() + "/" + dn;
  }

  /** JNDI's environment for the provider at ou=people of server, bound as dn where one is given. */
  public static Hashtable<String, Object> env(String dn, String password)
  {
    Hashtable<String, Object> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.jndi.LDAPCtxFactory");
    env.put(Context.PROVIDER_URL, url(server, PEOPLE));
    // Without a dn no principal is set, and the context is anonymous.
    if (dn != null)
    {
      env.put(Context.SECURITY_PRINCIPAL, dn);
      env.put(Context.SECURITY_CREDENTIALS, password);
    }
    return env;
  }

  /** The names that a list or a search gives, in its order. */
  public static List<String> names(NamingEnumeration<?> e) throws Exception
  {
    List<String> out = new ArrayList<>();
    while (e.hasMore())
      out.add(((NameClassPair) e.next()).getName());
    return out;
  }
}
