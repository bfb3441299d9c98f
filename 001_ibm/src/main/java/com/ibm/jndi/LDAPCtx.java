package com.ibm.jndi;

import com.ibm.asn1.ASN1Exception;
import com.ibm.ldap.LDAP;
import com.ibm.ldap.LDAPCacheControl;
import com.ibm.ldap.LDAPControl;
import com.ibm.ldap.LDAPException;
import com.ibm.ldap.LDAPReferralException;
import com.ibm.ldap.LDAPURLParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.Binding;
import javax.naming.CannotProceedException;
import javax.naming.CommunicationException;
import javax.naming.CompoundName;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.InsufficientResourcesException;
import javax.naming.InvalidNameException;
import javax.naming.LimitExceededException;
import javax.naming.LinkException;
import javax.naming.LinkLoopException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Lightweight Directory Access Protocol Context implementation.
 *
 * This class implements the <code>javax.naming.directory.DirContext</code>
 * interface on top of <code>com.ibm.ldap.LDAP</code>.
 *
 * This class is not intended to be directly called by the user.
 * To make a connection to an LDAP server, simply do the following:
 *
 * <pre>
 *		import java.util.*;
 *		import javax.naming.Context;
 *
 *		Hashtable env = new Hashtable(11);
 *		env.put(Context.INITIAL_CONTEXT_FACTORY,
 *			"com.ibm.jndi.LDAPCtxFactory");
 *		env.put(Context.PROVIDER_URL, "ldap://ldap.example:389");
 *		env.put(Context.SECURITY_PRINCIPAL, "cn=admin, o=example");
 *		env.put(Context.SECURITY_CREDENTIALS, "password");
 *		Context ctx = new InitialDirContext(env);
 * </pre>
 */

public class LDAPCtx implements DirContext {
    private static final String version = "IBM SecureWay JNDI LDAP Toolkit - Version 1.2.0 (10/06/99)";

    /**
     * The maximum number of referral hops to follow.
     *
     * The default is 10.
     */
    public static final String REFERRAL_LIMIT = "java.naming.ldap.referral.limit";

    /** Referral Bind property.
     *
     * "true" or "false"; controls whether a bind is done when following referrals.
     *
     * The default is "true." */
    public static final String REFERRAL_BIND = "java.naming.ldap.referral.bind";

    /**
     * If "true" and the protocol version is 3, no bind is done after
     * connecting.
     */
    public static final String NOBIND = "java.naming.ldap.noBind";

    /**
     * The LDAP protocol version, given as an integer string (eg. "2").
     *
     * If not set, version 3 is used, stepping down to version 2 when the
     * server reports a protocol error on bind.
     */
    public static final String LDAP_VERSION = "java.naming.ldap.version";

    /**
     * The SASL bind mechanism passed to the bind call.
     */
    public static final String SECURITY_SASL = "java.naming.security.sasl";

    /**
     * The SSL keyring passed to the connection.
     */
    public static final String SECURITY_SSL_KEYRING = "java.naming.security.ssl.keyring";

    /**
     * The SSL authentication setting passed to the connection.
     */
    public static final String SECURITY_SSL_AUTHENTICATION = "java.naming.security.ssl.authentication";

    /**
     * The SSL ciphers passed to the connection.
     */
    public static final String SECURITY_SSL_CIPHERS = "java.naming.security.ssl.ciphers";

    /**
     * The control structures to pass on to the server in the specified order.
     * This may be specified either as a single LDAPControl object or an array of
     * LDAPControl objects.
     */
    public static final String SERVER_CONTROL = "java.naming.control.server";

    /**
     * LDAP local caching control (an LDAPCacheControl).
     */
    public static final String CACHE_CONTROL = "java.naming.control.cache";

    /**
     * Controls aliasing in the directory.
     *
     * java.naming.ldap.derefAliases should be "never," "always," "searching,"
     * or "finding."  "Always" is the default.
     */
    public static final String LDAP_DEREFALIASES = "java.naming.ldap.derefAliases";

    /**
     * Set in the environment after a successful bind to the authorization
     * identity reported by the connection.
     */
    public static final String AUTHORIZATION_IDENTITY = "java.naming.authorization.identity";

    /**
     * A space separated list of attribute names to treat as binary
     * attributes, in addition to the default ones.
     */
    public static final String ATTRIBUTES_BINARY = "java.naming.ldap.attributes.binary";

    private boolean Bound = true;
    private boolean useURL = false;
    private LDAPNameParser parser = new LDAPNameParser();
    private LDAPURLParser urlParser = new LDAPURLParser();
    private Properties prop;
    private boolean ignoreReferral = false;
    private boolean autoStepDown;

    boolean ssl = false;
    private String host = "localhost";
    private int port = 389;
    private LDAP ops;
    private int derefAliases = 3;

    String dn;
    String filter;
    SearchControls cons;
    private Boolean deleteRDN;


    /**
     * Construct a new LDAP Context.  The environment is used to indicate the
     * hostname and portnumber for the connection.  In addition, SSL and basic
     * authentication information is supplied through the environment
     *
     * @param env A hashtable of configuration parameters
     *
     * @exception NamingException if some of the parameters are illegal
     *
     */

    public LDAPCtx (Properties env) throws NamingException {

	parseRes ();				// parse resources
	parseProps (env);			// parse properties
	if (Bound)
	    LDAPInit ();

    }

