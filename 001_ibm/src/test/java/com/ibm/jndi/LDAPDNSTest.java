package com.ibm.jndi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Server discovery from a configuration file and from DNS, against dnsmasq on 127.0.0.1:53 (the
 * port the code asks), and the user defaults that LDAPUserInfo keeps.
 */
class LDAPDNSTest
{
  static Process dnsmasq;
  @TempDir
  static File home;

  @BeforeAll
  static void start() throws Exception
  {
    // Must be set before LDAPUserInfo writes ldap_user_info, which the last test expects under
    // this directory.
    System.setProperty("user.home", home.getPath());
    // -k keeps dnsmasq in the foreground so the Process tracks it, and -C /dev/null, --no-resolv
    // and --no-hosts leave only the records listed here to answer. ldap1 has SRV priority 10 and
    // weight 60, while ldap2 has priority 5 and weight 0.
    dnsmasq = new ProcessBuilder("dnsmasq", "-k", "-C", "/dev/null", "--no-resolv", "--no-hosts",
        "--listen-address=127.0.0.1", "--bind-interfaces", "--port=53",
        "--srv-host=_ldap._tcp.example.test,ldap1.example.test,389,10,60",
        "--srv-host=_ldap._tcp.example.test,ldap2.example.test,1389,5,0",
        "--txt-record=ldap1.example.test,service: ldaps://ldap1.example.test:636/o=example,"
            + "ldaptype: master,ldapvendor: Acme,ldapinfo: first",
        "--txt-record=ldap2.example.test,service: ldap://ldap2.example.test:1389/o=other,"
            + "ldaptype: replica",
        "--txt-record=ldap.tcp.other.test,5 0 2389 host1",
        "--txt-record=ldap.corp.tcp.example.test,1 0 3389 enet",
        "--srv-host=_dir._udp.example.test,dir.example.test,400,1,1")
        .redirectErrorStream(true).redirectOutput(new File(home, "dnsmasq.log")).start();
    // Gives dnsmasq time to bind. If it has already exited, the assertion message shows its log.
    Thread.sleep(500);
    assertTrue(dnsmasq.isAlive(), Files.readString(new File(home, "dnsmasq.log").toPath()));
  }

  @AfterAll
  static void stop()
  {
    dnsmasq.destroy();
  }

  static LDAPDNS dns(String domain)
  {
    LDAPDNS d = new LDAPDNS();
    d.setNameServers("127.0.0.1");
    d.setDomainNames(domain);
    d.setSearchSource(LDAPDNS.SEARCH_SOURCE_DNS);
    return d;
  }

  static List<String> hosts(LDAPDNS d)
  {
    List<String> out = new ArrayList<>();
    // LDAPDNS is iterated as raw objects, so each element is cast to LDAPDNSEntry.
    for (Object o : d)
      out.add(((LDAPDNSEntry) o).getHost() + ":" + ((LDAPDNSEntry) o).getPort());
    return out;
  }

  @Test
  void srvAndHostRecordsOverUdpAndTcpInPriorityOrder() throws Exception
  {
    for (int type : new int[] { LDAPDNS.CONNECTION_TYPE_UDP, LDAPDNS.CONNECTION_TYPE_TCP })
    {
      LDAPDNS d = dns("example.test");
      d.setConnectionType(type);
      assertTrue(d.retrieveServers());
      // ldap2 comes first because its SRV priority 5 is lower than ldap1's 10. ldap1's port is
      // 636, taken from the URL in its TXT record rather than 389 from its SRV record.
      assertEquals(List.of("ldap2.example.test:1389", "ldap1.example.test:636"), hosts(d));
      LDAPDNSEntry first = (LDAPDNSEntry) d.get(1);
      assertEquals("o=example", first.getSuffix());
      // The ldaps URL in ldap1's TXT record gives security type 2, and ldaptype master gives
      // server type 1, while replica below gives 2. Weight 60 comes from the SRV record.
      assertEquals(2, first.getSecurityType());
      assertEquals(1, first.getServerType());
      assertEquals("Acme", first.getVendor());
      assertEquals("first", first.getInfo());
      assertEquals(60, first.getWeight());
      assertEquals(2, ((LDAPDNSEntry) d.get(0)).getServerType());
    }
  }

