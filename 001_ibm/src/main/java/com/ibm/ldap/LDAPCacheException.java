package com.ibm.ldap;

import javax.naming.NamingException;

/**
 * This class implements LDAP Cache exceptions
 */

public class LDAPCacheException extends NamingException {

	/**
	 * Constructs an instance of LDAPCacheException.
	 * 
	 * @see NamingException
	 */
	public LDAPCacheException() {
	}

	/**
	 * Constructs an instance of LDAPCacheException.
	 * 
	 * @param mesg the detail message
	 */
	public LDAPCacheException(String mesg) {
		// The message becomes the NamingException explanation.
		super(mesg);
	}

}