    /**
     * Construct a new LDAP Context.  This is used to create temporary contexts
     * of the same type as an existing one.
     *
     * @param me A previously created LDAP Context
     * @param env A hashtable of per-instance configuration parameters
     *
     * @exception NamingException if some of the parameters are illegal
     */

    public LDAPCtx (LDAPCtx me, Properties env) throws NamingException {

	// The copied dn, filter and cons replace what parseProps derived, so the new context shares
	// this one's base and defaults but has its own connection.
	this (env);
	this.dn = me.dn;
	this.filter = me.filter;
	this.cons = me.cons;
    }

    /**
     * Construct a new LDAP Context.  The environment is used to indicate the
     * hostname and portnumber for the connection.  In addition, SSL and basic
     * authentication information is supplied through the environment.
     *
     * @param connection True if the connection is to be created immediately
     * @param env A hashtable of configuration parameters
     *
     * @exception NamingException if some of the parameters are illegal
     *
     */

    public LDAPCtx (boolean connection, Properties env, String DN) throws NamingException {
	// Bound is set before parseProps so that the constructor skips LDAPInit when no connection is
	// wanted.
	Bound = connection;

	parseRes ();				// parse resources
	// A DN argument overrides the provider URL in the caller's own Properties object, which is
	// kept rather than copied.
	if (DN != null)
	    env.put (Context.PROVIDER_URL, DN);
	// This constructor always treats names as LDAP URLs.
	useURL = true;
	parseProps (env);			// parse properties
	if (Bound)
	    LDAPInit ();

    }

    private void parseRes () throws NamingException {
	// nothing to parse
    }

    private void putLDAPVersion (String version)
    {
	int v = 3;

	if (version != null) {
	    v = Integer.parseInt (version);
	    autoStepDown = false;
	} else {				// default to v3, may step down to v2
	    autoStepDown = true;
	}
	ops.setVersion (v);
    }


    private void putCache (LDAPCacheControl ca)
	throws NamingException
    {
	ops.setCache (ca);
    }


    private void putControls (Object controls)
	throws NamingException
    {
	try {
	    // An array is passed as a whole and any other value is cast to a single control, so a
	    // wrong type fails with ClassCastException.
	    if (controls instanceof LDAPControl []) {
		ops.setServerControl ((LDAPControl[]) controls);
		return;
	    }

	    ops.setServerControl ((LDAPControl) controls);
	} catch (IOException e) {
	    throw new NamingException (e.toString ());
	}
    }


    private void putDerefAliases (String derefAliases)
    {
	if (derefAliases == null)
	    derefAliases = "always";

	// The stored numbers are the LDAP derefAliases enumeration: 0 never, 1 in searching, 2 finding
	// the base object, 3 always.
	if (derefAliases.equalsIgnoreCase ("always"))
	    this.derefAliases = 3;
	else if (derefAliases.equalsIgnoreCase ("never"))
	    this.derefAliases = 0;
	else if (derefAliases.equalsIgnoreCase ("searching"))
	    this.derefAliases = 1;
	else if (derefAliases.equalsIgnoreCase ("finding"))
	    this.derefAliases = 2;
	else
	    throw new IllegalArgumentException ("derefAliases");
    }

    private void putBatchSize (String b)
    {
	if (b == null)
	    ops.setBatchSize (1);
	else
	    ops.setBatchSize (Integer.parseInt (b));
    }

    private void putBinaryAttributes (String attrs)
    {
	ops.setBinaryAttributes (LDAP.DFLT_BINARY_ATTRS);

	if (attrs == null)
	    return;

	// Names are split on single spaces. Those names are added after the default binary attribute
	// list, which is always reset first.
	StringTokenizer st = new StringTokenizer (attrs, " ");
	if (st.countTokens() == 0)
	    return;

	String ats[] = new String [st.countTokens()];
	int i = 0;
	while (st.hasMoreTokens ()) {
	    ats [i++] = st.nextToken ();
	}
	ops.appendBinaryAttributes (ats);
    }

    private void putReferral (String value)
    {
	// A null value means the property was removed, which restores the default "follow".
	if (value == null || value.equals ("follow")) {
	    ignoreReferral = false;
	    ops.setChaseReferral (true);
	} else if (value.equals ("throw")) {
	    ignoreReferral = false;
	    ops.setChaseReferral (false);
	} else if (value.equals ("ignore")) {
	    ignoreReferral = true;
	    ops.setChaseReferral (false);
	} else {
	    throw new IllegalArgumentException ("Illegal value for java.naming.referral property.");
	}
    }

    private void putReferralLimit (String limit)
    {
	if (limit == null)
	    ops.setReferralHopLimit (10);
	else
	    ops.setReferralHopLimit (Integer.parseInt (limit));
    }

    private void putReferralBind (String option)
    {
	if (option == null || option.equalsIgnoreCase ("true"))
	    ops.setReferralBind (true);
	else if (option.equalsIgnoreCase ("false"))
	    ops.setReferralBind (false);
	else
	    throw new IllegalArgumentException (REFERRAL_BIND);
    }

    private void putDeleteRDN (String option)
    {
	if (option == null)
	    deleteRDN = new Boolean (true);
	else if (option.equalsIgnoreCase ("true"))
	    deleteRDN = new Boolean (true);
	else if (option.equalsIgnoreCase ("false"))
	    deleteRDN = new Boolean (false);
	else
	    throw new IllegalArgumentException ("java.naming.ldap.deleteRDN");
    }

