package com.ibm.jndi;

import java.net.MalformedURLException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.naming.CompoundName;
import javax.naming.NameParser;
import javax.naming.NamingException;

/*
 * This is the URL parser for LDAP.
 *
 * ldapurl        = scheme "://" [hostport] ["/" [dn ["?" [attributes]
 *                  ["?" [scope] ["?" [filter] ["?" extensions]]]]]] 
 * scheme         = "ldap" | "ldaps"
 * hostport       = hostname [":" port] 
 * hostname       = *[ domainlabel "." ] domainlabel | "IP address" 
 * domainlabel    = alphadigit | alphadigit *[ alphadigitdash ] alphadigit
 * port           = number
 * dn             = dn-value
 * attributes     = attributeType 
 * scope          = "base" | "one" | "sub"
 * filter         = filter
 * extensions     = extensionType
 */
class LDAPNameParser implements NameParser {

	private String host;
	private int port;
	private String dn;
	private String filter;
	/**
	 * 0 is base, 1 is one level and 2 is subtree; parse resets it to 0 and parseScope changes it.
	 */
	private int scope;
	/**
	 * Stays null unless the URL has an attribute part.
	 */
	private String[] Attrs;
	private boolean ssl;

	private static final String Letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final String digits = "0123456789";
	private static final char dash = '-';
	/**
	 * These characters may not appear raw in the DN part of a URL.
	 */
	private static final String mustEscape = "?/{}\\^~[]`\"<>#";
	/**
	 * This set omits '~', '<' and '>' because LDAP filter operators such as "~=", "<=" and ">="
	 * use them.
	 */
	private static final String mustEscapeFilter = "?/{}\\^[]`\"#";

	/**
	 * The defaults match the plain ldap scheme.
	 */
	public LDAPNameParser() {
		port = 389;
		host = "localhost";
	}

	/**
	 * Any two parsers compare equal, whatever state they hold.
	 */
	public boolean equals(Object o) {
		return (o instanceof LDAPNameParser);
	}

	public javax.naming.Name parse(String url) throws NamingException {

		host = "localhost";
		dn = null;
		filter = null;
		Attrs = null;
		scope = 0; // base

		StringTokenizer st;
		int ldapPos = 0;

		try {
			if (url.regionMatches(true, 0, "ldaps://", 0, 8)) {
				port = 636;
				ssl = true;
				ldapPos = 8;
			} else if (url.regionMatches(true, 0, "ldap://", 0, 7)) {
				port = 389;
				ssl = false;
				ldapPos = 7;
			} else {
				// Input without a scheme, such as "cn=a,o=b", is parsed only as a DN.
				return (createDNName(url));
			}
			String rest = url.substring(ldapPos);
			if (rest.equals(":") || rest.equals(":/"))
				throw new javax.naming.InvalidNameException(
						com.ibm.jndi.util.Msg
								.getString("LDAPNameParser.MalformedLdapURL"));
			if (url.length() == ldapPos || rest.equals("/")) { // Done - just a
																// ldap-url
				return (createURLName(url));
			}
			if ((st = hostPort(rest)) != null) { // continue parsing, but we
													// have an
				// URL name
				parseRest(st);
				return (createURLName(url));
			} else { // return the DN name minus the scheme header
				return (createURLName(rest));
			}

		} catch (MalformedURLException mux) {
			throw new javax.naming.InvalidNameException(mux.getMessage());
		}

	}

	/**
	 * The DN syntax splits on ',' and reads right to left, so "cn=a, o=b" has "o=b" as component
	 * 0. '+' joins the values of a multi-valued RDN, '=' splits type from value and '\' escapes.
	 * Case is ignored and blanks are trimmed.
	 */
	private javax.naming.CompoundName createDNName(String name)
			throws NamingException {
		java.util.Properties syntax = new java.util.Properties();
		syntax.put("jndi.syntax.direction", "right_to_left");
		syntax.put("jndi.syntax.separator", ",");
		syntax.put("jndi.syntax.ignorecase", "true");
		syntax.put("jndi.syntax.separator.ava", "+");
		syntax.put("jndi.syntax.separator.typeval", "=");
		syntax.put("jndi.syntax.escape", "\\");
		syntax.put("jndi.syntax.trimblanks", "true");
		return (new CompoundName(name, syntax));
	}

