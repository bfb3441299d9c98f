package com.ibm.jndi;

import com.ibm.ldap.LDAPURLParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Name;
import javax.naming.NamingException;

/***************************************************************************
 * This class queries DNS to retrieve LDAP DNS information.
 * <DT>Use of this class as follows:</DT>
 * <DD><CODE>[LDAPDNS ldapdns = new LDAPDNS();]</CODE></DD>
 * <DD><CODE>[ldapdns.setNameServers("list of servers");]</CODE></DD>
 * <DD><CODE>[ldapdns.setDomainNames("list of domains");]</CODE></DD>
 * <DD><CODE>[... configure all other variables ...;]</CODE></DD>
 * <DD><CODE>[if(ldapdns.retrieveServers()) {]</CODE></DD>
 * <DD><CODE>[&nbsp;&nbsp;&nbsp;&nbsp[for(int i=0; i<ldapdns.size(); i++)]</CODE></DD>
 * <DD><CODE>[&nbsp;&nbsp;&nbsp;&nbsp[&nbsp;&nbsp;&nbsp;&nbsp[LDAPDNSEntry node = (LDAPDNSEntry)ldapdns.elementAt(i);]</CODE></DD>
 * <DD><CODE>[&nbsp;&nbsp;&nbsp;&nbsp[&nbsp;&nbsp;&nbsp;&nbsp[... access node.host, node.port, node.priority, node.weight ...;]</CODE></DD>
 * <DD><CODE>[&nbsp;&nbsp;&nbsp;&nbsp[}]</CODE></DD>
 * <DD><CODE>[}]</CODE></DD>
 */
public class LDAPDNS extends Vector
{
  public  static boolean DEBUG;

  public  static final int DEFAULT_TIMEOUT           = 10000;

  public  static final int CONNECTION_TYPE_BOTH      = 0;
  public  static final int CONNECTION_TYPE_TCP       = 1;
  public  static final int CONNECTION_TYPE_UDP       = 2;

  public  static final int SEARCH_SOURCE_BOTH        = 0;
  public  static final int SEARCH_SOURCE_DNS         = 1;
  public  static final int SEARCH_SOURCE_CONFIGURATION = 2;

  private final static int SUCCESS                   = 0;
  private final static int CONNECT_ERROR             = 1;
  private final static int OTHER_ERROR               = 2;

  private final static int DNS_PORT                  = 53;

  private final static int RECURSION                 = 0x100;
  private final static int TRUNCATED                 = 0x200;
  private final static int CLASS_IN                  = 1;
  private final static int TYPE_CNAME                = 5;
  private final static int TYPE_TXT                  = 16;
  private final static int TYPE_SRV                  = 33;
  private final static int TYPE_ALL                  = 255;

  private String  serviceKey;
  private String  protoKey;
  private String  eNetworkDomain;
  private String  queryKey;
  private String  queryProtocol;
  private int     connectType  = CONNECTION_TYPE_BOTH;
  private int     searchSource = SEARCH_SOURCE_BOTH;
  private String  confName;
  private Vector  confList;

  private DatagramSocket dgSock;
  private Socket         sock;
  private BufferedInputStream  sockIS;
  private BufferedOutputStream sockOS;

  private String[] dnsServers  = null;
  private String[] dnsDomains  = null;

  private String   nameserver;
  private String   domain;
  private int      soTimeout   = DEFAULT_TIMEOUT;
  private Name     dnFilter;   // DN to match suffix
  /**
   * ID of the next query. recvResponse matches replies against msgId-1.
   */
  private int      msgId;
  private byte[]   packet;
  private int      pktIdx;
  private int      pktSize;
  private int      respCode;
  private int      truncated;
  private int      answerCount;
  private int      answerIdx;
  private Vector   domainList;

  private LDAPNameParser parser    = new LDAPNameParser();
  private LDAPURLParser  urlParser = new LDAPURLParser();

  // -----------------------------------------------------------------------
  /**
   * Default constructor.
   */
  // -----------------------------------------------------------------------
  public LDAPDNS()
  {
  }

  // -----------------------------------------------------------------------
  /**
   * Constructor.
   * @param  nameservers  the name server
   * @param  domains      the domain name
   */
  // -----------------------------------------------------------------------
  public LDAPDNS(String nameservers, String domains)
  {
    setNameServers(nameservers);
    setDomainNames(domains);
  }

  // -----------------------------------------------------------------------
  /**
   * Constructor.
   * @param  nameservers  name servers as a list (String array)
   * @param  domains      a list of domain names as a list (String array)
   */
  // -----------------------------------------------------------------------
  public LDAPDNS(String nameservers[], String domains[])
  {
    setNameServers(nameservers);
    setDomainNames(domains);
  }

  // -----------------------------------------------------------------------
  /**
   * Garbage collect this object.
   */
  // -----------------------------------------------------------------------
  protected void finalize()
  {
    close();
  }

  // -----------------------------------------------------------------------
  /**
   * Close the socket connections and free their resources.
   */
  // -----------------------------------------------------------------------
  private void close()
  {
    try
    {
      if (dgSock != null) dgSock.close();
      if (sock != null) sock.close();
    }
    catch (IOException e)
    {
    }
    dgSock = null;
    sock   = null;
    // Dropping the packet frees the receive buffer; recvResponse allocates a new one each time.
    packet = null;
  }

  // -----------------------------------------------------------------------
  /**
   * Set the name server. This value is initially derived from the
   * system resolver configuration file, unless the searchSource has been
   * set to SEARCH_SOURCE_CONFIGURATION.
   * @param  nameserver  the name server
   */
  // -----------------------------------------------------------------------
  public void setNameServers(String nameserver) {
    if (nameserver == null)
      dnsServers = null;
    else {
	dnsServers    = new String[1];
	dnsServers[0] = new String(nameserver);
    }
  }

  // -----------------------------------------------------------------------
  /**
   * Set one or more name servers. This value is initially derived from the
   * system resolver configuration file, unless the searchSource has been
   * set to SEARCH_SOURCE_CONFIGURATION.
   * @param  nameservers  a list of name servers in preference order
   */
  // -----------------------------------------------------------------------
  public void setNameServers(String[] nameservers) {
    if (nameservers == null)
      dnsServers = null;
    else {
	dnsServers = new String[nameservers.length];
	for (int i = 0; i < nameservers.length; i++)
	    dnsServers[i] = new String(nameservers[i]);
    }
  }

  // -----------------------------------------------------------------------
  /**
   * Set the domain to be searched for LDAP servers. This value is
   * initially derived from the system resolver configuration file, unless
   * the searchSource has been set to SEARCH_SOURCE_CONFIGURATION.
   * @param  domainname  the domain to be searched
   */
  // -----------------------------------------------------------------------
  public void setDomainNames(String domainname) {
    if (domainname == null)
      dnsDomains = null;
    else {
	dnsDomains    = new String[1];
	dnsDomains[0] = new String(domainname);
    }
  }

  // -----------------------------------------------------------------------
  /**
   * Set one or more domains to be searched for LDAP servers. This value is
   * initially derived from the system resolver configuration file, unless
   * the searchSource has been set to SEARCH_SOURCE_CONFIGURATION.
   * @param  domainnames  a list of domains to be searched
   */
  // -----------------------------------------------------------------------
  public void setDomainNames(String[] domainnames) {
    if (domainnames == null)
      dnsDomains = null;
    else {
	dnsDomains = new String[domainnames.length];
	for (int i = 0; i < domainnames.length; i++)
	    dnsDomains[i] = new String(domainnames[i]);
    }

  }