    /**
     * Only recognised keys reach the connection; any other key is just stored in the environment.
     * Values must have the type each setter casts to, or a ClassCastException results.
     */
    private void putProperty (String k, Object v)
	throws NamingException
    {
	if (k.equals (SERVER_CONTROL)) {
	    putControls (v);
	} else if (k.equals (LDAP_VERSION)) {
	    putLDAPVersion ((String) v);
	} else if (k.equals (CACHE_CONTROL)) {
	    putCache ((LDAPCacheControl) v);
	} else if (k.equals (LDAP_DEREFALIASES)) {
	    putDerefAliases ((String) v);
	} else if (k.equals (DirContext.BATCHSIZE)) {
	    putBatchSize ((String) v);
	} else if (k.equals (ATTRIBUTES_BINARY)) {
	    putBinaryAttributes ((String) v);
	} else if (k.equals (Context.REFERRAL)) {
	    putReferral ((String) v);
	} else if (k.equals (REFERRAL_LIMIT)) {
	    putReferralLimit ((String)v);
	} else if (k.equals (REFERRAL_BIND)) {
	    putReferralBind ((String) v);
	} else if (k.equals ("java.naming.ldap.deleteRDN")) {
	    putDeleteRDN ((String) v);
	}
    }


    /*
     * Parse Environment Properties.
     *
     * Remembers the environment and takes host, port, SSL and base DN
     * from the provider URL.
     *
     * This code is not synchronized.
     */
    private void parseProps (Properties props)
	throws NamingException
    {
	// The caller's Properties object is kept, not copied, so later changes through
	// addToEnvironment are visible to the caller.
	prop = props;				// remember the new ones

	// Parse out the provider URL.
	String providerURL = prop.getProperty (Context.PROVIDER_URL);
	if (providerURL != null) {
	    try {
		urlParser.parseURL (providerURL);
	    } catch (MalformedURLException e) {
		throw new InvalidNameException (e.getMessage ());
	    }
	    ssl = urlParser.isSSL ();
	    host = urlParser.getHost ();
	    port = urlParser.getPort ();
	    dn = urlParser.getDN ();
	}
    }


    /**
     * Get the environment Hashtable for this context.
     * The returned Hashtable is a reference, not a clone, of the
     * environment Hashtable for this context. Do not modify the Hashtable.
     *
     * Instead use addToEnvironment () or removeFromEnvironment ().
     */
    public Hashtable getEnvironment() throws NamingException {
	return prop;
    }

    /**
     * Return the version for this package (later used for loading)
     */
    static public final String getVersion () {
	return new String (version);
    }

    /**
     * Adds a new environment property to the environment of this
     * context. If the property is already defined in the environment,
     * then it is replaced.
     *
     * @param propName The non-null name of the property
     * @param propVal The non-null value of the property
     * @return The environment of this context.
     * @exception NamingException Illegal argument
     */
    public Object addToEnvironment(String propName, Object propVal)
	throws NamingException
    {
	// The value is stored before it is applied. An illegal value stays in the environment even
	// though the setter threw.
	prop.put (propName, propVal);
	putProperty (propName, propVal);

	return prop;
    }

    /**
     * Removes an environment property from the  environment of
     * this context.
     *
     * @param propName The non-null name of the property
     * @return The environment of this context.
     * @exception NamingException if call fails
     */
    public Object removeFromEnvironment(String propName)
	throws NamingException
    {
	prop.remove (propName);
	// Applying null makes each setter fall back to its default.
	putProperty (propName, null);
	return prop;
    }


