/*
 * Runs the JNDI provider against in-memory LDAP servers built through TestDirectory, which
 * supplies server, env, url, PEOPLE, ADMIN, PASSWORD and names. serverConfig starts a second
 * server, remote, which holds cn=Remote. It returns a config without schema checks, with an
 * access-log handler that counts connects and search requests, and with an interceptor that
 * records the time limit and filter of each search. Tests read these shared counters as the
 * difference between a value taken before a step and one taken after it. addReferral stores a
 * referral to remote's cn=Remote, which the referral, cache and schema tests rely on.
 */
package com.ibm.jndi;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ldap.LDAPCache;
import com.ibm.ldap.LDAPCacheControl;
import com.ibm.ldap.LDAPControl_manageDsaIT;
import com.ibm.ldap.TestDirectory;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DeleteRequest;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.controls.ManageDsaITRequestControl;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ReferralException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** URL names, stored objects, controls, referrals, cache and schema through JNDI. */
class JndiFeaturesTest extends TestDirectory
{
  /**
   * Started in serverConfig and shut down in stopRemote; it is static so that the static AfterAll
   * method can reach it.
   */
  static InMemoryDirectoryServer remote;
  /**
   * Written from server threads when a search arrives and read by the test thread, hence the
   * atomic holders.
   */
  static final AtomicReference<String> filter = new AtomicReference<>();
  /**
   * Running totals over every test in the class; tests compare differences, never absolute values.
   */
  static final AtomicInteger connects = new AtomicInteger(), searches = new AtomicInteger(),
      timeLimit = new AtomicInteger();

