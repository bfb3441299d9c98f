package com.ibm.ldap;

import java.net.MalformedURLException;
import java.util.StringTokenizer;

public class LDAPURLParser {
    /**
     * Marks that no scope was given; getScope reports it as 0 and getURL leaves the scope section
     * empty.
     */
    static final int INVALID_SCOPE = -1;
    
    private static final String mustEscape = "?/{}\\^~[]`\"<>#";
    /**
     * Unlike mustEscape, this set lacks '~', '<' and '>', so a filter such as "(age>=3)" is
     * accepted and written back without escaping.
     */
    private static final String mustEscapeFilter = "?/{}\\^[]`\"#";

    String url;
    boolean ssl;
    String host;
    int port;

    /**
     * Set only when the URL names a port; the default 389 or 636 leaves it false.
     */
    boolean explicitPort;
    String dn;
    String[] attributes;
    int scope;
    String filter;
    
    public LDAPURLParser() {
	  initialize();
    }

    /**
     * Parses at once, so the object is never built from a URL that fails the checks in parseURL.
     */
    public LDAPURLParser(String ldapUrl) throws MalformedURLException {
	  parseURL(ldapUrl);
    }
    
    private void initialize() {
    	url = null;
    	ssl = false;
    	host = null;
    	port = 0;
	    explicitPort = false;
	    dn = null;
	    attributes = null;
	    scope = INVALID_SCOPE;
	    filter = null;
    }