    /**
     * Bind the LDAP channel
     */
    private void LDAPInit ()
	throws NamingException
    {
	ops = new LDAP ();

	// apply the existing environment
	putLDAPVersion (prop.getProperty (LDAP_VERSION, null));
	putControls (prop.get (SERVER_CONTROL));
	putCache ((LDAPCacheControl) prop.get (CACHE_CONTROL));
	putDerefAliases (prop.getProperty (LDAP_DEREFALIASES));
	putBatchSize (prop.getProperty (DirContext.BATCHSIZE));
	String temp = prop.getProperty (ATTRIBUTES_BINARY);
	if (temp != null)
	    putBinaryAttributes (temp);
	putReferral (prop.getProperty (Context.REFERRAL));
	putReferralLimit (prop.getProperty (REFERRAL_LIMIT));
	putReferralBind (prop.getProperty (REFERRAL_BIND));

	try {
	    if (ssl) {
		String keyring = prop.getProperty (SECURITY_SSL_KEYRING, null);
		String authentication = prop.getProperty (SECURITY_SSL_AUTHENTICATION, null);
		String cipher = prop.getProperty (SECURITY_SSL_CIPHERS, null);

		ops.connect (host, port, keyring, authentication, cipher);
	    } else {
		ops.connect (host, port);
	    }

	    // check if we have to bind

	    if (ops.getVersion () == 3) {
		String s = prop.getProperty (NOBIND);

		if (s == null)
		    s = prop.getProperty (NOBIND.toLowerCase (), "false");

		// With version 3 and noBind "true" (also looked up under the all-lowercase key), the
		// connection stays anonymous and no authorization identity is recorded.
		if (s.equalsIgnoreCase ("true")) // no bind
		    return;
	    }


	    String sasl = prop.getProperty (SECURITY_SASL, null);
	    String username = prop.getProperty (Context.SECURITY_PRINCIPAL, "");
	    String auth = prop.getProperty (Context.SECURITY_AUTHENTICATION, null);
	    String password = prop.getProperty (Context.SECURITY_CREDENTIALS, null);
	    try {
		ops.bind (sasl, username, password, auth);
	    } catch (LDAPException e) {
		// step down to v2 only on a protocol error with the default version
		if (e.getResultCode() != 2) {
		    throw e;
		}
		// Step down only when version 3 was chosen by default. If the caller set LDAP_VERSION
		// explicitly, the protocol error is passed on.
		if (ops.getVersion() != 3 || !autoStepDown)
		    throw e;		// got proto error for some reason

		// A version 2 retry is only attempted with no SASL mechanism or with the simple bind
		// class; any other mechanism keeps the original error.
		if (sasl != null && !sasl.equals ("com.ibm.ldap.LDAPSimpleBind"))
		    throw e;		// only ldapsimplebind supported for v2

		// Going through addToEnvironment records version "2" in the environment and sets it on the
		// connection before the second bind. autoStepDown becomes false, so a later failure is not
		// retried again.
		addToEnvironment (LDAP_VERSION, "2");
		ops.bind (sasl, username, password, auth);
	    }
	    prop.put (AUTHORIZATION_IDENTITY, ops.getAuthorizationIdentity ());

	} catch (ClassNotFoundException e) {
	    throw new ConfigurationException (e.toString ());
	} catch (InstantiationException e) {
	    throw new ConfigurationException (e.toString ());
	} catch (IllegalAccessException e) {
	    throw new ConfigurationException (e.toString ());
	} catch (Exception e) {	// internal error
	    // Everything else, including bind failures rethrown above, is mapped to a NamingException
	    // by result code. The connection that a failed bind leaves open is closed first.
	    try {
		ops.unbind ();
	    } catch (Exception ex) {
	    }
	    LDAPCtx.generateNamingException (e, ignoreReferral, prop);
	}
    }

    /**
     * Close this context.
     *
     * @exception NamingException if the context is already closed
     */
    public void close()
	throws NamingException
    {
	try {
	    // Any failure while unbinding is turned into a NamingException with referrals ignored; ops
	    // is cleared only if no exception is thrown.
	    ops.unbind();
	} catch (Exception e) {
	    generateNamingException (e, true, null);
	}

	ops = null;
    }


    /*
     * Compose a string on this context (relative) and the string supplied
     */
    private String relDn (String name)
    {
	// The relative name comes first because LDAP DNs list the most specific RDN first. For
	// example, "cn=a" under "o=x" becomes "cn=a,o=x".
	if (dn == null || dn.equals ("")) {
	    return name;
	} else if (name == null || name.equals ("")) {
	    return dn;
	} else {
	    return name + ',' + dn;
	}
    }

    /*
     * Process a URL
     */
    private String doURL (String name)
	throws NamingException
    {
	try {
	    urlParser.parseURL (name);
	} catch (MalformedURLException e) {
	    throw new InvalidNameException (e.getMessage ());
	}

	// URL parsing replaces the context-wide cons and filter, so each URL operation changes the
	// defaults used by later searches.
	cons = new SearchControls ();
	cons.setSearchScope (urlParser.getScope ());
	cons.setReturningAttributes (urlParser.getAttributes ());
	filter = urlParser.getFilter ();
	if (filter == null)
	    filter = new String ("(objectclass=*)");

	// base
	String base = urlParser.getDN ();
	// When the URL carries no DN, the whole name string is used as the base.
	if (base == null)
	    base = name;

	urlParser.getAttributes ();

	// not connected yet: connect to the URL's server
	if (!Bound) {
	    prop.put (Context.PROVIDER_URL, name);
	    host = urlParser.getHost ();
	    port = urlParser.getPort ();
	    ssl = urlParser.isSSL ();
	    LDAPInit ();
	    Bound = true;
	}
	return base;
    }


    private LDAPNamingEnumeration do_search (String name, String filter, SearchControls cons, byte type, boolean getAttrs)
	throws NamingException
    {
	int oldbatch = 1;

	// In URL mode the name is a full LDAP URL and also sets the scope, attributes and filter.
	// Otherwise it is taken as relative to this context's DN.
	if (useURL)
	    name = doURL (name);
	else
	    name = relDn (name);

	// A null SearchControls falls back to the ones stored by the last doURL call, or copied from
	// the parent context, and to the defaults where there are none.
	if (cons == null)
	    cons = this.cons != null ? this.cons : new SearchControls ();

	LDAPNamingEnumeration e = new LDAPNamingEnumeration (parser.parse (name), type, cons.getReturningObjFlag (), cons.getReturningAttributes (), prop, ignoreReferral, ssl, host, port);
	String[] atts = e.getSearchAttributes ();

	// Reads of a single entry (getAttributes, lookup) force batch size 0 for this search, then
	// restore the previous size. Listing and search calls keep the configured batch size.
	if (getAttrs) {
	    oldbatch = ops.getBatchSize ();
	    ops.setBatchSize (0);
	}

	try {
	    // A filter passed in wins; with a null filter the one left by the last URL parse is used.
	    e.putSearchEnumeration (ops.search (name, cons.getSearchScope (), filter == null ? this.filter : filter, atts, derefAliases, cons.getCountLimit (), (cons.getTimeLimit () + 999) / 1000, false));
	} catch (Exception ex) {
	    LDAPCtx.generateNamingException (ex, ignoreReferral, prop);
	}

	if (getAttrs)
	    ops.setBatchSize (oldbatch);

	return e;
    }

