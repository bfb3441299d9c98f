/*
 * Connects to an LDAP directory through the JNDI provider's context factory with a simple bind,
 * using the URL, DN and password from the command line. It then takes one entry through its life:
 * it creates it, finds it with a subtree search, adds an attribute, renames it and deletes it,
 * printing each result. The steps depend on one another's names, so they must run in this order,
 * and a failure throws out of main, leaving the entry as far as it got.
 */
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Adds, searches, modifies, renames and deletes an entry through the JNDI provider.
 * Usage: LdapExample ldap://host:port/base bindDN password
 */
public class LdapExample
{
  public static void main(String[] args) throws Exception
  {
    Hashtable<String, Object> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.jndi.LDAPCtxFactory");
    env.put(Context.PROVIDER_URL, args[0]);
    env.put(Context.SECURITY_PRINCIPAL, args[1]);
    env.put(Context.SECURITY_CREDENTIALS, args[2]);
    DirContext ctx = new InitialDirContext(env);

    // true makes the attribute names ignore case.
    BasicAttributes attrs = new BasicAttributes(true);
    attrs.put("objectClass", "person");
    attrs.put("sn", "Example");
    // The new entry's context is closed at once, because later calls go through ctx by name.
    ctx.createSubcontext("cn=Example Person", attrs).close();
    System.out.println("added cn=Example Person");

    SearchControls sc = new SearchControls();
    sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
    // An empty name searches from the base in the URL, and the filter matches the sn value set
    // above.
    NamingEnumeration<SearchResult> found = ctx.search("", "(sn=Example)", sc);
    while (found.hasMore())
    {
      SearchResult r = found.next();
      System.out.println("found " + r.getName() + " " + r.getAttributes());
    }

    // ADD_ATTRIBUTE adds the description value to the entry's existing attributes.
    ctx.modifyAttributes("cn=Example Person", new ModificationItem[] {
        new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("description", "modified")) });
    System.out.println("modified: " + ctx.getAttributes("cn=Example Person").get("description"));

    // After the rename the old name no longer exists, so every later call uses the new one.
    ctx.rename("cn=Example Person", "cn=Renamed Person");
    System.out.println("renamed: " + ctx.getAttributes("cn=Renamed Person").get("cn"));

    ctx.destroySubcontext("cn=Renamed Person");
    System.out.println("deleted cn=Renamed Person");
    ctx.close();
  }
}
