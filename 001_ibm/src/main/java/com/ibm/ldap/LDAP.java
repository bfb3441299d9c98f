package com.ibm.ldap;

import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.BERDecoder;
import com.ibm.asn1.BEREncoder;
import com.ibm.ldap.ldapv3.AbandonRequest;
import com.ibm.ldap.ldapv3.AddRequest;
import com.ibm.ldap.ldapv3.AddResponse;
import com.ibm.ldap.ldapv3.AttributeDescriptionList;
import com.ibm.ldap.ldapv3.AttributeList;
import com.ibm.ldap.ldapv3.AttributeListSeq;
import com.ibm.ldap.ldapv3.AttributeListSeqSetOf;
import com.ibm.ldap.ldapv3.AttributeTypeAndValues;
import com.ibm.ldap.ldapv3.AttributeTypeAndValuesSetOf;
import com.ibm.ldap.ldapv3.AttributeValueAssertion;
import com.ibm.ldap.ldapv3.BindRequest;
import com.ibm.ldap.ldapv3.BindResponse;
import com.ibm.ldap.ldapv3.CompareRequest;
import com.ibm.ldap.ldapv3.CompareResponse;
import com.ibm.ldap.ldapv3.Control;
import com.ibm.ldap.ldapv3.Controls;
import com.ibm.ldap.ldapv3.DelRequest;
import com.ibm.ldap.ldapv3.DelResponse;
import com.ibm.ldap.ldapv3.ExtendedRequest;
import com.ibm.ldap.ldapv3.ExtendedResponse;
import com.ibm.ldap.ldapv3.Filter;
import com.ibm.ldap.ldapv3.FilterSeqOf;
import com.ibm.ldap.ldapv3.FilterSetOf;
import com.ibm.ldap.ldapv3.LDAPMessage;
import com.ibm.ldap.ldapv3.LDAPResult;
import com.ibm.ldap.ldapv3.LDAPV3;
import com.ibm.ldap.ldapv3.MatchingRuleAssertion;
import com.ibm.ldap.ldapv3.ModifyDNRequest;
import com.ibm.ldap.ldapv3.ModifyDNResponse;
import com.ibm.ldap.ldapv3.ModifyRequest;
import com.ibm.ldap.ldapv3.ModifyRequestSeqOf;
import com.ibm.ldap.ldapv3.ModifyRequestSeqOfSeq;
import com.ibm.ldap.ldapv3.ModifyRequestSeqOfSeqEnum;
import com.ibm.ldap.ldapv3.ModifyResponse;
import com.ibm.ldap.ldapv3.SaslCredentials;
import com.ibm.ldap.ldapv3.SearchRequest;
import com.ibm.ldap.ldapv3.SubstringFilter;
import com.ibm.ldap.ldapv3.SubstringFilterSeqOf;
import com.ibm.ldap.ldapv3.SubstringFilterSeqOfChoice;
import com.ibm.ldap.ldapv3.UnbindRequest;

import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;

//-----------------------------------------------------------------------------
// LDAP
/**
 * The class for an LDAP client.
 *
 * @see         LDAPSearchEnumeration
 */

public class LDAP
{

   public static boolean    DEBUG          = false;

   // --------------
   // Search Scopes
   // --------------

   /** Search scope: baseObject. */
   public static final int SCOPE_BASE              = 0;

   /** Search scope: oneLevel. */
   public static final int SCOPE_ONELEVEL          = 1;

   /** Search scope: subtree. */
   public static final int SCOPE_SUBTREE           = 2;

   // ------------------
   // Dereference Flags
   // ------------------

   /** Dereference aliases Never. */
   public static final int DEREF_NEVER             = 0;

   /** Dereference during name resolution only. */
   public static final int DEREF_SEARCHING         = 1;

   /** Dereference when locating base object. */
   public static final int DEREF_FINDING           = 2;

   /** Always dereference aliases. */
   public static final int DEREF_ALWAYS            = 3;

   // --------------
   // Instance Data
   // --------------

   /** Keyring name for SSL */
   private String    keyring;

   /** Keyring password for SSL */
   private String    keyring_password;

   /** Cipher choices for SSL. */
   private String    ciphers;

   /** Class used by default for SASL binds. */
   private static final String DFLT_SASL_CLASS = "com.ibm.ldap.LDAPSimpleBind";

   /** Class used for SASL binds: "com.ibm.ldap.LDAPSimpleBind" if not specified. */
   private String saslClassName;

   /** Bind DN used by the last bind. */
   private String    bindDN = "";

   /** Password for the specified Bind DN. */
   private String    saslCredentials;

   /** SASL Authentication ID for the specified Bind DN. */
   private String    saslAuthentication;

   /** The ldap version: 2 or 3  */
   int version = 3;

   /**
    * The maximum number of directory entries retrieved in each read by an Enumeration.
    * Default value = 1.
    */
   int batchSize = 1;

   char             utfChar = '*';

   private  Controls         reqControls;
   private LDAPControl[]     controlArray;
   volatile   LDAPCacheControl      cacheControlRef;
   private boolean           chaseReferral = true;
   private  int              referralHopLimit = 3;
   private  boolean          referralBind = true;

   /**
    * Lower-cased names of the attributes whose values are treated as binary.
    */
   Hashtable        binaryAttrs;

   public static final String[] DFLT_BINARY_ATTRS = {
                               "photo",
                               "personalSignature",
                               "audio",
                               "jpegPhoto",
                               "javaSerializedObject",
                               "thumbnailPhoto",
                               "thumbnailLogo",
                               "userPassword",
                               "userCertificate",
                               "cACertificate",
                               "authorityRevocationList",
                               "certificateRevocationList",
                               "deltaRevocationList",
                               "crosscertificatePair",
                               "x500uniqueidentifier",
                               "supportedAlgorithms",
                               "protocolInformation"
                        };

   /**
    * Controls the output conversion.
    */
   boolean           outputConversion = true;

   private int               soTimeout;
   private String            authID = "";
   private volatile boolean  bindCalled = false;
   private volatile LDAPConnection connection;
   private volatile Hashtable      secondaryConnections;
   private volatile int            nextMsgID = 1;
   private volatile Hashtable      receivedMsgs;
   private volatile int            numEnums;
   private volatile boolean        unbindPending = false;

   // -------------
   // Constructors
   // -------------
   // ----
   // LDAP
   // ----
   /**
    * Constructs a new LDAP object with default values.
    *
    * @see         LDAP#connect
    * @see         LDAP#setVersion
    * @see         LDAP#setBatchSize
    */
   public LDAP()
   {
      // The default binary attribute names are added in lower case, so lookups must use
      // lower-cased names.
      binaryAttrs = new Hashtable( DFLT_BINARY_ATTRS.length );
      secondaryConnections = new Hashtable( 10, 0.75f );
      receivedMsgs = new Hashtable( 10, 0.75f );
      appendBinaryAttributes( DFLT_BINARY_ATTRS );
   }

   /**
    * Closes the connections before this object is garbage collected.
    *
    * @exception IOException any I/O error.
    */
   protected void finalize()
            throws IOException
   {
      if( DEBUG )
      {
         System.out.println( "LDAP:finalize()" );
      }

      close();
   }

   /**
    * Gets the host to which this client is connected.
    *
    * @return The host name of the LDAP server to which this client is connected.
    */
   public String getHost()
   {
      return connection.getHost();
   }

   /**
    * Gets the port of the server to which this client is connected.
    *
    * @return The port of the LDAP server to which this client is connected.
    * @see LDAP#connect( String, int )
    */
   public int getPort()
   {
      return connection.getPort();
   }

   /**
    * Indicates whether this LDAP object uses SSL or not.
    * @return <code>true</code> if this object uses SSL, <code>false</code> if not.
    */
   public boolean isSSL()
   {
      return connection.isSSL();
   }

   /**
    * Gets the keyring that was specified when this LDAP object was connected over SSL.
    * @return <code>null</code> if no SSL connection was made. Otherwise, the name of the
    *         keyring that was used to connect this object.
    */
   public String getKeyRing()
   {
      if (keyring == null)
      {
         return null;
      }
      else
      {
         return new String(keyring);
      }
   }

   public String getSASLClassName()
   {
      if (saslClassName == null)
      {
         return null;
      }
      else
      {
         return new String(saslClassName);
      }
   }

   /**
    * Gets the Bind DN that was last used to bind to this LDAP object.
    * @return The DN used as the bind DN, or <code>null</code> if the last
    *         bind was given none.
    */
   public String getBindDN()
   {
      if (bindDN == null)
      {
         return null;
      }
      else
      {
         return new String(bindDN);
      }
   }

   // ----------
   // getVersion
   // ----------
   /**
    * Gets the ldap version used by this client.
    *
    * @return The int value for this version. Possible values
    *                             are 2&nbsp;or&nbsp;3.
    */
   public int getVersion()
   {
      return version;
   }

   // ----------
   // setVersion
   // ----------
   /**
    * Specifies the ldap version to be used by this client. The default
    * is <code>3</code> (Version 3) .
    *
    * @param version The value to be used for the ldap version.
    *                             Valid values are 2&nbsp;or&nbsp;3.
    * @exception      IllegalArgumentException
    *                             If <code>version</code> is other than <code>2</code> or <code>3</code>.
    * @see            LDAP#getVersion()
    */
   public void setVersion( int version )
   {
      if( (version != 2) && (version != 3) )
      {
         throw new IllegalArgumentException( "version" );
      }

      this.version = version;
   }

   // -------------
   // getBatchSize
   // -------------
   /**
    * Gets the Batch Size for Enumerations.
    *
    *@return The Batch Size for Enumerations.
    */
   public int getBatchSize()
   {
      return batchSize;
   }

   // -------------
   // setBatchSize
   // -------------
   /**
    * Specifies the maximum number of directory entries to be retrieved
    * in each read by an Enumeration. The default is 1.
    *
    * @param batchSize  The maximum number of directory entries to be retrieved by each read of an Enumeration.
    * @exception IllegalArgumentException If <code>batchSize</code> is negative.
    *
    * @see  LDAP#getBatchSize()
    */
   public void setBatchSize( int batchSize )
   {
      if ( batchSize < 0 )
      {
         throw new IllegalArgumentException( "batchsize" );
      }

      this.batchSize = batchSize;
   }

   /**
    * Gets jndi utf replacement char.
    *
    * @return The jndi utf replacement char.
    */
   public char getUTFReplaceChar()
   {
      return utfChar;
   }

   /**
    * Sets jndi utf replacement character.
    * The default is '*'.
    *
    * @param utfChar  The utf replacement character.
    */
   public void setUTFReplaceChar( char utfChar )
   {
      this.utfChar = utfChar;
   }