  // -----------------------------------------------------------------------
  /**
   * Set the connection type to be used for querying the DNS servers.
   * Default is BOTH, which means that both TCP and UDP packet formats
   * will be attempted.
   * @param  connectType  value can be TCP, UDP, or BOTH
   */
  // -----------------------------------------------------------------------
  public void setConnectionType(int connectType)
  {
    if ((connectType != CONNECTION_TYPE_UDP) && (connectType != CONNECTION_TYPE_TCP) &&
        (connectType != CONNECTION_TYPE_BOTH))
      throw new IllegalArgumentException();

    this.connectType = connectType;
  }

  // -----------------------------------------------------------------------
  /**
   * Set the source(s) that can be used as source of servers.
   * @param  searchType  value can be DNS, CONFIGURATION, or BOTH
   */
  // -----------------------------------------------------------------------
  public void setSearchSource(int searchType)
  {
    if ((searchType != SEARCH_SOURCE_DNS) && (searchType != SEARCH_SOURCE_CONFIGURATION) &&
        (searchType != SEARCH_SOURCE_BOTH))
      throw new IllegalArgumentException();

    this.searchSource = searchType;
  }

  // -----------------------------------------------------------------------
  /**
   * Set the configuration filename to be used.
   * @param  fileName  name of file to use for configuration data
   */
  // -----------------------------------------------------------------------
  public void setConfigurationName(String fileName)
  {
    confName = (fileName==null) ? null : new String(fileName);
  }

  // -----------------------------------------------------------------------
  /**
   * Set the default configuration filename.
   */
  // -----------------------------------------------------------------------
  private void setDefaultConfName()
  {
    if (System.getProperty("os.name").startsWith("Windows"))
    {
      confName = new StringBuffer(String.valueOf(LDAPNative.GetSystemDirectory())).
        append("\\drivers\\etc\\ldap_server_info.conf").toString();
    }
    else
    {
      confName = "/etc/ldap_server_info.conf";
    }
  }

  // -----------------------------------------------------------------------
  /**
   * Obtain the DNS domain, avaliable on Windows platforms only.
   * @return name of the logon domain
   */
  // -----------------------------------------------------------------------
  private String getLogonDomain()
  {
    String returnValue = null;

    if (System.getProperty("os.name").startsWith("Windows"))
    {
      try
      {
        returnValue = LDAPNative.GetLogonDomain();
      }
      catch (LDAPNativeException e)
      {
        if (DEBUG)
          System.out.println("ldapdns: GetLogonDomain exception: "
                    + e.toString());
      }
    }
    return returnValue;
  }

  // -----------------------------------------------------------------------
  /**
   * Set the query timeout value.
   * @param  timeout  the timeout value in milliseconds
   */
  // -----------------------------------------------------------------------
  public void setTimeout(int timeout)
  {
    // Milliseconds; used by connect for the sockets it opens.
    soTimeout = timeout;
  }

  // -----------------------------------------------------------------------
  /**
   * Set the filter to be used. This determines those entries that will
   * only match some string in the URL to accept the entry. Set to null to
   * skip this feature.
   * @param  dnFilter  the DN to be matched
   */
  // -----------------------------------------------------------------------
  public void setDNFilter(String dnFilter) throws NamingException
  {
    // May throw NamingException from the parser. Entries are kept only when their parsed suffix
    // starts with this name.
    this.dnFilter = (dnFilter==null) ? null : parser.parse(dnFilter);
  }

  // -----------------------------------------------------------------------
  /**
   * Set the filter to be used. This determines those entries that will
   * only match some string in the URL to accept the entry. Set to null to
   * skip this feature.
   * @param  dnFilter  the DN to be matched
   */
  // -----------------------------------------------------------------------
  public void setDNFilter(Name dnFilter)
  {
    this.dnFilter = (dnFilter==null) ? null : dnFilter;
  }

  // -----------------------------------------------------------------------
  /**
   * Set the service key to be used as the first portion of the query.
   * The default is "ldap" but can be set to anything that matches an
   * entry in the DNS system.
   * @param  serviceKey  the default key is "ldap"
   */
  // -----------------------------------------------------------------------
  public void setServiceKey(String serviceKey)
  {
    this.serviceKey = (serviceKey==null) ? null : new String(serviceKey);
  }

  // -----------------------------------------------------------------------
  /**
   * Set the protocol key to be used as the second portion of the query.
   * The default is "tcp" but can be set to anything that matches an
   * entry in the DNS system.
   * @param  protoKey  the default key is "tcp"
   */
  // -----------------------------------------------------------------------
  public void setProtoKey(String protoKey)
  {
    this.protoKey = (protoKey==null) ? null : new String(protoKey);
  }

  // -----------------------------------------------------------------------
  /**
   * Set the domain to be used as the third portion of the query.
   * The default is OBTAINED FROM THE SYSTEM.
   * @param  domain  the default domain is obtained from the system
   */
  // -----------------------------------------------------------------------
  public void setENetworkDomain(String domain)
  {
    this.eNetworkDomain = new String(domain);
  }

  // -----------------------------------------------------------------------
  /**
   * Write a string to the stream and add quotes and escape slashes (if
   * required).
   * @param  out   the stream to write to
   * @param  str   the string to write
   */
  // -----------------------------------------------------------------------
  private void writeEscapedString(PrintWriter out, String str)
  {
    if (str == null)
    {
      out.print(" \"\"");
      return;
    }

    out.print(" \"");
    char ch;
    for (int i=0; i<str.length(); i++)
    {
      ch = str.charAt(i);
      // Quotes and backslashes are escaped so readEscapedString can find the closing quote: a"b is
      // written as "a\"b".
      if ((ch == '\\') || (ch == '"'))
      {
        out.print(new StringBuffer("\\").append(ch).toString());
      }
      else
      {
        out.print(ch);
      }
    }
    out.print('"');
  }

  // -----------------------------------------------------------------------
  /**
   * Write a configuration file based on the list contents.
   * @param  expires  expire time in seconds or 0 if no expiration
   */
  // -----------------------------------------------------------------------
  public void writeConfiguration(long expires) throws IOException
  {
    long time = 0;

    if (confName == null)
      setDefaultConfName();

    PrintWriter pw = new PrintWriter(new FileOutputStream(confName));
    // expires is relative, in seconds; the file stores an absolute UNIX time. For example, 3600
    // stores now plus one hour.
    if (expires > 0)
      time = System.currentTimeMillis()/1000+expires;

    // Store the header
    pw.println("# LDAP configuration file.\n"
       + "# The following line hold the files expiration time, which is\n"
       + "# a UNIX time_t value (time in seconds since January 1, 1970\n"
       + "# UTC). A value of 0 indicates that the file will not expire.\n"
       + time);
    // The embedded line breaks leave the time on its own non-comment line, which readConfiguration
    // takes as the expiry header.
    pw.println(   "# Each of the following lines in this file represents a known\n"
            + "# LDAP server. The lines have the following format:\n"
            + "#\tservice domain host priority weight port replica sec_flag \"suffix\" \"vendor\" \"info\"\n"
            + "# where:\n"
            + "#\tservice = service_key[.enetwork_domain]\n"
            + "# Only service, domain and host are required");

    // Store the entries
    for (int i=0; i<size(); i++)
    {
      LDAPDNSEntry node = (LDAPDNSEntry)elementAt(i);
      pw.print(node.queryKey
                + " "
                + node.domain
                + " "
                + node.host
                + " "
                + node.priority
                + " "
                + node.weight
                + " "
                + node.port
                + " "
                + node.serverType
                + " "
                + node.securityType);
      writeEscapedString(pw, node.suffix);
      writeEscapedString(pw, node.vendor);
      writeEscapedString(pw, node.info);

      pw.println();
    }

    pw.close();
  }

