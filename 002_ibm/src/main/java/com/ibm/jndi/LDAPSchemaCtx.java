/*
 * Exposes an LDAP schema, given as the "objectclasses" and "attributetypes" values of an
 * Attributes set, as a read-only JNDI DirContext. The constructor tokenizes each definition string
 * into a case-insensitive Attributes set and stores it as a leaf Node under one of two branches of
 * an in-memory tree, keyed by its uppercased name. Lookups walk slash-separated uppercased paths
 * through the nodes' hash tables and return a new context rooted at the found node. Searches turn
 * a string filter or a set of matching attributes into a prefix token list, and searchTree
 * evaluates that list against node attributes while walking the tree, adding matches to an
 * LDAPNamingEnumeration. Binding, modifying, renaming and other changing operations throw
 * OperationNotSupportedException.
 */
package com.ibm.jndi;

import com.ibm.jndi.util.Msg;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

public class LDAPSchemaCtx
implements DirContext
{
	/**
	 * Uppercased slash-separated path from the original schema root to this context's node, for
	 * example "CLASSDEFINITION/TOP"; empty at the root.
	 */
	protected String root;
	/**
	 * Node this context is rooted at; all lookups, lists and searches start from it.
	 */
	protected Node top;
	protected Hashtable env;
	/**
	 * Parses the name argument of list, listBindings and search before it is handed to
	 * LDAPNamingEnumeration.
	 */
	protected LDAPSchemaNameParser parser;

	/**
	 * One tree entry. At the root, hash maps "CLASSDEFINITION" and "ATTRIBUTEDEFINITION" to branch
	 * nodes. Each branch's hash maps an uppercased definition key to a leaf whose hash is null.
	 */
	protected class Node {
		protected String name;
		protected Attributes attrs;
		/**
		 * Children keyed by uppercased name; null marks a leaf, and searchTree stops descending
		 * there.
		 */
		protected Hashtable hash;

		public Node(String name, Attributes attrs, Hashtable hash) {
			this.name = new String(name);
			this.attrs = attrs;
			this.hash = hash;
		}
	}

	/**
	 * Builds the root context. Only attributes whose ID is exactly "objectclasses" or
	 * "attributetypes" (case-sensitive equals) are parsed; any other attribute is ignored.
	 */
	protected LDAPSchemaCtx(Attributes attrs) throws NamingException
	{
		super();

		root = "";
		top = new Node("", new BasicAttributes(true), new Hashtable());
		env = new Hashtable();
		parser = new LDAPSchemaNameParser();

		// Each of the two recognised attributes fills one branch of top. A repeated ID would
		// replace the branch built earlier, because the put methods overwrite their key in
		// top.hash.
		NamingEnumeration e = attrs.getAll();

		while (e.hasMoreElements()) {
			Attribute a = (Attribute)e.next();

			if (a.getID().equals("objectclasses"))
				putClassDefinition(a.getAll());
			else if (a.getID().equals("attributetypes"))
				putAttributeDefinition(a.getAll());
		}
	}

	/**
	 * Builds the context that lookup returns for name relative to oldCtx. Its environment is
	 * copied, so later addToEnvironment calls on either context do not affect the other.
	 */
	protected LDAPSchemaCtx(String name, LDAPSchemaCtx oldCtx)
	{
		super();

		env = (Hashtable)oldCtx.env.clone();
		parser = new LDAPSchemaNameParser();

		// An empty name yields a copy of oldCtx rooted at the same node. The Hashtable clone is
		// shallow, so child Node objects are shared with oldCtx.
		if (name.equals("")) {
			root = new String(oldCtx.root);
			top = new Node(oldCtx.top.name,
					(Attributes)oldCtx.top.attrs.clone(),
					(Hashtable)oldCtx.top.hash.clone());

		} else {
			// root accumulates the uppercased path. For example, looking up "top" from a context
			// whose root is "CLASSDEFINITION" gives "CLASSDEFINITION/TOP".
			if (oldCtx.root.equals(""))
				root = new String(name.toUpperCase());
			else
				root = new StringBuilder(String.valueOf(oldCtx.root))
					.append("/").append(name.toUpperCase()).toString();

			Node n = oldCtx.locateNode(name.toUpperCase(), oldCtx.top);
			if (n != null) {
				// The new top keeps oldCtx.top's name rather than the found node's. Result names
				// from searchTree are therefore built relative to this context. A leaf's null hash
				// stays null, so a lookup of a single definition gives a context with no children.
				top = new Node(oldCtx.top.name,
						(Attributes)n.attrs.clone(),
						(n.hash == null ? null: (Hashtable)n.hash.clone()));
			} else {
				// An unknown name still yields a context, but its tree is empty and every query on
				// it finds nothing.
				top = new Node("", new BasicAttributes(true), new Hashtable());
			}
		}
	}

	/**
	 * Drops the tree, path and environment; the parser field is left as is.
	 */
	public void close()
	{
		root = null;
		top = null;
		env = null;
	}

	/**
	 * Parses attribute type descriptions of the form "( oid NAME 'cn' DESC 'text' SYNTAX x
	 * SINGLE-VALUE )". Each string is split on spaces, so a leading "(" and trailing ")" must be
	 * separate tokens. The results replace the whole ATTRIBUTEDEFINITION branch.
	 */
	protected void putAttributeDefinition(Enumeration e) throws NamingException
	{
		Hashtable ht = new Hashtable();

		while (e.hasMoreElements()) {
			Attributes a = new BasicAttributes(true);
			String key = "";

			StringTokenizer st = new StringTokenizer((String)e.nextElement());

			// Missing more tokens before ")" makes nextToken throw NoSuchElementException, which
			// is not wrapped in a NamingException.
			if (!st.nextToken(" ").equals("("))
				throw new NamingException(Msg
						.getString("LDAPSchemaCtx.IllegalAttributeDefinition"));

			// The numeric OID is the key until a NAME clause supplies one. A definition with no
			// NAME is stored under its OID.
			key = st.nextToken(" ");
			a.put(new BasicAttribute("NUMERICOID", key));
			String ID = st.nextToken(" ").toUpperCase();

			for (; !ID.equals(")"); ID = st.nextToken(" ").toUpperCase()) {

				if (ID.equals("NAME")) {
					BasicAttribute ba = new BasicAttribute(ID);
					// parse_qdescrs returns the first name, or null for an empty list, in which
					// case the OID key is kept.
					String s = parse_qdescrs(ba, st);
					if (s != null)
						key = s;
					a.put(ba);

				} else if (ID.equals("DESC")) {
					// Switching delimiters reads the quoted text. For "DESC 'a b' SUP", this call
					// returns the space before the quote, the next returns "a b", and nextToken("
					// ") at 137 consumes the closing quote.
					st.nextToken("'");
					String s = st.nextToken("'");
					a.put(new BasicAttribute("DESC", s));
					st.nextToken(" ");

				} else if (ID.equals("OBSOLETE")
						|| ID.equals("SINGLE-VALUE")
						|| ID.equals("COLLECTIVE")
						|| ID.equals("NO-USER-MODIFICATION")) {
					a.put(new BasicAttribute(ID, "true"));

				} else if (ID.equals("SUP") || ID.equals("SYNTAX")) {
					BasicAttribute ba = new BasicAttribute(ID);
					String s = st.nextToken(" ");
					if (s.startsWith("'") && s.endsWith("'"))
						s = s.substring(1, s.length()-1);
					ba.add(s);
					a.put(ba);

				} else if (ID.equals("EQUALITY") || ID.equals("ORDERING")
						|| ID.equals("SUBSTR")) {
					// Only the presence of a matching rule is recorded, as "true"; SUBSTR is
					// stored under the ID SUBSTRING.
					BasicAttribute ba = null;
					if (ID.equals("SUBSTR"))
						ba = new BasicAttribute("SUBSTRING", "true");
					else
						ba = new BasicAttribute(ID, "true");
					a.put(ba);
					// Skips the matching rule's name or OID that follows the keyword.
					st.nextToken(" ");

				} else if (ID.equals("USAGE")) {
					String s = st.nextToken(" ");
					a.put(new BasicAttribute("USAGE", s));

				} else {
					// An unrecognised keyword is reported and parsing continues with the next
					// token. Any argument it has would then be read as a keyword.
					System.out.println(new StringBuilder("Unknown ID: ")
							.append(ID).toString());
				}
			}

			// Keys are uppercased so locateNode, which receives uppercased paths, finds them. The
			// node keeps the original case for result names. A duplicate key replaces the earlier
			// definition.
			ht.put(key.toUpperCase(), new Node(key, a, null));
		}

		Attributes a = new BasicAttributes("objectclass", "AttributeDefinition", true);
		top.hash.put("ATTRIBUTEDEFINITION",
				new Node("AttributeDefinition", a, ht));
	}

	/**
	 * Same token walk as putAttributeDefinition but for object class descriptions. MUST, MAY and
	 * SUP take oid lists, and ABSTRACT, STRUCTURAL and AUXILIARY are flags stored as "true".
	 */
	protected void putClassDefinition(Enumeration e) throws NamingException
	{
		Hashtable ht = new Hashtable();

		while (e.hasMoreElements()) {
			Attributes a = new BasicAttributes(true);
			String key = "";

			StringTokenizer st = new StringTokenizer((String)e.nextElement());

			if (!st.nextToken(" ").equals("("))
				throw new NamingException(Msg
						.getString("LDAPSchemaCtx.IllegalClassDefinition"));

			key = st.nextToken(" ");
			a.put(new BasicAttribute("NUMERICOID", key));
			String ID = st.nextToken(" ").toUpperCase();

			for (; !ID.equals(")"); ID = st.nextToken(" ").toUpperCase()) {

				if (ID.equals("NAME")) {
					BasicAttribute ba = new BasicAttribute(ID);
					String s = parse_qdescrs(ba, st);
					if (s != null)
						key = s;
					a.put(ba);

				} else if (ID.equals("DESC")) {
					st.nextToken("'");
					String s = st.nextToken("'");
					a.put(new BasicAttribute("DESC", s));
					st.nextToken(" ");

				} else if (ID.equals("OBSOLETE")
						|| ID.equals("ABSTRACT")
						|| ID.equals("STRUCTURAL")
						|| ID.equals("AUXILIARY")) {
					a.put(new BasicAttribute(ID, "true"));

				} else if (ID.equals("MUST") || ID.equals("MAY")
						|| ID.equals("SUP")) {
					BasicAttribute ba = new BasicAttribute(ID);
					// Every oid in a list such as "MUST ( cn $ sn )" becomes a separate value of
					// the MUST attribute.
					parse_oids(ba, st);
					a.put(ba);

				} else {
					System.out.println(Msg.getString("LDAPSchemaCtx.UnknownID", ID));
				}
			}

			// Stored under the uppercased first NAME, or the OID, in the CLASSDEFINITION branch.
			ht.put(key.toUpperCase(), new Node(key, a, null));
		}

		Attributes a = new BasicAttributes("objectclass", "ClassDefinition", true);
		top.hash.put("CLASSDEFINITION", new Node("ClassDefinition", a, ht));
	}

	/**
	 * Reads one quoted name or a parenthesised list of them, strips the single quotes, and adds
	 * each to a. Example: "( 'cn' 'commonName' )" adds cn and commonName and returns "cn". A glued
	 * "('cn'" or "'x')" is split by the substring calls.
	 */
	protected String parse_qdescrs(Attribute a, StringTokenizer st)
	{
		String key = null;
		String value = st.nextToken(" ");

		// Without "(", the token is a single name, which is both added and returned.
		if (value.startsWith("(")) {
			if (value.equals("("))
				value = st.nextToken(" ");
			else
				value = value.substring(1);

			boolean first = true;
			for (; !value.endsWith(")"); value = st.nextToken(" ")) {

				if (value.startsWith("'") && value.endsWith("'"))
					value = value.substring(1, value.length()-1);
				a.add(value);

				if (first) {
					key = value;
					first = false;
				}
			}

			// A token such as "'x')" carries the last name. A bare ")" carries nothing, so "( )"
			// adds no value and returns null.
			if (!value.equals(")")) {
				value = value.substring(0, value.length()-1);

				if (value.startsWith("'") && value.endsWith("'"))
					value = value.substring(1, value.length()-1);

				a.add(value);
				if (first)
					key = value;
			}

		} else {
			if (value.startsWith("'") && value.endsWith("'"))
				value = value.substring(1, value.length()-1);

			a.add(value);
			key = value;
		}

		return key;
	}

	/**
	 * Same shape as parse_qdescrs, but "$" is also a delimiter, so "( top $ person )" yields top
	 * and person. No key is returned.
	 */
	protected void parse_oids(Attribute a, StringTokenizer st)
	{
		// Passing new delimiters changes them for the shared tokenizer; the callers' next
		// nextToken(" ") sets them back.
		String value = st.nextToken(" $");

		if (value.startsWith("(")) {
			if (value.equals("("))
				value = st.nextToken(" $");
			else
				value = value.substring(1);

			for (; !value.endsWith(")"); value = st.nextToken(" $")) {
				if (value.startsWith("'") && value.endsWith("'"))
					value = value.substring(1, value.length()-1);
				a.add(value);
			}

			if (!value.equals(")")) {
				value = value.substring(0, value.length() - 1);

				if (value.startsWith("'") && value.endsWith("'"))
					value = value.substring(1, value.length()-1);
				a.add(value);
			}

		} else {
			if (value.startsWith("'") && value.endsWith("'"))
				value = value.substring(1, value.length()-1);
			a.add(value);
		}
	}

	/**
	 * Resolves a slash-separated path one segment per recursion through each node's hash. Paths
	 * must already be uppercased, because keys are stored uppercased. Example:
	 * "CLASSDEFINITION/TOP" finds the CLASSDEFINITION branch, then TOP within it.
	 */
	protected Node locateNode(String name, Node searchRoot)
	{
		Node n = null;

		// An empty path names the starting node itself, which is how "" addresses the context
		// root.
		if (name.length() == 0)
			return searchRoot;

		if (searchRoot == null)
			return null;

		name.toUpperCase();

		int i = name.indexOf('/');
		if (i >= 0) {
			String subName = name.substring(0, i);
			name = name.substring(i + 1);
			// A trailing slash, as in "CLASSDEFINITION/", resolves to nothing.
			if (name.length() == 0)
				return null;

			n = (Node)searchRoot.hash.get(subName);
		} else {
			n = (Node)searchRoot.hash.get(name);
		}
		if (n == null)
			return null;

		if (i < 0)
			return n;

		return locateNode(name, n);
	}

	/**
	 * Returns a copy of orig limited to the IDs in list, added into a. A null list copies every
	 * attribute, replacing a; a null orig returns a unchanged. IDs absent from orig are skipped.
	 */
	protected Attributes buildAttributes(Attributes orig,
			String[] list, Attributes a)
	{
		if (orig != null) {
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					Attribute oneAttr = orig.get(list[i]);
					if (oneAttr != null)
						a.put((Attribute)oneAttr.clone());
				}
			} else {
				a = (Attributes)orig.clone();
			}
		}

		return a;
	}

	/**
	 * A name that does not resolve gives an empty attribute set rather than an exception.
	 */
	public Attributes getAttributes(String name, String[] which)
	{
		BasicAttributes a = new BasicAttributes(true);
		Node n = null;

		n = locateNode(name.toUpperCase(), top);

		if (n == null)
			return a;

		return buildAttributes(n.attrs, which, a);
	}

	public Attributes getAttributes(Name name, String[] which)
	{
		return getAttributes(name.toString(), which);
	}

	public Attributes getAttributes(String name)
	{
		return getAttributes(name, null);
	}

	public Attributes getAttributes(Name name)
	{
		return getAttributes(name.toString(), null);
	}

	/**
	 * The schema tree is read-only here: modify, bind, rebind, createSubcontext and the schema
	 * getters all throw.
	 */
	public void modifyAttributes(Name name, int mod_op, Attributes attrs)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void modifyAttributes(String name, int mod_op, Attributes attrs)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void modifyAttributes(Name name, ModificationItem[] mods)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void modifyAttributes(String name, ModificationItem[] mods)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void bind(Name name, Object obj, Attributes attrs)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void bind(String name, Object obj, Attributes attrs)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void bind(Name name, Object obj)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void bind(String name, Object obj)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void rebind(Name name, Object obj, Attributes attrs)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void rebind(String name, Object obj, Attributes attrs)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void rebind(Name name, Object obj)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void rebind(String name, Object obj)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public DirContext createSubcontext(Name name, Attributes attrs)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public DirContext createSubcontext(String name, Attributes attrs)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public DirContext getSchema(Name name)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public DirContext getSchema(String name)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public DirContext getSchemaClassDefinition(Name name)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public DirContext getSchemaClassDefinition(String name) throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	/**
	 * Turns an LDAP filter string into prefix tokens appended to filterTokens. Example:
	 * "(&(NAME=cn)(SUP=top))" gives "&", "=", "NAME", "cn", "=", "SUP", "top", "&END". "!" is
	 * followed by its single operand with no end marker, and each comparison gives operator,
	 * attribute, value.
	 */
	protected Vector parseFilter(String filter, Vector filterTokens)
		throws NamingException
	{
		filter = filter.trim();

		if (filter.startsWith("(") && filter.endsWith(")")) {
			filter = filter.substring(1, filter.length()-1).trim();

			// The first character after the outer parenthesis decides between a compound filter
			// and a single comparison.
			String left = filter.substring(0, 1);
			if (left.equals("&") || left.equals("|")
				|| left.equals("!")) {

				filterTokens.addElement(left);

				filter = filter.substring(1);

				int count = 0;
				while (filter.length() > 0) {
					if (filter.charAt(0) != '(')
						throw new InvalidSearchFilterException();

					// find the closing parenthesis of this sub-filter
					int level = 1;
					int index = 1;

					// Counts nesting depth to find where the current sub-filter closes. If the
					// parentheses never balance, charAt runs past the end and throws
					// StringIndexOutOfBoundsException.
					while (level > 0) {
						char c = filter.charAt(index);

						if (c == '(')
							level++;
						else if (c == ')')
							level--;
						index++;
					}

					parseFilter(filter.substring(0, index), filterTokens);

					filter = filter.substring(index).trim();
					count++;
				}

				// "&" and "|" need at least two operands, and "!" needs exactly one.
				if ((left.equals("&") || left.equals("|"))
						&& count <= 1)
					throw new InvalidSearchFilterException();

				if ((left.equals("&") || left.equals("|")))
					filterTokens.addElement(
							new StringBuilder(String.valueOf(left))
							.append("END").toString());

				if (left.equals("!") && count != 1)
					throw new InvalidSearchFilterException();
			} else {
				// Two-character operators are tried before "=", so "(cn>=m)" is split at ">="
				// (index 2) into ">=", "cn", "m" rather than at the "=".
				String[] leftOpArr = { "<=", ">=", "~=", "=" };
				int index2 = -1;

				int i;
				for (i = 0; i < leftOpArr.length; i++) {
					index2 = filter.indexOf(leftOpArr[i]);
					// A match at index 0 has an empty attribute name, so it is skipped and the
					// next operator is tried.
					if (index2 > 0)
						break;
				}

				if (index2 > 0) {
					filterTokens.addElement(leftOpArr[i]);
					filterTokens.addElement(
							filter.substring(0, index2).trim());
					filterTokens.addElement(
							filter.substring(
								leftOpArr[i].length() + index2).trim());

				} else {
					throw new InvalidSearchFilterException();
				}
			}
		} else {
			throw new InvalidSearchFilterException();
		}

		return filterTokens;
	}

	/**
	 * Turns matching attributes into an "&" ... "&END" token list with one equality test per
	 * value. For {cn: a, b}, this gives "&", "=", "cn", "a", "=", "cn", "b", "&END". Null or empty
	 * input gives an empty list, which filterMatch treats as matching everything.
	 */
	protected Vector buildFilter(Attributes matchAttrs)
		throws NamingException
	{
		Vector v = new Vector();

		if (matchAttrs == null)
			return v;

		if (matchAttrs.size() == 0)
			return v;

		NamingEnumeration e = matchAttrs.getAll();
		v.addElement("&");

		while (e.hasMoreElements()) {
			Attribute a = (Attribute)e.next();
			NamingEnumeration ne = a.getAll();

			while (ne.hasMoreElements()) {
				v.addElement("=");
				v.addElement(a.getID());
				v.addElement((String)ne.nextElement());
			}
		}

		v.addElement("&END");
		return v;
	}

	/**
	 * Evaluates one prefix expression whose operator op has already been read, consuming its
	 * operands from e. Comparisons uppercase both sides and succeed when any value of the
	 * attribute satisfies them. Attribute lookup follows the case rule of a, which is
	 * case-insensitive for this class's nodes.
	 */
	protected boolean expressionMatch(Attributes a, String op, Enumeration e)
		throws NamingException
	{
		if (op.equals("=") || op.equals("~=")) {
			String key = (String)e.nextElement();
			String value = ((String)e.nextElement()).toUpperCase();

			Attribute attr = a.get(key);
			if (attr == null)
				return false;

			// "~=" becomes a containment test by wrapping the value in "*"; for example, "~=TOP"
			// matches the value "STOPPER".
			if (op.equals("~="))
				value = new StringBuilder("*").append(value).append("*")
					.toString();

			// A lone "*" is a presence test: any node having the attribute matches.
			if (value.equals("*")) {
				return true;
			} else if (value.indexOf('*') >= 0) {
				// match each value against the '*'-separated pieces in order
				Enumeration ee = attr.getAll();
				while (ee.hasMoreElements()) {
					int start = 0;
					int last = 0;

					String attrValue = ((String)ee.nextElement())
						.toUpperCase();

					// Example: "*TOP*" against "TOPMOST". Here start=1 and last=4; indexOf("TOP")
					// gives 0, and i moves to 3. The final piece is "", and "MOST" ends with "",
					// so it matches. For "C*N" against "COMMON", the prefix "C" passes, i=1, and
					// "OMMON" ends with "N".
					if (value.charAt(0) == '*') {
						start = 1;
						last = value.indexOf('*', 1);
					} else {
						start = 0;
						last = value.indexOf('*', 1);
					}

					int i = 0;
					while (last != -1) {
						if (start == 0) {
							if (!attrValue.startsWith(value.substring(0, last)))
								break;
							i = last;
						} else {
							// Each middle piece must occur at or after the end of the previous
							// one, which keeps the pieces in order.
							i = attrValue.indexOf(
									value.substring(start, last), i);

							if (i < 0)
								break;

							i += last - start;
						}

						start = last + 1;
						last = value.indexOf('*', start);
					}

					// An early break leaves last != -1 or i < 0, so this value fails and the next
					// value is tried.
					if ((i < 0) || (last != -1))
						continue;
					// Text after the final '*' must end the value. When the pattern ends in '*',
					// that text is empty and any remainder passes.
					if (attrValue.substring(i).endsWith(
								value.substring(start)))
						return true;
				}

				return false;

			} else {
				// Without wildcards, the test is exact equality ignoring case.
				Enumeration ee = attr.getAll();

				while (ee.hasMoreElements()) {
					if (((String)ee.nextElement()).toUpperCase()
							.compareTo(value) == 0)
						return true;
				}

				return false;
			}

		} else if (op.equals(">=")) {
			// Ordering uses String.compareTo on uppercased text, so "10" sorts before "9".
			String key = (String)e.nextElement();
			String value = ((String)e.nextElement()).toUpperCase();

			Attribute attr = a.get(key);
			if (attr == null)
				return false;

			Enumeration ee = attr.getAll();

			while (ee.hasMoreElements()) {
				if (((String)ee.nextElement()).toUpperCase()
						.compareTo(value) >= 0)
					return true;
			}

			return false;

		} else if (op.equals("<=")) {
			String key = (String)e.nextElement();
			String value = ((String)e.nextElement()).toUpperCase();

			Attribute attr = a.get(key);
			if (attr == null)
				return false;

			Enumeration ee = attr.getAll();

			while (ee.hasMoreElements()) {
				if (((String)ee.nextElement()).toUpperCase()
						.compareTo(value) <= 0)
					return true;
			}

			return false;

		} else if (op.equals("&")) {
			boolean allMatch = true;

			// Every operand is evaluated even after a mismatch, so e is left just past "&END" for
			// the caller.
			while (true) {
				String op2 = (String)e.nextElement();
				if (op2.equals("&END"))
					return allMatch;

				if (!expressionMatch(a, op2, e))
					allMatch = false;
			}
		} else if (op.equals("|")) {
			// As with "&", every operand up to "|END" is evaluated so that e ends past the marker.
			boolean foundMatch = false;

			while (true) {
				String op2 = (String)e.nextElement();
				if (op2.equals("|END"))
					break;

				if (expressionMatch(a, op2, e))
					foundMatch = true;
			}

			return foundMatch;

		} else if (op.equals("!")) {
			// "!" has no end marker and consumes exactly one sub-expression.
			String op2 = (String)e.nextElement();
			return !expressionMatch(a, op2, e);
		} else {
			throw new InvalidSearchFilterException();
		}
	}

	/**
	 * Evaluates the whole token list against one node's attributes. Consecutive top-level
	 * expressions must all match, and an empty list matches any node with non-null attributes.
	 */
	protected boolean filterMatch(Attributes a, Enumeration e)
		throws NamingException
	{
		if (a == null)
			return false;

		while (e.hasMoreElements()) {
			String op = (String)e.nextElement();
			if (!expressionMatch(a, op, e))
				return false;
		}

		return true;
	}

	/**
	 * Depth-first walk that adds each matching node under a name built from parent and the node's
	 * name. The scopes are the SearchControls constants: 0 tests only n, 1 tests n's direct
	 * children, and 2 tests n and everything below it.
	 */
	protected void searchTree(String parent, Node n, Vector filter,
			SearchControls cons, LDAPNamingEnumeration results)
		throws NamingException
	{
		Attributes nodeAttrs = null;

		// The context root's name is "", so its children appear under their own names, for example
		// "ClassDefinition".
		String name = parent.length() == 0 ? new String(n.name)
			: new StringBuilder(String.valueOf(parent))
				.append("/").append(n.name).toString();

		// With one-level scope the starting node itself is never reported.
		if ((cons.getSearchScope() != 1)
				&& (filterMatch(n.attrs, filter.elements()))) {

			// Attributes are built only for returning type 2, the type set by search; list and
			// listBindings pass null.
			if (results.getReturningType() == 2) {
				nodeAttrs = new BasicAttributes(true);
				nodeAttrs = buildAttributes(n.attrs, cons.getReturningAttributes(),
						nodeAttrs);
			}

			results.addSchema(this, name, nodeAttrs);
		}

		if (cons.getSearchScope() == 0)
			return;

		if (n.hash == null)
			return;

		// Switching to object scope makes each child test only itself and return. This changes
		// cons, so callers pass their own copy.
		if (cons.getSearchScope() == 1)
			cons.setSearchScope(0);

		Enumeration e = n.hash.elements();
		while (e.hasMoreElements())
			searchTree(name, (Node)e.nextElement(), filter, cons, results);
	}

	/**
	 * The caller's controls are copied because searchTree changes the scope. Null controls take
	 * SearchControls' defaults, which are one-level scope.
	 */
	public NamingEnumeration search(String name, String filter,
			SearchControls cons)
		throws NamingException
	{
		SearchControls lSearchCtrls = null;
		if (cons == null) {
			lSearchCtrls = new SearchControls();
		} else {
			lSearchCtrls = new SearchControls(cons.getSearchScope(),
					cons.getCountLimit(), cons.getTimeLimit(),
					cons.getReturningAttributes(), cons.getReturningObjFlag(),
					cons.getDerefLinkFlag());
		}

		LDAPNamingEnumeration results = new LDAPNamingEnumeration(lSearchCtrls,
				parser.parse(name), false);
		// The results are marked with returning type 2, so searchTree attaches the requested
		// attributes to each match.
		results.putReturningType((byte)2);

		Node n = locateNode(name.toUpperCase(), top);
		if (n == null)
			return results;

		searchTree("", n, parseFilter(filter, new Vector()), lSearchCtrls,
				results);

		return results;
	}

	public NamingEnumeration search(Name name, String filter,
			SearchControls cons)
		throws NamingException
	{
		return search(name.toString(), filter, cons);
	}

	public NamingEnumeration search(String name, Attributes matchAttributes,
			String[] attributesToReturn)
		throws NamingException
	{
		// A default SearchControls gives one-level scope, so only the direct children of the named
		// node are tested.
		SearchControls lSearchCtrls = new SearchControls();
		if (attributesToReturn != null)
			lSearchCtrls.setReturningAttributes(attributesToReturn);

		LDAPNamingEnumeration results = new LDAPNamingEnumeration(lSearchCtrls,
				parser.parse(name), false);
		results.putReturningType((byte)2);

		Node n = locateNode(name.toUpperCase(), top);
		if (n == null)
			return results;

		searchTree("", n, buildFilter(matchAttributes), lSearchCtrls, results);

		return results;
	}

	public NamingEnumeration search(Name name, Attributes matchAttributes,
			String[] attributesToReturn)
		throws NamingException
	{
		return search(name.toString(), matchAttributes, attributesToReturn);
	}

	public NamingEnumeration search(String name, Attributes matchAttributes)
		throws NamingException
	{
		return search(name, matchAttributes, null);
	}

	public NamingEnumeration search(Name name, Attributes matchAttributes)
		throws NamingException
	{
		return search(name.toString(), matchAttributes, null);
	}

	public NamingEnumeration search(Name name, String filter, Object[] filterArgs,
			SearchControls cons)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public NamingEnumeration search(String name, String filter,
			Object[] filterArgs, SearchControls cons)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	/**
	 * Never fails: an unknown name gives a context over an empty tree.
	 */
	public Object lookup(String name)
	{
		return new LDAPSchemaCtx(name, this);
	}

	public Object lookup(Name name)
	{
		return lookup(name.toString());
	}

	public void unbind(Name name)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void unbind(String name)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void rename(Name oldName, Name newName)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void rename(String oldName, String newName)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	/**
	 * Lists the direct children of the named node. With an empty filter, every child whose
	 * attributes are non-null is reported, and no attributes are attached.
	 */
	public NamingEnumeration list(String name)
		throws NamingException
	{
		SearchControls lSearchCtrls = new SearchControls();
		lSearchCtrls.setSearchScope(1);

		LDAPNamingEnumeration results = new LDAPNamingEnumeration(lSearchCtrls,
				parser.parse(name), false);
		results.putReturningType((byte)0);

		Node n = locateNode(name.toUpperCase(), top);
		if (n == null) {
			return results;
		}

		searchTree("", n, new Vector(), lSearchCtrls, results);

		return results;
	}

	public NamingEnumeration list(Name name)
		throws NamingException
	{
		return list(name.toString());
	}

	public NamingEnumeration listBindings(String name)
		throws NamingException
	{
		SearchControls lSearchCtrls = new SearchControls();
		// Same walk as list but with the object flag set and returning type 1.
		lSearchCtrls.setReturningObjFlag(true);
		lSearchCtrls.setSearchScope(1);

		LDAPNamingEnumeration results = new LDAPNamingEnumeration(lSearchCtrls,
				parser.parse(name), false);
		results.putReturningType((byte)1);

		Node n = locateNode(name.toUpperCase(), top);
		if (n == null) {
			return results;
		}

		searchTree("", n, new Vector(), lSearchCtrls, results);

		return results;
	}

	public NamingEnumeration listBindings(Name name)
		throws NamingException
	{
		return listBindings(name.toString());
	}

	public void destroySubcontext(Name name)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public void destroySubcontext(String name)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public Context createSubcontext(Name name)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public Context createSubcontext(String name)
		throws NamingException
	{
		throw new OperationNotSupportedException();
	}

	public Object lookupLink(String name)
	{
		return lookup(name);
	}

	public Object lookupLink(Name name)
	{
		return lookup(name.toString());
	}

	public NameParser getNameParser(String name)
	{
		return new LDAPSchemaNameParser();
	}

	public NameParser getNameParser(Name name)
	{
		return new LDAPSchemaNameParser();
	}

	/**
	 * Joins with "/" after trimming both parts. For example, name "TOP" and prefix
	 * "CLASSDEFINITION" give "CLASSDEFINITION/TOP", and an empty name returns the trimmed prefix.
	 */
	public String composeName(String name, String prefix)
	{
		String _name = new String(prefix.trim());
		prefix = name.trim();

		if (prefix.length() != 0)
			if (_name.length() != 0) {
				_name = new StringBuilder(String.valueOf(_name))
					.append('/').append(prefix).toString();
			} else {
				_name = prefix;
			}

		return _name;
	}

	/**
	 * Concatenates the components of prefix followed by name into a new CompositeName.
	 */
	public Name composeName(Name name, Name prefix)
		throws NamingException
	{
		CompositeName _name = new CompositeName();

		_name.addAll(prefix);
		_name.addAll(name);

		return _name;
	}

	/**
	 * Returns the previous value for key, or null, as Hashtable.put does.
	 */
	public Object addToEnvironment(String key, Object value)
	{
		return env.put(key, value);
	}

	public Object removeFromEnvironment(String key)
	{
		return env.remove(key);
	}

	/**
	 * Returns a shallow copy, so changes to it do not reach this context.
	 */
	public Hashtable getEnvironment()
	{
		return (Hashtable)env.clone();
	}

	/**
	 * This context reports no name in the namespace and always returns null.
	 */
	public String getNameInNamespace()
	{
		return null;
	}
}