   // ----------------
   // setServerControl
   // ----------------
   /**
    * Set a single server control.
    *
    * @param control  A LDAPControl to use during requests.
    *
    * @see LDAP#setServerControl(LDAPControl[] controls)
    */
   public void setServerControl( LDAPControl control )
            throws IOException
   {
      // Each call replaces all earlier controls. Passing null clears them.
      reqControls = null;
      controlArray = null;

      if ( control == null )
      {
         return;
      }

      Control ctl = new Control();
      // The control type is sent as UTF-8 bytes and the value as given. A clone is kept for cache
      // keys, so later changes to the caller's object do not reach it.
      ctl.controlType = control.getType().getBytes( "UTF8" );
      ctl.criticality = control.isCritical();
      ctl.controlValue = control.getValue();

      reqControls = new Controls();
      reqControls.addElement( ctl );
      controlArray = new LDAPControl[1];
      controlArray[0] = (LDAPControl)control.clone();
   }

   // ----------------
   // setServerControl
   // ----------------
   /**
    * Set an array of server controls.
    *
    * @param controls An array of LDAPControls to use during requests.
    *
    * @see LDAP#setServerControl(LDAPControl control)
    */
   public void setServerControl( LDAPControl[] controls )
            throws IOException
   {
      reqControls = null;
      controlArray = null;

      if ( controls == null )
      {
         return;
      }

      reqControls = new Controls();

      for( int i = 0; i < controls.length; i++ )
      {
         Control ctl = new Control();
         ctl.controlType = controls[i].getType().getBytes("UTF8");
         ctl.criticality = controls[i].isCritical();
         ctl.controlValue = controls[i].getValue();

         reqControls.addElement( ctl );
      }
      controlArray = new LDAPControl[controls.length];
      for ( int i = 0; i < controls.length; i++ )
      {
         controlArray[i] = (LDAPControl)controls[i].clone();
      }

   }

   // ----------
   // setcache
   // ----------
   /**
    * Specifies the cache object to be used by this connection. The default
    * is no caching.  To enable caching an implementation of the LDAPCacheControl
    * interface must be provided.
    *
    * @param  ref The caching object which will provide the cache mechanism for this connection.
    */
   public void setCache( LDAPCacheControl ref )
   {
      cacheControlRef = ref;
   }

   /**
    * Returns the authorization identity established by the last bind.
    *
    * @return The authorization identity.
    */
   public String getAuthorizationIdentity()
   {
      if (authID == null)
      {
         return null;
      }
      else
      {
         return new String(authID);
      }
   }

   /**
    * Sets the referral following or chasing option. If <code>true</code>,
    * LDAP client chases referral automatically for all operations. If
    * <code>false</code> it returns a LDAPReferralException that
    * contains the referral information to the application. Default is
    * <code>true</code>.
    *
    * @param  referralChase The referral following option
    */
   public void setChaseReferral( boolean referralChase )
   {
      chaseReferral = referralChase;
   }

    /**
     * Returns the referral following option.
     *
     * @return <code>true</code> is referral following is enabled.
     */
   public boolean getChaseReferral()
   {
      return( chaseReferral );
   }


   /**
    * Sets the referral hop limit. The limit is the number of subsequent
    * referrals that will be chased. The default value is <code>3</code>.
    * A value of <code>0</code>, <code>1</code>, <code>2</code>, or <code>3</code>
    * indicates a maximum of <code>0</code>, <code>1</code>, <code>2</code>,
    * or <code>3</code> subsequent referrals that will be chased.
    *
    * @param hopLimit The referral hop limit.
    * @see LDAP#getReferralHopLimit()
    */
   public void setReferralHopLimit( int hopLimit )
   {
      referralHopLimit = hopLimit;
   }


   /**
    * Returns the referral hop limit.
    *
    * @return The referral hop limit.
    * @see LDAP#setReferralHopLimit(int)
    */
   public int getReferralHopLimit()
   {
      return( referralHopLimit );
   }


   /**
    * Sets the referral binding option. When <code>true</code>,
    * LDAP performs bind with the same credentials and mechanism
    * as the primary connection when referral chasing.
    * The default is <code>true</code>.
    *
    * @param refBind <code>true</code> causes the same credentials and mechanism to be used when chasing
    * referral.  <code>false</code> chases referrals without binding.
    * @see LDAP#getReferralBind()
    */
   public void setReferralBind( boolean refBind )
   {
      referralBind = refBind;
   }


   /**
    * Returns the referral binding mode.
    *
    * @return <code>true</code> if same credentials are used in a referral.
    * @see LDAP#setReferralBind(boolean)
    */
   public boolean getReferralBind()
   {
      return( referralBind );
   }


   /**
    * Appends to the user defined <code>binary attribute</code> list. All
    * values of the attribute found in the array are assumed to be binary
    * during {@link LDAPSearchEnumeration#next next} and
    * {@link LDAPSearchEnumeration#nextElement nextElement}.
    *
    * @param attrs An array of attributes.
    * @see LDAP#setBinaryAttributes(String[])
    */
   public void appendBinaryAttributes( String[] attrs )
   {
      // Names are stored in lower case. A null array throws NullPointerException, while
      // setBinaryAttributes treats null as an empty list.
      for ( int i = 0; i < attrs.length; i++ )
      {
         binaryAttrs.put( attrs[i].toLowerCase(), Boolean.TRUE );
      }
   }


   /**
    * Sets the user defined <code>binary attribute</code> list. All values
    * of the attribute found in the array will be assumed to be binary when
    * retrieved by <code>next</code> and <code>nextElement</code>.
    *
    * @param  attrs An array of attributes.
    * @see LDAP#appendBinaryAttributes(String[])
    */
   public void setBinaryAttributes( String[] attrs )
   {
      binaryAttrs.clear();

      if ( attrs == null )
      {
         return;
      }

      appendBinaryAttributes( attrs );
   }

    /**
     * Returns the user defined binary attribute list as a <code>Hashtable</code>
     * keyed by the lower-cased attribute names.
     *
     * @return A Hashtable of the attributes considered binary.
     */
    public Hashtable getBinaryAttributes()
    {
        // Returns a copy, so changes to it do not affect this object.
        if ( binaryAttrs == null )
        {
            return( null );
        }

        return( (Hashtable)binaryAttrs.clone() );
    }


   /**
    * Specifies whether conversion is applied to output attribute values.
    * The default is <code>true</code>.
    *
    * @param convert The output conversion option.
    */
   public void setOutputConversion( boolean convert )
   {
      outputConversion = convert;
   }

   /**
    * Returns the outputConversion setting.
    *
    * @return The output conversion option.
    */
   public boolean getOutputConversion()
   {
      return( outputConversion );
   }

   /**
    * Set the socket timeout for both client to server side and referrals.
    * The timeout is measured in milliseconds.  A value of <i>n</i>
    * instructs the socket to cause a read to not block more than
    * <i>n</i> miliseconds.  Setting a value of 0 causes reads to block forever.
    *
    * @param timeout Timeout value in milliseconds.
    *
    * @exception  SocketException If the operation fails.
    * @see LDAP#getSoTimeout()
    */
   public synchronized void setSoTimeout( int timeout )
            throws SocketException
   {
      soTimeout = timeout;

      if (connection != null)
      {
          // The new timeout also applies to open connections, both the primary one and those
          // reached through referrals.
          connection.socket.setSoTimeout( soTimeout );
      }

      Enumeration connections = secondaryConnections.elements();
      while( connections.hasMoreElements() )
      {
         ((LDAPConnection)connections.nextElement()).socket.setSoTimeout( soTimeout );
      }

   }

   /**
    * Retrieves the socket timeout value.
    *
    * @return the socket timeout value in milliseconds.  0 indicates
    * the socket has an infinite timeout.
    * @see LDAP#setSoTimeout
    */
   public int getSoTimeout()
   {
      return( soTimeout );
   }

   // --------------
   // Public Methods
   // --------------

   // -------
   //connect
   // -------
   /**
    * Opens the given connection to the server described by the URL.
    *
    * @param url The url format: ldap://<i>host-name</i>:<i>port</i>
    *
    * @exception IOException                If a network error prevented the connection.
    * @exception InstantiationException     If cannot create connector class without calling its constructor.
    * @exception IllegalAccessException     If no access to the class or definition of connector class.
    * @exception ClassNotFoundException     If connector class was not found.
    * @see                 LDAP#connect
    */
   private synchronized void connect( LDAPConnection connection, LDAPURLParser url, String keyring, String keyring_password, String ciphers )
            throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException
   {
      if( DEBUG )
      {
         System.out.println( "connect(" + url.getHost() + "," +
                                          url.getPort() + "," +
                                          url.isSSL() + "," +
                                          keyring + "," +
                                          ( keyring_password == null ? "null" : "****" ) + "," +
                                          ciphers + ")" );
      }

      connection.open( url, keyring, keyring_password, ciphers );

      // A timeout of 0 or less is not applied, so the socket keeps its own default.
      if ( soTimeout > 0 )
      {
          connection.socket.setSoTimeout( soTimeout );
      }

      if( DEBUG )
      {
         System.out.println( "connect() succeeded" );
      }
   }

   /**
    * Creates a network connection from this LDAP
    * object to the specified Non-SSL server.
    *
    * @param  host The host name in dot format.
    * @param  port The port number to be used.
    *
    * @exception ASN1Exception              If the unbind of a previous connection fails.
    * @exception IOException                If a network error prevented the connection.
    * @exception InstantiationException     If cannot create connector class without calling its constructor.
    * @exception IllegalAccessException     If no access to the class or definition of connector class.
    * @exception ClassNotFoundException     If connector class was not found.
    * @see                 LDAP#getHost
    * @see                 LDAP#getPort
    */
   public void connect( String host, int port )
            throws ASN1Exception, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException
   {
      // Close first if we are already connected
      if (unbindPending)
      {
         // Open enumerations are dropped so a pending unbind can go through before the new
         // connection is made.
         numEnums = 0;
         unbind();
      }
      else
      {
         close();
      }

      connection = LDAPConnection.getConnection( false );
      connect( connection, new LDAPURLParser( "ldap://" + host + ":" + port ), null, null, null );
   }