  // -----------------------------------------------------------------------
  /**
   * Read a string from the stream and unescape (if necessary).
   * @return  the string read from the string
   */
  // -----------------------------------------------------------------------
  private String readEscapedString(char[] buff, int[] idx, String errorMsg)
    throws IOException
  {
    int i;

    // Is the start of the string quoted?
    i=idx[0];
    // idx is an in/out cursor. On return it points past the closing quote and any following
    // blanks, so it lands on the next quote or at the end of the buffer.
    if (buff[i] != '"')
      throw new IOException(errorMsg);

    StringBuffer str = new StringBuffer(buff.length-i);

    for (i++; true; i++)
    {
      // A backslash escapes only a quote or another backslash; any other backslash is kept
      // literally.
      if ((buff[i] == '\\') && ((buff[i+1] == '"') || (buff[i+1] == '\\')))
      {
        i++;
        str.append(buff[i]);
        continue;
      }
      if (buff[i] == '"') // end of string
        break;

      str.append(buff[i]);
    }
    for (i++; i<buff.length; i++)
    {
      if ((buff[i]==' ') || (buff[i]=='\t'))
        continue;
      break;
    }
    idx[0]=i;
    String s = str.toString();
    // An empty quoted string reads back as null, matching writeEscapedString, which writes "" for
    // null.
    if (s.length() == 0)
      return null;
    return s;
  }