	/**
	 * The URL syntax splits the name on '?' and reads left to right.
	 */
	private javax.naming.CompoundName createURLName(String name)
			throws NamingException {
		java.util.Properties syntax = new java.util.Properties();
		syntax.put("jndi.syntax.direction", "left_to_right");
		syntax.put("jndi.syntax.separator", "?");
		syntax.put("jndi.syntax.ignorecase", "true");
		syntax.put("jndi.syntax.trimblanks", "true");
		return (new CompoundName(name, syntax));
	}

	// returns null when no tokens are left or only a trailing "?" remains
	private String nextToken(StringTokenizer st) {
		if (!st.hasMoreTokens())
			return (null);
		String result = st.nextToken();
		if (result.equals("?") && !st.hasMoreTokens())
			return (null);
		return (result);
	}

	/*
	 * parses dn, attributes, scope, filter and extensions of the URL
	 */
	private void parseRest(StringTokenizer st) throws MalformedURLException {
		String tmp;

		// Passing "?" here also changes the tokenizer's delimiters to '?' for every later token.
		tmp = st.nextToken("?"); // look for DN
		if (!tmp.equals("?")) { // DN given
			if (!validScheme(mustEscape, tmp))
				throw new MalformedURLException();

			dn = dec_url(tmp);
			if ((tmp = nextToken(st)) == null)
				return;
		}

		if ((tmp = nextToken(st)) == null)
			return;
		if (!tmp.equals("?")) { // attribute specificed
			if (!parseAttrs(dec_url(tmp)))
				throw new MalformedURLException(
						com.ibm.jndi.util.Msg.getString(
								"LDAPNameParser.InvalidAttributePartInURL"));
			if ((tmp = nextToken(st)) == null)
				return;
		}

		if ((tmp = nextToken(st)) == null)
			return;
		if (!tmp.equals("?")) { // scope given
			tmp = dec_url(tmp);
			if (!parseScope(tmp))
				throw new MalformedURLException(
						com.ibm.jndi.util.Msg.getString(
								"LDAPNameParser.InvalidScopePartInURL"));

			if ((tmp = nextToken(st)) == null)
				return;
		}

		if ((tmp = nextToken(st)) == null)
			return;
		if (!tmp.equals("?")) { // filter given
			if (!parseFilter(tmp))
				throw new MalformedURLException(
						com.ibm.jndi.util.Msg.getString(
								"LDAPNameParser.InvalidFilterPartInURL"));
			filter = dec_url(tmp);
			if ((tmp = nextToken(st)) == null)
				return;
		}

		if ((tmp = nextToken(st)) != null)
			return;
		if (!parseExtensions(dec_url(tmp)))
			throw new MalformedURLException();
	}

	/**
	 * The decoded filter must be wrapped in parentheses, so "%28cn=x%29" passes as "(cn=x)". The
	 * forbidden-character check runs on the raw, undecoded text.
	 */
	private boolean parseFilter(String filter) {
		String newFilter = dec_url(filter);
		if (newFilter.endsWith(")") && newFilter.startsWith("(")
				&& this.validScheme(mustEscapeFilter, filter)) {
			return (true);
		}
		return (false);
	}

	/**
	 * The scope name is matched ignoring case. "base" leaves scope at the 0 set in parse, and "?"
	 * is accepted without change.
	 */
	private boolean parseScope(String tmpscope) {
		if (tmpscope.equals("?"))
			return (true);
		if (tmpscope.equalsIgnoreCase("one"))
			scope = 1; // one level
		else if (tmpscope.equalsIgnoreCase("sub"))
			scope = 2; // subtree
		else if (!tmpscope.equalsIgnoreCase("base"))
			return (false);
		return (true);
	}

	private boolean parseExtensions(String ext) {
		StringTokenizer st = new StringTokenizer(ext, ",");
		if (st.hasMoreTokens())
			return (false);
		return (true);
	}

	/**
	 * Attrs is sized to the number of tokens split on ',' and '?', so "cn,userCertificate;binary"
	 * gives two entries. The first invalid name returns false, and parseRest then throws.
	 */
	private boolean parseAttrs(String tmpAttrs) {
		if (tmpAttrs.equals("?"))
			return (true);
		int i = 0;
		StringTokenizer st = new StringTokenizer(tmpAttrs, ",?");
		Attrs = new String[st.countTokens()];
		while (st.hasMoreTokens()) {
			String attr = st.nextToken();
			if (!validAttr(attr))
				return (false);
			Attrs[i++] = attr;
		}
		return (true);
	}