   /**
    * Creates a network connection from this LDAP
    * object to the specified SSL server.
    *
    * @param host The host name in dot format.
    * @param port The ssl port number to be used.
    * @param keyringName  The name of the keyring to use for a connection over SSL. Default name "ldapkey".
    * @param keyringPassword The password of the keyring to use.
    * @param cipherList Specifies the ciphers to be used for this SSL session.
    *
    * @exception        ASN1Exception
    *                      If the unbind of a previous connection fails.
    * @exception        IOException
    *                      If a network error prevented the connection.
    * @exception        InstantiationException
    *                      If cannot create connector class without calling its constructor.
    * @exception        IllegalAccessException
    *                      If no access to the class or definition of connector class.
    * @exception        ClassNotFoundException
    *                      If connector class was not found.
    * @see              LDAP#getHost
    * @see              LDAP#getPort
    * @see              LDAP#isSSL
    */
   public void connect( String host, int port, String keyringName, String keyringPassword, String cipherList )
            throws ASN1Exception, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException
   {
      // Close first if we are already connected
      if (unbindPending)
      {
         numEnums = 0;
         unbind();
      }
      else
      {
         close();
      }

      // A null keyring name falls back to "ldapkey". The same keyring is used again for SSL
      // connections to referred servers.
      keyring = (keyringName == null) ? "ldapkey" : new String( keyringName );
      keyring_password = (keyringPassword == null) ? null : new String( keyringPassword );
      ciphers   = (cipherList == null) ? null : new String( cipherList );
      connection = LDAPConnection.getConnection( true );
      // The stored keyring name is passed, so a null name reaches the connection as "ldapkey",
      // as it does for later referral connections.
      connect( connection, new LDAPURLParser( "ldaps://" + host + ":" + port ), keyring, keyringPassword, cipherList );
   }

   // -----
   // close
   // -----
   /**
    * Closes a given network connection.
    */
   private void close( LDAPConnection conn )
            throws IOException
   {
      if( DEBUG )
      {
         if( conn.socket != null )
         {
            System.out.println( "close(" + conn.getHost() + ":" + conn.getPort() + ")" );
         }
      }

      conn.close();
   }

   // -----
   // close
   // -----
   /**
    * Closes this network connection from this LDAP
    * object to the server.
    */
   private synchronized void close( )
            throws IOException
   {
      if (connection != null)
      {
          close( connection );
      }

      Enumeration connections = secondaryConnections.elements();
      while( connections.hasMoreElements() )
      {
         close( (LDAPConnection)connections.nextElement() );
      }

      secondaryConnections.clear();

      numEnums = 0;
      receivedMsgs.clear();
   }

   // -----------
   // parseResult
   // -----------
   /**
    * A helper function used to parse LDAPResults.
    */
   static int parseResult( LDAPResult result )
            throws IOException, LDAPException
   {
      String    referral = null;

      // A null result counts as success.
      if ( result == null )
      {
         return 0;
      }

      int rc = result.resultCode;
      // Used only to spot the result-code-9 referral form. Other errors are raised from the result
      // itself.
      String errorMessage = new String(result.errorMessage, "UTF8");

      // Debugging, print the return code
      if( DEBUG )
      {
         System.out.println( "return code = " + rc );
      }

      // The server returned a referral (result code 10)
      if ( rc == 10 )
      {
          throw new LDAPReferralException( result );
      }


      // LDAPv2 style referral carried in the error message (result code 9)
      if ( (rc == 9) && errorMessage.startsWith("Referral:") )
      {
          // The text after "Referral:" is taken with one more character skipped, which is assumed
          // to be the separator before the URL.
          referral = errorMessage.substring( ("Referral:").length()+1 );
          throw new LDAPReferralException( referral, result );
      }


      if ( result instanceof CompareResponse )
      {
         // compareFalse (5) and compareTrue (6) are the valid results
         if ( (rc != 5) &&
              (rc != 6) )
         {
             throw new LDAPException( result );
         }
      }
      else if ( result instanceof BindResponse )
      {
         // success (0) or saslBindInProgress (14)
         if ( (rc != 0) && (rc != 14) )
         {
             throw new LDAPException( result );
         }
      }
      else if ( rc != 0 )
      {
         throw new LDAPException( result );
      }

      return( rc );
   }   // parseResult

   // --------------
   // chaseReferrals
   // --------------
   /**
    * Chase the referrals.
    */
   private synchronized LDAPConnection chaseReferrals( LDAPReferralException referralEx, referralState state ) throws LDAPReferralException
   {
      LDAPConnection cnn = null;
      String        urlString = null;
      String        key = "";
      int           rc = 52;  // unavailable until a referred server is reached

      if ( !chaseReferral )
      {
         throw new LDAPReferralException( referralEx, null );
      }

      if( DEBUG )
      {
         System.out.println( "chaseReferrals(): referralHops = " + (state.hops + 1) );
      }

      // hops counts chases within one operation. With the default limit of 3, a fourth nested
      // referral throws.
      if ( state.hops >= referralHopLimit )
      {
         throw new LDAPReferralException( referralEx, "referral hop limit exceeded" );
      }

      state.hops += 1;
      Enumeration referrals = referralEx.getReferrals();

      while( referrals.hasMoreElements() )
      {
         rc = 52;

         LDAPURLParser url = (LDAPURLParser) referrals.nextElement();
         // A referral URL with no explicit port uses the primary connection's port, and the SSL
         // setting always follows the primary connection, whatever the URL scheme says.
         if( !url.explicitPort )
         {
         	 //use the port of the primary connection
         	 url.port = this.connection.getPort();
         }
         url.ssl = connection.isSSL();
         urlString = url.getURL();

         // A URL seen earlier in this chase is skipped. If every URL is skipped, rc stays -1 and a
         // loop is reported.
         if ( state.visited.contains(urlString) )
         {
            if( DEBUG )
            {
               System.out.println( "loop detected: " + urlString );
            }

            rc = -1;
            continue;
         }
         else
         {
            state.visited.addElement(urlString);
            state.url = url;
         }

         // Secondary connections are cached by host and port. When bound referrals are in use, the
         // bind DN is part of the key, so an anonymous connection is never used for a bound chase.
         key = url.getHost() + ":" + url.getPort();
         if ( referralBind && bindCalled )
         {
            key = key + ":" + bindDN;
         }

         cnn = (LDAPConnection)secondaryConnections.get( key );
         if ( cnn != null )
         {
            if( DEBUG )
            {
               System.out.println( "using connection: " + key );
            }
            // A cached connection is returned at once and is not bound again.
            return( cnn );
         }

         try
         {
            cnn = LDAPConnection.getConnection( url.isSSL() );
            connect( cnn, url, keyring, keyring_password, ciphers );
         }
         catch (Exception ex)
         {
            // A failure to connect moves on to the next URL. rc is left at 52 so that running out
            // of URLs is reported as a failure.
            continue;
         }

         if ( referralBind && bindCalled )
         {
            try
            {
                // Do the bind.  If an LDAPReferralException is thrown,
                // we throw the LDAPReferralException up, as additional
                // chasing must be done.  If an LDAPException is thrown,
                // or the sub-referrals cannot be connected and authenticated to,
                // connect to the next referral URL.  Otherwise the connection is assumed
                // to be good.

                LDAPConnection bound = bind( cnn, state );  // Perform nested bind
                if ( bound != cnn )  // the bind was referred on: its connection is the one to use
                {
                   close( cnn );
                   cnn = bound;
                }
                rc = 0;              // So we can add the connection to our hash table
            }
            catch( LDAPReferralException ldape2 )
            {
               // A referral returned by the nested bind is passed up unchanged. It does not try
               // the next URL.
               throw ldape2;
            }

            catch ( LDAPException ldape )
            {
               try
               {
                  // Close open connection
                  close(cnn);
               }
               catch (IOException ioe)
               {
               }
               rc = ldape.getResultCode();
               continue;
            }

            catch ( ClassNotFoundException ce )
            {
                throw new LDAPReferralException( referralEx, ce.toString() );
            }

            catch ( InstantiationException ie )
            {
                throw new LDAPReferralException( referralEx, ie.toString() );
            }

            catch ( IllegalAccessException iae )
            {
                throw new LDAPReferralException( referralEx, iae.toString() );
            }

            catch ( IOException io )
            {
               // Report a malformed referral URL when debugging
               if ( io instanceof MalformedURLException)
               {
                  if( DEBUG )
                  {
                     System.out.println( "Malformed referral URL detected: " + io.getMessage() );
                  }

               }

               try
               {
                  // Close open connection
                  close(cnn);
               }
               catch (IOException ioe)
               {
               }
               continue;
            }

            catch (ASN1Exception se)
            {
               try
               {
                  // Close open connection
                  close(cnn);
               }
               catch (IOException ioe)
               {
               }
               continue;
            }
         }  // If referralBind
         else
         {
            // With no bind needed, the first server that connects is used.
            rc = 0;
            break;
         }

         break;

      }  // enumerate referrals

      if( rc == -1 )  // Must have a bad referral
      {
         throw new LDAPReferralException( referralEx, "referral loop detected" );
      }

      if ( rc != 0 )
      {
         throw new LDAPReferralException( referralEx, "could not connect and/or bind to referred servers" );
      }

      // Only a connection that connected and, when needed, bound is stored for later use.
      secondaryConnections.put( key, cnn );
      return( cnn );

   }  // chaseReferrals

   // ---------------
   // SendBindRequest
   // ---------------
   /**
    * A helper function used to send a bind request.
    */
   BindResponse SendBindRequest( LDAPConnection cnn, String simple, String dn, String password )
                       throws IOException, ASN1Exception, LDAPException
   {
      // Create the bind request
      BindRequest req = new BindRequest();
      req.version = new BigInteger( String.valueOf(version) );

      // Any mechanism name other than "SIMPLE" is sent as a SASL bind under that name. A null
      // password sends no SASL credentials but sends an empty simple password.
      if ( simple.equals("SIMPLE") )
      {
         req.authentication.choiceId = 0;  // simple
         req.name = dn.getBytes("UTF8");

         if (password == null)
         {
            password = "";
         }

         req.authentication.simple = password.getBytes("UTF8");
      }
      else
      {
         req.authentication.choiceId = 1;  // sasl
         SaslCredentials saslCreds = new SaslCredentials();
         saslCreds.mechanism = simple.getBytes("UTF8");
         req.name = dn.getBytes("UTF8");

         if (password != null)
         {
            saslCreds.credentials = password.getBytes("UTF8");
         }

         req.authentication.sasl = saslCreds;
      }


      // Send and receive BindResponse
      Vector receivedPackets = new Vector();
      int msgID = send( cnn, 0, req, receivedPackets );
      Object obj = null;
      do
      {
         obj = recv( cnn, msgID, receivedPackets );
      }
      while ((obj instanceof BindResponse) == false );

      // Done with this msgID, remove from Hashtable
      receivedMsgs.remove( new Integer( msgID ) );

      BindResponse bindResp = (BindResponse)obj;

      // Figure out the return code
      parseResult( bindResp );

      // Return the bindRsponse
      return( bindResp );
   }  // SendBindRequest

