package com.ibm.jndi;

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

/**
 * LDAPUserInfo used to get and set LDAP specific user information.
 * The information is used by both LDAP clients and servers, although it can
 * be used by any application
 *
 * its Superclass is java.lang.Object
 *
 */

public class LDAPUserInfo {
    private static final int USER_INDEX = 0;
    private static final int DN_INDEX = 1;
    private static final int PASSWORD_INDEX = 2;
    private static final int DOMAIN_INDEX = 3;
    private static final String WINDOWS = "Windows";

    /**
     * Reads the whole file into a table keyed by user ID; each value is four byte arrays indexed
     * by the *_INDEX constants. A missing or unopenable file gives an empty table rather than an
     * error.
     */
    private static Hashtable readUserInfoFile(String fileName)
	throws NamingException {
	String defaultName = null;
	if ( fileName == null ) {
	    defaultName = new StringBuffer
		     (String.valueOf(System.getProperty("user.home"))).append
		      (System.getProperty("file.separator")).append
		        ("ldap_user_info").toString();
	} else {
	    defaultName = fileName;
	}
	Hashtable result = new Hashtable();

	BufferedInputStream fin = null;
	try {
	    fin = new BufferedInputStream(new FileInputStream(defaultName));
	} catch (IOException e) {
	    return result;
	}
	try {

	    int c;
	    int len;
	    // Each record is a one-byte user ID length and the ID bytes, then domain, base DN and
	    // password in that order, matching writeUserInfoFile. Each of the three fields is a flag
	    // byte; only flag 1 is followed by a 4-byte big-endian length and the bytes. Any other
	    // flag leaves the field null.
	    while ((c = fin.read()) != -1) {
		byte[][] value = new byte[4][];
		// User ID
		if (c == 0) {
		    value[USER_INDEX] = "".getBytes();
		}
		else {
		    value[USER_INDEX] = new byte[c];
		    if (fin.read(value[USER_INDEX],0,c) == -1) {
			throw new NamingException("invalid ldap_user_info file");
		    }
		}
		// Domain
		if ((c = fin.read()) == -1) {
		    throw new NamingException("invalid ldap_user_info file");
		}
		if (c == 1) {
		    len = 0;
		    for (int i=0;i<4;i++) {
			if ((c = fin.read()) == -1) {
			    throw new NamingException
				      ("invalid ldap_user_info file");
			}
			// Builds the length big-endian. For example, bytes 0,0,1,44 give ((1 << 8) | 44) =
			// 300.
			len = (len << 8) | c;
		    }
		    if (len == 0) {
			value[DOMAIN_INDEX] = "".getBytes();
		    }
		    else {
			value[DOMAIN_INDEX] = new byte[len];
			if (fin.read(value[DOMAIN_INDEX],0,len) == -1) {
			    throw new NamingException
				      ("invalid ldap_user_info file");
			}
		    }
		}
		// Base distinguished name
		if ((c = fin.read()) == -1) {
		    throw new NamingException("invalid ldap_user_info file");
		}
		if (c == 1) {
		    len = 0;
		    for (int i=0;i<4;i++) {
			if ((c = fin.read()) == -1) {
			    throw new NamingException
				      ("invalid ldap_user_info file");
			}
			len = (len << 8) | c;
		    }
		    if (len == 0) {
			value[DN_INDEX] = "".getBytes();
		    }
		    else {
			value[DN_INDEX] = new byte[len];
			if (fin.read(value[DN_INDEX],0,len) == -1) {
			    throw new NamingException
				      ("invalid ldap_user_info file");
			}
		    }
		}
		// User password
		if ((c = fin.read()) == -1) {
		    throw new NamingException
			      ("invalid ldap_user_info file");
		}
		if (c == 1) {
		    len = 0;
		    for (int i=0;i<4;i++) {
			if ((c = fin.read()) == -1) {
			    throw new NamingException
				      ("invalid ldap_user_info file");
			}
			len = (len << 8) | c;
		    }
		    if (len == 0) {
			value[PASSWORD_INDEX] = "".getBytes();
		    }
		    else {
			value[PASSWORD_INDEX] = new byte[len];
			if (fin.read(value[PASSWORD_INDEX],0,len) == -1) {
			    throw new NamingException
				      ("invalid ldap_user_info file");
			}
		    }
		}
		// A later record with the same user ID replaces an earlier one.
		result.put(new String(value[USER_INDEX]),value);
	    }
	}
	catch (IOException e) {
	    throw new NamingException(e.getMessage());
	}
	finally {
	    try {
		if (fin != null) {
		    fin.close();
		}
	    }
	    catch (IOException e) {
	    }
	}
	return result;
    }

