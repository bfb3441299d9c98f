/*
 * Stores a default DN and password for each operating-system user. On Windows the values go
 * through LDAPNative registry calls. Elsewhere they live in a binary file, by default
 * ldap_user_info in the user's home directory, with one record per user keyed by the user.name
 * property. Every set reads the whole file into a Hashtable, changes one slot of the current
 * user's record and rewrites the file, while every get reads the file and returns one slot. The
 * password passes through LDAPKey protect and recover with a caller key.
 */
package com.ibm.jndi;

import com.ibm.jndi.util.Msg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingException;

public class LDAPUserInfo {
    /**
     * Slot indices in the three-element byte array kept per user; slot 0 holds the user name
     * bytes.
     */
    private static final int DN_INDEX = 1;
    private static final int PASSWORD_INDEX = 2;

    /**
     * Record layout: one byte of name length, then the name, then for the DN and for the password
     * a flag byte. Flag 1 is followed by a four-byte big-endian length and the data, and any other
     * flag leaves the slot null. Example: user ab with DN x and no password reads as 02 a b 01 00
     * 00 00 01 x 00.
     */
    private static Hashtable readUserInfoFile(String userInfoFile) throws NamingException {
    	
	BufferedInputStream in = null;
	Hashtable ht = new Hashtable();
	byte[][] values;

	if (userInfoFile == null)
	    userInfoFile = new StringBuilder(String.valueOf(System.getProperty("user.home"))).append(
	    	System.getProperty("file.separator")).append("ldap_user_info").toString();

	// A missing or unreadable file yields an empty table, so the first set creates the file.
	try {
	    in = new BufferedInputStream(new FileInputStream(userInfoFile));
	} catch (IOException e) {
	    // an empty hashtable will be returned
	    return ht;
	}

	try {
	    int length, b;
	    while ((length = in.read()) != -1) {
		values = new byte[3][];
		if (length == 0)
		    values[0] = "".getBytes();
		else {
		    values[0] = new byte[length];
		    if (in.read(values[0], 0, length) == -1)
			throw new NamingException(
                    Msg.getString("LDAPUserInfo.InvalidLdapUserInfoFile"));
		}

		if ((b = in.read()) == -1)
		    throw new NamingException(Msg.getString("LDAPUserInfo.InvalidLdapUserInfoFile"));
		if (b == 1) {
		    length = 0;
		    for (int i = 0; i < 4;  i++) {
			if ((b = in.read()) == -1)
		            throw new NamingException(Msg.getString("LDAPUserInfo.InvalidLdapUserInfoFile"));
			// Builds the length big-endian: bytes 00 00 01 02 give 258.
			length = length << 8 | b;
		    }
		    if (length == 0)
			values[1] = "".getBytes();
		    else {
			values[1] = new byte[length];
			if (in.read(values[1], 0, length) == -1)
			    throw new NamingException(Msg.getString("LDAPUserInfo.InvalidLdapUserInfoFile"));
		    }
		}

		if ((b = in.read()) == -1)
		    throw new NamingException(Msg.getString("LDAPUserInfo.InvalidLdapUserInfoFile"));
		if (b == 1) {
		    length = 0;
		    for (int i = 0; i < 4;  i++) {
			if ((b = in.read()) == -1)
		            throw new NamingException(Msg.getString("LDAPUserInfo.InvalidLdapUserInfoFile"));
			length = length << 8 | b;
		    }
		    if (length == 0)
			values[2] = "".getBytes();
		    else {
			values[2] = new byte[length];
			if (in.read(values[2], 0, length) == -1)
			    throw new NamingException(Msg.getString("LDAPUserInfo.InvalidLdapUserInfoFile"));
		    }
		}

		// The key is the name decoded with the platform charset; a later record with the same name
		// replaces an earlier one.
		ht.put(new String(values[0]), values);
	    } 
	} catch (IOException e) {
	    throw new NamingException(e.getMessage());
	} finally {
	    try {
		in.close();
		in = null;
	    } catch (IOException e) {
	    }
	}

	return ht;
    }

    private static void writeUserInfoFile(Hashtable ht, String userInfoFile) throws NamingException {
	BufferedOutputStream out = null;
	byte[][] values;
	Enumeration vals;

	if (userInfoFile == null)
	    userInfoFile = new StringBuilder(String.valueOf(System.getProperty("user.home"))).append(
	    	System.getProperty("file.separator")).append("ldap_user_info").toString();

	try {
    	    out = new BufferedOutputStream(new FileOutputStream(userInfoFile));
	    for (vals = ht.elements(); vals.hasMoreElements();) {
		values = (byte[][])vals.nextElement();
		// A record with neither a DN nor a password is dropped, so clearing both removes the user
		// from the file.
		if (values[1] == null && values[2] == null)
		    continue;

		// write(int) emits only the low eight bits, which is the single length byte the reader
		// expects.
		out.write(values[0].length);
		if (values[0].length > 0)
            out.write(values[0]);

		if (values[1] == null)
		    out.write(0);
		else {
		    out.write(1);
		    // Four-byte big-endian length, the mirror of the reader's loop.
		    out.write((byte)(values[1].length >> 24));
		    out.write((byte)(values[1].length >> 16));
		    out.write((byte)(values[1].length >> 8));
		    out.write((byte)values[1].length);
		    if (values[1].length > 0)
		        out.write(values[1]);
		}
	
		if (values[2] == null)
		    out.write(0);
		else {
		    out.write(1);
		    out.write((byte)(values[2].length >> 24));
		    out.write((byte)(values[2].length >> 16));
		    out.write((byte)(values[2].length >> 8));
		    out.write((byte)values[2].length);
		    if (values[2].length > 0)
		        out.write(values[2]);
		}
    	    }
    	} catch (IOException e) {
    	    throw new NamingException(e.getMessage());
    	} finally {
    	    try {
        	if (out != null)
            	    out.close();
    	    } catch (IOException e) {
        	// ignore
    	    }
    	}
    }