   // ----
   // bind
   // ----
   private LDAPConnection bind( LDAPConnection cnn, referralState state )
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, ASN1Exception, LDAPException
   {
      if( DEBUG )
      {
         System.out.println( "bind("+ saslClassName +",\""+
                                          bindDN +"\","+
                                          ( saslCredentials == null ? "null" : "****" ) + "," +
                                          saslAuthentication + ")" );
      }

      LDAPSaslBind saslBind = (LDAPSaslBind)Class.forName( saslClassName ).newInstance();
      saslBind.initialize( this, cnn, saslAuthentication, bindDN );

      try
      {
         if ( !saslBind.bind( bindDN, saslCredentials ) )
         {
            // invalidCredentials
            throw new LDAPException( 48 );
         }

         // For EXTERNAL the identity is the DN of the key used on the connection. Otherwise it is
         // what the SASL class reports. null is stored as "".
         authID = (saslBind.getMechanism().equals("EXTERNAL")) ? cnn.getKeyDN() : saslBind.getAuthorizationIdentify();

         if (authID == null)
         {
            authID = "";
         }
      }

      // This is thown when the server sends referrals in the Bind response
      catch ( LDAPReferralException ldape )
      {
          // chaseReferral is handeled inside chaseReferrals; the connection bound at the referred
          // server is returned in place of this one
         return chaseReferrals( ldape, state );
      }
      return cnn;
   }  // bind

   // ----
   // bind
   // ----
   /**
    * Authenticates a client to the directory server using the given
    * SASL bind class.
    *
    * @param saslClassName The class to handle SASL authentication;
    *                      "com.ibm.ldap.LDAPSimpleBind" if <code>null</code>.
    * @param dn  The DN of the entry to bind to the directory.
    * @param password   The credentials to be used in the bind operation.
    * @param authentication  The type of authentication to be used.
    *
    * @exception IOException      If an I/O error occurs.
    * @exception ASN1Exception    If there is a problem encoding or decoding the data.
    * @exception LDAPException      If a problem occurs when
    *                                 processing an LDAP operation.
    * @exception IllegalAccessException     If no access to the class or definition of connector class.
    * @exception ClassNotFoundException     If connector class was not found.
    * @exception InstantiationException     If cannot create connector class without calling its constructor.
    * @see        LDAP#unbind
    */
   public void bind( String saslClassName, String dn, String password, String authentication )
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, ASN1Exception, LDAPException
   {
      // Set before the bind is tried, so later referral chases rebind with these credentials even
      // if this bind fails.
      bindCalled = true;

      this.saslClassName = (saslClassName == null) ? DFLT_SASL_CLASS : new String(saslClassName);
      // A null DN is stored as null, and bindDN's "" default is then lost for later referral keys.
      this.bindDN = (dn == null) ? null : new String(dn);
      this.saslCredentials = (password == null) ? null : new String(password);
      this.saslAuthentication = (authentication == null) ? null : new String(authentication);

      bind( connection, new referralState() );
   }

   // ----
   // bind
   // ----
   /**
    * Authenticates a client to the directory server.
    * The bind is performed using the supplied DN and password.
    *
    * @param dn  The DN of the entry to bind to the directory.
    * @param password   The credentials to be used in the bind operation.
    *
    * @exception IOException      If an I/O error occurs.
    * @exception ASN1Exception    If there is a problem encoding or decoding the data.
    * @exception LDAPException      If a problem occurs when
    *                                 processing an LDAP operation.
    * @exception IllegalAccessException     If no access to the class or definition of connector class.
    * @exception ClassNotFoundException     If connector class was not found.
    * @exception InstantiationException     If cannot create connector class without calling its constructor.
    * @see        LDAP#unbind
    */
   public void bind( String dn, String password )
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException, ASN1Exception, LDAPException
   {
      bind( null, dn, password, null );
   }  // bind

   // ------
   // unbind
   // ------
   /**
    * Dis-Connects the client from the directory server.
    * Sends an unbind request and closes the connections. While search
    * enumerations are still open, the unbind is deferred until they are done.
    *
    * @exception  ASN1Exception  If there is a problem when encoding an ASN.1 parameter.
    * @exception  IOException    If a network problem prevented the request.
    * @see        LDAP#bind
    */
   public synchronized void unbind()
            throws ASN1Exception, IOException
   {
      // A connection whose socket is already null is treated as already unbound.
      if ( connection.socket == null )
      {
         return;
      }

      // While search enumerations are still open the unbind only sets a flag. recv calls unbind
      // again when the last search-done arrives.
      if ( numEnums > 0 )
      {
        unbindPending = true;
        return;
      }
      else
      {
        unbindPending = false;
        UnbindRequest req = new UnbindRequest();
        send( connection, 2, req, null );
        close();
        bindCalled = false;
      }
   }  // unbind

   // -------
   // abandon
   // -------
   /**
    * Abandons an operation. The abandonRequest does not return a response.
    *
    * @param messageID The message ID of the operation to be abandoned.
    *
    * @exception     ASN1Exception  If there is a problem when encoding an ASN.1 parameter.
    * @exception     IOException    If the network data could not be sent to the server.
    */
   public void abandon( int messageID )
            throws ASN1Exception, IOException
   {
      AbandonRequest req = new AbandonRequest();
      req.value = new BigInteger( String.valueOf(messageID) );
      send( connection, 17, req, null );
   }

   // ---
   // add
   // ---
   private void add( LDAPConnection cnn, String dn, Attributes attrs, referralState state )
            throws ASN1Exception, IOException, NamingException, LDAPException
   {
      if( DEBUG )
      {
         System.out.println( "add(\"" + dn + "\"," + attrs + ")" );
      }

      AddRequest req = new AddRequest();

      req.entry = dn.getBytes("UTF8");
      req.attributes = convert( attrs );

      // Issue the request
      Vector receivedPackets = new Vector();
      int msgID = send( cnn, 9, req, receivedPackets );
      Object obj = null;
      do
      {
         obj = recv( cnn, msgID, receivedPackets );
      }
      while ((obj instanceof AddResponse) == false );

      // Done with this msgID, remove from Hashtable
      receivedMsgs.remove( new Integer( msgID ) );

      try
      {
         parseResult( (AddResponse)obj );
      }
      catch ( LDAPReferralException ldape )
      {
         cnn = chaseReferrals( ldape, state );  // Get a connection to a referred server
                                             // chaseReferrals worries about the hop limit
         add( cnn, (state.url.dn == null) ? dn : state.url.dn, attrs, state );
      } //catch
   } // add

   // ---
   // add
   // ---
   /**
    * Adds a new entry to the directory under this <code>LDAP</code> object.
    *
    * @param dn This entry&#39;s distinguished name.
    * @param attrs This entry&#39;s attribute set.
    *
    * @exception ASN1Exception  If there is a problem when encoding or decoding an ASN.1 parameter.
    * @exception IOException    If a network problem prevented the request.
    * @exception NamingException If the attributes or their values cannot be enumerated.
    * @exception LDAPException  If a problem occurs when
    *                        processing an LDAP operation.
     */
   public void add( String dn, Attributes attrs )
            throws ASN1Exception, IOException, NamingException, LDAPException
   {
      add( connection, dn, attrs, new referralState() );
   }  // add

   // ------
   // modify
   // ------
   private void modify( LDAPConnection cnn, String dn, ModificationItem[] mods, referralState state )
            throws ASN1Exception, IOException, NamingException, LDAPException
   {
      if( DEBUG )
      {
         System.out.print( "modify(\"" + dn + "\",{" );

         for( int i = 0 ; i < mods.length ; ++i )
         {
            System.out.print( mods[i] );

            if( i + 1 != mods.length )
            {
               System.out.print( "," );
            }
         }

         System.out.println( "})" );
      }

      ModifyRequest req = new ModifyRequest();

      req.object = dn.getBytes("UTF8");
      req.modification = convert( mods );

      // Issue the request
      Vector receivedPackets = new Vector();
      int msgID = send( cnn, 7, req, receivedPackets );
      Object obj = null;
      do
      {
         obj = recv( cnn, msgID, receivedPackets );
      }
      while ((obj instanceof ModifyResponse) == false );

      // Done with this msgID, remove from Hashtable
      receivedMsgs.remove( new Integer( msgID ) );

      try
      {
         parseResult( (ModifyResponse)obj );
      }
      catch ( LDAPReferralException ldape )
      {
         cnn = chaseReferrals( ldape, state );  // Get a connection to a referred server
                                             // chaseReferrals worries about hop limit
         modify( cnn, (state.url.dn == null) ? dn : state.url.dn, mods, state );
      } //catch

   }  // modify

   // ------
   // modify
   // ------
   /**
    * Makes changes to an existing entry in this <code>LDAP</code> object.
    *
    * @param dn The distinguished name of the entry to modify.
    * @param mods Modifications: A ModificationItem array.
    * @exception ASN1Exception If there is a problem when encoding or decoding an ASN.1 parameter.
    * @exception IOException If a network problem prevented the request.
    * @exception NamingException If the values of an attribute cannot be enumerated.
    * @exception LDAPException  If a problem occurs when
    *                        processing an LDAP operation.
    * @see        javax.naming.directory.ModificationItem
    */
   public void modify( String dn, ModificationItem[] mods )
            throws ASN1Exception, IOException, NamingException, LDAPException
   {
      modify( connection, dn, mods, new referralState() );
   }

   // ------
   // rename
   // ------
   private void rename( LDAPConnection cnn, String dn, String newrdn, String newpdn, boolean deleteoldrdn, referralState state )
            throws ASN1Exception, IOException, LDAPException
   {
      if( DEBUG )
      {
         System.out.println( "rename(\"" + dn + "\",\"" + newrdn + "\",\"" + newpdn + "\"," + deleteoldrdn + ")" );
      }

      ModifyDNRequest req = new ModifyDNRequest();

      req.entry = dn.getBytes("UTF8");
      req.newrdn = newrdn.getBytes("UTF8");
      req.deleteoldrdn = deleteoldrdn;
      // A null or blank new parent leaves newSuperior unset, so the entry keeps its parent.
      if ( newpdn != null && newpdn.trim().length() != 0 )
      {
         req.newSuperior = newpdn.getBytes("UTF8");
      }

      Vector receivedPackets = new Vector();
      int msgID = send( cnn, 13, req, receivedPackets );
      Object obj = null;
      do
      {
         obj = recv( cnn, msgID, receivedPackets);
      }
      while ((obj instanceof ModifyDNResponse) == false );

      // Done with this msgID, remove from Hashtable
      receivedMsgs.remove( new Integer( msgID ) );

      try
      {
         parseResult( (ModifyDNResponse)obj );
      }
      catch ( LDAPReferralException ldape )
      {
         cnn = chaseReferrals( ldape, state );  // Get a connection to a referred server
                                             // chaseReferrals worries about hop limit
         rename( cnn, (state.url.dn == null) ? dn : state.url.dn, newrdn, newpdn, deleteoldrdn, state );
      }
   }  // rename

