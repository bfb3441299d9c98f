/*
 * Tests the com.ibm.jndi LDAP provider through the standard InitialDirContext, against the
 * in-memory server that TestDirectory seeds with Alice, Bob and Carol under ou=people. Each test
 * starts from the TestDirectory.env environment, adds provider-specific keys, opens its own
 * context and checks results either through what JNDI returns or directly on server entries. The
 * server and its tree are shared by all three tests. changeEntries deletes the entry it creates
 * before it ends, so the three-person tree that readAndSearch counts is left as it was.
 */
package com.ibm.jndi;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ldap.TestDirectory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.junit.jupiter.api.Test;

/** The JNDI provider through InitialDirContext, as a caller opens it. */
class JndiJobsTest extends TestDirectory
{
  @Test
  void bindSimpleAnonymousNoBindAndWrongPassword() throws Exception
  {
    new InitialDirContext(env(TestDirectory.ADMIN, TestDirectory.PASSWORD)).close();
    // With no principal, env adds no credentials, so this context binds anonymously. The name
    // cn=Alice is relative to the ou=people provider URL.
    DirContext anon = new InitialDirContext(env(null, null));
    assertEquals("Smith", anon.getAttributes("cn=Alice").get("sn").get());
    anon.close();
    Hashtable<String, Object> noBind = env(TestDirectory.ADMIN, "wrong");
    // With noBind set, the wrong password does not fail context creation. The same environment
    // without the key throws just below.
    noBind.put("java.naming.ldap.noBind", "true");
    new InitialDirContext(noBind).close();
    assertThrows(AuthenticationException.class,
        () -> new InitialDirContext(env(TestDirectory.ADMIN, "wrong")));
  }

  @Test
  void readAndSearch() throws Exception
  {
    Hashtable<String, Object> e = env(TestDirectory.ADMIN, TestDirectory.PASSWORD);
    // Listing description as binary makes its values come back as byte[], which is why the check
    // below casts and compares against the UTF-8 bytes of "first".
    e.put("java.naming.ldap.attributes.binary", "description");
    e.put(DirContext.BATCHSIZE, "2");
    DirContext ctx = new InitialDirContext(e);

    Attributes alice = ctx.getAttributes("cn=Alice", new String[] { "sn", "description" });
    // Only the two requested ids come back, with no objectClass or cn.
    assertEquals(2, alice.size());
    assertArrayEquals("first".getBytes("UTF8"), (byte[]) alice.get("description").get());

    SearchControls sc = new SearchControls();
    sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
    sc.setReturningAttributes(new String[] { "cn" });
    NamingEnumeration<SearchResult> r = ctx.search("", "(sn=Smith)", sc);
    List<String> found = new ArrayList<>();
    while (r.hasMore())
    {
      SearchResult sr = r.next();
      // The returning attributes are limited to cn, so sn is absent even though the filter matched
      // on it.
      assertNull(sr.getAttributes().get("sn"));
      found.add((String) sr.getAttributes().get("cn").get());
    }
    // Sorted because the order of search results is not fixed.
    assertEquals(List.of("Alice", "Carol"), found.stream().sorted().toList());

    // A limit of 1 against three persons must fail. The exception may come from the search call or
    // from draining it, and both are inside the lambda.
    sc.setCountLimit(1);
    assertThrows(javax.naming.SizeLimitExceededException.class, () -> {
      NamingEnumeration<SearchResult> limited = ctx.search("", "(objectClass=person)", sc);
      while (limited.hasMore())
        limited.next();
    });

    // With null controls the search uses JNDI's default one-level scope, and names come back
    // relative to ou=people.
    assertEquals(List.of("cn=Alice", "cn=Carol"), names(ctx.search("", "(sn=Smith)", null)).stream().sorted().toList());

    // Attribute-matching search: only Bob has sn Jones.
    BasicAttributes match = new BasicAttributes(true);
    match.put("sn", "Jones");
    assertEquals(List.of("cn=Bob"), names(ctx.search("", match)));

    assertEquals(3, names(ctx.list("")).size());
    NamingEnumeration<Binding> b = ctx.listBindings("");
    // Each binding's object is itself a DirContext for the child entry, and so is the object from
    // lookup.
    assertTrue(b.next().getObject() instanceof DirContext);
    assertTrue(ctx.lookup("cn=Carol") instanceof DirContext);
    ctx.close();
  }

  @Test
  void changeEntries() throws Exception
  {
    Hashtable<String, Object> e = env(TestDirectory.ADMIN, TestDirectory.PASSWORD);
    // The provider URL is moved up to the base, so names below include ou=people, and the later
    // rename can move the entry directly under the base.
    e.put(Context.PROVIDER_URL, TestDirectory.url(server, TestDirectory.BASE));
    DirContext ctx = new InitialDirContext(e);
    BasicAttributes attrs = new BasicAttributes(true);
    attrs.put("objectClass", "person");
    attrs.put("sn", "Eve");
    ctx.createSubcontext("cn=Eve,ou=people", attrs).close();
    assertNotNull(server.getEntry("cn=Eve," + PEOPLE));

    // Both changes go in one modify call: description is added and sn is replaced, Eve becoming
    // Evans.
    ctx.modifyAttributes("cn=Eve,ou=people", new ModificationItem[] {
        new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("description", "d1")),
        new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("sn", "Evans")) });
    assertEquals("Evans", server.getEntry("cn=Eve," + PEOPLE).getAttributeValue("sn"));
    ctx.modifyAttributes("cn=Eve,ou=people", DirContext.REMOVE_ATTRIBUTE,
        new BasicAttributes("description", "d1", true));
    assertNull(server.getEntry("cn=Eve," + PEOPLE).getAttributeValue("description"));

    // With deleteRDN false the old RDN value stays as an attribute, so after this rename cn holds
    // both Eve and Eva.
    ctx.addToEnvironment("java.naming.ldap.deleteRDN", "false");
    ctx.rename("cn=Eve,ou=people", "cn=Eva,ou=people");
    assertEquals(2, server.getEntry("cn=Eva," + PEOPLE).getAttributeValues("cn").length);

    ctx.addToEnvironment("java.naming.ldap.deleteRDN", "true");
    // Moves the entry up to the base. With deleteRDN true the RDN value Eva is dropped, but Eve
    // remains from the previous step, giving Eve and Eva2.
    ctx.rename("cn=Eva,ou=people", "cn=Eva2");
    assertNull(server.getEntry("cn=Eva," + PEOPLE));
    assertEquals(List.of("Eve", "Eva2"),
        List.of(server.getEntry("cn=Eva2," + TestDirectory.BASE).getAttributeValues("cn")));

    ctx.destroySubcontext("cn=Eva2");
    assertNull(server.getEntry("cn=Eva2," + TestDirectory.BASE));
    ctx.close();
  }
}