    /**
     * The forbidden check runs on raw characters before escapes are decoded, so "%3F" is accepted
     * and yields '?' while a literal '?' throws. For example, "a%2Cb" becomes "a,b".
     */
    private String dec_url(String s, String forbidden) throws MalformedURLException {
        StringBuffer sb = new StringBuffer();
        int n = s.length();
  
        for (int i = 0; i < n; i++) {
            char ch = s.charAt(i);
            if (forbidden.indexOf(ch) >= 0) {
                throw new MalformedURLException(url);
            }
            else if (ch == '%') {
                // The two characters after '%' give the high and low nibble, so "%41" becomes
                // 0x41. Anything else after the '%' is malformed.
                if (i + 2 >= n || Character.digit(s.charAt(i + 1), 16) < 0 || Character.digit(s.charAt(i + 2), 16) < 0)
                    throw new MalformedURLException(url);
                ch = (char) (Character.digit(s.charAt(++i), 16) << 4);
                ch |= Character.digit(s.charAt(++i), 16);
                sb.append(ch);
            }
            else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
    
    /**
     * StringTokenizer skips empty tokens, so "cn,,sn" gives two names and an empty string gives a
     * zero-length array.
     */
    private void parseAttributes(String s) {
        StringTokenizer tokenizer = new StringTokenizer(s, ",");
        attributes = new String[tokenizer.countTokens()];

        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            attributes[i++] = tokenizer.nextToken();
        }
    }

    // base = 0, one = 1, sub = 2
    private void parseScope(String s) throws MalformedURLException {
        // Matching ignores case, so "SUB" gives 2; empty or any other text makes the URL
        // malformed.
        if (s.equalsIgnoreCase("one"))
            scope = 1;
        else if (s.equalsIgnoreCase("sub"))
            scope = 2;
        else if (s.equalsIgnoreCase("base"))
            scope = 0;
        else
            throw new MalformedURLException(url);
    }
    
    /**
     * On exception, fields set before the failing section keep their values. On success, sections
     * that are absent keep the values set by initialize.
     */
    public void parseURL(String ldapUrl) throws MalformedURLException {
        int start;
        initialize();
        url = ldapUrl.trim();
        
	// Only the scheme is compared case-insensitively. The scheme picks the default port that an
	// explicit ":port" later overrides.
	if (url.regionMatches(true, 0, "ldaps://", 0, 8)) {
	    port = 636;
	    ssl = true;
	    start = 8;
	}
	else if (url.regionMatches(true, 0, "ldap://", 0, 7)) {
	    port = 389;
	    ssl = false;
	    start = 7;
	}
	else {
            throw new MalformedURLException(ldapUrl);
	}
	
    	String tmp = url.substring(start);
	if ((tmp == null) || (tmp.length() == 0))
	    return;
	
	// Delimiters come back as tokens, so the code can tell a port separator from the start of the
	// DN.
	StringTokenizer tokenizer = new StringTokenizer(tmp, ":/", true);
	String token = tokenizer.nextToken();
	
	if (token.equals("/") || token.equals(":")) {
	    // The host name wasn't specified.
	    host = null;
	}
	else {
	    host = token;
	    if (!tokenizer.hasMoreTokens())	// no port, no "/"
		return;
	    token = tokenizer.nextToken();	// get next token
	}
	
	if (token.equals(":")) {
	    // parse the port number next
	    try {
		port = Integer.parseInt(tokenizer.nextToken());
		explicitPort = true;
	    } catch (NumberFormatException e) {
		throw new MalformedURLException(ldapUrl);
	    }	
	    
	    if (!tokenizer.hasMoreTokens())  // no DN, no "/"
		return;
	    token = tokenizer.nextToken();
	}
	
	if (!token.equals("/"))	// the delimiter between host and DN
	    throw new MalformedURLException(ldapUrl);
	if (!tokenizer.hasMoreTokens())	// has tokens
	    return;
	// Switching the delimiter set to "?" lets the DN hold ':' and '/' and be read as one token.
	// A '?' straight after the '/' means the DN part is empty, so dn stays null.
	token = tokenizer.nextToken("?");
	if (!token.equals("?")) {
	    dn = dec_url(token, mustEscape);

	    // attributes part
	    if (!tokenizer.hasMoreTokens())	// has tokens
		return;
	    if (!tokenizer.nextToken().equals("?"))	// the delimiter 
		throw new MalformedURLException(ldapUrl);
	}
	if (!tokenizer.hasMoreTokens())
	    return;
	token = tokenizer.nextToken();
	if (!token.equals("?")) {
	    // Decoding runs before splitting, so an escaped "%2C" inside a name also acts as a
	    // separator.
	    parseAttributes(dec_url(token, mustEscape));
	    if (!tokenizer.hasMoreTokens())
		return;
	    if (!tokenizer.nextToken().equals("?"))
		throw new MalformedURLException(ldapUrl);
	}
	
	// scope part
	if (!tokenizer.hasMoreTokens())	// has tokens
	    return;
	token = tokenizer.nextToken();
	if (!token.equals("?")) {
	    parseScope(dec_url(token, mustEscape));
	    if (!tokenizer.hasMoreTokens())
		return;
	    if (!tokenizer.nextToken().equals("?"))
		throw new MalformedURLException(ldapUrl);
	}

	// filter part
	if (!tokenizer.hasMoreTokens())	// has tokens
	    return;
	token = tokenizer.nextToken();
	if (!token.equals("?")) {
	    // The decoded filter must be wrapped in parentheses, so "cn=a" is rejected while "(cn=a)"
	    // is accepted.
	    filter = dec_url(token, mustEscapeFilter);
	    // check if the filter is in the right format
	    if (!(filter.startsWith("(") && filter.endsWith(")")))
		throw new MalformedURLException(ldapUrl);
	    if (!tokenizer.hasMoreTokens())
		return;
	    if (!tokenizer.nextToken().equals("?"))
		throw new MalformedURLException(ldapUrl);
	}

	// the extension part is ignored
	if (!tokenizer.hasMoreTokens())
	    return;
    }

    /**
     * A null host means none was written in the URL, and the caller gets "localhost" in its place.
     */
    public String getHost() {
	if (host == null)
	    return "localhost";
	return new String(host);
    }
    
    public int getPort() {
	return port;
    }

    public boolean isSSL() {
	return ssl;
    }

    public String getDN() {
	if (dn == null)
	    return null;
	return new String(dn);
    }
    
    public String[] getAttributes() {
	if (attributes == null)
	    return null;
	
	// The clone is a new array, so callers can replace its entries without changing this parser's
	// list.
	return attributes.clone();
    }
    
    /**
     * An absent scope is reported as 0, the base value used by parseScope.
     */
    public int getScope() {
	if (scope == INVALID_SCOPE)
	    return 0;
	return scope;
    }

    public String getFilter() {
	if (filter == null)
	    return null;
	return new String(filter);
    }

    public String getURLString() {
	if (url == null)
	    return null;
	return new String(url);
    }
    
    /**
     * Each listed character becomes '%' plus two lowercase hex digits from its low byte; for
     * example, '#' (0x23) becomes "%23".
     */
    private String escapeStr(char[] attr, String mustEscape) {
  	char[] hexDigits = {
	    '0', '1', '2', '3', '4', '5', '6', '7',
	    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' 
	};
	StringBuffer s = new StringBuffer();
	
	for (int i = 0; i < attr.length; i++) {
	    if (mustEscape.indexOf(attr[i]) >= 0) {
		s.append('%');
		s.append(hexDigits[(attr[i] & 0xf0) >> 4]);
		s.append(hexDigits[attr[i] & 0x0f]);
	    }
	    else {
		s.append(attr[i]);
	    }
	}
	return s.toString();
    }

    public String getURL() {
	final String[] scopePrefix = { "base", "one", "sub" };
	StringBuffer sb = new StringBuffer();

	sb.append(ssl ? "ldaps://" : "ldap://");
	if (host != null) {
	    sb.append(host);
	    sb.append(':');
	    sb.append(port);
	}
	
	if (dn == null && attributes == null && 
	    scope == INVALID_SCOPE && filter == null)
	    return sb.toString();
	
	sb.append('/');
	sb.append(escapeStr(dn.toCharArray(), mustEscape));
	
	if (attributes == null && scope == INVALID_SCOPE && filter == null)
	    return sb.toString();
	sb.append('?');
	
	if (attributes != null) {
	    for (int i = 0; i < attributes.length; i++) {
		if (i > 0)
		    sb.append(',');
		sb.append(escapeStr(attributes[i].toCharArray(), mustEscape));
	    }
	}
	
	if (scope == INVALID_SCOPE && filter == null)
	    return sb.toString();
	sb.append('?');
	
	if (scope != INVALID_SCOPE) {
	    // scope here is 0, 1 or 2, which indexes scopePrefix directly.
	    sb.append(scopePrefix[scope]);
	}
	
	if (filter != null) {
	    sb.append('?');
	    sb.append(escapeStr(filter.toCharArray(), mustEscapeFilter));
	}

	return sb.toString();
    }
}