    /**
     * Rewrites the whole file from the table, so entries for other users are kept only if they
     * were read in first.
     */
    private static void writeUserInfoFile(Hashtable table, String fileName)
	throws NamingException {
	String defaultName = null;
	if ( fileName == null ) {
	    defaultName = new StringBuffer
		     (String.valueOf(System.getProperty("user.home"))).append
		      (System.getProperty("file.separator")).append
		        ("ldap_user_info").toString();
	} else {
	    defaultName = fileName;
	}
	BufferedOutputStream fout = null;
	try {
	    fout = new BufferedOutputStream(new FileOutputStream(defaultName));
	    Enumeration e = table.elements();
	    while (e.hasMoreElements()) {
		byte[][] value = (byte[][])e.nextElement();
		// A user whose three fields are all null is left out, so clearing every field removes the
		// record.
		if (value[DN_INDEX] == null &&
		    value[PASSWORD_INDEX] == null &&
		    value[DOMAIN_INDEX] == null)
		{
		    continue;
		}
		// Only the low 8 bits of the length are written, matching the single length byte the
		// reader expects.
		fout.write(value[USER_INDEX].length);
		if (value[USER_INDEX].length > 0) {
		    fout.write(value[USER_INDEX]);
		}
		if (value[DOMAIN_INDEX] == null) {
		    fout.write(0);
		}
		else {
		    fout.write(1);
		    // Writes the length high byte first. For example, 300 is written as 0,0,1,44.
		    fout.write((byte)(value[DOMAIN_INDEX].length >> 24));
		    fout.write((byte)(value[DOMAIN_INDEX].length >> 16));
		    fout.write((byte)(value[DOMAIN_INDEX].length >> 8));
		    fout.write((byte)(value[DOMAIN_INDEX].length));
		    if (value[DOMAIN_INDEX].length > 0) {
			fout.write(value[DOMAIN_INDEX]);
		    }
		}
		if (value[DN_INDEX] == null) {
		    fout.write(0);
		}
		else {
		    fout.write(1);
		    fout.write((byte)(value[DN_INDEX].length >> 24));
		    fout.write((byte)(value[DN_INDEX].length >> 16));
		    fout.write((byte)(value[DN_INDEX].length >> 8));
		    fout.write((byte)(value[DN_INDEX].length));
		    if (value[DN_INDEX].length > 0) {
			fout.write(value[DN_INDEX]);
		    }
		}
		if (value[PASSWORD_INDEX] == null) {
		    fout.write(0);
		}
		else {
		    fout.write(1);
		    fout.write((byte)(value[PASSWORD_INDEX].length >> 24));
		    fout.write((byte)(value[PASSWORD_INDEX].length >> 16));
		    fout.write((byte)(value[PASSWORD_INDEX].length >> 8));
		    fout.write((byte)(value[PASSWORD_INDEX].length));
		    if (value[PASSWORD_INDEX].length > 0) {
			fout.write(value[PASSWORD_INDEX]);
		    }
		}
	    }
	    // Closed here, so a failure to write the last buffered bytes is reported
	    fout.close();
	}
	catch(IOException e) {
	    throw new NamingException(e.getMessage());
	}
	finally {
	    try {
		if (fout != null) {
		    fout.close();
		}
	    }
	    catch (IOException e) {
	    }
	}
    }

    /**
     * Read, change, rewrite: the running user's entry is created if absent, and a null value
     * clears that field.
     */
    private static void setFileValue(int index, byte[] value, String fileName)
	throws NamingException {
	Hashtable table = readUserInfoFile(fileName);
	String user = System.getProperty("user.name");
	byte[][] data = (byte[][])table.get(user);
	if (data == null) {
	    data = new byte[4][];
	    data[USER_INDEX] = user.getBytes();
	}
	data[index] = value;
	table.put(user,data);
	writeUserInfoFile(table, fileName);
    }

    private static byte[] getFileValue(int index, String fileName)
	throws NamingException {
	// Returns null when the running user has no entry or the field was never set.
	byte[][] data = (byte[][])readUserInfoFile(fileName).get(System.getProperty("user.name"));
	if (data == null) {
	    return null;
	}
	return data[index];
    }

