/*
 * Builds LDAPCtx contexts for JNDI, both as the initial context factory and as an object factory.
 * The Hashtable-taking entry points first turn the supplied table into Properties through getProp,
 * then each path hands its properties to one of LDAPCtx's constructors: a fresh context from
 * properties, a context derived from an existing LDAPCtx, or one built with an extra provider
 * list, cache table and a number.
 */
package com.ibm.jndi;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.ObjectFactory;

public class LDAPCtxFactory implements ObjectFactory, InitialContextFactory {

      // Creates an LDAP context from a hashtable of environment properties.

 public Context getInitialContext(Hashtable obj) throws NamingException 
  { Properties prop = getProp(obj) ;
    return getInitialContext(prop);
  }

 /**
  * Returns a Properties copy of any Hashtable; JNDI hands in a plain one.
  */
 public static Properties getProp(Hashtable obj)
  { Properties prop; 
    prop = new Properties();
    // putAll copies every key and value, including non-string ones; a null table throws.
    prop.putAll(obj);
    return prop;
  }

 private Context getInitialContext(Properties prop) throws NamingException
  {  return new LDAPCtx(prop);
  }

 public Object getObjectInstance(Properties prop)  throws Exception
  { LDAPCtx ldapctx = null ;
    ldapctx = new LDAPCtx(false, prop, null);
    return ldapctx ;
  }

 public Object getObjectInstance(Object obj,
                                 Name name,
                                 Context ctx,
                                 Hashtable hash)  throws Exception
  { Properties prop = getProp(hash) ;
    return getObjectInstance(obj, prop) ;
  }

 /**
  * A non-null obj that is not an LDAPCtx fails the cast with ClassCastException.
  */
 private Object getObjectInstance(Object obj,
                                  Properties prop)  throws Exception
  { return new LDAPCtx((LDAPCtx) obj, prop);
  }

 public Object getObjectInstance(Properties prop,
                                 Vector listprov,
                                 Hashtable cacher,
                                 int desc) throws Exception
  { return new LDAPCtx(prop,listprov,cacher,desc);
  }
}
