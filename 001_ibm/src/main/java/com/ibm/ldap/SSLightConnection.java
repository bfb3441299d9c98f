package com.ibm.ldap;

import com.ibm.sslight.SSLightKeyRing;
import com.ibm.sslight_ldap.SSLCert;
import com.ibm.sslight_ldap.SSLContext;
import com.ibm.sslight_ldap.SSLException;
import com.ibm.sslight_ldap.SSLSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

class SSLightConnection extends LDAPConnection {
     
     private final boolean french = false;
    private String certDN = "";
    
    /**
     * Loads the keyring class named by keyRingFile and imports its data under password. Failures
     * come back as the same exception types, with the file name in the message.
     */
    private void loadKeyRing(SSLContext context, String keyRingFile, 
                             String password) 
         throws IOException, ClassNotFoundException, IllegalAccessException,
                InstantiationException {
	     String keyRingData = null;
        
	      // Try to instantiate the class and get the key.  Exceptions translated.
	      try {
	           keyRingData = 
	           ((SSLightKeyRing)Class.forName(keyRingFile).newInstance()).getKeyRingData();
	      }
	      catch (ClassNotFoundException e) {
	           throw new ClassNotFoundException("error loading SSL keyring file \"" + 
	                  keyRingFile + "\"");
	      }
	      catch (IllegalAccessException e) {
           throw new IllegalAccessException("error loading SSL keyring file \"" + 
                  keyRingFile + "\"");	
	      }
	      catch (InstantiationException e) {
	           throw new InstantiationException("error loading SSL keyring file \"" + 
	                  keyRingFile + "\"");
	      }
        
	      // now setup the SSLContext.  An exception trying to
	      // decode the key data means the password is not correct.
	      try {
            // A false result means no usable password was given. An SSLException while decoding
            // means the password is wrong.
            if(context.importKeyRings(keyRingData, password))
                return;
            else
                throw new IllegalAccessException("keyring password required");
	      }
	      catch (SSLException e){
            throw new IllegalAccessException("invalid keyring password");
	      }
	}
    
     /**
      * Builds an SSL context from the keyring, restricts its ciphers when some are given, and
      * records the subject DN of the first private-key certificate.
      */
     Socket create(String host, int port, String keyRingFile, String password, String ciphers)
         throws IOException, ClassNotFoundException, IllegalAccessException, 
                InstantiationException {
         SSLContext context = new SSLContext();
         loadKeyRing(context, keyRingFile, password);
         if (ciphers != null)
             context.setEnabledCipherSuites(ciphers);

         /*
          * get the distinguished name from the keyring and build it up.
          * the components are picked out one by one in the order
          * CN,OU,O,L,C rather than taken in the certificate's own order.
          */
         certDN = "";
         Vector privateKeys = context.getKeyRing(2);
         if (privateKeys != null) {
              String[] tag = {"cn", "ou", "o", "l", "c"};
              // name component ids for CN, OU, O, L, C
              int[] component = {3, 11, 10, 7, 6};
              // Only the first private-key entry and its first certificate are used.
              Object[] seq = (Object[])privateKeys.elementAt(0);
              SSLCert[] certs = (SSLCert[])seq[0];
              boolean firstTime = true;
              for (int i = 0; i < 5; i++) {
                   // component of the subject name
                   String nc = certs[0].getNameComponent(1, component[i]);
                   // Components the certificate lacks are skipped. A comma goes only between
                   // components that are present, e.g. "cn=a,o=b".
                   if (nc != null)
                        if (firstTime) {
                             certDN = new StringBuffer(String.valueOf(certDN)).append(tag[i]).append("=").append(nc).toString();
                             firstTime = false;
                        }
                        else
                             certDN = new StringBuffer(String.valueOf(certDN)).append(",").append(tag[i]).append("=").append(nc).toString();
                   
              }
         }
         return new SSLSocket(InetAddress.getByName(host), port, context, false, null);
     }

    /**
     * Returns "" when no private-key DN was found.
     */
    String getKeyDN() 
    {
        return new String(certDN);
    }

    boolean isSSL() {
        return true;
    }
}
