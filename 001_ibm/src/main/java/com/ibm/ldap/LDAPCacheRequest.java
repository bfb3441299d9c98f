package com.ibm.ldap;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NamingException;

/**
 * Cache key for one search, and equal requests must produce equal hashes for Hashtable lookups in
 * LDAPCache.
 */
public class LDAPCacheRequest implements Serializable {

	/*****************************************************************************************

	 REQUEST INFORMATION

	 *****************************************************************************************/

	/** host string */
	private String host;
	/** port to be used on host server */
	private int port;
	/** distinguished name of the binder */
	private String bindDN;
	/** distinguished name of the search base */
	private Name dn;
	/** search filter */
	private String filter;
	/** search scope */
	private int scope;
	/** dereference aliasing type */
	private int derefAliases;
	/** attributes to be retrieved returns all attributes if null */
	private String[] attributes;
	/** ldap controls */
	private LDAPControl[] controls;
	/** Hashcode for the request determined by all previous variables */
	private int hash;
	/** expire time */
	private Calendar expireTime;

	/**
	 * 
	 * Constructor - create a LDAPCacheRequest
	 * 
	 * @param host
	 *            host string (must be!)
	 * @param port
	 *            port to be used on host server
	 * @param bindDN
	 *            distinguished name of the binder
	 * @param dn
	 *            distinguished name of search base
	 * @param filter
	 *            search filter
	 * @param scope
	 *            search scope
	 * @param derefAliases
	 *            dereference aliasing type
	 * @param attributes
	 *            String[] contains the attribute names (null for all)
	 * @param controls
	 *            contains the LDAPControls (null if none)
	 */

	LDAPCacheRequest(String host, int port, String bindDN, String dn,
			String filter, int scope, int derefAliases, String[] attributes,
			LDAPControl[] controls) throws NamingException {
		// create our own copy of all the data,
		// do not use a reference back to the original if means the request
		// could change. Have to be strict in copying objects from the
		// heap, that is why strings ahdn arrays are created anew.

		this.host = new String(host);
		// Host, bindDN and filter must be non-null, as new String throws NullPointerException
		// otherwise.
		this.port = port;

		this.bindDN = new String(bindDN);
		// The base DN is parsed as a case-insensitive compound name, so DNs differing only in case
		// or surrounding blanks compare equal.
		this.dn = createDNName(dn);

		this.filter = new String(filter);

		this.scope = scope;
		this.derefAliases = derefAliases;

		// Attributes are copied element by element so later changes to the caller's array cannot
		// alter the key.
		if (attributes != null) {
			this.attributes = new String[attributes.length];
			for (int i = 0; i < attributes.length; i++)
				this.attributes[i] = new String(attributes[i]);
		}

		if (controls != null) {
			this.controls = new LDAPControl[controls.length];
			// Controls are cloned for the same reason; a null element would throw
			// NullPointerException.
			for (int i = 0; i < controls.length; i++)
				this.controls[i] = (LDAPControl) controls[i].clone();
		}

                // The hash is computed once because every field it covers is fixed after
                // construction.
                rehash();
        }
        
        private void rehash()
        {
		// calcuate hash value over all the entry

		hash = host.hashCode() ^ port ^ bindDN.hashCode() ^ dn.hashCode()
				^ filter.hashCode() ^ scope ^ derefAliases;

		if (attributes != null)
			for (int i = 0; i < attributes.length; i++)
				hash ^= attributes[i].hashCode();

		if (controls != null)
			for (int i = 0; i < controls.length; i++)
				hash ^= controls[i].hashCode();
	}

	// this function returns the hash code assigned during the creation of the
	// object
	// so we do not have to recompute it every time.
	public int hashCode() {
		return hash;
	}

	// MUST be overided in order to use the cache request as the key in
	// the hash table (see LDAPCache class)

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof LDAPCacheRequest))
			return false;

		LDAPCacheRequest req = (LDAPCacheRequest) obj;

		// check a big heap of fields
		if (!dn.equals(req.dn))
			return false;
		if (!filter.equals(req.filter))
			return false;
		if (!bindDN.equals(req.bindDN))
			return false;
		if (!host.equals(req.host))
			return false;
		if (port != req.port)
			return false;

		if (scope != req.scope)
			return false;
		if (derefAliases != req.derefAliases)
			return false;

		if (attributes != null) {
			if (req.attributes == null)
				return false;
			if (attributes.length != req.attributes.length)
				return false;
			// Attribute names are compared case-sensitively and in order, so {"cn","sn"} and
			// {"sn","cn"} are different keys.
			for (int i = 0; i < attributes.length; i++)
				if (!attributes[i].equals(req.attributes[i]))
					return false;
		} else if (req.attributes != null)
			return false;

		if (controls != null) {
			if (req.controls == null)
				return false;
			if (controls.length != req.controls.length)
				return false;
			for (int i = 0; i < controls.length; i++)
				if (!controls[i].equals(req.controls[i]))
					return false;
		} else if (req.controls != null)
			return false;

		return true;
	}

	/*
	 * Turn a String into a Name
	 * 
	 * @param base String
	 * 
	 * @returns Name returns a compound name (part of JNDI)
	 */

	private CompoundName createDNName(String _base) throws NamingException {
		// create Name for this base dn around
		Properties props = new Properties();
		// These properties describe an LDAP-style DN, read right to left and split on commas.
		props.put("jndi.syntax.direction", "right_to_left");
		props.put("jndi.syntax.separator", ",");
		props.put("jndi.syntax.ignorecase", "true");
		props.put("jndi.syntax.beginquote", "\"");
		props.put("jndi.syntax.separator.ava", "+");
		props.put("jndi.syntax.separator.typeval", "=");
		props.put("jndi.syntax.escape", "\\");
		props.put("jndi.syntax.trimblanks", "true");
		return new CompoundName(_base, props);
	}

	/**
	 * Assign a time when this entry expires
	 * 
	 * @param result
	 *            contains ttl information and creates a expire time
	 */

	void putExpireTime(LDAPCacheResult result) {
		this.expireTime = result.getExpireTime();
	}
    
	/**
	 * hasExpired
	 * 
	 * @return true - result has expired - get rid of it false - result is valid
	 */

	boolean hasExpired() {
		// the normal way
		if (expireTime == null)
			return false;
		return expireTime.before(Calendar.getInstance());
	}

	/** Encode an entire URL search attr* */

	public String toString()
	{
		StringBuffer out = new StringBuffer();

		// all the main stuff
		out.append(host + ":" + port + " (" + bindDN + ")/" + dn.toString()
				+ "?");

		// attributes
		if (attributes != null)
			for (int i = 0; i < attributes.length; i++) {
				if (i > 0)
					out.append(",");
				out.append(attributes[i]);
			}
		out.append("?" + scope + "?" + filter + "?");

		// add the rubble
		out.append("{deref:" + derefAliases);

		out.append(";controls:" + (controls == null ? "no" : "yes"));

		out.append(";expireTime:"
				+ (expireTime == null ? "none" : expireTime.getTime()
						.toString()));

		out.append(";hash:" + hash + "}");

		return out.toString();
	}
} // public class LDAPCacheRequest
