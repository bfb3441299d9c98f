/*
 * Drives the com.ibm.ldap.LDAP client directly, without JNDI, against TestDirectory's in-memory
 * server. It covers connecting, binding and each directory operation, a substring filter,
 * LDAPURLParser, and several searches open at once on one connection. Results are checked either
 * from the returned objects or on the server's entries.
 */
package com.ibm.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import org.junit.jupiter.api.Test;

/** The com.ibm.ldap.LDAP API on its own against a server on loopback. */
class LDAPApiTest extends TestDirectory
{
  /**
   * Drains a search and collects full DNs, unlike TestDirectory.names, which gives JNDI's relative
   * names.
   */
  private static List<String> dns(LDAPSearchEnumeration e) throws Exception
  {
    List<String> out = new ArrayList<>();
    while (e.hasMore())
      out.add(((LDAPSearchResult) e.next()).getDN());
    return out;
  }

  @Test
  void connectBindAndEveryOperation() throws Exception
  {
    LDAP ldap = new LDAP();
    ldap.connect("127.0.0.1", server.getListenPort());
    ldap.bind(TestDirectory.ADMIN, TestDirectory.PASSWORD);
    String base = "ou=people," + TestDirectory.BASE;

    // One-level search under ou=people with null attributes; Alice and Carol both have sn Smith.
    LDAPSearchEnumeration e = ldap.search(base, LDAP.SCOPE_ONELEVEL, "(sn=Smith)", null);
    List<String> found = dns(e);
    assertEquals(2, found.size());
    assertTrue(found.contains("cn=Alice," + base));

    BasicAttributes attrs = new BasicAttributes(true);
    BasicAttribute oc = new BasicAttribute("objectClass", "person");
    attrs.put(oc);
    attrs.put("cn", "Dave");
    attrs.put("sn", "Brown");
    ldap.add("cn=Dave," + base, attrs);
    assertNotNull(server.getEntry("cn=Dave," + base));

    ldap.modify("cn=Dave," + base, new ModificationItem[] {
        new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("description", "new")) });
    assertEquals("new", server.getEntry("cn=Dave," + base).getAttributeValue("description"));

    assertTrue(ldap.compare("cn=Dave," + base, "sn", "Brown"));
    assertFalse(ldap.compare("cn=Dave," + base, "sn", "Green"));

    // The checks show the entry stays under the same parent with only its RDN changed.
    ldap.rename("cn=Dave," + base, "cn=David", null, true);
    assertNull(server.getEntry("cn=Dave," + base));
    assertNotNull(server.getEntry("cn=David," + base));

    ldap.delete("cn=David," + base);
    assertNull(server.getEntry("cn=David," + base));

    LDAPExtendedOperation who = ldap.extendedOperation(
        new LDAPExtendedOperation("1.3.6.1.4.1.4203.1.11.3", null));
    // The reply value is the bound identity in the form dn: followed by the admin name.
    assertEquals("dn:" + TestDirectory.ADMIN, new String(who.getValue(), "UTF8"));

    ldap.unbind();
  }

  @Test
  void substringPiecesAndAnEmptyUrlDn() throws Exception
  {
    // No bind here, so the search runs anonymously.
    LDAP ldap = new LDAP();
    ldap.connect("127.0.0.1", server.getListenPort());
    String base = "ou=people," + TestDirectory.BASE;
    // The pieces must appear in order, a before o: Carol matches, Alice has no o, and Bob has no
    // a.
    assertEquals(List.of("cn=Carol," + base), dns(ldap.search(base, LDAP.SCOPE_ONELEVEL, "(cn=*a*o*)", null)));
    ldap.unbind();

    // Nothing stands between the slash and the first question mark, so the DN is null. The
    // attribute list is cn and the scope is sub.
    LDAPURLParser url = new LDAPURLParser("ldap://host:1389/?cn?sub");
    assertNull(url.getDN());
    assertArrayEquals(new String[] { "cn" }, url.getAttributes());
    assertEquals(LDAP.SCOPE_SUBTREE, url.getScope());
  }

  @Test
  void unbindWaitsForOpenSearchesAfterInterleavedOnes() throws Exception
  {
    LDAP ldap = new LDAP();
    ldap.connect("127.0.0.1", server.getListenPort());
    ldap.bind(TestDirectory.ADMIN, TestDirectory.PASSWORD);
    String base = "ou=people," + TestDirectory.BASE;
    // Two searches are in flight on one connection before either is read.
    LDAPSearchEnumeration a = ldap.search(base, LDAP.SCOPE_ONELEVEL, "(cn=*)", null);
    LDAPSearchEnumeration b = ldap.search(base, LDAP.SCOPE_ONELEVEL, "(sn=Smith)", null);
    assertEquals(2, dns(b).size());   // reads past a's whole reply, which is queued for a
    assertEquals(3, dns(a).size());
    // Base scope returns only the base entry itself.
    LDAPSearchEnumeration c = ldap.search(base, LDAP.SCOPE_BASE, "(objectClass=*)", null);
    ldap.unbind();   // c is still open: the unbind waits for it
    assertEquals(List.of(base), dns(c));
  }
}