    /**
     * Get attributes of this object.
     */
    public Attributes getAttributes(String name,
				    String[] attributeNames)
	throws NamingException
    {
	SearchControls cons = new SearchControls ();
	cons.setReturningAttributes (attributeNames);
	cons.setSearchScope (SearchControls.OBJECT_SCOPE);
	LDAPNamingEnumeration e = do_search (name, "(objectclass=*)", cons, (byte) 2, true);

	// An object-scope search returns at most the named entry, so the first result holds its
	// attributes.
	return ((SearchResult) e.next()).getAttributes ();
    }

    public Attributes getAttributes(Name name, String[] attrIds)
	throws NamingException
    {
	return getAttributes (name.toString (), attrIds);
    }

    public Attributes getAttributes(String name)
	throws NamingException
    {
	String binaryAttributes[] = null;

	// In URL mode the attribute list from the URL decides which attributes are returned. Otherwise
	// null is passed, which asks for all of them.
	if (useURL) {
	    try {
		urlParser.parseURL (name);
	    } catch (MalformedURLException e) {
		throw new InvalidNameException (e.getMessage ());
	    }
	    binaryAttributes = urlParser.getAttributes ();
	}

	return getAttributes (name, binaryAttributes);
    }

    public Attributes getAttributes(Name name)
	throws NamingException
    {
	return getAttributes (name.toString ());
    }

    /**
     * List bindings in the namespace.
     */
    public NamingEnumeration list(String name) throws NamingException {
	SearchControls cons = new SearchControls ();
	cons.setSearchScope (SearchControls.ONELEVEL_SCOPE);
	return do_search (name, "(objectclass=*)", cons, (byte) 0, false);
    }

    public NamingEnumeration list(Name name)
	throws NamingException
    {
	return list (name.toString ());
    }

    /**
     * List bindings in the namespace (without subtree).
     */
    public NamingEnumeration listBindings(String name) throws NamingException {
	SearchControls cons = new SearchControls ();
	cons.setReturningObjFlag (true);
	cons.setSearchScope (SearchControls.ONELEVEL_SCOPE);
	return do_search (name, "(objectclass=*)", cons, (byte) 1, false);
    }

    public NamingEnumeration listBindings(Name name)
	throws NamingException
    {
	return listBindings (name.toString ());
    }


    /**
     * Look up the object bound to the name with an object scope search.
     */
    public Object lookup(String name)
	throws NamingException
    {
	SearchControls cons = new SearchControls ();
	cons.setReturningObjFlag (true);
	cons.setSearchScope (SearchControls.OBJECT_SCOPE);
	LDAPNamingEnumeration e = do_search (name, "(objectclass=*)", cons, (byte) 1, true);

	return ((Binding) e.next()).getObject ();
    }

    public Object lookup(Name name)
	throws NamingException
    {
	return lookup (name.toString ());
    }

    /**
     * Link resolution.  No support; same as lookup.
     */
    public Object lookupLink(String name)
	throws NamingException
    {
	return lookup (name);
    }

    public Object lookupLink(Name name)
	throws NamingException
    {
	return lookup (name.toString ());
    }

    /**
     * Search with a filter.
     */
    public NamingEnumeration search(String name, String filter, SearchControls cons)
	throws NamingException
    {
	return do_search (name, filter, cons, (byte) 2, false);
    }

    public NamingEnumeration search(Name name, String filter, SearchControls cons)
	throws NamingException
    {
	return search (name.toString (), filter, cons);
    }

    public NamingEnumeration search(Name name, Attributes matchAttrs, String[] attributesToReturn)
	throws NamingException
    {
	return search (name.toString (), matchAttrs, attributesToReturn);
    }

    public NamingEnumeration search(String name, Attributes matchAttrs) throws NamingException {
	return search (name, matchAttrs, null);
    }

    public NamingEnumeration search(Name name, Attributes matchAttrs)
	throws NamingException
    {
	return search (name.toString (), matchAttrs);
    }

    public NamingEnumeration search(String name, Attributes matchAttrs, String[] attributesToReturn)
	throws NamingException
    {
	SearchControls sc = new SearchControls ();
	sc.setReturningAttributes (attributesToReturn);
	return search (name, convertToFilter (matchAttrs), sc);
    }

    public NamingEnumeration search(String name, String filterExpr, Object[] filterArgs, SearchControls cons)
	throws NamingException
    {
	throw new OperationNotSupportedException ();
    }

