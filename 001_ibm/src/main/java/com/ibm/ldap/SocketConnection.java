/*
 * Makes plain TCP sockets for LDAPConnection. create ignores the keyring, password and cipher
 * arguments, getKeyDN has no DN, and isSSL reports false.
 */
package com.ibm.ldap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * creates ordinary sockets
 */

class SocketConnection extends LDAPConnection {
     Socket create(String host, int port, String keyRingFile, 
                   String password, String ciphers) 
         throws IOException {

         // ignore the unneeded SSL stuff
         return new Socket(InetAddress.getByName(host), port);
     }

    String getKeyDN() 
    {
        return null;
    }

    boolean isSSL() {
        return false;
    }
}
