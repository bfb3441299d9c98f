/*
 * Walks the URL list of an LDAP referral exception with a cursor idx that starts at 0.
 * getReferralInfo reports the URL at the cursor, getReferralContext opens an LDAPCtx on it and
 * advances, skipReferral advances without connecting, and retryReferral steps back one. Past the
 * end, both info and context return null.
 */
package com.ibm.jndi;

import com.ibm.ldap.LDAPReferralException;
import com.ibm.ldap.LDAPURLParser;

import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ReferralException;

public class LDAPRefException extends ReferralException
{

	private Vector urls;
	private int idx;
	private Properties prop;

	protected LDAPRefException (LDAPReferralException re, Properties prop)
	{
		super (re.getMessage());
		this.urls = re.getReferralVector();
		// The properties are cloned so that referral contexts do not see later changes to the
		// caller's copy.
		this.prop = (Properties) prop.clone();
	}

	public Context getReferralContext () throws NamingException
	{
		return getReferralContext (null);
	}

	public Context getReferralContext (java.util.Hashtable env) throws NamingException
	{
		if (idx >= urls.size())
		{
			return null;
		}
		else
		{
      Properties props = (Properties) prop.clone();
      if (env != null)
        props.putAll(env);
      // Entries from env override the copied ones, but the provider URL is always replaced by the
      // referral's URL.
      props.remove("java.naming.provider.url");
      props.put("java.naming.provider.url",
                ((LDAPURLParser) urls.elementAt(idx)).getURLString());
  		++idx;
	  	return new LDAPCtx (props);
    }
	}

	public Object getReferralInfo ()
	{
		if (idx >= urls.size())
		{
			return null;
		}
		else
		{
			return ((LDAPURLParser) urls.elementAt(idx)).getURLString();
		}
	}

	public void retryReferral ()
	{
		// getReferralContext moved on past the referral it used; step back to it
		if (idx > 0)
			--idx;
	}

	public boolean skipReferral ()
	{
		// With two URLs and idx at 0, the first call moves to 1 and returns true, the next moves
		// to 2 and returns false.
		if (++idx >= urls.size())
		{
			return false;
		}
		else
		{
			return true;
		}
	}

}