    /**
     * Sets the default password of the running user in the LDAP user
     * information file. If using Windows operating systems the password
     * will be saved in the registry.
     *
     * @param password
     *        password to be saved. Null will cause the entry to be removed
     *        from the LDAP user information file.
     * @param key
     *        encrypt/decrypt key used to secure the user password.
     *        If password is null this may be null otherwise it must be non-null.
     *
     * @param fileName The user-information file
     * @exception NamingException
     *            If a naming exception occurs.
     * @exception IllegalArgumentException
     *            If key is null and password parameter is not null.
     * @see #getPassword
     */
    public static void setPassword(byte[] password, String key, String fileName)
	throws NamingException {
	// A null password stays null and so clears the stored value; any other password is stored only
	// in protected form.
	byte[] encrypted = null;
	if (password != null) {
	    if (key == null) {
		throw new IllegalArgumentException("key");
	    }
	    encrypted = (new LDAPEncrypt()).protect(password,key);
	}
	// Windows keeps the value in the registry instead of the file, and fileName is ignored there.
	if (System.getProperty("os.name").startsWith(WINDOWS)) {
	    try {
                if (null == password)
                {
		    LDAPNative.DeleteRegistryValue(0x80000001,
			"SOFTWARE\\IBM\\LDAP",
			"default_user_password");
                }
                else
                {
		    LDAPNative.SetRegistryValue(0x80000001,
			"SOFTWARE\\IBM\\LDAP",
			"default_user_password", encrypted);
                }
	    }
	    catch (LDAPNativeException e) {
		throw new NamingException(e.getMessage());
	    }
	}
	else {
	    setFileValue(PASSWORD_INDEX,encrypted,fileName);
	}
    }

    /**
     * Gets the default password of the running user from the LDAP user
     * information file. If using Windows operating systems the password
     * will be read from the registry.
     *
     * @param key
     *        encrypt/decrypt key used to access the user password from the
     *        user information file.
     * @param fileName
     *        The user-information file
     *
     * @exception NamingException
     *            If a naming exception occurs.
     * @see #setPassword
     */
    public static byte[] getPassword(String key, String fileName)
	throws NamingException {
	// The key is required even when nothing is stored.
	if (key == null) {
	    throw new IllegalArgumentException("key");
	}
	Object data;
	if (System.getProperty("os.name").startsWith(WINDOWS)) {
	    data = LDAPNative.GetRegistryValue(0x80000001,
		"SOFTWARE\\IBM\\LDAP",
		"default_user_password");
	}
	else {
	    data = getFileValue(PASSWORD_INDEX,fileName);
	}
	// Anything other than a byte array, including null, means no password and gives null.
	if (data instanceof byte[]) {
	    return (new LDAPEncrypt()).recover((byte[])data,key);
	}
	return null;
    }

    /**
     * Sets the default base distinguished name of the running user in the
     * LDAP user information file. If using Windows the base distinguished name
     * will be saved in the registry.
     *
     * @param defaultDN
     *        The base distinguished name (base DN) of the current user. Null
     *        will cause the entry to be removed from the LDAP user information
     *        file.
     * @param fileName
     *        The user-information file.
     *
     * @exception NamingException
     *            If a naming exception occurs.
     * @see #getDefaultDN
     */
    public static void setDefaultDN(String defaultDN, String fileName)
	throws NamingException {
	byte[] encoded = null;
	if (defaultDN != null) {
	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    DataOutputStream dout = new DataOutputStream(bout);
	    try {
		// writeUTF fails with an IOException for strings whose encoded form is longer than 65535
		// bytes; that surfaces here as a NamingException.
		dout.writeUTF(defaultDN);
	    }
	    catch (IOException e) {
		throw new NamingException(e.getMessage());
	    }
	    // Drop the two-byte length prefix written by writeUTF
	    byte[] intermediate = bout.toByteArray();
	    // For example, "cn=a" is written as 6 bytes (0,4 then 4 data bytes), and 4 are stored.
	    encoded = new byte[intermediate.length-2];
	    System.arraycopy(intermediate,2,encoded,0,intermediate.length-2);
	}
	if (System.getProperty("os.name").startsWith(WINDOWS)) {
	    try {
                if (null == encoded)
                {
		    LDAPNative.DeleteRegistryValue(0x80000001,
			"SOFTWARE\\IBM\\LDAP","default_user_dn");
                }
                else
                {
		    LDAPNative.SetRegistryValue(0x80000001,
			"SOFTWARE\\IBM\\LDAP","default_user_dn", encoded);
                }
	    }
	    catch (LDAPNativeException e) {
		throw new NamingException(e.getMessage());
	    }
	}
	else {
	    setFileValue(DN_INDEX,encoded,fileName);
	}
    }

