package com.ibm.jndi;

/**
 * <p>An LDAPDNSEntry represents a generic LDAP resource record from
 * a domain name servers. These entries contain information for how
 * to contact a particular LDAP server.</p>
 */
public class LDAPDNSEntry
{

	/**
	 * Once set, domain, queryKey and host are trimmed and non-empty. They are null only on an
	 * entry made with the empty constructor.
	 */
	String domain, queryKey;
	String host;
	int port;
	String suffix;
	int securityType = SECURITY_TYPE_UNKNOWN;
	int serverType = SERVER_TYPE_UNKNOWN;
	int priority;
	int weight;
	String vendor;
	String info;

	/**
	 * Create an empty entry.
	 */
	public LDAPDNSEntry(){}

	/**
	 * Create an entry with the provider information.
	 * @param dnsDomain The DNS domain name.
	 * @param hostName The host name of the LDAP server.
	 * @param port The host port number.
	 * @param type One of SERVER_TYPE_* fields
	 * @param priority The priority level.
	 * @param weight The weight of the entry.
	 * @param suffix The LDAP suffix (distinguished name for the server).
	 * @param vendor Optional vendor information.
	 * @param info Optional extra information.
	 */
	public LDAPDNSEntry (String queryKey, String dnsDomain, String hostName,
					 int port, int type, int secureType, int priority,
					 int weight, String suffix, String vendor, String info)
	{
		// Each setter can throw IllegalArgumentException, and they run in this order. A blank
		// query key fails before the domain or host is checked.
		setQueryKey (queryKey);
		setDNSDomain(dnsDomain);
		setHost(hostName);
		setPort(port);
		setServerType(type);
		setSecurityType(secureType);
		setPriority(priority);
		setWeight(weight);
		setSuffix(suffix);
		setVendor(vendor);
		setInfo(info);
	}

	/**
	 * Common security types.
	 */
	public static final int	SECURITY_TYPE_UNKNOWN = 0,
		SECURITY_TYPE_NONE = 1, SECURITY_TYPE_SSL = 2;

	/**
	 * Common server types.
	 */
	public static final int	SERVER_TYPE_UNKNOWN = 0,
		SERVER_TYPE_MASTER = 1, SERVER_TYPE_REPLICA = 2;

	/**
	 * Get the DNS domain name.
	 * @return The name.
	 */
	public String getDNSDomain ()
	{
		// An unset domain reads as "". The setter rejects blank values, so "" can only mean unset.
		return (domain == null ? "" : new String (domain));
	}

	/**
	 * Set the DNS domain name.
	 * @param arg The name.
	 * @exception IllegalArgumentException If the argument is invalid.
	 */
	public void setDNSDomain (String arg)
	{
		if ((arg == null) || (arg.trim().length() == 0))
		{
			throw new IllegalArgumentException("dnsDomain");
		}
		else
		{
			this.domain = new String (arg.trim());
		}
	}

	/**
	 * Get the query key.
	 * @return The key.
	 */
	public String getQueryKey ()
	{
		return (queryKey == null ? "" : new String (queryKey));
	}

	/**
	 * Set the query key.
	 * @param arg The key.
	 * @exception IllegalArgumentException If the argument is invalid.
	 */
	public void setQueryKey (String arg)
	{
		if ((arg == null) || (arg.trim().length() == 0))
		{
			throw new IllegalArgumentException("key");
		}
		else
		{
			this.queryKey = new String (arg.trim());
		}
	}

	/**
	 * Get the host name.
	 * @return The name.
	 */
	public String getHost ()
	{
		return (host == null ? "" : new String (host));
	}

	/**
	 * Set the host name.
	 * @param arg The name.
	 * @exception IllegalArgumentException If the argument is invalid.
	 */
	public void setHost (String arg)
	{
		if ((arg == null) || (arg.trim().length() == 0))
		{
			throw new IllegalArgumentException("hostName");
		}
		else
		{
			this.host = new String (arg.trim());
		}
	}

	/**
	 * Get the port.
	 * @return The number.
	 */
	public int getPort ()
	{
		return port;
	}

	/**
	 * Set the host port.
	 * @param arg The number.
	 * @exception IllegalArgumentException If the argument is negative.
	 */
	public void setPort (int arg)
	{
		// Only negative ports are rejected. Zero and values above 65535 are stored.
		if (arg < 0)
		{
			throw new IllegalArgumentException("port");
		}
		else
		{
			this.port = arg;
		}
	}

