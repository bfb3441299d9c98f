package com.ibm.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/** An in-memory LDAP server on loopback with a small tree under dc=example,dc=com. */
public class TestDirectory
{
  public static final String BASE = "dc=example,dc=com";
  public static final String ADMIN = "cn=admin";
  public static final String PASSWORD = "secret";

  public static InMemoryDirectoryServer start() throws Exception
  {
    return start(config());
  }

  public static InMemoryDirectoryServerConfig config() throws Exception
  {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
    config.addAdditionalBindCredentials(ADMIN, PASSWORD);
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
        java.net.InetAddress.getLoopbackAddress(), 0, null));
    return config;
  }

  public static InMemoryDirectoryServer start(InMemoryDirectoryServerConfig config) throws Exception
  {
    InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
    server.add("dn: " + BASE, "objectClass: domain", "dc: example");
    server.add("dn: ou=people," + BASE, "objectClass: organizationalUnit", "ou: people");
    server.add("dn: cn=Alice,ou=people," + BASE, "objectClass: person", "cn: Alice",
        "sn: Smith", "description: first");
    server.add("dn: cn=Bob,ou=people," + BASE, "objectClass: person", "cn: Bob", "sn: Jones",
        "userPassword: bobpw");
    server.add("dn: cn=Carol,ou=people," + BASE, "objectClass: person", "cn: Carol", "sn: Smith");
    server.startListening();
    return server;
  }

  public static String url(InMemoryDirectoryServer server, String dn)
  {
    return "ldap://127.0.0.1:" + server.getListenPort() + "/" + dn;
  }
}
