/*
 * Describes one LDAP server entry for a domain: host, port, suffix, security and server type
 * codes, priority, weight and extra info, with fields filled directly by code in the same package.
 * Getters return copies of strings, mapping null to an empty string except info, which stays null,
 * and getURL assembles a connection URL from them.
 */
package com.ibm.jndi;

import com.ibm.jndi.util.Msg;

public class LDAPDNSEntry
{    public static final int SERVER_TYPE_UNKNOWN = 0;
     public static final int SERVER_TYPE_MASTER  = 1;
     public static final int SERVER_TYPE_REPLICA = 2;
     public static final int SECURITY_TYPE_UNKNOWN = 0;
     public static final int SECURITY_TYPE_NONE    = 1;
     public static final int SECURITY_TYPE_SSL     = 2;

     String domain;
     String host;
     int    port = 0;
     String suffix;
     int    securityType = SECURITY_TYPE_UNKNOWN;
     int    serverType = SERVER_TYPE_UNKNOWN;
     int    priority;
     int    weight;
     String info;

    public String getDomain ()
    { return (domain == null)? "": new String (domain); }

    public String getHost ()
    { return (host == null)? "": new String (host); }

    public int getPort ()
    { return port; }

    public String getSuffix ()
    { return (suffix == null)? "": new String (suffix); }

    public int getSecurityType ()
    { return securityType; }

    public int getServerType ()
    { return serverType; }

    public int getPriority ()
    { return priority; }

    public int getWeight ()
    { return weight; }

    public String getInfo ()
    { return (info == null)? null: new String (info); }

    public String getURL () {
      String url = ((securityType == SECURITY_TYPE_SSL)? "ldaps://": "ldap://")
                   + getHost () + ":" + getPort ();
      String suffix = getSuffix ();
      if (suffix.length () > 0) url += "/" + suffix;
      return url; }

    public String toString()
    { StringBuffer buffer = new StringBuffer ();
      // Passes the raw fields, so a null domain, host or suffix reaches Msg as null rather than
      // empty.
      buffer.append (Msg.getString ("LDAPDNSEntry.Domain", domain)
                     + Msg.getString ("LDAPDNSEntry.Host", host)
                     + Msg.getString ("LDAPDNSEntry.Port", port)
                     + Msg.getString ("LDAPDNSEntry.Suffix", suffix)
                     + Msg.getString ("LDAPDNSEntry.Security", securityType)
                     + Msg.getString ("LDAPDNSEntry.Type", serverType)
                     + Msg.getString ("LDAPDNSEntry.Priority", priority)
                     + Msg.getString ("LDAPDNSEntry.Weight", weight)
                     + Msg.getString ("LDAPDNSEntry.AdditionalInfo", info)
                     + Msg.getString ("LDAPDNSEntry.URL", getURL ()) + "\n");
      return buffer.toString(); }
}
