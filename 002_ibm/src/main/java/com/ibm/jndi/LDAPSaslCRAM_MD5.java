package com.ibm.jndi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LDAPSaslCRAM_MD5 extends LDAPSaslBind {
	public void bind(String dn, String pw) throws java.io.IOException {
		// must be version 3 in order to send SASL Bind.
		putVersion(3);
		int rc = SendBindRequest("CRAM-MD5", dn, null);
		if (rc != saslBindInProgress) return;
		// If SASL Bind in Progress, compute the credentials response.
		String credentials;
		try {
			credentials = new StringBuilder("").append(new String(stringUTF(dn), "UTF8")).append(" ").append(HMAC_MD5(pw, getServerCredentials())).toString();
		}
		catch (NoSuchAlgorithmException e) {throw new java.io.IOException(e.toString());}
		putCredentials(credentials);
		SendBindRequest();
	}

	public static String HMAC_MD5(String k,String t) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte ipad[] = new byte[64];     // HMAC:inner padding
		byte opad[] = new byte[64];     // HMAC:outer padding

		/*
		 * Step 1.  If the key length (in bytes) is greater than the hash
		 * block length, pass the key as input to the hash function.
		 */
		byte key[] = k.getBytes(java.nio.charset.StandardCharsets.UTF_8);   // as the server keeps it
		if (key.length > ipad.length) {
			key = md.digest(key);
		}

		/*
		 * Step 2.  Exclusive OR the key with ipad (0x36) and opad (0x5C).
		 */
		int i = 0;
		while (i < key.length) {
			ipad[i] = (byte) (0x36 ^ key[i]);
			opad[i] = (byte) (0x5C ^ key[i]);
			i++;
		}
		while (i < ipad.length) {
			ipad[i] = 0x36; opad[i++] = 0x5C;
		}

		/*
		 * Step 3.  Hash the inner padding followed by the text.
		 */
		md.update(ipad);
		byte ipadHash[] = md.digest(t.getBytes());

		/*
		 * Step 4.  Hash the outer padding followed by the inner hash.
		 */
		md.update(opad);
		byte digest[] = md.digest(ipadHash);
		return toString(digest, 0, digest.length);
	}

	/**
	 * Convert byte array to a hexadecimal string.
	 */
	public static String toString(byte block[], int offset, int len) {
		String base16 = "0123456789abcdef";
		StringBuffer buf = new StringBuffer(len * 2);
		int end = offset + len;

		for (int i = offset; i < end; i++) {
			buf.append(base16.charAt(((block[i]&0xF0) >>> 4)));
			buf.append(base16.charAt(block[i]&0xF));
		}
		return(buf.toString());
	}
}