  protected InMemoryDirectoryServerConfig serverConfig() throws Exception
  {
    remote = TestDirectory.start();
    remote.add("dn: cn=Remote," + PEOPLE, "objectClass: person", "cn: Remote", "sn: Far");
    InMemoryDirectoryServerConfig config = TestDirectory.config();
    config.setSchema(null);   // takes the javaObject entries as they are stored
    config.setAccessLogHandler(new Handler() {
      public void publish(LogRecord r)
      {
        // Counting is done on the access log's message text, so any connection or search from any
        // client of this server is counted.
        if (r.getMessage().contains("] CONNECT ")) connects.incrementAndGet();
        if (r.getMessage().contains("] SEARCH REQUEST ")) searches.incrementAndGet();
      }
      public void flush() {}
      public void close() {}
    });
    config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
      public void processSearchRequest(InMemoryInterceptedSearchRequest request)
      {
        // Only records the values; the search goes on unchanged, and
        // composeNameAndTheSearchTimeLimitAndFilter reads them afterwards.
        timeLimit.set(request.getRequest().getTimeLimitSeconds());
        filter.set(request.getRequest().getFilter().toString());
      }
    });
    return config;
  }

  @BeforeAll
  void addReferral() throws Exception
  {
    // The same DN on remote is a person with sn Far, so a followed referral shows sn Far, while
    // this entry has no sn of its own.
    server.add("dn: cn=Remote," + PEOPLE, "objectClass: referral", "objectClass: extensibleObject",
        "cn: Remote", "ref: " + TestDirectory.url(remote, "cn=Remote," + PEOPLE));
  }

  @AfterAll
  static void stopRemote()
  {
    // true also closes the connections still open to remote.
    remote.shutDown(true);
  }

  @Test
  void ldapUrlNamesShareOneConnection() throws Exception
  {
    Hashtable<String, Object> env = new Hashtable<>();
    // With com.ibm.jndi as the URL package prefix, JNDI looks under that package for the context
    // that handles names written as ldap URLs.
    env.put(Context.URL_PKG_PREFIXES, "com.ibm.jndi");
    String alice = TestDirectory.url(server, "cn=Alice," + PEOPLE);
    assertEquals("Smith", new InitialDirContext(env).getAttributes(alice).get("sn").get());
    // one URL context serves every name on one connection
    DirContext ctx = (DirContext) javax.naming.spi.NamingManager.getURLContext("ldap", env);
    // The count is taken after the URL context exists, so only connections opened by the following
    // lookup and search are counted, and together they must open exactly one.
    int before = connects.get();
    assertEquals("Smith", ctx.getAttributes(alice).get("sn").get());
    NamingEnumeration<SearchResult> r =
        ctx.search(TestDirectory.url(server, PEOPLE + "?cn?one?(sn=Smith)"), (String) null, null);
    List<String> cns = new ArrayList<>();
    while (r.hasMore())
      cns.add((String) r.next().getAttributes().get("cn").get());
    assertEquals(List.of("Alice", "Carol"), cns.stream().sorted().toList());
    assertEquals(1, connects.get() - before);
    // a missing entry under a missing parent leaves the context taking URLs
    assertThrows(NameNotFoundException.class, () -> ctx.destroySubcontext(
        TestDirectory.url(server, "cn=a,cn=none," + PEOPLE)));
    // The failed delete must leave the context usable, so the same URL lookup still answers
    // afterwards.
    assertEquals("Smith", ctx.getAttributes(alice).get("sn").get());
  }

  @Test
  void aFailedBindClosesItsConnection() throws Exception
  {
    // The cast needs a Unix JVM; open file descriptors include sockets, so a connection left open
    // raises the count.
    UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    Hashtable<String, Object> wrong = env(ADMIN, "wrong");
    assertThrows(AuthenticationException.class, () -> new InitialDirContext(wrong));
    long before = os.getOpenFileDescriptorCount();   // the classes it needs are loaded now
    assertThrows(AuthenticationException.class, () -> new InitialDirContext(wrong));
    // Polls for up to about two seconds (100 tries of 20 ms) for the count to fall back to the
    // baseline.
    for (int i = 0; i < 100 && os.getOpenFileDescriptorCount() > before; i++)
      Thread.sleep(20);   // the server closes its end once it has read the unbind
    assertTrue(os.getOpenFileDescriptorCount() <= before);
  }

  @Test
  void javaObjectsBindLookupRebindUnbind() throws Exception
  {
    DirContext ctx = new InitialDirContext(env(ADMIN, PASSWORD));
    // A relative name resolves under the context's base, so the list is stored at cn=stored under
    // PEOPLE with its class name recorded.
    ctx.bind("cn=stored", new ArrayList<>(List.of("a", "b")));
    assertEquals("java.util.ArrayList",
        server.getEntry("cn=stored," + PEOPLE).getAttributeValue("javaClassName"));
    assertEquals(List.of("a", "b"), ctx.lookup("cn=stored"));
    // rebind replaces the stored object, and the lookup then sees only the new list.
    ctx.rebind("cn=stored", new ArrayList<>(List.of("c")));
    assertEquals(List.of("c"), ctx.lookup("cn=stored"));
    ctx.unbind("cn=stored");
    assertNull(server.getEntry("cn=stored," + PEOPLE));

    // a context is bound as a copy of its own entry
    ctx.bind("cn=copy", ctx.lookup("cn=Alice"));
    // The copy carries the looked-up entry's attributes, sn among them.
    assertEquals("Smith", server.getEntry("cn=copy," + PEOPLE).getAttributeValue("sn"));
    ctx.unbind("cn=copy");
    // an object stored in another form than serialized is listed with no object
    server.add("dn: cn=ref," + PEOPLE, "objectClass: javaObject", "objectClass: javaNamingReference",
        "cn: ref", "javaClassName: java.lang.String");
    assertTrue(names(ctx.listBindings("")).contains("cn=ref"));
    server.delete("cn=ref," + PEOPLE);
  }

  @Test
  void referralsFollowThrowIgnoreAndManageDsaIT() throws Exception
  {
    DirContext follow = new InitialDirContext(env(ADMIN, PASSWORD));
    // No referral setting is given here, and the read is answered from remote, so by default
    // referrals are followed.
    assertEquals("Far", follow.getAttributes("cn=Remote").get("sn").get());
    SearchControls sub = new SearchControls();
    sub.setSearchScope(SearchControls.SUBTREE_SCOPE);
    // The subtree search reaches sn Far only through the referral, and the entry's sn comes back
    // with exactly one value.
    assertEquals(1, follow.search("", "(sn=Far)", sub).next().getAttributes().get("sn").size());

    Hashtable<String, Object> e = env(ADMIN, PASSWORD);
    e.put(Context.REFERRAL, "throw");
    DirContext thrower = new InitialDirContext(e);
    ReferralException ref = assertThrows(ReferralException.class,
        () -> thrower.getAttributes("cn=Remote"));
    // The URL comes back exactly as stored in the ref attribute.
    assertEquals(TestDirectory.url(remote, "cn=Remote," + PEOPLE), ref.getReferralInfo());
    DirContext there = (DirContext) ref.getReferralContext();
    assertEquals("Far", there.getAttributes("").get("sn").get());
    // Only one URL was referred, so there is no further referral to skip to.
    assertFalse(ref.skipReferral());
    // continuation references inside a search are thrown too, after the entries
    NamingEnumeration<SearchResult> s = thrower.search("", "(cn=*)", sub);
    assertThrows(ReferralException.class, () -> { while (s.hasMore()) s.next(); });

    e.put(Context.REFERRAL, "ignore");
    // ignore drops the reference, and the main server holds no entry with sn Far, so the search
    // finds nothing.
    assertEquals(List.of(), names(new InitialDirContext(e).search("", "(sn=Far)", sub)));

    e.put(Context.REFERRAL, "follow");
    e.put("java.naming.ldap.referral.limit", "0");
    // A limit of 0 lets no referral be followed, so even in follow mode the read throws.
    assertThrows(ReferralException.class, () -> new InitialDirContext(e).getAttributes("cn=Remote"));

    // a referred server that refers the bind on: the operation goes where the bind was done
    InMemoryDirectoryServer third = TestDirectory.start();
    third.add("dn: cn=Hop," + PEOPLE, "objectClass: person", "cn: Hop", "sn: Third");
    InMemoryDirectoryServerConfig c = TestDirectory.config();
    c.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
      public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest r) throws LDAPException
      {
        // Every simple bind on hop is refused with a referral to the root of third, so the bind is
        // sent on to third.
        throw new LDAPException(ResultCode.REFERRAL, "bind there", null,
            new String[] { TestDirectory.url(third, "") });
      }
    });
    InMemoryDirectoryServer hop = TestDirectory.start(c);
    hop.add("dn: cn=Hop," + PEOPLE, "objectClass: person", "cn: Hop", "sn: Hop");
    server.add("dn: cn=Hop," + PEOPLE, "objectClass: referral", "objectClass: extensibleObject",
        "cn: Hop", "ref: " + TestDirectory.url(hop, "cn=Hop," + PEOPLE));
    // sn Third rather than Hop shows that the read went to third, where the bind ended up,
    // although the entry was referred to hop.
    assertEquals("Third", follow.getAttributes("cn=Hop").get("sn").get());
    hop.shutDown(true);
    third.shutDown(true);
    // With ManageDsaIT, the server deletes the referral entry itself instead of referring the
    // delete.
    server.delete(new DeleteRequest("cn=Hop," + PEOPLE, new Control[] { new ManageDsaITRequestControl() }));

    Hashtable<String, Object> m = env(ADMIN, PASSWORD);
    m.put("java.naming.ldap.noBind", "true");   // the server takes the control on no bind
    m.put("java.naming.control.server", new LDAPControl_manageDsaIT());
    // The referral entry is returned as stored: ref is present, and sn is missing because nothing
    // was fetched from remote.
    Attributes own = new InitialDirContext(m).getAttributes("cn=Remote");
    assertNotNull(own.get("ref"));
    assertNull(own.get("sn"));
  }

  @Test
  void cacheAnswersRepeatedSearchesUntilExpiry() throws Exception
  {
    LDAPCache lc = new LDAPCache(3);   // entries; each result here also holds the reference to cn=Remote
    LDAPCacheControl cc = new LDAPCacheControl(lc);
    // Results live for one second; the later sleep of 1100 ms outlasts that.
    cc.putTTL(1);
    Hashtable<String, Object> e = env(ADMIN, PASSWORD);
    e.put("java.naming.control.cache", cc);
    DirContext ctx = new InitialDirContext(e);
    SearchControls sc = new SearchControls();
    int before = searches.get();
    assertEquals(2, names(ctx.search("", "(sn=Smith)", sc)).size());
    assertEquals(2, names(ctx.search("", "(sn=Smith)", sc)).size());
    // Two equal searches send one request, so the second was answered from the cache.
    assertEquals(1, searches.get() - before);
    names(ctx.search("", "(sn=Jones)", sc));   // Smith (3) and Jones (2) do not fit together
    names(ctx.search("", "(sn=Smith)", sc));
    // Jones pushed Smith out, so both Jones and the repeated Smith went to the server, 3 requests
    // in all.
    assertEquals(3, searches.get() - before);
    Thread.sleep(1100);
    names(ctx.search("", "(sn=Smith)", sc));
    // After the TTL has run out, Smith is fetched again, bringing the count to 4.
    assertEquals(4, searches.get() - before);
    // the cache adds ttl to the attributes asked for; the caller gets it only when it asks for it
    server.modify("dn: cn=Carol," + PEOPLE, "changetype: modify", "add: ttl", "ttl: 1");
    sc.setReturningAttributes(new String[] { "sn" });
    // When only sn is asked for, the ttl that the cache added to its request is not handed back.
    assertNull(ctx.search("", "(cn=Carol)", sc).next().getAttributes().get("ttl"));
    sc.setReturningAttributes(null);
    // When all attributes are asked for, Carol's own ttl of 1 is returned.
    assertEquals("1", ctx.search("", "(cn=Carol)", sc).next().getAttributes().get("ttl").get());

    // a result cached again for an equal request replaces the one held
    LDAPCacheControl writeOnly = new LDAPCacheControl(new LDAPCache(7));
    // With the read flag off, searches go to the server, but their results are still stored.
    writeOnly.putReadFlag(false);
    writeOnly.putHonorServerTTL(false);   // Carol's ttl of 1 s would let the Smith result expire
    e.put("java.naming.control.cache", writeOnly);
    DirContext w = new InitialDirContext(e);
    names(w.search("", "(sn=Smith)", sc));
    names(w.search("", "(sn=Smith)", sc));
    // Smith is stored twice, then Jones; 3 + 2 = 5 entries fit into 7 only when the second Smith
    // result replaced the first.
    names(w.search("", "(sn=Jones)", sc));
    writeOnly.putReadFlag(true);
    before = searches.get();
    names(w.search("", "(sn=Smith)", sc));
    // With reading turned back on, the Smith search is answered without reaching the server.
    assertEquals(0, searches.get() - before);
  }

  @Test
  void schemaFromServerAndFile(@TempDir File dir) throws Exception
  {
    Hashtable<String, Object> e = env(ADMIN, PASSWORD);
    // PROVIDER_URL points at remote, which serves a schema here, unlike the config that
    // serverConfig returns.
    e.put(Context.PROVIDER_URL, TestDirectory.url(remote, PEOPLE));
    DirContext ctx = new InitialDirContext(e);
    DirContext schema = ctx.getSchema("");
    // Class definitions are read as ClassDefinition/name, with MUST listing the required
    // attributes.
    assertTrue(schema.getAttributes("ClassDefinition/person").get("MUST").contains("sn"));
    assertNotNull(ctx.getSchemaClassDefinition("person"));

    File f = new File(dir, "schema.txt");
    try (FileWriter w = new FileWriter(f))
    {
      w.write("attributetypes=( 1.2.3.4 NAME 'shoeSize' SYNTAX 1.3.6.1.4.1.1466.115.121.1.27 )\n");
      w.write("objectclasses=( 1.2.3.5 NAME 'walker' SUP top AUXILIARY MAY shoeSize )\n");
    }
    // The schema context is built from the file alone, which holds one definition per line written
    // as kind=(definition).
    LDAPSchemaCtx local = new LDAPSchemaCtx(f.getPath());
    assertEquals("1.2.3.4", local.getAttributes("AttributeDefinition/shoeSize").get("NUMERICOID").get());
    SearchControls one = new SearchControls();
    one.setSearchScope(SearchControls.ONELEVEL_SCOPE);
    // The OR filter matches walker by its name, while the AND branch fails on NAME=none, so
    // exactly one class is found.
    assertEquals(1, names(local.search("ClassDefinition", "(|(&(NAME=none)(MAY=shoeSize))(NAME=walker))", one)).size());
    File out = new File(dir, "dump.txt");
    local.dumpSchema(out.getPath());
    String dumped = Files.readString(out.toPath());
    // The dump writes the loaded definitions back out as text; the message shows what was written
    // if the check fails.
    assertTrue(dumped.contains("NAME 'walker'"), dumped);

    BasicAttributes def = new BasicAttributes(true);
    def.put("NUMERICOID", "1.2.3.6");
    def.put("NAME", "hatSize");
    def.put("SYNTAX", "1.3.6.1.4.1.1466.115.121.1.27");
    schema.createSubcontext("AttributeDefinition/hatSize", def);
    // Creating a definition under the server's schema context adds the attribute type to remote's
    // own schema.
    assertNotNull(remote.getSchema().getAttributeType("hatSize"));
  }

  @Test
  void composeNameAndTheSearchTimeLimitAndFilter() throws Exception
  {
    // The factory is called directly rather than through InitialContext.
    Context ctx = new LDAPCtxFactory().getInitialContext(env(ADMIN, PASSWORD));
    // composeName places cn=a in front of the context's full name, which gives the DN shown.
    assertEquals("cn=a,ou=people,dc=example,dc=com", ctx.composeName("cn=a", ctx.getNameInNamespace()));
    SearchControls sc = new SearchControls();
    sc.setTimeLimit(5000);   // milliseconds in JNDI, seconds in LDAP
    names(((DirContext) ctx).search("", "(cn=Alice)", sc));
    // The 5000 ms given to JNDI reached the server as 5 seconds.
    assertEquals(5, timeLimit.get());
    // the server has no extensible matching, but it reads the whole filter
    assertThrows(NamingException.class, () -> names(((DirContext) ctx).search("", "(cn:dn:caseExactMatch:=Alice)", sc)));
    // The server got the whole filter text, the :dn: flag and the matching rule included, before
    // the search failed.
    assertEquals("(cn:dn:caseExactMatch:=Alice)", filter.get());
  }
}