    public NamingEnumeration search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons)
	throws NamingException
    {
	throw new OperationNotSupportedException ();
    }

    /*
     * Take attributes and convert them to a filter.
     */
    private String convertToFilter (Attributes attrs)
	throws NamingException
    {
	// No attributes to match means every entry matches.
	if (attrs == null || attrs.size() == 0)
	    return new String ("(objectclass=*)");

	// Each attribute value becomes one equality term. Two or more terms are ANDed, for example
	// {cn: a, sn: b} gives "(&(cn=a)(sn=b))"; a single term is returned bare.
	NamingEnumeration e = attrs.getAll();
	String filter = "";
	int count = 0;
	while (e.hasMoreElements()) {
	    Attribute a = (Attribute) e.next();
	    Enumeration values = a.getAll ();
	    String attId = a.getID ();
	    while (values.hasMoreElements()) {
		filter = filter.concat ("(" + attId + "=" + escapeFilterValue (String.valueOf (values.nextElement())) + ")");
		count += 1;
	    }
	}

	if (count > 1) {	// more than one attribute value
	    filter = new String ("(&").concat (filter).concat (")");
	}
	return filter;
    }

    /*
     * Escape the filter special characters of an assertion value.
     */
    private static String escapeFilterValue (String value)
    {
	StringBuffer sb = new StringBuffer (value.length ());
	for (int i = 0; i < value.length (); i++) {
	    char c = value.charAt (i);
	    switch (c) {
	    // The backslash must be escaped too, or an existing "\2a" in a value would be read as an
	    // escape.
	    case '\\': sb.append ("\\5c"); break;
	    case '*':  sb.append ("\\2a"); break;
	    case '(':  sb.append ("\\28"); break;
	    case ')':  sb.append ("\\29"); break;
	    case '\0': sb.append ("\\00"); break;
	    default:   sb.append (c);
	    }
	}
	return sb.toString ();
    }


    void do_add (String name, Attributes attrs)
	throws NamingException
    {
	try {
	    ops.add (name, attrs);
	} catch (Exception e) {		// internal error
	    LDAPCtx.generateNamingException (e, ignoreReferral, prop);
	}
    }

    public DirContext createSubcontext(String name, Attributes attrs)
	throws NamingException
    {
	if (useURL)
	    name = doURL (name);
	else
	    name = relDn (name);

	// The new context gets its own connection and the parent's base settings. Its dn is then the
	// full name of the added entry.
	LDAPCtx newDir = new LDAPCtx (this, prop);
	newDir.do_add (name, attrs);
	newDir.dn = name;

	return newDir;
    }

    public Context createSubcontext(Name name)
	throws NamingException
    {
	return createSubcontext (name.toString ());
    }

    public DirContext createSubcontext(Name name, Attributes attrs)
	throws NamingException
    {
	return createSubcontext (name.toString (), attrs);
    }

    public Context createSubcontext(String name)
	throws NamingException
    {
	return createSubcontext (name, null);
    }

    public void destroySubcontext(String name)
	throws NamingException
    {
	String checkName;

	if (useURL) {
	    name = checkName = doURL (name);
	} else {
	    checkName = name;
	    name = relDn (name);
	}

	try {
	    ops.delete (name);
	} catch (LDAPException e) {
	    // Result code 32 is noSuchObject. Instead of reporting it directly, the parent entry is
	    // read. That read throws NameNotFoundException if the parent is missing too, and otherwise
	    // the delete of a missing leaf returns quietly.
	    if (e.getResultCode() == 32) {
		// check if a prefix exists
		Name l = parser.parse (checkName);

		// A one-component name has no parent to check, so the missing entry is treated as already
		// gone.
		if (l.size () <= 1)
		    return;

		l.remove (l.size () - 1);

		// useURL is cleared so that getAttributes treats the parent as a plain DN rather than
		// parsing it as a URL. It is restored afterwards, also when getAttributes throws.
		boolean u = useURL;
		useURL = false;

		try {
		    getAttributes (l);
		} finally {
		    useURL = u;
		}
	    } else
		LDAPCtx.generateNamingException (e, ignoreReferral, prop);
	} catch (Exception ex) {
	    LDAPCtx.generateNamingException (ex, ignoreReferral, prop);
	}
    }

    public void destroySubcontext(Name name)
	throws NamingException
    {
	destroySubcontext (name.toString ());
    }


    /**
     * Bind call.
     */
    public void bind(String name, Object obj, Attributes attrs)
	throws NamingException
    {
	boolean javaLdapSerializedInfo = false;
	Attributes newAttributes = attrs;
	String target;

	if (useURL)
	    target = doURL (name);
	else
	    target = relDn (name);

	if (obj instanceof DirContext) {
	    // A DirContext is stored by copying its own attributes into the new entry; nothing is
	    // serialized for it.
	    Attributes toCopy = ((DirContext) obj).getAttributes ("");
	    if (toCopy == null)
		;
	    else {
		if (newAttributes == null) {
		    newAttributes = new BasicAttributes ();
		}
		NamingEnumeration e = toCopy.getAll();
		while (e.hasMoreElements ()) {
		    newAttributes.put ((Attribute) e.next());
		}
	    }
	} else if (obj instanceof Serializable) {
	    // append stuff

	    if (attrs == null)
		newAttributes = new BasicAttributes (true);
	    else if (!attrs.isCaseIgnored()) {
		newAttributes = new BasicAttributes(true);
		NamingEnumeration e = attrs.getAll();
		while (e.hasMoreElements ()) {
		    newAttributes.put ((Attribute) e.next());
		}
	    }


	    // provide our own handling for objectclass
	    // try to get the object class from the supplied attributes.
	    Attribute a = newAttributes.remove ("objectclass");
	    if (a != null) {
		boolean foundD = false;

		Enumeration e = a.getAll();

		while (e.hasMoreElements ()) {
		    if (((String) e.nextElement()).equalsIgnoreCase ("javaObject")) {
			foundD = true;
			break;
		    }
		}
		if (!foundD)
		    a.add ("javaObject");
	    } else {
		a = new BasicAttribute ("objectclass");
		a.add ("top");
		a.add ("javaContainer");
		a.add ("javaObject");
		javaLdapSerializedInfo = true;
	    }

	    newAttributes.put (a);

	    // No objectclass was supplied: take cn from the DN if it is missing
	    if (javaLdapSerializedInfo &&
		    (newAttributes.get ("cn") == null && newAttributes.get ("commonName") == null)) {
		// parse DN for RDN type
		StringTokenizer st = new StringTokenizer (target, ",");
		while (st.hasMoreTokens ()) {
		    String s = st.nextToken ();
		    int index = s.indexOf ('=');
		    // Assumes every comma-separated piece contains '='; a piece without one makes
		    // substring throw.
		    String t = s.substring (0, index).trim().toUpperCase();
		    if (t.equals ("CN") || t.equals ("COMMONNAME")) {
			newAttributes.put ("cn", s.substring (index + 1).trim());
		    	break;
		    }
		}
	    }

	    // The class name and serialized bytes are stored as javaClassName and javaSerializedObject
	    // so the entry can be turned back into the object. A write failure is reported as
	    // InvalidAttributesException before anything is sent.
	    newAttributes.put ("javaClassName", obj.getClass().getName());

	    ByteArrayOutputStream bOut = new ByteArrayOutputStream ();
	    try {
		ObjectOutputStream oOut = new ObjectOutputStream (bOut);
		oOut.writeObject (obj);
	    } catch (IOException e) {
		throw new InvalidAttributesException (e.toString ());
	    }
	    newAttributes.put ("javaSerializedObject", bOut.toByteArray());

	}
	do_add (target, newAttributes);
    }

    public void bind(Name name, Object obj, Attributes attrs)
	throws NamingException
    {
	bind (name.toString (), obj, attrs);
    }

    public void bind(String name, Object obj) throws NamingException {
	bind (name, obj, null);
    }

    public void bind(Name name, Object obj)
	throws NamingException
    {
	bind (name.toString (), obj, null);
    }

    /**
     * Rebind call.
     */
    public void rebind(String name, Object obj, Attributes attrs)
	throws NamingException
    {
	// rebind is a delete followed by an add and is not atomic. If the bind fails after the unbind,
	// the old entry is already gone.
	unbind (name);
	bind (name, obj, attrs);
    }

    public void rebind(Name name, Object obj, Attributes attrs)
	throws NamingException
    {
	rebind (name.toString (), obj, attrs);
    }

    public void rebind(String name, Object obj)
	throws NamingException
    {
	rebind (name, obj, null);
    }

    public void rebind(Name name, Object obj)
	throws NamingException
    {
	rebind (name.toString (), obj, null);
    }


    /**
     * Unbind call.
     */
    public void unbind(String name)
	throws NamingException
    {
	destroySubcontext (name);
    }

    public void unbind(Name name)
	throws NamingException
    {
	unbind (name.toString ());
    }


    /**
     * Modify attribute call (JNDI constants).
     */
    public void modifyAttributes(String name, ModificationItem[] items)
	throws NamingException
    {
	if (useURL) {
	    name = doURL (name);
	} else
	    name = relDn (name);

	try {
	    ops.modify (name, items);
	} catch (Exception e) {
	    LDAPCtx.generateNamingException (e, ignoreReferral, prop);
	}
    }

    public void modifyAttributes(Name name, ModificationItem[] items)
	throws NamingException
    {
	modifyAttributes (name.toString (), items);
    }

    public void modifyAttributes(String name, int modOp, Attributes attrs)
	throws NamingException
    {
	int index = 0;

	// Each attribute in the set becomes one ModificationItem with the same operation, in
	// enumeration order.
	NamingEnumeration e = attrs.getAll();
	ModificationItem[] modificationItem = new ModificationItem[attrs.size()];
	while (e.hasMoreElements()) {
	    modificationItem[index++] = new ModificationItem (modOp, (Attribute) e.next());
	}
	modifyAttributes (name, modificationItem);
    }

    public void modifyAttributes(Name name, int modOp, Attributes attrs)
	throws NamingException
    {
	modifyAttributes (name.toString (), modOp, attrs);
    }


    /**
     * Rename call.
     */
    public void rename(String oldName, String newName)
	throws NamingException
    {
	String DN = null;
	CompoundName newP, oldP;

	if (useURL) {
	    oldName = doURL (oldName);
	} else
	    oldName = relDn (oldName);

	oldP = (CompoundName) parser.parse (oldName);
	newP = (CompoundName) parser.parse (relDn (newName));

	// RDN only
	Name newRdn = newP.getSuffix (newP.size() - 1);

	// new superior, only if it differs from the old one
	if (newP.size () > 1) {
	    Name l = newP.getPrefix (newP.size() - 1);
	    if (!l.equals (oldP.getPrefix (oldP.size() - 1)))
		DN = l.toString ();
	}

	// deleteRDN is read from the environment lazily, on the first rename, and defaults to true
	// when unset.
	if (deleteRDN == null)
	    putDeleteRDN (prop.getProperty ("java.naming.ldap.deleteRDN"));

	try {
	    ops.rename (oldP.toString (), newRdn.toString(), DN, deleteRDN);
	} catch (Exception ex) {
	    LDAPCtx.generateNamingException (ex, ignoreReferral, prop);
	}
    }

    public void rename(Name oldName, Name newName)
	throws NamingException
    {
	rename (oldName.toString (), newName.toString ());
    }


