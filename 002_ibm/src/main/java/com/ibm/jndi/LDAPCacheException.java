package com.ibm.jndi;

import javax.naming.NamingException;

/**
 * LDAP specific extension to the NamingException class for LDAP cache
 * related error conditions.
 */
 
public class LDAPCacheException
    extends NamingException
{
    /*
     * Constructs a LDAPCacheException with no detailed message. 
     */
    public LDAPCacheException()
    {
	super();
    }
    /*
     * Constructs a LDAPCacheException with the specified detailed message.
     * @param explanation A possibly null string containing additional detail about this exception.
     */
    public LDAPCacheException(String explanation)
    {
	super(explanation);
    }
}
