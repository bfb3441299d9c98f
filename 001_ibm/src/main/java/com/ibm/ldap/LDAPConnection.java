/*
 * Abstract base for a socket connection to an LDAP server. getConnection picks a subclass by class
 * name and creates it through reflection: the plain socket class when SSL is off, otherwise one
 * chosen from the os.name system property. open stores the parsed URL, asks the subclass's create
 * for a socket and wraps its streams in buffers. getHost, getPort and getURL read that stored URL,
 * so they fail until open has run. close shuts the streams and socket, ignoring IOExceptions.
 */
package com.ibm.ldap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

abstract class LDAPConnection {

    private LDAPURLParser url;

    Socket socket;
    BufferedInputStream inputStream;
    BufferedOutputStream outputStream;

    abstract Socket create(String host, int port, String dn, String pw, String keyDN)
      throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException;

    abstract boolean isSSL();

    abstract String getKeyDN();

    static LDAPConnection getConnection(boolean SSL)
      throws ClassNotFoundException, IllegalAccessException, InstantiationException {

	String name;
	if (!SSL) {
	    name ="com.ibm.ldap.SocketConnection";
	  }
	else {
	    String os=System.getProperty("os.name");
	    if ( (os.indexOf("NetWare") != -1 ) || (os.indexOf("IntranetWare") != -1 ) ) {
		name ="com.ibm.ldap.NetWareSSLConnection";
	      }
	    else if ( os.equals("OS/390")) {
		name ="com.ibm.ldap.OS390SSLConnection";
	     }
	    else
		name ="com.ibm.ldap.SSLightConnection";
	}


	Class clas = Class.forName(name);
	// Class.forName and newInstance need the named class to be loadable and to have an accessible
	// no-argument constructor.
	return (LDAPConnection) clas.newInstance();
    }

    protected void finalize()
      throws IOException {
	close();
    }

    String getHost() {
	return url.getHost();
    }

    int getPort() {
	return url.getPort();
    }

    String getURL() {
	return url.getURL();
    }

    void open(LDAPURLParser url, String dn, String pw, String keyDN)
      throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
	this.url = url;
	socket = create(url.getHost(), url.getPort(), dn, pw, keyDN);
	inputStream = new BufferedInputStream(socket.getInputStream());
	outputStream = new BufferedOutputStream(socket.getOutputStream());
    }

    void close() {
	if (socket != null) {
	    try {
		inputStream.close();
	    } catch (IOException e) {
	    }
	    try {
		outputStream.close();
	    } catch (IOException e) {
	    }
	    try {
		socket.close();
	    } catch (IOException e) {
	    }
	}
	// Nulling the fields lets close run again, as finalize does, without touching streams that are
	// already closed.
	inputStream = null;
	outputStream = null;
	socket = null;
    }

}
