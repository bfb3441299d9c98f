/*
 * Creates LDAPCtx contexts for JNDI, both as an initial context factory and as an object factory.
 * Each entry point first turns the given Hashtable environment into a Properties copy through
 * getProp, then passes it to an LDAPCtx constructor. That is the one-argument form for an initial
 * context, a three-argument form for getObjectInstance(Properties), and a form taking an existing
 * LDAPCtx for a reference object; the Name and Context arguments go unused.
 */
package com.ibm.jndi;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.ObjectFactory;

public class LDAPCtxFactory implements ObjectFactory, InitialContextFactory
{
	
  static final String IBM_1997 =
    "Licensed Materials - Property of IBM. "+
    "(C) Copyright IBM Corp. 1997. All Rights Reserved. "+
    "US Government Users Restricted Rights - Use, "+
    "duplication or disclosure restricted by GSA ADP "+
    "Schedule Contract with IBM Corp.";
  
  public Context getInitialContext(Hashtable env) throws NamingException
  {
    return getInitialContext(getProp(env));
  }

  public static Properties getProp (Hashtable env)
  {
  	// make a copy; JNDI hands in a plain Hashtable
  	Properties p = new Properties();
  	// Properties extends Hashtable, so putAll copies every entry, including non-String values; a
  	// null env makes putAll throw NullPointerException.
  	p.putAll(env);
  	return p;
  }
  
  private Context getInitialContext (Properties p) throws NamingException
  {
    return new LDAPCtx(p);
  }

  public Object getObjectInstance(Properties p) throws Exception
  {
    return new LDAPCtx(false, p, null);
  }

  public Object getObjectInstance(Object refObj, Name name, Context ctx,
                                  Hashtable env)
    throws Exception
  {
    return getObjectInstance(refObj, getProp(env));
  }

  private Object getObjectInstance(Object refObj, Properties p)
    throws Exception
  {
    // refObj must be an LDAPCtx, or the cast throws ClassCastException.
    return new LDAPCtx((LDAPCtx) refObj, p);
  }
}