   // ------
   // rename
   // ------
   /**
    * Changes the distinguished name of an entry in the directory server.
    *
    * @param dn The original distinguished name for this entry.
    * @param newrdn The new relative distinguished name for this entry.
    * @param newpdn The new distinguished name value for the parent of this entry.
    *               <code>null</code> or blank if you do not want to
    *               change the parent.
    * @param deleteOldRdn <code>true</code> if the old RDN values are to be deleted; false if they are to be retained.
    *
    * @exception  ASN1Exception If there is a problem when encoding or decoding an ASN.1 parameter.
    * @exception  IOException If a network problem prevented the request.
    * @exception  LDAPException  On a server error.
    */
   public void rename( String dn, String newrdn, String newpdn, boolean deleteOldRdn )
            throws ASN1Exception, IOException, LDAPException
   {
      rename( connection, dn, newrdn, newpdn, deleteOldRdn, new referralState() );

   }  // rename

   // ------
   // delete
   // ------
   private void delete( LDAPConnection cnn, String dn, referralState state )
            throws ASN1Exception, IOException, LDAPException
   {
      DelRequest req = new DelRequest();

      if( DEBUG )
      {
         System.out.println( "delete(\"" + dn + "\")" );
      }

      req = new DelRequest();
      req.value = dn.getBytes("UTF8");

      Vector receivedPackets = new Vector();
      int msgID = send( cnn, 11, req, receivedPackets );
      Object obj = null;
      do
      {
         obj = recv( cnn, msgID, receivedPackets );
      }
      while ((obj instanceof DelResponse) == false );

      // Done with this msgID, remove from Hashtable
      receivedMsgs.remove( new Integer( msgID ) );

      try
      {
         parseResult( (DelResponse)obj );
      }
      catch ( LDAPReferralException ldape )
      {
         cnn = chaseReferrals( ldape, state );  // Get a connection to a referred server
                                             // chaseReferrals worries about hop limit
         delete( cnn, (state.url.dn == null) ? dn : state.url.dn, state );
      } //catch

   }  // delete

   // ------
   // delete
   // ------
   /**
    * Deletes the specified entire entry from the directory. The entry can represent an object
    * such as a person, an organizational unit, or a printer.
    *
    * @param dn Distinguished name of the entry to be deleted.
    *
    * @exception ASN1Exception If there is a problem when encoding or decoding an ASN.1 parameter.
    * @exception IOException If a network problem prevented the request.
    * @exception LDAPException If the server could not delete the entry.
    */
   public void delete( String dn )
            throws ASN1Exception, IOException, LDAPException
   {
      delete( connection, dn, new referralState() );

   }  // delete

   // -------
   // compare
   // -------
   private boolean compare( LDAPConnection cnn, String dn, String name, Object value, referralState state )
            throws ASN1Exception, IOException, NamingException, LDAPException
   {
      if( DEBUG )
      {
         System.out.println( "compare(\"" + dn + "\"," + name + "," + value + ")" );
      }

      // Do the compare
      CompareRequest req = new CompareRequest();

      req.entry = dn.getBytes("UTF8");
      req.ava.attributeDesc = name.getBytes("UTF8");

      if ( value instanceof String )
      {
         req.ava.assertionValue = ((String)value).getBytes("UTF8");
      }
      else
      {
         // A value that is not a String must be a byte[]; any other type fails with
         // ClassCastException.
         req.ava.assertionValue = (byte[])value;
      }

      Vector receivedPackets = new Vector();
      int msgID = send( cnn, 15, req, receivedPackets  );
      Object obj = null;
      do
      {
         obj = recv( cnn, msgID, receivedPackets );
      }
      while ((obj instanceof CompareResponse) == false );

      // Done with this msgID, remove from Hashtable
      receivedMsgs.remove( new Integer( msgID ) );

      try
      {
         int rc = parseResult( (CompareResponse)obj );

         // compareTrue
         if ( rc != 6 )
         {
            return( false );
         }

         return( true );
      }
      catch ( LDAPReferralException ldape )
      {
         cnn = chaseReferrals( ldape, state );  // Get a connection to a referred server
                                             // chaseReferrals worries about hop limit
         return( compare( cnn, (state.url.dn == null) ? dn : state.url.dn, name, value, state ) );
      } //catch
   } // compare(cnn, *)

   // -------
   // compare
   // -------
   /**
    * Compares an attribute value string or an array of <code>byte</code>s with
    * an attribute in the directory.
    *
    * @param dn Distinguished name of an entry.
    * @param name Name of an attribute.
    * @param value Value of the attribute to compare:
    *              String or byte[].
    *
    * @return A boolean indicating whether a value for the specified name is the same value that is
    *     in the target entry(<code>true</code>) or not(<code>false</code>).
    *
    * @exception ASN1Exception If there is a problem when encoding or decoding an ASN.1 parameter.
    * @exception IOException If a network problem prevented the request.
    * @exception NamingException If a naming problem occurs.
    * @exception LDAPException If a problem occurs when
    *                        processing an LDAP operation.
    */
   public boolean compare( String dn, String name, Object value )
            throws ASN1Exception, IOException, NamingException, LDAPException
   {
      return( compare(connection, dn, name, value, new referralState()) );
   }  // compare

   // ---------------------
   // extendedOperation
   // ---------------------
   private LDAPExtendedOperation extendedOperation( LDAPConnection cnn, LDAPExtendedOperation op, referralState state )
            throws ASN1Exception, IOException, LDAPException
   {
      if( DEBUG )
      {
         System.out.println( "extendedOperation(" + op.getOID() + ",...)" );
      }

      // Build the extended request
      ExtendedRequest req = new ExtendedRequest();

      req.requestName = op.getOID().getBytes("UTF8");
      req.requestValue = op.getValue();

      Vector receivedPackets = new Vector();
      int msgID = send( cnn, 18, req, receivedPackets  );
      Object obj = null;
      do
      {
         obj = recv( cnn, msgID, receivedPackets );
      }
      while ((obj instanceof ExtendedResponse) == false );

      // Done with this msgID, remove from Hashtable
      receivedMsgs.remove( new Integer( msgID ) );

      try
      {
         parseResult( (ExtendedResponse)obj );
      }
      catch ( LDAPReferralException ldape )
      {
         cnn = chaseReferrals( ldape, state );  // Get a connection to a referred server
                                             // chaseReferrals worries about hop limit
         return( extendedOperation( cnn, op, state ) );
      } //catch

      return( new LDAPExtendedOperation((ExtendedResponse)obj) );

   } // extendedOperation(cnn, *)

   // ------------
   // extendedOperation
   // ------------
   /**
    * Performs an extended operation.
    * Extended operations were defined in LDAPv3 as a mechanism for providing additional operations
    * in the LDAP protocol. Each extended operation has an object identifier associated with it.
    * A corresponding an operation value and response value are also defined in an
    * LDAPExtendedOperation object.
    *
    * @param request    The LDAPExtendedOperation object for the extended operation request.
    *
    * @return The LDAPExtendedOperation object from the extended operation response.
    *
    * @exception IOException If a network problem prevented the request.
    * @exception LDAPException If a problem occurs when processing an LDAP operation.
    *
    * @exception ASN1Exception          If there is a problem when encoding or decoding an ASN.1 parameter.
    */
   public LDAPExtendedOperation extendedOperation( LDAPExtendedOperation request )
            throws ASN1Exception, IOException, LDAPException
   {
      return( extendedOperation( connection, request, new referralState() ) );
   }

   // ------
   // search
   //-------
   private LDAPSearchEnumeration search( LDAPConnection       cnn,
                                         LDAPCacheRequest     cacheRequest,
                                         String               base,
                                         int                  scope,
                                         String               filter,
                                         String[]             attrs,
                                         int                  derefAliases,
                                         long                 sizeLimit,
                                         int                  timeLimit,
                                         boolean              typesOnly,
                                         referralState state )
            throws IOException, ASN1Exception, NamingException, LDAPException
   {
      if( DEBUG )
      {
         System.out.print( "search(\"" + base + "\"," + scope + "," + filter + "," );

         if( attrs != null )
         {
            System.out.print( "{" );

            for( int i = 0; i < attrs.length ; ++i )
            {
               System.out.print( attrs[i] );

               if( i + 1 != attrs.length )
               {
                  System.out.print( "," );
               }
            }

            System.out.print( "}" );
         }
         else
         {
            System.out.print( "null" );
         }

         System.out.println( "," + derefAliases + "," + sizeLimit + "," + timeLimit + "," + typesOnly + ")" );
      }

      LDAPSearchEnumeration searchEnum = null;
      if( (scope != SCOPE_BASE) && (scope != SCOPE_ONELEVEL) && (scope != SCOPE_SUBTREE) )
      {
         throw new IllegalArgumentException( "scope" );
      }
      // try cache
      if ( (cacheControlRef !=null) && (cacheRequest ==null) )
      {
         // Setup cache request
         cacheRequest = new LDAPCacheRequest( cnn.getHost(),
                                              cnn.getPort(),
                                              authID,
                                              base,
                                              filter,
                                              scope,derefAliases,
                                              attrs,controlArray);
         // get search result from cache
         Vector rc = cacheControlRef.getSearchResult( cacheRequest );

         if( rc != null )
         {
            // return enum
             searchEnum = new LDAPSearchEnumeration( rc,
                                                 this,
                                                 base,
                                                 scope,
                                                 filter,
                                                 attrs,
                                                 derefAliases,
                                                 sizeLimit,
                                                 timeLimit,
                                                 typesOnly,
                                                 (state.hops>0) );

             return( searchEnum );
          }  // rc != null

      }  // if cacheControl != null


      // create request packet
      SearchRequest req = new SearchRequest();

      req.baseObject = base.getBytes("UTF8");
      req.scope.value = scope;
      req.derefAliases.value = derefAliases;
      req.sizeLimit = new BigInteger( String.valueOf(sizeLimit) );
      req.timeLimit = new BigInteger( String.valueOf(timeLimit) );
      req.typesOnly = typesOnly;
      req.filter = put_filter( filter );

      String[] sendAttrs = attrs;  // Keep the original for the cache request
      if (cacheControlRef != null)
      {
          // The cache may add TTL attributes to the request. The enumeration is told whether the
          // sent list differs from the caller's list, and the cache key keeps the caller's list.
          sendAttrs = cacheControlRef.addTTL(attrs);
      }
      req.attributes = convert( sendAttrs );


      // setup enumeration object
      searchEnum = new LDAPSearchEnumeration( this,
                                           cnn,
                                           cacheRequest,
                                           (sendAttrs != attrs),
                                           base,
                                           scope,
                                           filter,
                                           attrs,
                                           derefAliases,
                                           sizeLimit,
                                           timeLimit,
                                           typesOnly,
                                           (state.hops>0) );

      // Retrieve the first batch of messages
      int messageID = send( cnn, 3, req, searchEnum.receivedMsgs );
      // Counted only after the send succeeds. It is decremented when the search-done arrives, and
      // close() resets it.
      ++numEnums;
      searchEnum.setPacketID( messageID );
      // The first batch is read at once so that a referral result can be caught and chased before
      // the enumeration is returned.
      searchEnum.retrieveBatch();

      try
      {
         parseResult( searchEnum.getSearchResultDone() );
      }
      catch ( LDAPReferralException ldape )
      {
         cnn = chaseReferrals( ldape, state );  // Get a connection to a referred server
                                             // chaseReferrals worries about hop limit

         searchEnum = search( cnn,
                        cacheRequest,
                        (state.url.dn == null) ? base : state.url.dn,
                        (state.url.scope == -1) ? scope : state.url.scope,
                        (state.url.filter == null) ? filter : state.url.filter,
                        (state.url.attributes == null) ? attrs : state.url.attributes,
                        derefAliases,
                        sizeLimit,
                        timeLimit,
                        typesOnly,
            state );
      } //catch

      return searchEnum;
   }  // search(cnn, *)

