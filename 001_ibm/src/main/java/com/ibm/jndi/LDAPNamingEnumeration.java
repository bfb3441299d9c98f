/*
 * Wraps an LDAP search enumeration and turns each raw result into a JNDI NameClassPair, Binding or
 * SearchResult, chosen by the returnType byte given at construction. The creator asks
 * getSearchAttributes which attributes the search must fetch, then hands in the underlying
 * enumeration with putSearchEnumeration. Until that call, and after close, hasMore reports false
 * and next throws. Entries under the base DN are named relative to it, other entries by a quoted
 * ldap or ldaps URL built from host and port, and referrals by their quoted referral URL.
 */
package com.ibm.jndi;

import com.ibm.ldap.LDAPSearchEnumeration;
import com.ibm.ldap.LDAPSearchResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.naming.Binding;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;

/* package-private */ class LDAPNamingEnumeration
	implements NamingEnumeration, Serializable
{
	/* Possible return types */
	/* package-private */ static final byte NAME_CLASS_PAIR = 0;
	/* package-private */ static final byte BINDING = 1;
	/* package-private */ static final byte SEARCH_RESULT = 2;

	/**
	 * Result names that start with this DN are returned relative to it.
	 */
	private Name baseDN;
	/**
	 * When set, next rebuilds each bound object and getSearchAttributes adds the attributes this
	 * needs.
	 */
	private boolean returningObjFlag;
	private String[] returnAttrs;
	private Properties ctxProperties;
	private boolean ignoreReferral = false;

	private String urlPrefix;
	private LDAPSearchEnumeration searchEnum;
	private byte returnType = SEARCH_RESULT;

	/* package-private */
		LDAPNamingEnumeration (Name dn, byte returnType,
							   boolean returningObjFlag, String[] returnAttrs,
							   Properties props, boolean ignoreReferral,
		                       boolean ldaps, String host, int port)
	{
		this.baseDN = dn;
		this.returnType = returnType;
		this.returningObjFlag = returningObjFlag;
		this.returnAttrs = returnAttrs;
		// Cloned so that later changes to the caller's properties do not reach the exceptions or
		// contexts made here.
		this.ctxProperties = (Properties) props.clone();
		this.ignoreReferral = ignoreReferral;

		this.urlPrefix = (ldaps ? "\"ldaps://" : "\"ldap://") + host + ":" +
			port + "/";
	}

	void putSearchEnumeration (LDAPSearchEnumeration searchEnum)
	{
		this.searchEnum = searchEnum;
	}

	String[] getSearchAttributes ()
	{
		final String[] attrs = {"objectclass", "javaClassName"};
		final String[] objAttrs =
			{"objectclass", "javaClassName", "javaSerializedObject"};

		// A name/class pair only needs objectclass and javaClassName to pick the class name; a
		// binding also needs the serialized object.
		if (returnType == NAME_CLASS_PAIR)
		{
			return attrs;
		}
		else if (returnType == BINDING)
		{
			return objAttrs;
		}
		else if (! returningObjFlag)
		{
			return returnAttrs;
		}
		else
		{
			// A null attribute list is passed through unchanged, with nothing added.
			if (returnAttrs == null) return null;

			/*
			 * We have to add javaSerializedObject (and maybe objectclass,
			 * javaClassName) to the attribute list.
			 */
			int numObjAttrMissing = objAttrs.length;
			boolean[] objAttrMissing = new boolean [objAttrs.length];
			for (int i=0; i<objAttrMissing.length; i++)
			{
				objAttrMissing[i] = true;
			}
			// Names match case-insensitively; for example, {"cn","javaClassName"} leaves
			// objectclass and javaSerializedObject missing, giving
			// {"cn","javaClassName","objectclass","javaSerializedObject"}.
			for (int i=0; i<returnAttrs.length; i++)
			{
				for (int j=0; j<objAttrMissing.length; j++)
				{
					if (returnAttrs[i].equalsIgnoreCase(objAttrs[j]))
					{
						objAttrMissing[j] = false;
						numObjAttrMissing--;
					}
				}
			}

			if (numObjAttrMissing == 0)
			{
				return returnAttrs;
			}
			else
			{
				String[] newAttrs =
					new String [returnAttrs.length + numObjAttrMissing];
				int ndx = returnAttrs.length;
				System.arraycopy (returnAttrs, 0, newAttrs, 0, returnAttrs.length);
				for (int i=0; i<objAttrMissing.length; i++)
				{
					if (objAttrMissing[i])
					{
						newAttrs[ndx++] = objAttrs[i];
					}
				}
				return newAttrs;
			}
		}
	}

	public boolean hasMore ()
		throws NamingException
	{
		if (searchEnum == null)
		{
			return false;
		}
		else
		{
			try
			{
				return searchEnum.hasMore();
			}
			catch (Exception ex)
			{
				// If generateNamingException returns instead of throwing, the check is retried on
				// the same enumeration.
				LDAPCtx.generateNamingException (ex, ignoreReferral,
												 ctxProperties);
				return hasMore();
			}
		}
	}

	public void close ()
	{
		searchEnum = null;
	}

	/**
	 * The plain Enumeration form reports a naming failure as the end of the results.
	 */
	public boolean hasMoreElements()
	{
		try
		{
			return hasMore();
		}
		catch (NamingException ex)
		{
			return false;
		}
	}

	public Object next()
		throws NamingException
	{
		if (searchEnum == null)
		{
			throw new NoSuchElementException();
		}

		LDAPSearchResult sr = null;
		try
		{
			sr = (LDAPSearchResult) searchEnum.next();
		}
		catch (Exception ex)
		{
			// As in hasMore, a failure that does not throw moves on to the following result.
			LDAPCtx.generateNamingException (ex, ignoreReferral, ctxProperties);
			return next();
		}
		LDAPNameParser parser = new LDAPNameParser();
		Name name = parser.parse (sr.getDN());

		boolean isRelative;
		String nameStr;
		if (sr.isReferral())
		{
			isRelative = false;
			nameStr = "\""+ sr.getURL() + "\"";
		}
		else
		{
		  // For example, base "o=b" and entry "cn=a,o=b": startsWith is true, and the suffix from
		  // index 1 gives "cn=a".
		  isRelative = name.startsWith(baseDN);
		  if (isRelative)
		  {
			nameStr = name.getSuffix(this.baseDN.size()).toString();
          }
		  else
		  {
			nameStr = urlPrefix + name.toString() + "\"";
	      }
		}

		Attributes attrs = sr.getAttributes();

		// default is ldap context.  we go through this if we are
		// returning objects or returning a name/class pair.  objects
		// are necessary to make subcontexts function properly.
		String clName = null;
		// The class name defaults to LDAPCtx and is replaced by javaClassName only when an
		// objectclass value equals "javaObject", ignoring case.
		if (returningObjFlag || returnType == NAME_CLASS_PAIR)
		{
			clName = "com.ibm.jndi.LDAPCtx";
			Attribute objectclass = attrs.get("objectclass");
			if (objectclass != null)
			{
				Enumeration e = objectclass.getAll();
				while (e.hasMoreElements())
				{
					if (((String)e.nextElement()).equalsIgnoreCase("javaObject"))
					{
						clName = (String) attrs.get("javaClassName").get();
						break;
					}
				}
			}
		}

		// the bound object, only filled in when objects are returned
		Object obj = null;
		if (returningObjFlag)
		{
			// A context entry gets a fresh LDAPCtx on cloned properties, with dn set to the full
			// entry name, not the relative nameStr.
			if (clName.equals("com.ibm.jndi.LDAPCtx"))
			{
				obj = createLDAPCtx();
				((LDAPCtx) obj).dn = name.toString();
			}
			// an object stored in another form than serialized stays null
			else if (attrs.get("javaSerializedObject") != null)
			{
				Attribute a = attrs.get("javaSerializedObject");
				ByteArrayInputStream bis =
					new ByteArrayInputStream ((byte[]) a.get());
				try
				{
					// The attribute value is read as serialized Java bytes; a missing class or a
					// stream error surfaces as a NamingException.
					obj = new ObjectInputStream(bis).readObject();
				}
				catch (ClassNotFoundException ex)
				{
					throw new NamingException (ex.toString());
				}
				catch (IOException ex)
				{
					throw new NamingException (ex.toString());
				}
			}
		}

		if (returnType == NAME_CLASS_PAIR)
		{
			return new NameClassPair (nameStr, clName, isRelative);
		}
		else if (returnType == BINDING)
		{
			return new Binding (nameStr, clName, obj, isRelative);
		}
		else
		{
			// getSearchAttributes may have added object attributes to the search, so only the ones
			// the caller asked for are kept; BasicAttributes(true) ignores case in attribute
			// names.
			if (returningObjFlag && returnAttrs != null)
			{
				// we have to just return the attributes they want
				Attributes newAttrs = new BasicAttributes (true);
				for (int i=0; i<returnAttrs.length; i++)
				{
					Attribute a = attrs.get (returnAttrs[i]);
					if (a != null)
					{
						newAttrs.put (a);
					}
				}
				attrs = newAttrs;
			}

			return new SearchResult (nameStr, clName, obj, attrs, isRelative);
        }
	}

	public Object nextElement()
	{
		try
		{
			return next();
		}
		catch (NamingException ex)
		{
			// NoSuchElementException carries the naming failure's text, since nextElement cannot
			// throw checked exceptions.
			throw new NoSuchElementException (ex.toString());
		}
	}

	private LDAPCtx createLDAPCtx() throws NamingException
	{
	  // create new LDAPCtx appropriate to a search result, on its own
	  // copy of the context properties
	  Properties props = (Properties) ctxProperties.clone();
	  return new LDAPCtx (props);
	}

}