	/**
	 * The name part must start with a letter and hold only letters, digits and '-'. After ';' the
	 * only option accepted is "binary", in any case.
	 */
	private boolean validAttr(String attr) {
		char c;
		// attrdesc = AttributeType [ ";" "binary" ]
		// AttributeType = alpha *( alphaNum | "-")
		if (Letters.indexOf(attr.charAt(0)) < 0)
			return (false);
		StringTokenizer st = new StringTokenizer(attr, ";");
		String temp = st.nextToken();
		for (int i = 0; i < temp.length(); i++) {
			c = temp.charAt(i);
			if (Letters.indexOf(c) != -1 || digits.indexOf(c) != -1
					|| dash == c)
				continue;
			else
				return (false);
		}
		if (st.countTokens() == 0)
			return (true);
		temp = st.nextToken();
		if (!temp.equalsIgnoreCase("binary"))
			return (false);
		return (true);
	}

	/**
	 * Each '%' with the two hex digits after it becomes one char, e.g. "%2C" gives (2<<4)|12 = 44,
	 * which is ','. Every other character is copied as it is.
	 */
	private String dec_url(String str) {
		StringBuffer result = new StringBuffer();
		char c;
		final int i = -1;
		for (int n = 0, len = str.length(); n < len; n++)
			switch (c = str.charAt(n)) {
			case '%':
				// next two are a hex byte
				n++;
				result.append((char) ((fr_hex(str.charAt(n)) << 4)
						| fr_hex(str.charAt(++n))));
				break;
			default:
				result.append(c);
			}
		return (result.toString());
	}

	/**
	 * Digits map to 0-9 and letters of either case map to 10 plus their offset from 'a', so 'F'
	 * gives 15. The mask keeps the low four bits.
	 */
	private int fr_hex(int hex) {
		if (Character.isDigit((char) hex))
			hex = hex - '0';
		else
			hex = 10 + (Character.toLowerCase((char) hex) - 'a');
		return (hex & 0x0f);
	}

	/**
	 * Returns false as soon as any character of value appears in key; an empty value passes.
	 */
	private boolean validScheme(String key, String value) {
		for (int i = 0; i < value.length(); i++) {
			if (key.indexOf(value.charAt(i)) >= 0)
				return (false);
		}
		return (true);
	}

	// look for [host] [:port] [/dn]
	private StringTokenizer hostPort(String rest) throws MalformedURLException {
		StringTokenizer st = new StringTokenizer(rest, ":/", true);
		String tmp = st.nextToken();
		if (tmp.equals("/")) { // no host
			tmp = st.nextToken();
			st = new StringTokenizer(tmp, ":/", true);
			return (st); // dn parsing
		} else if (tmp.equals(":")) { // no hosthame, but port given
			tmp = st.nextToken();
			try {
				port = Integer.parseInt(tmp);
			} catch (NumberFormatException nfe) {
				throw new MalformedURLException();
			}
		} else {
			host = tmp;
		}
		// now look at optional port
		if (!st.hasMoreTokens())
			return (null); // done
		tmp = st.nextToken();
		// For "h:1/cn=a" this reads port 1 and then requires "/" before the DN.
		if (tmp.equals(":")) { // yep was port
			try {
				port = Integer.parseInt(st.nextToken());
				if (!st.hasMoreTokens())
					return (null);
				if (!st.nextToken().equals("/"))
					throw new MalformedURLException();
			} catch (NumberFormatException nfe) {
				throw new MalformedURLException();
			} catch (NoSuchElementException nee) {
				throw new MalformedURLException();
			}
		}
		if (!st.hasMoreTokens())
			return (null);
		return (st); // remaining is the dn part
	}

	/**
	 * Each getter reports state from the most recent parse call on this instance.
	 */
	int getPort() {
		return port;
	}

	String getHost() {
		return host;
	}

	int getScope() {
		return scope;
	}

	String getDn() {
		return dn;
	}

	String getFilter() {
		return filter;
	}

	String[] getAttrs() {
		return Attrs;
	}

	boolean getIsSSL() {
		return ssl;
	}

}