  // -----------------------------------------------------------------------
  /**
   * Read the configuration file information.
   * @return  true if operation succeeded, false otherwise
   */
  // -----------------------------------------------------------------------
  private boolean readConfiguration()
  {
    BufferedReader in = null;
    int[] idx = new int[1];
    boolean rc = false, headerDone = false;

    try
    {
      if (confName == null)
        setDefaultConfName();

      confList = new Vector();
      in = new BufferedReader(new FileReader(confName));

      String line = null;
      long time, sysTime;
      while ((line = in.readLine()) != null)
      {
        if ((line.length() == 0) || (line.charAt(0) == '#') || (line.charAt(0) == 26))
          continue;

        StringTokenizer st = new StringTokenizer(line);
        if (st.hasMoreTokens())
        {
          // The first non-comment line holds the expiry time in seconds, with 0 meaning the file
          // never expires. It is scaled to milliseconds for the comparison, and an expired file is
          // rejected as a whole.
          if (!headerDone)
          {
            // Check for expiration time
            time = Long.parseLong(st.nextToken())*1000;
            if (time != 0)
            {
              sysTime = System.currentTimeMillis();
              if (sysTime > time)
                throw new IOException("file has expired");
            }
            headerDone = true;
            continue;
          }

          LDAPDNSEntry node = new LDAPDNSEntry();
          // Only service, domain and host are required. Later fields are optional but positional,
          // and an absent port stays 389.
          node.port = 389;
          confList.addElement(node);

          // Extract converted element
          node.queryKey = st.nextToken();
          if (!st.hasMoreTokens())
            throw new IOException("missing domain");
          node.domain   = st.nextToken();
          if (!st.hasMoreTokens())
            throw new IOException("missing host");
          node.host     = st.nextToken();
          if (st.hasMoreTokens())
          {
            node.priority = Integer.parseInt(st.nextToken());
            if (st.hasMoreTokens())
            {
              node.weight = Integer.parseInt(st.nextToken());
              if (st.hasMoreTokens())
              {
                node.port = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens())
                {
                  node.serverType = Integer.parseInt(st.nextToken());
                  if (st.hasMoreTokens())
                  {
                    node.securityType = Integer.parseInt(st.nextToken());
                    if (st.hasMoreTokens())
                    {
                      // nextToken("") returns the rest of the line, which holds the quoted suffix,
                      // vendor and info strings.
                      char[] buff = st.nextToken("").trim().toCharArray();
                      idx[0]=0;
                      node.suffix = readEscapedString(buff, idx, "invalid suffix");
                      // The index equals the buffer length once no quoted string is left on the
                      // line.
                      if (idx[0]==buff.length)
                        continue;
                      node.vendor = readEscapedString(buff, idx, "invalid vendor");
                      if (idx[0]==buff.length)
                        continue;
                      node.info   = readEscapedString(buff, idx, "invalid info string");
                    }
                  }
                }
              }
            }
          }
        }
      }
      rc = true;
    }
    catch (Exception e)
    {
      // Any malformed line or I/O failure discards the whole file, not just that entry.
      confList = null;
      if (DEBUG)
        System.out.println("ldapdns: configuration exception: "
            + e.toString());
    }
    finally
    {
      try { if (in != null) in.close(); } catch(IOException e) {}
    }
    return rc;
  }

  // -----------------------------------------------------------------------
  /**
   * Read the values in the registry for the resolver information. Update
   * the name server and domain list if the admin has not done it for us.
   */
  // -----------------------------------------------------------------------
  private boolean readResolvWin32(String path)
  {
    Object value;
    String  str;
    boolean rc = true;
    int hklm = 0x80000002; // HKEY_LOCAL_MACHINE

    if (dnsDomains == null)
    {
      // Lookup the search list first
      value = LDAPNative.GetRegistryValue(hklm, path, "SearchList");
      // A non-empty SearchList takes precedence over Domain. Either value is split on spaces and
      // commas.
      str = (value==null) ? null : (String)value;
      if ((str == null) || (str.length() == 0))
      {
        // Now lookup the domain name for this system
        value = LDAPNative.GetRegistryValue(hklm, path, "Domain");
        str = (value==null) ? null : (String)value;
        if (!(str == null))
        {
          StringTokenizer st = new StringTokenizer(str, " ,");
          if (st.countTokens() == 0)
            return false;

          // Download domain names
          dnsDomains = new String[st.countTokens()];
          for (int i=0; st.hasMoreTokens(); i++)
          {
             dnsDomains[i] = new String(st.nextToken());
          }
        }

        else
          return false;
      }

      else
      {
        StringTokenizer st = new StringTokenizer(str, " ,");
        if (st.countTokens() == 0)
          return false;

        // Download domain names
        dnsDomains = new String[st.countTokens()];
        for (int i=0; st.hasMoreTokens(); i++)
        {
           dnsDomains[i] = new String(st.nextToken());
        }
      }
    }

    // Now lookup the nameserver list
    if ((dnsServers == null) && (searchSource != SEARCH_SOURCE_CONFIGURATION))
    {
      // Name servers are not needed, and not read, in configuration-only mode.
      value = LDAPNative.GetRegistryValue(hklm, path, "NameServer");
      str = (value==null) ? null : (String)value;
      if (str == null)
        return false;

      StringTokenizer st = new StringTokenizer(str, " ,");
      if (st.countTokens() == 0)
        return false;

      // Download the servers
      dnsServers = new String[st.countTokens()];
      for (int i=0; st.hasMoreTokens(); i++)
      {
        dnsServers[i] = new String(st.nextToken());
      }
    }

    return rc;
  }

  // -----------------------------------------------------------------------
  /**
   * Read the values in the file for the resolver information. Update
   * the name server and domain list if the admin has not done it for us.
   */
  // -----------------------------------------------------------------------
  private boolean readResolvConf(String fileName)
  {
    BufferedReader in = null;
    String  line, item1;
    Vector  servers, domains;
    boolean rc = true;

    servers = domains = null;
    // Only values not already set are collected. A null Vector means that list is kept as
    // configured.
    if (dnsDomains == null)
      domains = new Vector();

    if ((dnsServers == null) && (searchSource != SEARCH_SOURCE_CONFIGURATION))
       servers = new Vector();

    try
    {
      in = new BufferedReader(new FileReader(fileName));
      while ((line = in.readLine()) != null)
      {
        StringTokenizer st = new StringTokenizer(line);
        // Lines with fewer than two tokens carry no value and are skipped.
        if (st.countTokens() < 2)
          continue;

        item1 = st.nextToken();
        // "domain" and "search" each replace what came before, so whichever of them appears last
        // wins.
        if ((domains != null) && item1.equals("domain"))
        {
          // Remove all domains and prepend this one
          domains.removeAllElements();
          domains.addElement(st.nextToken());
          continue;
        }
        if ((domains != null) && item1.equals("search"))
        {
          // Remove all domains and prepend these searches
          domains.removeAllElements();
          do
          {
            domains.addElement(st.nextToken());
          } while (st.hasMoreTokens());
        }
        else if ((servers != null) && item1.equals("nameserver"))
        {
          servers.addElement(st.nextToken());
        }
      }
    }
    catch (Exception e)
    {
      if (DEBUG)
        System.out.println(new StringBuffer("ldapdns: exception caught reading ")
           .append(fileName).append(" file: ").append(e.toString()).toString());

      return false;
    }
    finally
    {
      try { if (in != null) in.close(); } catch(IOException e) {}
    }

    if (domains != null)
    {
      // Was there any domain specification found?
      if (domains.isEmpty())
      {
        try
        {
          // No domains found, try to get the local domain. Assume
          // it is everything after the first dot
          String localhost = InetAddress.getLocalHost().getHostName();
          int dot;
          // With no domain in the file, the host name minus its first label is used:
          // "host1.example.com" gives "example.com".
          if ((dot = localhost.indexOf('.')) != -1)
          {
            localhost = localhost.substring(dot+1);
            if ((localhost != null) && (localhost.length() > 0))
              domains.addElement(localhost);
          }
        }
        catch (UnknownHostException e){}
        if (domains.isEmpty())
          return false;
      }

      // Download domain names
      dnsDomains = new String[domains.size()];
      for (int i=0; i<domains.size(); i++)
      {
        dnsDomains[i] = (String)domains.elementAt(i);
      }
    }

    // Name servers are required here unless configuration-only mode skipped collecting them.
    if (servers != null)
    {
      // Check list
      if (servers.isEmpty())
        return false;

      // Download name servers
      dnsServers = new String[servers.size()];
      for (int i=0; i<servers.size(); i++)
      {
        dnsServers[i] = (String)servers.elementAt(i);
      }
    }

    return rc;
  }

  // -----------------------------------------------------------------------
  /**
   * Load OS resolver configuration information.
   */
  // -----------------------------------------------------------------------
  private boolean readResolverInfo()
  {
    String os = System.getProperty("os.name");

    // The NT family reports "Windows NT", "Windows 2000", "Windows 10" and so on
    if (os.startsWith("Windows") && !os.equals("Windows 95"))
    {
      return readResolvWin32("SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters");
    }
    else if (os.equals("Windows 95"))
    {
      return readResolvWin32("SYSTEM\\CurrentControlSet\\Services\\VXD\\MSTCP");
    }
    else // Assume it is UNIX
    {
      return readResolvConf("/etc/resolv.conf");
    }
  }

  // -----------------------------------------------------------------------
  /**
   * Connect to the name server using the current nameserver.
   * @param  connectionType TCP or UDP
   */
  // -----------------------------------------------------------------------
  private void connect(int connectionType) throws IOException
  {
    if (connectionType == CONNECTION_TYPE_TCP)
    {
      if (DEBUG) System.out.println("ldapdns: connecting to "
                                          + nameserver
                                          + " using TCP");
      sock = new Socket(nameserver, DNS_PORT);
      // The timeout is applied when a socket is opened, so setTimeout affects only sockets opened
      // afterwards.
      sock.setSoTimeout(soTimeout);
      sockIS = new BufferedInputStream(sock.getInputStream());
      sockOS = new BufferedOutputStream(sock.getOutputStream());
    }
    else
    {
      if (DEBUG) System.out.println("ldapdns: connecting to "
                                          + nameserver
                                          + " using UDP");
      dgSock = new DatagramSocket();
      dgSock.setSoTimeout(soTimeout);
    }
  }

  // -----------------------------------------------------------------------
  /**
   * Write a (DNS) domain name.
   * @param  out     the stream to use for writing
   * @param  domain  the domain name
   */
  // -----------------------------------------------------------------------
  private void writeDomain(DataOutputStream out, String domain)
    throws IOException
  {
    // Each label is written as its length followed by its bytes, and a zero byte ends the name:
    // "a.bc" becomes 1 'a' 2 'b' 'c' 0. StringTokenizer skips empty tokens, so a trailing dot adds
    // no extra label.
    StringTokenizer st = new StringTokenizer(domain, ".");
    String token;
    while (st.hasMoreTokens())
    {
      token = st.nextToken();
      out.writeByte(token.length());
      out.writeBytes(token);
    }
    out.writeByte(0);
  }

  // -----------------------------------------------------------------------
  /**
   * Query the name server for all LDAP server information.
   */
  // -----------------------------------------------------------------------
  private void sendQuery(int type, String name) throws IOException
  {
    // Only ANY (255) and TXT (16) queries are sent. SRV and CNAME answers are picked out of the
    // ANY response.
    if ((type != TYPE_ALL) && (type != TYPE_TXT)) throw new IOException("Invalid DNS query type");

    ByteArrayOutputStream buff = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buff);

    // Reset values
    answerCount = 0;
    answerIdx   = 0;

    // Build the query header
    out.writeShort(msgId++);
    out.writeShort(RECURSION);    // Recursive packet
    out.writeShort(1);            // Rlen
    out.writeShort(0);            // Alen
    out.writeShort(0);            // Nlen
    out.writeShort(0);            // Plen
    writeDomain(out, name);
    out.writeShort(type);
    out.writeShort(CLASS_IN);
    byte[] b = buff.toByteArray();
    // connect opens only one kind of socket, so a non-null datagram socket means the query goes
    // over UDP.
    if (dgSock != null)
    {
      DatagramPacket dp = new DatagramPacket(b, b.length, InetAddress.getByName(nameserver), DNS_PORT);
      dgSock.send(dp);
    }
    else
    {
      // The buffer is reused to build the 2-byte TCP length prefix. A 33-byte query is sent as
      // 0x00 0x21 followed by the query.
      buff.reset();
      out.writeShort(b.length);
      sockOS.write(buff.toByteArray());
      sockOS.write(b);
      sockOS.flush();
    }
  }

  // -----------------------------------------------------------------------
  /**
   * Read an unsigned byte from currently received packet.
   * @return   the value
   */
  // -----------------------------------------------------------------------
  private int readUnsignedByte() throws IOException
  {
    // Return the next unsigned byte
    if ((pktIdx+1) > pktSize)
      throw new EOFException();

    // Return the next byte
    return ((int)packet[pktIdx++] & 0xff);
  }

  // -----------------------------------------------------------------------
  /**
   * Read an unsigned short from currently received packet.
   * @return   the value
   */
  // -----------------------------------------------------------------------
  private int readUnsignedShort() throws IOException
  {
    // Return the next unsigned short
    if ((pktIdx+2) > pktSize)
      throw new EOFException();

    // Return the next short
    return (((int)packet[pktIdx++] & 0xff) << 8) | ((int)packet[pktIdx++] & 0xff);
  }

  // -----------------------------------------------------------------------
  /**
   * Skip some bytes within the currently received packet.
   * @param  count    number to skip
   */
  // -----------------------------------------------------------------------
  private void skipBytes(int count) throws IOException
  {
    // Move the index up
    if ((pktIdx+count) > pktSize)
      throw new EOFException();

    pktIdx+=count;
  }

  // -----------------------------------------------------------------------
  /**
   * Read a domain from currently received packet. Domains are encoded
   * using DNS format - i.e., a length byte followed by string section,
   * ending with a 0 length and byte. Compressed equivalents are indicated
   * with a byte that has a value greater than 0x3F, with the low order
   * bits combined with the next byte to produce an offset into the
   * supplied buffer.
   * @return   the domain
   */
  // -----------------------------------------------------------------------
  private String readDomain() throws IOException
  {
    StringBuffer domain = new StringBuffer();
    int len, idx, offset, first = 1;
    int start = pktIdx;

    while (true)
    {
      // Read the length of this section, quit loop on zero
      len = readUnsignedByte();
      if (len == 0)
        break;
      else if (len > 63)
      {
        // Compressed equivalent, save current location so we can return to it
        idx = pktIdx+1;

        // Process the compressed label, using the offset, which must refer
        // to a name that precedes the start of this one
        offset = (((len & 0x3F) << 8) + readUnsignedByte());
        // A pointer keeps the low 6 bits of the length byte and adds the next byte as a 14-bit
        // offset. For example, 0xC0 0x0C gives offset 12, the first byte after the 12-byte header.
        // The target must lie before the start of this name, so each recursive call moves strictly
        // backward and a pointer loop cannot recurse without end.
        if (offset >= start)
          throw new IOException("invalid domain name compression pointer");
        pktIdx = offset;

        // Check for dot in output
        if (first == 0)
          domain.append(".");

        // Append domain to buffer
        domain.append(readDomain());

        // Restore index
        pktIdx = idx;
        // A compression pointer always ends a name, so no zero byte follows it. The index goes
        // back to just past the two pointer bytes, which is where the caller expects the next
        // field.
        break;
      }
      else
      {
        if (first == 0)
          domain.append(".");

        // Check for end of packet
        if ((pktIdx+len) > pktSize)
          throw new EOFException();

        // Add the section to the name
        domain.append(new String(packet, pktIdx, len));

        // Get ready for the next section
        pktIdx+=len;
        first = 0;
      }
    }

    // Return the name
    return domain.toString();
  }

  // -----------------------------------------------------------------------
  /**
   * Read a character string from the packet. A character string (<T>TXT</T>
   * record) is formatted with a count byte followed by string.
   * @return   the string
   */
  // -----------------------------------------------------------------------
  private String readCharacterString() throws IOException
  {
    String str = "";
    // The count byte comes first, so a zero count gives the empty string and consumes one byte.
    int len = readUnsignedByte();

    if (len > 0)
    {
      if ((pktIdx+len) > pktSize)
        throw new EOFException();
      str = new String(packet, pktIdx, len);
      pktIdx += len;
    }
    return str;
  }

  // -----------------------------------------------------------------------
  /**
   * Receive packet from the name server.
   */
  // -----------------------------------------------------------------------
  private boolean recvResponse() throws IOException
  {
    // Point to start of packet
    pktIdx = 0;

    // Read the packet
    DataInputStream din=null;
    if (dgSock != null)
    {
      // TRUNCATED is 0x200, so this buffer holds 512 bytes, the largest plain DNS message over
      // UDP. receive cuts a longer datagram to that length, and pktSize records what actually
      // arrived.
      packet = new byte[TRUNCATED];
      DatagramPacket dp = new DatagramPacket(packet, packet.length);
      dgSock.receive(dp);
      pktSize = dp.getLength();
    }
    else
    {
      din = new DataInputStream(sockIS);
      // Over TCP each DNS message is preceded by a 2-byte big-endian length, the same framing
      // sendQuery writes.
      pktSize = din.readUnsignedShort();
      packet = new byte[pktSize];
      din.readFully(packet);
    }

    // Check message ID
    if (readUnsignedShort() != (msgId-1))
    {
      //At this point we loop to next response -- for now, we toss packet
      if(DEBUG) System.out.println("ldapdns: oops, wrong packet");
      // sendQuery post-increments msgId, so the last query sent carries msgId-1. A packet with any
      // other ID is dropped and the next one is read; this repeats until a match arrives or the
      // socket timeout throws.
      return recvResponse();
    }

    // Process response
    int flags = readUnsignedShort();
    // The low 4 bits of the flags word are the DNS response code. Any nonzero code, such as 3 for
    // a name that does not exist, means this answer is not parsed.
    respCode  = flags & 0xF;

    // Check for errors
    if (respCode > 0)
    {
      if (DEBUG) System.out.println("ldapdns: DNS response code = "
        + respCode);
      return false;
    }

    // If we had truncation, increment counter
    if ((flags & TRUNCATED) > 0)
    {
      // In BOTH mode over UDP, the exception becomes CONNECT_ERROR in doRetrieve, and
      // queryNameServers then repeats the query over TCP. In TCP-only or UDP-only mode, the
      // truncated answer is still parsed, and only the counter records it.
      truncated++;

      // Check on UDP-based failure to retrieve
      if ((connectType == CONNECTION_TYPE_BOTH) && (dgSock != null))
         throw new IOException("message has been truncated");

      if (DEBUG) System.out.println("ldapdns: message has been truncated");
    }

    // Skip to answer section
    int q    = readUnsignedShort();
    answerCount = readUnsignedShort();
    skipBytes(4);

    // Skip questions section
    for (int i=0; i<q; i++)
    {
      readDomain();
      // Each question is a name followed by 2-byte type and 2-byte class.
      skipBytes(4);
    }

    // Leave index at answer section (SRV record)
    answerIdx=pktIdx;
    return true;
  }

  // -----------------------------------------------------------------------
  /**
   * Insert node into list sorted according to the priority.
   */
  // -----------------------------------------------------------------------
  private void insertNode(LDAPDNSEntry node)
  {
    int i;
    LDAPDNSEntry node2;
    // The list stays sorted by ascending priority value. The break is on strictly less, so equal
    // priorities keep their arrival order: inserting 10 into 10,20 places it after the existing
    // 10.
    for (i=0; i<domainList.size(); i++)
    {
      node2 = (LDAPDNSEntry)domainList.elementAt(i);
      if (node.priority < node2.priority)
        break;
    }
    domainList.insertElementAt(node, i);
  }

  // -----------------------------------------------------------------------
  /**
   * Parse SRV portion of response (SRV record).
   */
  // -----------------------------------------------------------------------
  private void parseSrvRR() throws IOException
  {
    // Read SRV record, priority, weight, and port
    LDAPDNSEntry node = new LDAPDNSEntry();
    node.priority = readUnsignedShort();
    node.weight   = readUnsignedShort();
    node.port     = readUnsignedShort();
    node.host     = readDomain();
    node.domain   = new String(domain);
    node.queryKey = new String(queryKey);

    if (DEBUG) System.out.println("ldapdns: SRV record found: "
          + node.priority + " "
          + node.weight + " "
          + node.port + " "
          + node.host);

    insertNode(node);
  }

  // -----------------------------------------------------------------------
  /**
   * Parse SRV portion of response (TXT record).
   */
  // -----------------------------------------------------------------------
  private void parseTxtRR(int rdlen) throws IOException
  {
     // The TXT data is either one string "priority weight port host", for example "0 100 389
     // ldap1" (15 chars, so rdlen 16), or four separate character strings. len counts the data
     // bytes consumed, each string taking its length plus one count byte. Every early return
     // happens only once len has reached rdlen, so the index already sits at the next record.
     String host;
     int len = 0;
     StringTokenizer st = null;
     LDAPDNSEntry node;

     try
     {
       if (rdlen <= 0) return;

       // Read TXT record values
       node = new LDAPDNSEntry();
       node.domain   = new String(domain);
       node.queryKey = new String(queryKey);

       // Read mandatory string list (priority)
       host = readCharacterString();
       len += host.length()+1;

       // Is this pseudo prio/weight/port/host in one TXT string?
       if (len >= rdlen)
       {
         // The first string filled the whole record, so it must hold all four values.
         st = new StringTokenizer(host);
         if (st.countTokens() != 4) {
             if (DEBUG)
                 System.out.println("ldapdns: invalid pseudo-SRV record (TXT = "
                                    + host + ")");
             return;
         }

         // Change host string for it will be used to extract the priority
         host = st.nextToken();
       }
       node.priority = Integer.parseInt(host);
       // parseInt accepts a minus sign, so negative values are clamped to 0.
       if (node.priority < 0)
         node.priority = 0;

       // Read mandatory string list (weight)
       if (st != null)
         host = st.nextToken();
       else
       {
         // A record that ends after the priority or the weight carries too little to use and is
         // dropped.
         host = readCharacterString();
         len += host.length()+1;

         // At this stage we need more than just the priority. If not, just quit
         if (len >= rdlen)
           return;
       }
       node.weight = Integer.parseInt(host);
       if (node.weight < 0)
         node.weight = 0;

       // Read mandatory string list (port)
       if (st != null)
         host = st.nextToken();
       else
       {
         host = readCharacterString();
         len += host.length()+1;
         if (len >= rdlen)
           return;
       }
       node.port = Integer.parseInt(host);
       if (node.port < 0)
         node.port = 0;

       // Read mandatory string list (host)
       if (st != null)
         host = st.nextToken();
       else
       {
         host = readCharacterString();
         // A host ending in "." is taken as fully qualified and loses the dot. Otherwise the
         // queried domain is appended: "ldap1" with domain "example.com" becomes
         // "ldap1.example.com".
         len += host.length()+1;
       }

       // Convert to fully-qualified hostname if necessary
       if (host.endsWith("."))
         node.host = host.substring(0, host.length()-1);
       else
         node.host = new StringBuffer(host).append(".").append(domain).toString();
     }

     catch (NumberFormatException e)
     {
        // The rest of the record's data is skipped, so the next record is read from its own start.
        if (DEBUG)
           System.out.println("ldapdns: caught exception: "
                              + e);

        // If nothing works just discard the record
        skipBytes(rdlen-len);
        return;
     }

     // Discard any remaining data
     skipBytes(rdlen-len);

     if (DEBUG) System.out.println("ldapdns: TXT record found: "
     + node.priority + " "
     + node.weight + " "
     + node.port + " "
     + node.host);

     insertNode(node);
  }

  // -----------------------------------------------------------------------
  /**
   * Parse CNAME portion of response (CNAME record).
   */
  // -----------------------------------------------------------------------
  private void parseCnameRR() throws IOException
  {
    LDAPDNSEntry node = new LDAPDNSEntry();
    node.priority = 0;    // Set priority for no values are in CNAME record
    node.weight   = 0;
    node.port     = 0;
    node.host     = readDomain();
    node.domain   = new String(domain);
    node.queryKey = new String(queryKey);
    domainList.addElement(node);

    if (DEBUG) System.out.println("ldapdns: CNAME record found: "
    + node.priority + " "
    + node.weight + " "
    + node.port + " "
    + node.host);
  }

  // -----------------------------------------------------------------------
  /**
   * Parse LDAP information from the packet.
   */
  // -----------------------------------------------------------------------
  private void parseLDAPEntry(LDAPDNSEntry node, int rdlen) throws IOException
  {
    int len = 0;
    String data, key, value;

    // Every character string in the record is read; strings without a colon are ignored.
    while (len < rdlen)
    {
      data = readCharacterString();
      len += data.length()+1;
      int colon = data.indexOf(':');
      if (colon != -1)
      {
        // The key keeps its colon and is lowercased, so "Service:" and "service:" both match.
        key   = data.substring(0, colon+1).toLowerCase();
        value = data.substring(colon+1).trim();
        if (key.equals("service:"))
        {
           urlParser.parseURL(value);
           node.host         = urlParser.getHost();
           node.port         = urlParser.getPort();
           node.suffix       = urlParser.getDN();
           // 2 = SSL, 1 = plain
           node.securityType = (urlParser.isSSL()) ? 2 : 1;
        }
        else if (key.equals("ldaptype:"))
        {
          // Server type 2 marks a replica and 1 a master. Any other value leaves the field
          // unchanged.
          if (value.equalsIgnoreCase("replica"))
            node.serverType = 2;
          else if (value.equalsIgnoreCase("master"))
            node.serverType = 1;
        }
        else if(key.equals("ldapvendor:")) {
            node.vendor = value;
        }
        else if(key.equals("ldapinfo:")) {
            node.info = value;
        }
      }
    }
  }

  // -----------------------------------------------------------------------
  /**
   * Parse the response packet.
   * @param  queryType  SRV, TXT or CNAME
   */
  // -----------------------------------------------------------------------
  private void parseResponse(LDAPDNSEntry node, int queryType) throws IOException
  {
    // Point to first position
    pktIdx = answerIdx;
    for (int i=0; i<answerCount; i++)
    {
      // Process all SRV/TXT records
      readDomain();
      int type  = readUnsignedShort();
      // Skips the 2-byte class and 4-byte TTL that sit between the type and the data length.
      skipBytes(6);
      int rdlen = readUnsignedShort();

      if (type == queryType)
      {
        // A null node means the first pass, which builds the server list from the service query. A
        // non-null node means the follow-up TXT query for one host, whose strings fill in that
        // node's details.
        if ((node == null) && (type == TYPE_SRV))
        {
          parseSrvRR();
        }
        else if ((node == null) && (type == TYPE_TXT))
        {
          parseTxtRR(rdlen);
        }
        else if ((node == null) && (type == TYPE_CNAME))
        {
          parseCnameRR();
        }
        else if ((node != null) && (type == TYPE_TXT))
        {
          parseLDAPEntry(node, rdlen);
        }
        else // Discard all other record values
          skipBytes(rdlen);
      }
      else // Skip over all nodes that do not match the specific type
        skipBytes(rdlen);
    }
  }

  // -----------------------------------------------------------------------
  /**
   * Process load balancing on the list.
   * @param     wList   the working list  to move entries to
   * @param     lList   the list of weights
   * @param     total   the total weight of all added entries
   * @param     sIdx    the start index to the domain list
   * @param     eIdx    the end index to the domain list
   */
  // -----------------------------------------------------------------------
  private void loadBalance(Vector wList, Vector lList, int total, int sIdx, int eIdx)
  {
    // Weighted random ordering within one priority group, entries sIdx..eIdx of domainList. lList
    // holds their weights at index i-sIdx. Each drawn entry is removed from the pool, so the
    // remaining shares are renormalized every round.
    float selector;
    float tempSum;
    int   weight;
    LDAPDNSEntry node;

    // Create random number generator
    Random rand = new Random();

    // Each round takes one positive-weight entry with probability weight/total. With weights 30
    // and 10, the first pick is the 30 entry 75% of the time, and the other then follows with
    // certainty. If float rounding leaves the sum just below the selector, nothing is taken and a
    // new draw is made.
    while (total > 0)
    {
      selector = rand.nextFloat();

      // select one
      tempSum = 0;
      for (int i = sIdx; i <= eIdx; i++) {
          weight = ((Integer)lList.elementAt(i-sIdx)).intValue();
          if (weight > 0) {
              tempSum += (float)weight/(float)total;
              if (selector <= tempSum) {
                  node=(LDAPDNSEntry)domainList.elementAt(i);
                  if(DEBUG)
                      System.out.println("ldapdns: loadBalance select: "
                                         + node.priority + " "
                                         + selector + " "
                                         + node.weight + "/"
                                         + total + " "
                                         + node.host);
                  wList.addElement(domainList.elementAt(i));
                  // -1 marks the entry as used; it then fails the weight > 0 test and is skipped
                  // by the final zero-weight pass.
                  lList.setElementAt(new Integer (-1), i-sIdx);
                  total -= weight;
                  break;
              }
          }
      }
    }

    // Zero-weight entries are never drawn above. They follow the weighted ones in their original
    // order.
    for (int i = sIdx; i <= eIdx; i++)
        if (((Integer)lList.elementAt(i-sIdx)).intValue() == 0)
            wList.addElement(domainList.elementAt(i));
  }

  // -----------------------------------------------------------------------
  /**
   * Process load balancing on the list.
   */
  // -----------------------------------------------------------------------
  private void redistributeLoad()
  {
    LDAPDNSEntry node;
    int sIdx   = 0;
    int eIdx   = -1;
    int before = 0;

    // An empty or single-entry list is already in final order.
    if (domainList.size() <= 1)
      return;

    int total = 0;
    Vector lList = new Vector();
    Vector newDomainList = new Vector();

    // Group together entries of equal priority
    for (int i = 0; i < domainList.size(); i++)
    {
      // This relies on insertNode having sorted the list, so equal priorities form contiguous
      // runs. For priorities 1,1,2 with weights 30,10,5, entries 0-1 are load balanced and entry 2
      // is appended last.
      node = (LDAPDNSEntry)domainList.elementAt(i);
      if (i == 0)
        before = node.priority;
      // eIdx is set only when a run closes: at a priority change, eIdx becomes i-1, and at the
      // final element, eIdx becomes i.
      if (node.priority == before){
        total += node.weight;
        lList.addElement(new Integer(node.weight));
	if(i + 1 == domainList.size())
	   eIdx = i;
      }
      else
        eIdx = i-1;

      if (eIdx >= sIdx)
      {
        // A one-entry run is copied as is, and a run whose weights are all zero keeps its order,
        // since loadBalance would have no positive weight to draw.
        if(sIdx == eIdx)
          newDomainList.addElement(domainList.elementAt(sIdx));

	else if (total == 0) //all weights are zero 
	   for(; sIdx <= eIdx; sIdx++)
	      newDomainList.addElement(domainList.elementAt(sIdx));

        else
           loadBalance(newDomainList, lList, total, sIdx, eIdx);

	// When the last element starts a new priority, its one-entry run never closes inside the loop,
	// so it is added here.
	if(i + 1 == domainList.size())
	  if (node.priority != before)
	    newDomainList.addElement(node);
        // The current element opens the next run with its own weight as the starting total.
        before = node.priority;
        // Reset index and total
        sIdx   = i;
        total = node.weight;
	lList.removeAllElements();
	lList.addElement(new Integer(node.weight));
      }
    }
    domainList = newDomainList;
  }

  // -----------------------------------------------------------------------
  /**
   * Append the contents of the generated domain list into the Vector.
   */
  // -----------------------------------------------------------------------
  private void appendDomainList()
  {
    // Process the domain list and put entries into our list
    for (int i=0; i<domainList.size(); i++)
      addElement(domainList.elementAt(i));
    domainList = null;
  }

  // -----------------------------------------------------------------------
  /**
   * Search the configuration list for servers.
   */
  // -----------------------------------------------------------------------
  private boolean searchConfiguration()
  {
    domainList = new Vector();

    // Search list for appropriate servers
    LDAPDNSEntry node;
    for (int i=0; i<confList.size(); i++)
    {
      node = (LDAPDNSEntry)confList.elementAt(i);
      if (queryKey.equalsIgnoreCase(node.queryKey) && domain.equalsIgnoreCase(node.domain))
      {
        if (dnFilter != null)
        {
          try
          {
            if (node.suffix == null) throw new NamingException();
            if (!parser.parse(node.suffix).startsWith(dnFilter))
              throw new NamingException();
          }
          catch (NamingException e)
          {
            continue;
          }
        }

        if (DEBUG) System.out.println("ldapdns: CONF record found: "
        + node.priority + " "
        + node.weight + " "
        + node.port + " "
        + node.host);

        insertNode(node);
      }
    }
    if (domainList.size() == 0)
    {
      if (DEBUG) System.out.println("ldapdns: no LDAP servers found in configuration file");
      return false;
    }

    redistributeLoad();
    appendDomainList();
    return true;
  }

  // -----------------------------------------------------------------------
  /**
   * Query DNS servers to gather LDAP server information.
   */
  // -----------------------------------------------------------------------
  private boolean retrieve() throws IOException
  {
    domainList = new Vector();

    // An ANY query on key.protocol.domain returns SRV, TXT and CNAME answers in one response.
    // Example: "ldap.tcp.example.com".
    sendQuery(TYPE_ALL, queryKey
              + '.' + queryProtocol + '.' + domain);
    if (!recvResponse())
      return false;

    // Process response data and look for SRV or TXT records
    parseResponse(null, TYPE_SRV);
    // The first record kind that yields entries wins: SRV, then TXT pseudo-SRV, then CNAME. Later
    // kinds are not mixed in.
    if (domainList.size() == 0)
      parseResponse(null, TYPE_TXT);
    if (domainList.size() == 0)
      parseResponse(null, TYPE_CNAME);
    if (domainList.size() == 0)
    {
      if (DEBUG) System.out.println("ldapdns: no LDAP servers found");
      return false;
    }

    // Query name servers for host information
    LDAPDNSEntry node;
    int i=0;
    while (i < domainList.size())
    {
      node = (LDAPDNSEntry)domainList.elementAt(i);

      if (DEBUG) System.out.println("ldapdns: requesting host information for "
                + node.host);

      // Each host gets its own TXT query, whose "service:" string can replace host and port with
      // the URL's values and set the suffix. A failed or empty answer leaves the node as found.
      sendQuery(TYPE_TXT, node.host);
      if (recvResponse())
        parseResponse(node, TYPE_TXT);

      // Set default port before returning
      if (node.port == 0)
        node.port = 389;

      // i moves forward before the filter check, so a removal uses --i and leaves i on the entry
      // that has slid into this slot.
      i++;
      // Check filter to see if we should include this entry
      if (dnFilter != null)
      {
        try
        {
          // While a filter is set, an entry with no suffix or an unparsable suffix is treated as a
          // mismatch.
          if (node.suffix == null) throw new NamingException();
          if (!parser.parse(node.suffix).startsWith(dnFilter))
            throw new NamingException();
        }
        catch (NamingException e)
        {
          if (DEBUG) System.out.println("ldapdns: non-matching suffix, removing "
                                        + node.host + " from list");
          domainList.removeElementAt(--i);
        }
      }
    }
    // No server left with a matching suffix counts as none found
    if (domainList.size() == 0)
      return false;

    redistributeLoad();
    appendDomainList();
    return true;
  }

  // -----------------------------------------------------------------------
  /**
   * This method does all of the work for the connection, retrieval
   * and disconnection needed to get the servers and handles exceptions.
   */
  // -----------------------------------------------------------------------
  private int doRetrieve(int src)
  {
    int returnCode = SUCCESS;

    try
    {
      // A socket left open by an earlier domain is reused, so src only takes effect after close()
      // has cleared both sockets.
      if ((sock == null) & (dgSock == null))
        connect(src);

      if (!retrieve())
        returnCode = OTHER_ERROR;

    }
    catch (IOException e)
    {
      if (DEBUG) System.out.println("ldapdns: caught exception: "
                + e);
      // Closing on error makes the next call connect afresh, which is how the TCP fallback gets a
      // TCP socket.
      close();
      returnCode = CONNECT_ERROR;
    }

    return returnCode;
  }

  // -----------------------------------------------------------------------
  /**
   * This method does all of the work for the connection, retrieval
   * and disconnection needed to get the servers.
   */
  // -----------------------------------------------------------------------
  private boolean queryNameServers(String[] nameservers)
  {
    int returnCode;
    boolean queryReally = false;
    int entryCount = 0;
    int successCount = 0;
    // Name servers are tried in order. The result list is rebuilt from scratch for each one, and
    // the first server that qualifies ends the search.
    for (int nsi = 0; nsi < nameservers.length; nsi++) {
      nameserver   = nameservers[nsi];
      queryReally  = false;
      entryCount   = 0;
      successCount = 0;
      removeAllElements();

      // Clear previous truncation count
      truncated = 0;

      // Send query to all domain(s) to collect servers
      for (int i=0; i<dnsDomains.length; i++)
      {
        domain  = dnsDomains[i];
        if (DEBUG) System.out.println("ldapdns: querying for "
          + queryKey + '.' + queryProtocol
          + '.' + domain);

        // The configuration file is checked first for each domain, and DNS is not queried for a
        // domain it satisfies. In configuration-only mode, DNS is never queried, and queryReally
        // stays false.
        if (confList != null) {
            if (searchConfiguration()) {
                entryCount++;
                continue;
            }
            else if (searchSource == SEARCH_SOURCE_CONFIGURATION)
                continue;
        }
        queryReally = true;

        // Do the UDP class of retrieve
        if (connectType == CONNECTION_TYPE_BOTH)
        {
          // With BOTH, UDP is tried first and TCP only after a connect error, which includes a
          // truncated UDP answer. The truncation count is reset so it reflects the TCP pass.
          if ((returnCode = doRetrieve(CONNECTION_TYPE_UDP)) == CONNECT_ERROR)
          {
            // Reset the truncated value for second pass
            truncated = 0;
            // Do the TCP class of retrieve
            returnCode = doRetrieve(CONNECTION_TYPE_TCP);
          }
        }

        // Do the connection type
        else
          returnCode = doRetrieve(connectType);

        // Check for fatal error
        if (returnCode == CONNECT_ERROR)
          break;
        // Connection succes
        if (returnCode == SUCCESS) {
            // CONNECT_ERROR has already ended this domain loop and moved on to the next server.
            // OTHER_ERROR, meaning no records found, moves on to the next domain only.
            entryCount++;
            successCount++;
        }

      }

      close();
      // Success needs entries plus either no DNS query at all or at least one DNS query that
      // succeeded. Entries found only in the configuration, while every DNS query failed, send the
      // search on to the next server.
      if (entryCount > 0 && (queryReally == false || successCount > 0))
	  return true;
    }

    // entryCount reflects only the last server tried, since it is reset per server.
    if (entryCount > 0)
	return true;
    // All done
    return false;

  }

  /**
   * This method queries name servers using the eNetwork domain, the
   * domain as part of the service, or if neither is available, then only
   * the service as the query pararmeter
   */
  // -----------------------------------------------------------------------
  private boolean queryENetworkDomains(String[] nameservers, String defaultDomain,
				       String serviceKey, String protoKey)

  {
    // queryKey takes one of three forms. With eNetworkDomain "dept" it is "ldap.dept". With
    // eNetworkDomain empty it is the bare service key. Otherwise it is the service key plus the
    // system domain. The full name is then queryKey.protocol.domain.
    queryProtocol = protoKey;

    // First try the service key with the e-network domain
    if (this.eNetworkDomain != null) {
	// If property string is a zero length string take it to mean that
	// they want us to just query using the key only
	if (this.eNetworkDomain.length() == 0)
	    queryKey = serviceKey;
	else
	    queryKey = serviceKey + "." + this.eNetworkDomain;
    }
    // If they didn't supply an e-network domain, try with the system
    // provided domain
    else if (defaultDomain != null)
	queryKey = serviceKey + "." + defaultDomain;

    else queryKey = serviceKey;

    if (queryNameServers(nameservers))
        return true;

    // If that didn't work, try with just the service key alone
    if (defaultDomain != null) {
	// retrieveServers passes a null default domain whenever eNetworkDomain is set, so this
	// bare-key retry runs only for a system-derived domain.
	queryKey = serviceKey;

	return queryNameServers(nameservers);
	}

    return false;
  }

  // -----------------------------------------------------------------------
  /**
   * Main external access method to be used for the retrieval of servers.
   */
  // -----------------------------------------------------------------------
  public boolean retrieveServers()
  {
    String eDomain = null;
    // Clear out the current list of servers
    removeAllElements();
    // The configuration list is rebuilt on every call. It stays null when the source is DNS only
    // or when reading the file failed.
    confList = null;
    // A failed configuration read is fatal only in configuration-only mode. With BOTH, the search
    // goes on through DNS.
    if ((searchSource != SEARCH_SOURCE_DNS) && !readConfiguration())
    {
      if (searchSource == SEARCH_SOURCE_CONFIGURATION) {
        return false;
      }
    }

    // && binds tighter than ||. Resolver data is read when no domains are set, or when no name
    // servers are set and DNS may be used.
    if ((dnsDomains == null) || (dnsServers == null) && (searchSource != SEARCH_SOURCE_CONFIGURATION))
    {
      // Obtain domain names and system name servers
      if (!readResolverInfo())
      {
        if (DEBUG)
          System.out.println("ldapdns: could not resolve system domain name(s) or " +
                           "name server list");
        return false;
      }
    }
    // In configuration-only mode, the per-server loop still needs one pass. This name is never
    // contacted, because every domain in that mode continues before any DNS query.
    String dserver[] = { "dummyServer" };
    String[] s = (searchSource == SEARCH_SOURCE_CONFIGURATION) ? dserver : dnsServers;

    // Build query string using properties
    if (this.eNetworkDomain == null)
    {
      try {
	  eDomain = LDAPUserInfo.getENetworkDomain(null);
      }
      catch (NamingException e){
	  eDomain = null;
      }

      // The logon domain is the fallback when no eNetwork domain is configured.
      if (eDomain == null)
	  eDomain = getLogonDomain();
    }

    // Unset keys are tried in two spellings: first "ldap"/"tcp", then "_ldap"/"_tcp", giving for
    // example "_ldap._tcp.example.com".
    if (this.serviceKey == null && this.protoKey == null)
    {
	if (queryENetworkDomains(s, eDomain, "ldap", "tcp"))
	    return true;

	// New method of specifying LDAP by underscore
	return queryENetworkDomains(s, eDomain, "_ldap", "_tcp");

    } else if (this.serviceKey == null)
    {
	// Someone specified the protocol key, but not the service key
	if (queryENetworkDomains(s, eDomain, "ldap", this.protoKey))
	    return true;

	return queryENetworkDomains(s, eDomain, "_ldap", this.protoKey);

    } else if (this.protoKey == null)
    {
	// Someone specified the service key, but not the protocol key
	if (queryENetworkDomains(s, eDomain, this.serviceKey, "tcp"))
	    return true;

	return queryENetworkDomains(s, eDomain, this.serviceKey, "_tcp");
    }

    return queryENetworkDomains(s, eDomain, this.serviceKey, this.protoKey);
  }

  // -----------------------------------------------------------------------
  /**
   * Returns whether a truncation occurred on a record.
   */
  // -----------------------------------------------------------------------
  public boolean isTruncated()
  {
    // Check count, returning boolean
    return ((truncated>0) ? true : false);
  }
}