   // ------
   // search
   // ------
   /**
    * Performs a specified search for entries, and returns an enumeration of the results.
    * This method sends a search request over the current connection and retrieves
    * the first batch of replies before returning the enumeration to the caller.
    *
    * @param base Distinguished name of the base entry relative to which the search is to be performed.
    * @param scope Search scope. Valid values are one of the following:<br>
    *          <code>LDAP.SCOPE_BASE</code><br>
    *             <code>LDAP.SCOPE_ONELEVEL</code><br>
    *             <code>LDAP.SCOPE_SUBTREE</code>
    * @param filter Search criteria used to select entries within the directory.
    * @param attrs Names of attributes to retrieve. (<code>null</code>, specifies all attributes).
    * @param derefAliases Whether or not aliases should be dereferenced. Valid values are one of the following:<br>
    *                       <code>LDAP.DEREF_NEVER</code><br>
    *          <code>LDAP.DEREF_SEARCHING</code><br>
    * <code>LDAP.DEREF_FINDING</code><br>
    * <code>LDAP.DEREF_ALWAYS</code><br>
    * @param sizeLimit Maximum number of entries to return. If the value
    *          is <code>0</code>, the search returns all entries that
    *                      matched.
    * @param timeLimit Maximum number of seconds to wait for search results. If the value
    * is <code>0</code>, the search waits until all results are returned.
    * @param typesOnly If <code>true</code>, returns only attribute types (names); if <code>false</code>,
    *                  both attribute types and values are returned.
    *
    * @return The search enumeration.
    * @exception IOException If a network problem prevented the request.
    * @exception ASN1Exception If there is a problem when encoding or decoding an ASN.1 parameter.
    * @exception NamingException If a problem occurs when converting a parameter.
    * @exception LDAPException If a problem occurs when processing an LDAP operation.
    * @exception IllegalArgumentException If the scope or the filter is not valid.
    */
   public LDAPSearchEnumeration search( String base,
                                        int scope,
                                        String filter,
                                        String[] attrs,
                                        int derefAliases,
                                        long sizeLimit,
                                        int timeLimit,
                                        boolean typesOnly )
            throws IOException, ASN1Exception, NamingException, LDAPException
   {
      return( search(connection, null, base, scope, filter, attrs,
         derefAliases, sizeLimit, timeLimit, typesOnly, new referralState()) );
   }

   public LDAPSearchEnumeration search( String base,
                                        int scope,
                                        String filter,
                                        String[] attrs )
            throws IOException, ASN1Exception, NamingException, LDAPException
   {
      // Short form: always dereferences aliases, sets no size or time limit, and returns values.
      return( search(connection, null, base, scope, filter, attrs,
         DEREF_ALWAYS, 0, 0, false, new referralState()) );
   }

   /**
    * Chase referrals returned in search results.
    * @return the Search Enumeration.
    */
   LDAPSearchEnumeration searchReference( LDAPSearchReference ldapSr, String base,
                                        int scope,
                                        String filter,
                                        String[] attrs,
                                        int derefAliases,
                                        long sizeLimit,
                                        int timeLimit,
                                        boolean typesOnly )
            throws IOException, ASN1Exception, NamingException, LDAPException
   {
      // A search reference starts a new chase with its own hop count and visited list.
      referralState    state = new referralState();
      LDAPConnection cnn = chaseReferrals(
           new LDAPReferralException( ldapSr ), state );

      LDAPSearchEnumeration searchEnum = search( cnn, null,
                      (state.url.dn == null) ? base : state.url.dn,
                      (state.url.scope == -1) ? scope : state.url.scope,
                      (state.url.filter == null) ? filter : state.url.filter,
                      (state.url.attributes == null) ? attrs : state.url.attributes,
                      derefAliases,
                      sizeLimit,
                      timeLimit,
                      typesOnly,
          state );

      return searchEnum;
   }

   /**
    * Parses an LDAP filter string into a Filter.
    */
   private Filter put_filter( String filter )
            throws IOException
   {
      Stack filStack = new Stack(),
            parenStack = new Stack();
      Filter filter1 = null;

      // The bottom marker 0 tells a closing parenthesis at top level apart from one that closes an
      // open group; reaching it on ')' means there are too many closing parentheses.
      parenStack.push(new Integer(0));
      filStk filRem = new filStk(this, filter);

      while( !filRem.isEmpty() )
      {
		  // Each iteration consumes one top-level token: a space, an opening parenthesis with its
		  // whole group, a stray closing parenthesis, or a bare simple filter. Only the last
		  // filter built is returned, so "(a=1)(b=2)" yields just b=2.
		  Character C1 = (Character)filRem.pop();
		  switch (C1) {
			case ' ':
			  break;

			case '(':
			  Character C2 = (Character)filRem.pop();
			  parenStack.push(new Integer(1));
			  switch (C2)  // is this a special filter?
			  {
				 case '&':
					// put_complex_filter sees the text after the operator and returns how many
					// characters its group used, closing parenthesis included, so those characters
					// are popped from filRem before the loop goes on.
					int RC2 = put_complex_filter( 0, filRem.getRest(), filStack );
					filRem.pop(RC2);
					filter1 = (Filter)filStack.pop();
					parenStack.pop();
					break;

				 case '|':
					int RC3 = put_complex_filter( 1, filRem.getRest(), filStack );
					filRem.pop(RC3);
					filter1 = (Filter) filStack.pop();
					parenStack.pop();
					break;

				 case '!':
					int RC1 = put_complex_filter( 2, filRem.getRest(), filStack );
					filRem.pop(RC1);
					filter1 = (Filter)filStack.pop();
					parenStack.pop();
					break;

				 default:
				// Both popped characters are pushed back in reverse order so the stack again
				// begins with "(", which is what ckBalance needs in order to find the matching
				// ")".
				filRem.push(C2);
					filRem.push(new Character('('));
					int RC4 = filRem.ckBalance(true);
					if (RC4 == -1)
					{
						throw new IllegalArgumentException( "put_filter: paren don't match" );
					}
					// getBal returns the whole balanced group, parentheses included, and RC4 is
					// its length, so substring(1, RC4-1) drops the outer pair. For "(cn=a)" RC4 is
					// 6 and the result is "cn=a".
					String tmpStr = filRem.getBal().substring(1, RC4-1);
					filter1 = put_simple_filter( tmpStr );
					parenStack.pop();
					break;
			 }

		  break;  // OPENPAR


		case ')':
		  if ( ((Integer)parenStack.peek()).intValue() == 0 )
		  {
			  throw new IllegalArgumentException( "put_filter: extra parens" );
		  }
		  parenStack.pop();
		  break;  // CLOSEPAR

		default  :
		  // A character that is not a parenthesis begins a bare filter such as "cn=a". It is
		  // pushed back so ckBalance reads the filter from its first character.
		  filRem.push(C1);
		  if (filRem.ckBalance(true) == -1)
		  {
			   throw new IllegalArgumentException("put_filter: Paren's don't balance");
		  }
		  String tmpStr1 = filRem.getBal();
			filter1 = put_simple_filter( tmpStr1 );
		  break;

		} //switchC1
    }  // while !empty
    // If a group is still open when the input runs out, the marker left on top is 1 and not the
    // bottom 0.
    if (  ((Integer)parenStack.peek()).intValue()!=0 )
    {
		throw new IllegalArgumentException( "put_filter: paren mismatch" );
	}
     return filter1;
 } // put_filter

	/** Parses the operand list of an and, or or not filter; returns the number of characters consumed. */
	private int put_complex_filter(int cond, String filter, Stack stack)
				throws IOException
	{
		int numchars = 0;
		Filter filter1 = new Filter();
		// Find everything from the open paren to the matching close paren.
		filStk filRem = new filStk(this, '(' + filter);
		int numC = filRem.ckBalance(false);
		if(numC == -1)
		{
			throw new IllegalArgumentException("put_complex_filter: Paren's don't balance");
		}
		// Dropping the outer pair leaves only the operands, for example "(a=1)(b=2)".
		String tmpStr = filRem.getBal().substring(1,numC-1);
		switch (cond)
		{
			case 0: //AND
				filter1.and = (FilterSetOf)put_filter_list(tmpStr, false);
				filter1.choiceId = 0;
			break;
			case 1: //OR
				filter1.or = (FilterSetOf)put_filter_list(tmpStr, false);
				filter1.choiceId = 1;
			break;
			case 2: //NOT
				filter1.not = (FilterSeqOf)put_filter_list(tmpStr, true);
				filter1.choiceId = 2;
			break;
		}
        stack.push(filter1);
		//Increment the num of chars to skip over
        numchars = numC-1;
		return numchars;
	}

  /**
   * Returns a FilterSeqOf when not is true and a FilterSetOf otherwise; callers cast the result to
   * match. Each operand must be a balanced group and is parsed again through put_filter.
   */
  private Object put_filter_list(String filter, boolean not)
            throws IOException
    {
        Object  rc   = null;
        FilterSetOf fList = new FilterSetOf();
        FilterSeqOf fiList = new FilterSeqOf();

		filStk filRem = new filStk(this,filter);
		Filter filter1 = null;

		if( not )
		{
			filter1 = new Filter();
		}

		while(!filRem.isEmpty())
		{
		  //Pass this compaired filter to be broken down to its smallest
		  //pieces and rebuilt from there
		  int rc1 = filRem.ckBalance(false);
		  if( rc1 == -1)
		  {
			  throw new IllegalArgumentException( "put_filter_list: filter paren's aren't balanced.");
		  }
		  String tmpStr = filRem.getBal();
		  filter1 = put_filter( tmpStr );

		 if( filter1 != null )
		 {
			 if(not)
			 {
				 fiList.addElement(filter1);
			 }
			 else
			 {
				// The set is keyed by the Filter itself, so an operand that maps to an equal key
				// is stored only once.
				fList.put( filter1, filter1);
			 }
		 }
		}
		rc = not ? (Object)fiList : (Object)fList;
		return rc;
    } // put_filter_list

