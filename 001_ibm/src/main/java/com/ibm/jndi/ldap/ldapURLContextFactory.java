/*
 * Builds LDAPCtx contexts for JNDI URL lookups: the public getObjectInstance turns the Hashtable
 * environment into Properties via LDAPCtxFactory.getProp and passes the object to a private
 * overload, ignoring name and ctx.
 */
package com.ibm.jndi.ldap;

import com.ibm.jndi.LDAPCtx;
import com.ibm.jndi.LDAPCtxFactory;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

public class ldapURLContextFactory implements ObjectFactory {
	static final String IBM_1997 = "Licensed Materials - Property of Acme Systems. (C) Copyright Acme Systems 1997. All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";
	public Object getObjectInstance(Object obj, Name name, Context ctx,
			Hashtable env) throws Exception {
		return (getObjectInstance(obj, LDAPCtxFactory.getProp(env)));
	}
	private Object getObjectInstance(Object ref, Properties env)
			throws Exception {
		// A null object yields LDAPCtx(false, env, null); any other object must be a String, or
		// the cast throws ClassCastException.
		if (ref == null)
			return new LDAPCtx(false, env, null);
		return new LDAPCtx(true, env, (String) ref);
	}
}