    private static void setFileValue(int index, byte[] value, String userInfoFile) throws NamingException {
	byte[][] values;
	Hashtable ht = readUserInfoFile(userInfoFile);
	String username = System.getProperty("user.name");

	values = (byte[][])ht.get(username);

	if (values == null) {
	    values = new byte[3][];
		values[0] = username.getBytes();
	}

	// A null value clears the slot; the record is still written while the other slot holds data.
	values[index] = value;
	ht.put(username, values);
	writeUserInfoFile(ht, userInfoFile);
    }

    private static byte[] getFileValue(int index, String userInfoFile) throws NamingException {
	// Null when the user has no record or the slot is empty.
	byte[][] values = (byte[][])readUserInfoFile(userInfoFile).get(System.getProperty("user.name"));
	return (values == null) ? null : values[index];
    }
	
    public static void setPassword(byte[] value, String keystr, String userInfoFile) throws NamingException {
	byte[] password = (byte[]) null;

	// A null value clears the stored password, and only a non-null value needs a key.
	if (value != null) {
	    if (keystr == null)
		throw new IllegalArgumentException("key");
	    password = new LDAPKey().protect(value, keystr);
	}

	if (System.getProperty("os.name").startsWith("Windows")) {
	    try {
		// -2147483647 is HKEY_CURRENT_USER
		if (value == null)
		    LDAPNative.DeleteRegistryValue(-2147483647,
			"SOFTWARE\\IBM\\LDAP", "default_user_password");
		else
		    LDAPNative.SetRegistryValue(-2147483647,
			"SOFTWARE\\IBM\\LDAP", "default_user_password", password);
	    } catch (LDAPNativeException e) {
		throw new NamingException(e.getMessage());
	    }
	} else
	    setFileValue(2, password, userInfoFile);
    }

    public static byte[] getPassword(String keystr, String userInfoFile)
    throws NamingException {
	// The key is required even when nothing is stored; anything other than a byte array, such as
	// null, gives null.
	if (keystr == null)
	    throw new IllegalArgumentException("key");

	Object value;
	if (System.getProperty("os.name").startsWith("Windows"))
	    value = LDAPNative.GetRegistryValue(-2147483647,
		"SOFTWARE\\IBM\\LDAP", "default_user_password");
	else
	    value = getFileValue(2, userInfoFile);

	return ((value instanceof byte[]) ?
		    new LDAPKey().recover((byte[])value, keystr) : null);
    }
    
    public static void setDefaultDN(String value, String userInfoFile) throws NamingException {
	byte[] defaultDN = (byte[]) null;

	if (value != null) {
	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    DataOutputStream out = new DataOutputStream(bout);
	    try {
		// writeUTF emits modified UTF-8 after a two-byte length and throws UTFDataFormatException
		// past 65535 encoded bytes, which surfaces here as a NamingException.
		out.writeUTF(value);
	    } catch (IOException e) {
		throw new NamingException(e.getMessage());
	    }

	    byte[] bytes = bout.toByteArray();
	    // Only the encoded text is stored: for cn=a, writeUTF gives 00 04 c n = a and four bytes
	    // are kept.
	    defaultDN = new byte[bytes.length - 2];
	    System.arraycopy(bytes, 2, defaultDN, 0, bytes.length - 2);
	}

	if (System.getProperty("os.name").startsWith("Windows")) {
	    try {
		if (value == null)
		    LDAPNative.DeleteRegistryValue(-2147483647,
			"SOFTWARE\\IBM\\LDAP", "default_user_dn");
		else
		    LDAPNative.SetRegistryValue(-2147483647,
			"SOFTWARE\\IBM\\LDAP", "default_user_dn", defaultDN);
	    } catch (LDAPNativeException e) {
		throw new NamingException(e.getMessage());
	    }
	} else
	    setFileValue(1, defaultDN, userInfoFile);
    }
    
    public static String getDefaultDN(String userInfoFile) throws NamingException {
	Object value;
	String defaultDN;
	if (System.getProperty("os.name").startsWith("Windows"))
	    value = LDAPNative.GetRegistryValue(-2147483647,
		"SOFTWARE\\IBM\\LDAP", "default_user_dn");
	else
	    value = getFileValue(1, userInfoFile);

	if (value instanceof byte[]) {
	    byte[] defaultDNBytes = (byte[])value;
	    // Rebuilds the two-byte length prefix that setDefaultDN stripped so that readUTF can
	    // decode the bytes; four stored bytes get the prefix 00 04.
	    byte[] bytes = new byte[defaultDNBytes.length + 2];
	    bytes[0] = (byte)((defaultDNBytes.length & 0xff00) >> 8);
	    bytes[1] = (byte)(defaultDNBytes.length & 0xff);
	    System.arraycopy(defaultDNBytes, 0, bytes, 2, defaultDNBytes.length);

	    ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
	    DataInputStream in = new DataInputStream(bin);
	    try {
		defaultDN = in.readUTF();
	    } catch (IOException e) {
		throw new NamingException(e.getMessage());
	    }
	} else
	    defaultDN = null;

	return defaultDN;
    }
}