    private Filter put_simple_filter(String filter)
            throws IOException
    {
        // A simple filter is one of a=b, a>=b, a<=b, a~=b or an extensible
        // match a:rule:=b. An equality value containing '*' becomes a
        // presence filter (a=*) or a substring filter (a=x*y*z).

		Filter rc = null;
		String tag = null;
		String value = null;

        // The first '=' splits the tag from the value, so an '=' inside the value is kept as part
        // of the value.
        int equals = filter.indexOf('=');
		if(equals < 0) {
			throw new IllegalArgumentException( "put_simple_filter:filter needs = sign." );
        }
        rc = new Filter();

        // A filter that ends right after '=', such as "cn=", is rejected because the value would
        // be empty.
        if (equals+1 == filter.length())
        {
            throw new IllegalArgumentException( "put_simple_filter: bad value" );
        }
		value = filter.substring(equals + 1, filter.length());

        // The character before '=' picks the filter kind. If '=' is the first character, equals-1
        // is -1 and charAt throws StringIndexOutOfBoundsException.
        switch( filter.charAt( equals - 1 ) )
        {
           case '>' :
				rc.choiceId = 5;  // greaterOrEqual
                tag = filter.substring( 0, equals - 1);
				rc.greaterOrEqual = ava( tag, value );
            break;

            case '<' :
				rc.choiceId = 6;  // lessOrEqual
                tag = filter.substring( 0, equals - 1 );
				rc.lessOrEqual = ava( tag, value );
            break;

            case '~' :
				rc.choiceId = 8;  // approxMatch
                tag = filter.substring( 0, equals - 1 );
				rc.approxMatch = ava( tag, value );
            break;

            case ':' :
                rc.choiceId = 9;  // extensibleMatch
                tag = filter.substring( 0, equals - 1 );
                int colon = tag.indexOf( ':' );

                if( colon < 0 )
                {
					throw new IllegalArgumentException( "put_simple_filter: illegal extensible filter" );
                }

                // A tag that begins with ':' must begin with ":dn", as in ":dn:rule:=v". The rest
                // after ":dn" is passed as altMatch.
                if( colon == 0 )
                {
                    if( !tag.startsWith( ":dn" ) )
                    {
						throw new IllegalArgumentException( "put_simple_filter: illegal extensible filter" );
                    }

                    rc.extensibleMatch = extensibleMatch(
                        tag.substring( ":dn".length() ), value, "dn" );
                }
                else
                {
                    // For "cn:dn:rule:=v" the tag is "cn:dn:rule" and the type is "cn". Everything
                    // from the first colon on, here ":dn:rule", goes to extensibleMatch.
                    String type = tag.substring( 0, colon );

                    rc.extensibleMatch = extensibleMatch(
                        tag.substring( type.length(), tag.length() ), value,
                        type );
                }
            break;

            default :
				// No operator character precedes '=', so the whole text before '=' is the
				// attribute type.
				tag = filter.substring( 0,equals );
                //See if the unknown value is a substring filter.
                if(value.indexOf('*') < 0)
                {
					rc.choiceId = 3;  // equalityMatch
					rc.equalityMatch = ava( tag, value );
                }
                else
                {
					// A value of exactly "*" is a presence test. Any other value that contains '*'
					// becomes a substring filter.
					if (value.equals("*"))
					{
						rc.choiceId = 7;  // present
						rc.present = tag.getBytes("UTF8");
					}
					else
					{
						rc.choiceId = 4;  // substrings
						rc.substrings = put_substring_filter(tag, value);
					}
                }
            break;
        }
        return( rc );

    } // put_simple_filter

  private SubstringFilter put_substring_filter(String tag, String value)
        throws IOException
  {
	String tmpStr = "";
    SubstringFilterSeqOf fiList = new SubstringFilterSeqOf();
	SubstringFilterSeqOfChoice fltr = new SubstringFilterSeqOfChoice();
	fltr.choiceId = 0;  // initial
	SubstringFilterSeqOfChoice filterM = new SubstringFilterSeqOfChoice();
	filterM.choiceId = 1;  // any
	SubstringFilterSeqOfChoice filterB = new SubstringFilterSeqOfChoice();
	filterB.choiceId = 2;  // final
    boolean hasFinal = false;
	SubstringFilter rc = new SubstringFilter();
	rc.type =  tag.getBytes("UTF8");
    // this code assumes the '*' cannot be escaped.
    // return a structure for this string filter.
    int wild = value.indexOf('*');
    //Check for a leading initial part
    if(wild != 0) {
		// The text before the first '*' is the initial part. For "ab*cd*ef" the initial part is
		// "ab" and the value becomes "*cd*ef".
		fltr.initial = value.substring(0, wild).getBytes("UTF8");
		fiList.addElement(fltr);
        value = value.substring( wild, value.length());
    }
    // The text after the last '*' is the final part. In the example it is "ef", which leaves
    // "*cd*".
    wild = value.lastIndexOf('*');

    if(wild+1 != value.length()) //last char isn't a *
    {
        String finalStr = value.substring( wild + 1, value.length() );
        filterB.final1 = finalStr.getBytes("UTF8");
        value = value.substring( 0, value.length() - finalStr.length() );

        hasFinal = true;
    }
    // Once the leading and trailing '*' are cut away, what remains is the middle: "cd" here, or
    // "c*d" when the value was "ab*c*d*ef".
    tmpStr = trim(value,'*');

    if(tmpStr.length() > 0)
    {
	  StringBuffer strbuf = new StringBuffer();
	  int i = 0;
	  while (i < tmpStr.length())
	  {
		 char B = tmpStr.charAt(i);
		 switch(B)
		 {
			case '*':
				++i;
				// A run of '*' ends one middle piece, which is sent as its own "any" element. The
				// trim above makes sure a '*' is never the last character here, so index i stays
				// in range.
				if (tmpStr.charAt(i) != '*')
				{
					SubstringFilterSeqOfChoice any = new SubstringFilterSeqOfChoice();
					any.choiceId = 1;  // any
					any.any = strbuf.toString().getBytes("UTF8");
					fiList.addElement(any);
					strbuf.setLength(0);
				}
			break;
			default:
			  strbuf.append(B);
			  ++i;
		 } //end switch
	  } // end loop
    // The last middle piece: "c*d" is sent as the two elements "c" and "d".
    filterM.any = strbuf.toString().getBytes("UTF8");
	fiList.addElement(filterM);
    }
    if( hasFinal )
	{
	  fiList.addElement(filterB);
	}

	rc.substrings = fiList;
	return( rc );
  }

    private AttributeValueAssertion ava( String tag, String value )
            throws IOException
    {
        AttributeValueAssertion ava = new AttributeValueAssertion();
        ava.attributeDesc = tag.getBytes("UTF8");
        ava.assertionValue = value.getBytes("UTF8");
        return( ava );
    }

    private MatchingRuleAssertion extensibleMatch( String altMatch, String value, String tag )
            throws IOException
    {
		MatchingRuleAssertion mra = new MatchingRuleAssertion();

		if( tag.equals( "dn" ) )
		{
			mra.dnAttributes = true;
		}
		else
		{
			mra.type = tag.getBytes("UTF8");
		}

		// ":dn:rule" sets the flag and leaves ":rule" for the matching rule.
		if( altMatch.startsWith( ":dn" ) )
		{
			mra.dnAttributes = true;
			altMatch = altMatch.substring( ":dn".length() );
		}
		if( altMatch.length() > 0 )
		{
			// The first character of altMatch is the ':' that comes before the rule name, so it is
			// dropped: ":rule" becomes "rule".
			mra.matchingRule = altMatch.substring(1, altMatch.length()).getBytes("UTF8");
		}

		mra.matchValue = value.getBytes("UTF8");

		return( mra );
    }

	/**
	 * Removes every leading and trailing occurrence of B. For "**x*" it returns "x". The same
	 * instance is returned when nothing is removed.
	 */
	private static String trim( String value, char B )
	{
		int l = value.length();
		int p = 0;

		// The first loop moves p past leading B characters. The second moves l back over trailing
		// ones. If every character is B, both meet and the result is empty.
		for( ; p < l && value.charAt( p ) == B ; ++p );

		for( ; p < l && value.charAt( l - 1 ) == B ; --l );

		if( p <= 0 && l >= value.length() )
		{
			return( value );
		}
		else
		{
			String tmp = value.substring(p,l);
			return( tmp );
		}

    }  // trim(



    // convert
    //
    // Create an AttributeList for the AddRequest.
    //
    private AttributeList convert( Attributes attrs )
        throws IOException, NamingException
    {
        AttributeList  tmpList  = new AttributeList();

        // Loop through the list of attributes that we have
        Enumeration e = attrs.getAll();

        while ( e.hasMoreElements() )
        {
            Attribute tmpAttr = (Attribute)e.nextElement();

            AttributeListSeq listSeq = new AttributeListSeq();
            listSeq.type = tmpAttr.getID().getBytes("UTF8");

            AttributeListSeqSetOf valsSet = new AttributeListSeqSetOf();

            Enumeration e1 = tmpAttr.getAll();

            while( e1.hasMoreElements() )
            {
                // We need to determine if this is a binary value or not
                byte[] encodedValue = null;
                Object tmp = e1.nextElement();

                if( tmp instanceof String )
                {
                    encodedValue = ((String)tmp).getBytes("UTF8");
                }
                else
                {
                    encodedValue = (byte[])tmp;
                }
                // Values are put into a set keyed by their encoded bytes. A String value is sent
                // as UTF-8, and any other value must be a byte[].
                valsSet.put(encodedValue, encodedValue);
            }
            listSeq.vals = valsSet;
            tmpList.addElement( listSeq );
        }
        return( tmpList );
    }


    // -------
    // convert
    //--------
    /**
     * Translate up JNDI modifications.
     */
    private ModifyRequestSeqOf convert( ModificationItem[] rc )
        throws IOException, NamingException
    {
        ModifyRequestSeqOf modlist = new ModifyRequestSeqOf();

        // loop through the list of modifications
        for( int i = 0; i < rc.length; i++ )
        {
            ModificationItem entry = rc[i];
            Attribute obj = entry.getAttribute();

            ModifyRequestSeqOfSeq seq = new ModifyRequestSeqOfSeq();
            seq.operation = new ModifyRequestSeqOfSeqEnum();
            // Any operation code other than add, replace or remove leaves the enum value at its
            // default.
            if( entry.getModificationOp() == javax.naming.directory.DirContext.ADD_ATTRIBUTE )
            {
                seq.operation.value = 0;  // add
            }
            else if( entry.getModificationOp() == javax.naming.directory.DirContext.REPLACE_ATTRIBUTE )
            {
                seq.operation.value = 2;  // replace
            }
            else if( entry.getModificationOp() == javax.naming.directory.DirContext.REMOVE_ATTRIBUTE )
            {
                seq.operation.value = 1;  // delete
            }
            seq.modification = new AttributeTypeAndValues();
            seq.modification.type = (obj.getID()).getBytes("UTF8");
            seq.modification.vals = new AttributeTypeAndValuesSetOf();
            // Now loop through the attribute values and create the Attributes
            Enumeration e1 = obj.getAll();
            byte[] encodedValue = null;
            Object tmp = null;

            while( e1.hasMoreElements() )
            {
                tmp  = e1.nextElement();

                if( tmp instanceof String )
                {
                    encodedValue = ((String)tmp).getBytes("UTF8");
                }
                else
                {
                    encodedValue = (byte[])tmp;
                }
                // Null values are skipped. Values are kept in a set keyed by their bytes.
                if(encodedValue != null)
                {
                    seq.modification.vals.put( encodedValue, encodedValue );
                }
            }

            modlist.addElement( seq );
        }

      return( modlist );

   }  // convert(