// schema stuff

    public DirContext getSchema(String name)
	throws NamingException
    {
	Attributes a;

	// The subschemasubentry attribute of the named entry gives the DN of the schema entry, which
	// is read and wrapped.
	if ((a = getAttributes (name, new String[] {"subschemasubentry"})) == null)
	    return null;

	Attribute sa;

	if ((sa = a.get ("subschemasubentry")) == null)
	    return null;

	String dn = (String) sa.get();

	Attributes s;
	// the definitions are operational attributes of the subschema entry, read by its DN as it is,
	// not under this context's base DN
	String base = this.dn;
	this.dn = null;
	try {
	    s = getAttributes (dn, new String[] {"*", "+"});
	} finally {
	    this.dn = base;
	}
	if (s == null)
	    return null;

	return new LDAPSchemaCtx(s, dn, prop);
    }

    /**
     * Both getSchema overloads go through getAttributes, so a URL name is parsed the same way as
     * for other operations.
     */
    public DirContext getSchema(Name name)
	throws NamingException
    {
	return getSchema (name.toString ());
    }

    public DirContext getSchemaClassDefinition(String name)
	throws NamingException
    {
	DirContext ctx = getSchema ("");
	return (DirContext) ctx.lookup (new StringBuffer ("ClassDefinition").append ("/").append (name).toString());
    }

    public DirContext getSchemaClassDefinition(Name name)
	throws NamingException
    {
	return getSchemaClassDefinition (name.toString());
    }

    public String getNameInNamespace() throws NamingException {
	return dn == null ? "" : dn;
    }

    public NameParser getNameParser(String name) throws NamingException {
	return new LDAPNameParser();
    }

    public NameParser getNameParser(Name name) throws NamingException {
	return new LDAPNameParser();
    }

    public String composeName(String name, String prefix)
	throws NamingException
    {
	CompoundName newP;

	newP = (CompoundName) parser.parse (name);
	// The prefix's RDNs go on the right: composeName("cn=a", "ou=u,o=x") is "cn=a,ou=u,o=x".
	newP.addAll (0, parser.parse (prefix));

	return newP.toString();
    }

    public Name composeName(Name name, Name prefix)
	throws NamingException
    {
	Name result = (Name) name.clone();

	result.addAll (0, prefix);

	return result;

    }

