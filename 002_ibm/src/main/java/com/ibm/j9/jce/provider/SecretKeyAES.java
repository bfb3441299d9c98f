/*
 * Holds raw AES key bytes as a SecretKey. Equality compares the bytes with another SecretKeyAES or
 * with any SecretKeySpec, whatever algorithm name the spec carries.
 */
package com.ibm.j9.jce.provider;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class SecretKeyAES implements SecretKey {
	private static final long serialVersionUID = -3976399025957084941L;

	byte[] keyMaterial = null;

	SecretKeyAES(byte[] keyMaterial) {
		this.keyMaterial = keyMaterial;
	}

	public String getAlgorithm() {
		return "AES";
	}

	public byte[] getEncoded() {
		// Returns the stored array itself, not a copy.
		return keyMaterial;
	}

	public String getFormat() {
		return "RAW";
	}

	public boolean equals(Object obj) {
		if (obj instanceof SecretKeyAES) {
			SecretKeyAES compareKey = (SecretKeyAES) obj;
			return com.ibm.oti.jce.support.Util.equals(keyMaterial, compareKey.keyMaterial);
		}
		else if (obj instanceof SecretKeySpec) {
			byte[] compareKeyMaterial = ((SecretKeySpec) obj).getEncoded();
			return com.ibm.oti.jce.support.Util.equals(keyMaterial, compareKeyMaterial);
		}
		return false;
	}

	public int hashCode() {
		// A constant hash keeps equal objects, including a matching SecretKeySpec, consistent with
		// equals, which depends only on the bytes.
		return 1;
	}
}