    private AttributeDescriptionList convert( String[] list )
            throws IOException
    {

        AttributeDescriptionList  adl = new AttributeDescriptionList();

        // A null list encodes as an empty attribute list, which requests all attributes.
        if( list == null )
        {
            return( adl );
        }

        for( int i = 0; i < list.length; i++ )
        {
            adl.addElement( list[i].getBytes("UTF8") );
        }

        return( adl );

    } // convert(


   // ----
   // send
   // ----
   /**
    * A helper function used to send a packet.
    */
   private int send( LDAPConnection cnn, int Choice, LDAPV3 LDAPmsg, Vector receivedPackets )
            throws ASN1Exception, IOException
   {
      int         msgID  = getNextMsgID();
      LDAPMessage ldm    = new LDAPMessage( msgID );
      BEREncoder  binEnc = new BEREncoder();

      ldm.protocolOp.choiceId = Choice;

      switch(Choice)
      {
        case 3:
            ldm.protocolOp.searchRequest = (SearchRequest)LDAPmsg;
            break;
        case 11:
            ldm.protocolOp.delRequest = (DelRequest)LDAPmsg;
            break;
        case 0:
            ldm.protocolOp.bindRequest = (BindRequest)LDAPmsg;
            break;
        case 9:
            ldm.protocolOp.addRequest = (AddRequest)LDAPmsg;
            break;
        case 15:
            ldm.protocolOp.compareRequest = (CompareRequest)LDAPmsg;
            break;
        case 18:
            ldm.protocolOp.extendedReq = (ExtendedRequest)LDAPmsg;
            break;
        case 7:
            ldm.protocolOp.modifyRequest = (ModifyRequest)LDAPmsg;
            break;
        case 13:
            ldm.protocolOp.modDNRequest = (ModifyDNRequest)LDAPmsg;
            break;
        case 17:
            ldm.protocolOp.abandonRequest = (AbandonRequest)LDAPmsg;
            break;
        case 2:
            ldm.protocolOp.unbindRequest = (UnbindRequest)LDAPmsg;
            break;
      }


      // Request controls are attached only for version 3. A version 2 request never carries them.
      if ( version >= 3 )
      {

            ldm.controls = reqControls;
      }


      // Registering the queue and writing the packet are done under one lock, so another thread's
      // recv cannot read the reply before its queue exists, and packets from two threads cannot
      // interleave on the stream.
      synchronized(this)
      {
         // Register the receivedPackets vector in the receivedMsgs
         // Hashtable, so that the recv method can queue packets for this
         // message ID that arrive while another request is reading.
         if ( receivedPackets != null )
         {
            receivedMsgs.put( new Integer( msgID ), receivedPackets );
         }

         // Encode the LDAPMessage
         ldm.encode( binEnc );
         binEnc.finish();
         binEnc.writeTo( cnn.outputStream );
         cnn.outputStream.flush();

      }  // synchronized
      return (msgID);

   }  // send


   // ----
   // recv
   // ----
   /**
    * A helper function used to receive a packet.
    */
    Object recv( LDAPConnection cnn, int expectedMsgID, Vector receivedPackets )
            throws ASN1Exception, IOException
    {
        LDAPMessage ldm = null;
        boolean queued = false;

        synchronized(this)
        {
            // See if the packet has already been received
            if( (receivedPackets != null) && (receivedPackets.size() > 0) )
            {
                queued = true;
                // Take the first packet from the list
                ldm = (LDAPMessage)receivedPackets.firstElement();
                receivedPackets.removeElementAt( 0 );
            }
            else
            {
                // If the LDAPResult is not present,
                // read a packet from the wire
                ldm = new LDAPMessage( 0L );
                ldm.decode( new BERDecoder( cnn.inputStream ) );


                // A packet for another message ID is queued for that request, and null is returned
                // so the caller reads again. A packet for an ID with no registered queue is
                // dropped.
                if ( expectedMsgID != ldm.getMessageId() )
                {
                    // This is not a packet we were expecting, put it on the vector
                    Integer otherMsgID = new Integer( ldm.getMessageId() );
                    receivedPackets = (Vector)receivedMsgs.get( otherMsgID );
                    if ( receivedPackets != null )
                    {
                        receivedPackets.addElement( ldm );

                        // If its a search done, remove from receivedMsgs Hashtable
                        if ( ldm.protocolOp.choiceId == 5 )
                        {
                            receivedMsgs.remove( otherMsgID );

                            --numEnums;
                            if (unbindPending)
                            {
                              unbind();
                            }
                        }
                    }
                    ldm = null;
                }
            }
        }  // synchronized

        // Take the response packet appart
        if ( ldm == null )
        {
            return( null );
        }

        switch( ldm.protocolOp.choiceId )
        {
            case 1:  // bind response
                return ldm.protocolOp.bindResponse;

            case 4:  // search result entry
                return ldm.protocolOp.searchResEntry;

            // A search-done for the expected ID is counted in the same way. Any other search-done
            // taken from a queue was already counted when it was queued.
            case 5:  // search result done
            {
                // Done with the packet
                Integer msgID_obj = new Integer( ldm.getMessageId() );
                receivedMsgs.remove( msgID_obj );
                if ( !queued )
                {
                  --numEnums;

                  if (unbindPending)
                  {
                    unbind();
                  }
                }
                return ldm.protocolOp.searchResDone;
            }

            case 6:  // search result reference
                return ldm.protocolOp.searchResRef;

            case 8:  // modify response
                return ldm.protocolOp.modifyResponse;

            case 10:  // add response
                return ldm.protocolOp.addResponse;

            case 12:  // delete response
                return ldm.protocolOp.delResponse;

            case 14:  // modify DN response
                return ldm.protocolOp.modDNResponse;

            case 16:  // compare response
                return ldm.protocolOp.compareResponse;

            case 19:  // extended response
                return ldm.protocolOp.extendedResp;

            default:
                return( null );
        }

   }  // recv


   // ----------
   // getNextMsgID
   // ----------
   private synchronized int getNextMsgID()
   {
      // IDs start at 1 and go up for the life of this object. close() does not reset them.
      return nextMsgID++;
   }

   /**
    * Keeps one operation's referral chase: how many hops have been taken, which URLs were visited
    * (starting with the primary connection's URL), and which referral URL is in use now. Its DN,
    * scope, filter and attributes override the ones used in the retry.
    */
   class referralState
   {
      int hops;
      Vector visited;
      LDAPURLParser url;

      public referralState()
      {
         this.visited = new Vector();
         this.visited.addElement( connection.getURL() );
      }
   }

   static class filStk extends Stack
   {
	  private LDAP owner;

	  protected int rc;
      protected StringBuffer buffer;

	  public filStk( LDAP thisOwner, String initStr )
	  {
		  owner = thisOwner;
		  owner = thisOwner;
		  load( initStr );
	  }

	  /**
	   * The string is pushed back to front so that pop() returns characters in reading order.
	   */
	  private void load( String str )
	  {
		  // Push the string so that its first character is on top.
		  for( int i = str.length() - 1; i >= 0; i--)
		  {
			  push ( new Character(str.charAt(i)) );
		  }
	  }

      private void trimSpace()
      {
         for(;;)
         {
            if(this.isEmpty())
            {
              return;
            }
            Character C = (Character)this.pop();
            char B = C.charValue();
            if (!Character.isSpaceChar(B))
            {
               this.push(C);
               break;
            }
         }
         return;
      }

      // Pops characters up to the end of the first balanced parenthesized
      // group into the buffer; returns the number of characters consumed,
      // or -1 if the parentheses do not balance.
      public int ckBalance(boolean index)
      {
         int         localRC = 0;
         boolean     emptyParen = false;  // did we get an empty case
         Stack       subStack;

         Character C1 = null;
         char   C    = 0;

         // Leading whitespace is dropped before the count starts. Dropped characters are not part
         // of the returned count.
         trimSpace();
         buffer = new StringBuffer();
         subStack = new Stack();

         subStack.push(new Integer(0));
         for (;;)
		 {
			if (this.isEmpty())
			{
			   break;
			}
			C1 = (Character)this.pop();
			C = C1.charValue();

			switch (C)
			{
				case '\\':
					if (index == false)
					{
						buffer.append(C);
						++localRC;
                    }
					Character tmp = null;
					// A backslash at the very end leaves nothing to pop, and Stack.pop then throws
					// EmptyStackException.
					tmp = (Character)this.pop();
					C = tmp.charValue();
					buffer.append(C);
				break;
				case '(':
                   if (!emptyParen)
                   {
                      emptyParen = true;
                   }
				   subStack.push(new Integer(1));
                   buffer.append(C);
                break;

				case ')':
				   subStack.pop();
                   buffer.append(C);
				break;

				default:
				   buffer.append(C);
			} //switch
			++localRC;
			// Counting stops at the ')' that brings the depth back to the bottom marker, and only
			// after a '(' has been seen. A bare filter with no parentheses therefore runs until
			// the input is empty.
			if (emptyParen)
			{
			   Integer peekedInt = (Integer)subStack.peek();
			   if ( peekedInt.intValue() == 0)
			   {
				  break;
			   } //if parenC==0
            } //if emptyParen
         } // for
         // -1 means the group was not closed before the input ran out.
         if (((Integer)subStack.peek()).intValue() == 0)
         {
            return(localRC);
         }
         else
		 {
            return(-1);
         }
       } // ckBalance

       protected String getBal()
       {
          return(buffer.toString());
       }

       /**
        * Stack index 0 holds the last input character, so reading from the top down gives back the
        * unread text in its original order.
        */
       protected String getRest()
       {
          StringBuffer buf = new StringBuffer();

          int i = this.size();

          while( --i >= 0 )
          {
             Character chr = (Character)this.elementAt( i );
             buf.append( chr.charValue() );
          }

          return( buf.toString() );
       }

       /* remove this number of items from the top of the stack. */
       protected void pop( int index )
       {
          int i = index;

          while( i-- > 0 )
          {
             this.pop();
          }
          return;
       }
	} // class
}  // LDAP class
//-----------------------------------------------------------------------------