	/**
	 * Get the suffix.
	 * @return The suffix.
	 */
	public String getSuffix ()
	{
		return (suffix == null ? "" : new String (suffix));
	}

	/**
	 * Set the suffix (distinguished name).
	 * @param arg The suffix.
	 */
	public void setSuffix (String arg)
	{
		// A blank suffix is stored as "" rather than rejected. getSuffix reports both null and ""
		// as "".
		this.suffix = (arg == null ? null : new String (arg.trim()));
	}

	/**
	 * Get the type: SECURITY_TYPE_*
	 * @return The type.
	 */
	public int getSecurityType ()
	{
		return securityType;
	}

	/**
	 * Set the type: SECURITY_TYPE_*
	 * @param arg The type.
	 * @exception IllegalArgumentException If the argument is invalid.
	 */
	public void setSecurityType (int arg)
	{
		switch (arg)
		{
		case SECURITY_TYPE_NONE:
		case SECURITY_TYPE_SSL:
		case SECURITY_TYPE_UNKNOWN:
			this.securityType = arg;
			break;
		default:
			throw new IllegalArgumentException("type");
		}
	}

	/**
	 * Get the type: SERVER_TYPE_*
	 * @return The type.
	 */
	public int getServerType ()
	{
		return serverType;
	}

	/**
	 * Set the type: SERVER_TYPE_*
	 * @param arg The type.
	 * @exception IllegalArgumentException If the argument is invalid.
	 */
	public void setServerType (int arg)
	{
		switch (arg)
		{
		case SERVER_TYPE_MASTER:
		case SERVER_TYPE_REPLICA:
		case SERVER_TYPE_UNKNOWN:
			this.serverType = arg;
			break;
		default:
			throw new IllegalArgumentException("type");
		}
	}

	/**
	 * Get the priority level.
	 * @return The priority level.
	 */
	public int getPriority ()
	{
		return priority;
	}

	/**
	 * Set the priority level.
	 * @param arg The priority level.
	 */
	public void setPriority (int arg)
	{
		// Priority and weight accept any int, including negative values.
		this.priority = arg;
	}

	/**
	 * Get the weight.
	 * @return The weight.
	 */
	public int getWeight ()
	{
		return weight;
	}

	/**
	 * Set the weight.
	 * @param arg The weight.
	 */
	public void setWeight (int arg)
	{
		this.weight = arg;
	}

	/**
	 * Get the vendor information.
	 * @return The information.
	 */
	public String getVendor ()
	{
		// Vendor and info are kept untrimmed. Unlike the other strings, they read back as null
		// when unset.
		return (vendor == null ? null : new String (vendor));
	}

	/**
	 * Set the vendor information.
	 * @param arg The information.
	 */
	public void setVendor (String arg)
	{
		this.vendor = (arg == null ? null : new String (arg));
	}

	/**
	 * Get the additional information.
	 * @return The information.
	 */
	public String getInfo ()
	{
		return (info == null ? null : new String (info));
	}

	/**
	 * Set the additional information.
	 * @param arg The information.
	 */
	public void setInfo (String arg)
	{
		this.info = (arg == null ? null : new String (arg));
	}

	public String getURL (boolean includeSuffix)
	{
		String result = (securityType == SECURITY_TYPE_SSL ? "ldaps://" : "ldap://") +
			getHost() + ":" + getPort();
		if (includeSuffix)
		{
			String suffix = getSuffix();
			// The suffix is appended only when non-empty, so there is never a trailing "/".
			if (suffix.length() > 0)
			{
				result += "/" + suffix;
			}
		}
		return result;
	}

	/**
	 * Return the entry as a String.
	 * @return The entry.
	 */
	public String toString ()
	{
		StringBuffer buf = new StringBuffer();
		// This prints the raw fields, so unset strings show as "null". The URL line goes through
		// the getters instead.
		buf.append (new StringBuffer("Domain: ").append(domain)
					.append("\nQuery Key: ").append(queryKey)
					.append("\nHost: ").append(host)
					.append("\nPort: ").append(port)
					.append("\nSuffix: ").append(suffix)
					.append("\nSecurity: ").append(securityType)
					.append("\nType: ").append(serverType)
					.append("\nPriority: ").append(priority)
					.append("\nWeight: ").append(weight)
					.append("\nVendor: ").append(vendor)
					.append("\nAdditional Info: ").append(info)
					.append("\nURL: ").append(getURL(true))
					.append("\n").toString());
		return buf.toString();
	}
}