  @Test
  void filtersKeysPseudoSrvAndEmptyDomains() throws Exception
  {
    LDAPDNS d = dns("example.test");
    // The DN filter keeps only servers whose suffix matches. o=other is ldap2's, and o=none
    // matches nothing, so retrieveServers returns false.
    d.setDNFilter("o=other");
    assertTrue(d.retrieveServers());
    assertEquals(List.of("ldap2.example.test:1389"), hosts(d));
    d = dns("example.test");
    d.setDNFilter("o=none");
    assertFalse(d.retrieveServers());

    d = dns("example.test");
    // Replacing the service and protocol keys makes the query _dir._udp.example.test.
    d.setServiceKey("_dir");
    d.setProtoKey("_udp");
    assertTrue(d.retrieveServers());
    assertEquals(List.of("dir.example.test:400"), hosts(d));

    // other.test has no SRV record, only a TXT record "5 0 2389 host1" at ldap.tcp.other.test. The
    // expected host1.other.test:2389 shows this fallback reads the port and host from that text
    // and qualifies the host with the domain.
    d = dns("other.test");
    assertTrue(d.retrieveServers());
    assertEquals(List.of("host1.other.test:2389"), hosts(d));

    // With no records at all, the result is false and the list stays empty.
    d = dns("empty.test");
    assertFalse(d.retrieveServers());
    assertEquals(0, d.size());
  }

  @Test
  void configurationFileWritesReadsBackAndExpires() throws Exception
  {
    LDAPDNS d = dns("example.test");
    assertTrue(d.retrieveServers());
    File conf = new File(home, "ldap_server_info.conf");
    d.setConfigurationName(conf.getPath());
    d.writeConfiguration(3600);

    // A separate LDAPDNS reads the file just written, with the configuration as its only source,
    // and must find the same hosts in the same order.
    LDAPDNS c = new LDAPDNS();
    c.setConfigurationName(conf.getPath());
    c.setDomainNames("example.test");
    c.setSearchSource(LDAPDNS.SEARCH_SOURCE_CONFIGURATION);
    assertTrue(c.retrieveServers());
    assertEquals(hosts(d), hosts(c));
    assertEquals("Acme", ((LDAPDNSEntry) c.get(1)).getVendor());

    List<String> lines = Files.readAllLines(conf.toPath());
    // Every all-digit line is rewritten so that reading fails. After that, retrieveServers returns
    // false and leaves no entries.
    for (int i = 0; i < lines.size(); i++)
      if (lines.get(i).matches("\\d+"))
        lines.set(i, "1");   // expired long ago
    Files.write(conf.toPath(), lines);
    assertFalse(c.retrieveServers());
    assertEquals(0, c.size());
  }

  @Test
  void userDefaultsAreStoredAndTheDomainIsUsed() throws Exception
  {
    LDAPUserInfo.setDefaultDN("cn=me,o=example", null);
    LDAPUserInfo.setPassword("pw".getBytes(), "key", null);
    LDAPUserInfo.setENetworkDomain("corp", null);
    assertTrue(new File(home, "ldap_user_info").exists());
    assertEquals("cn=me,o=example", LDAPUserInfo.getDefaultDN(null));
    assertEquals("pw", new String(LDAPUserInfo.getPassword("key", null)));
    // A different key does not return the stored bytes, so the stored password is bound to its
    // key.
    assertNotEquals("pw", new String(LDAPUserInfo.getPassword("other", null)));
    assertEquals("corp", LDAPUserInfo.getENetworkDomain(null));

    // the stored domain makes the query ldap.corp.tcp.example.test
    LDAPDNS d = dns("example.test");
    assertTrue(d.retrieveServers());
    // The host enet is qualified with the domain. The SRV records of example.test are not among
    // the results.
    assertEquals(List.of("enet.example.test:3389"), hosts(d));
    // Cleared so that later tests query without the stored domain.
    LDAPUserInfo.setENetworkDomain(null, null);
    assertNull(LDAPUserInfo.getENetworkDomain(null));
  }
}