    /**
     * Gets the default base distinguished name of the running user from the
     * LDAP user information file. If using Windows the base distinguished name
     * will be read from the registry.
     *
     * @param fileName
     *        The user-information file
     *
     * @exception NamingException
     *            If a naming exception occurs.
     * @see #setDefaultDN
     */
    public static String getDefaultDN(String fileName) throws NamingException {
	Object data;
	if (System.getProperty("os.name").startsWith(WINDOWS)) {
	    data = LDAPNative.GetRegistryValue(0x80000001,
		"SOFTWARE\\IBM\\LDAP","default_user_dn");
	}
	else {
	    data = getFileValue(DN_INDEX,fileName);
	}
	// The stored bytes must be modified UTF-8 without the length prefix, as setDefaultDN produces.
	if (data instanceof byte[]) {
	    // Restore the two-byte length prefix expected by readUTF
	    byte[] internal = (byte[])data;
	    byte[] encoded = new byte[internal.length+2];
	    // The prefix is rebuilt from the stored length, so 4 stored bytes give 0,4.
	    encoded[0] = (byte)((internal.length & 0xFF00) >> 8);
	    encoded[1] = (byte)(internal.length & 0xFF);
	    System.arraycopy(internal,0,encoded,2,internal.length);
	    ByteArrayInputStream bin = new ByteArrayInputStream(encoded);
	    DataInputStream din = new DataInputStream(bin);
	    try {
		return din.readUTF();
	    }
	    catch (IOException e) {
		throw new NamingException(e.getMessage());
	    }
	}
	return null;
    }

    /**
     * Sets enetwork-domain of the running user in the LDAP user information
     * file. If using Windows the enetwork-domain will be saved in the registry.
     *
     * @param domain
     *        The enetwork-domain of the current user. Null
     *        will cause the entry to be removed from the LDAP user information
     *        file.
     * @param fileName
     *        The user-information file
     *
     * @exception NamingException
     *            If a naming exception occurs.
     * @see #getENetworkDomain
     */
    public static void setENetworkDomain(String domain, String fileName)
	throws NamingException {
	if (System.getProperty("os.name").startsWith(WINDOWS)) {
	    try {
                if (null == domain)
                {
                        LDAPNative.DeleteRegistryValue(0x80000001,
                                "SOFTWARE\\IBM\\LDAP",
                                "enetwork_domain");
                }
                else
                {
                        LDAPNative.SetRegistryValue(0x80000001,
                                "SOFTWARE\\IBM\\LDAP",
                                "enetwork_domain", domain);
                }
	    }
	    catch (LDAPNativeException e) {
		throw new NamingException(e.getMessage());
	    }
	}
	else {
	    // The domain is stored with the platform default charset, which getENetworkDomain also
	    // uses to decode it.
	    setFileValue(LDAPUserInfo.DOMAIN_INDEX,
			 (domain == null) ? null : domain.getBytes(),
			 fileName);
	}
    }

    /**
     * Gets the enetwork-domain of the running user from the
     * LDAP user information file. If using Windows the enetwork-domain will be
     * read from the registry.
     *
     * @param fileName
     *        The user-information file
     *
     * @exception NamingException
     *            If a naming exception occurs.
     * @see #setENetworkDomain
     */
    public static String getENetworkDomain(String fileName)
	throws NamingException {
	Object domain;
	if (System.getProperty("os.name").startsWith(WINDOWS)) {
	    domain = LDAPNative.GetRegistryValue(0x80000001,
                "SOFTWARE\\IBM\\LDAP", "enetwork_domain");
	}
	else {
	    domain = getFileValue(LDAPUserInfo.DOMAIN_INDEX,
				  fileName);
	}
	// The registry may hand back a String while the file gives bytes, so both are accepted.
	if (domain instanceof String) {
	    return (String) domain;
	}
	else if (domain instanceof byte[]) {
	    return new String((byte[]) domain);
	}
	return null;
    }

}