// static handler
    static void generateNamingException (Exception e, boolean ignoreReferral, Properties prop)
	throws NamingException
    {
	if (e instanceof IOException) {
	    throw new CommunicationException (e.toString());
	} else if (e instanceof ASN1Exception) {
	    throw new CommunicationException (e.toString());
	} else if (e instanceof LDAPReferralException) {
	    // With the "ignore" referral setting a referral is swallowed and the caller continues as
	    // if the operation succeeded; every other case here throws.
	    if (ignoreReferral) {
		return;
	    }
	    throw new LDAPRefException ((LDAPReferralException) e, prop);
	} else if (e instanceof LDAPException) {
	    LDAPException le = (LDAPException) e;
	    String s;
	    int code;

	    s = le.getDescription ();
	    String eMessage = le.getErrorMessage ();
	    if (eMessage != null && eMessage.length () > 0) {
		s = s + " [" + eMessage + "]";
	    }

	    code = le.getResultCode();

	    // map LDAP result codes to naming exceptions
	    if (code == 1) {
		throw new CommunicationException (s);
	    } else if (code == 2 || code == 53) {
		throw new CannotProceedException (s);
	    } else if (code == 3) {
		throw new TimeLimitExceededException (s);
	    } else if (code == 4) {
		throw new SizeLimitExceededException (s);
	    } else if (code == 7 || code == 48) {
		throw new AuthenticationNotSupportedException (s);
	    } else if (code == 8 || code == 13 || code == 14 || code == 49) {
		throw new AuthenticationException (s);
	    } else if (code == 11) {
		throw new LimitExceededException (s);
	    } else if (code == 12) {
		throw new ConfigurationException (s);
	    } else if (code == 16) {
		throw new NoSuchAttributeException (s);
	    } else if (code == 17) {
		throw new InvalidAttributeIdentifierException (s);
	    } else if (code == 19) {
		throw new InvalidSearchControlsException (s);
	    } else if (code == 20) {
		throw new AttributeInUseException (s);
	    } else if (code == 21) {
		throw new InvalidAttributeValueException (s);
	    } else if (code == 32) {
		throw new NameNotFoundException (s);
	    } else if (code == 34 || code == 64 || code == 66 || code == 67) {
		throw new InvalidNameException (s);
	    } else if (code == 36) {
		throw new LinkException (s);
	    } else if (code == 50) {
		throw new NoPermissionException (s);
	    } else if (code == 51) {
		throw new InsufficientResourcesException (s);
	    } else if (code == 52) {
		throw new ServiceUnavailableException (s);
	    } else if (code == 54) {
		throw new LinkLoopException (s);
	    } else if (code == 65) {
		throw new SchemaViolationException (s);
	    } else if (code == 68) {
		throw new NameAlreadyBoundException (s);
	    } else if (code == 69) {
		throw new AttributeModificationException (s);
	    } else {
		throw new NamingException (s);
	    }
	} else {
	    throw new NamingException (e.toString());
	}
    }

}// end class LDAPCtx
