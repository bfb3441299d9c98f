/*
 * Holds raw Blowfish key bytes together with a CL3 key handle built from all of them at
 * construction. Encoding and equality use only the bytes.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class SecretKeyBlowfish implements SecretKey {
	private static final long serialVersionUID = -5167604595930851363L;

    byte[] keyMaterial = null;
    CL3 keyHandle = null; // The reference to the native key.

	SecretKeyBlowfish(byte[] keyMaterial) {
		this.keyMaterial = keyMaterial;
		/* set CL3 Blowfish key */
		keyHandle = CL3.blowfishKey(keyMaterial, 0, keyMaterial.length);
	}

	public String getAlgorithm() {
		return "Blowfish";
	}

	public byte[] getEncoded() {
		return keyMaterial;
	}

	public String getFormat() {
		return "RAW";
	}

	public boolean equals(Object obj) {
		// Handles are not compared, so two keys with the same bytes are equal even though each
		// built its own CL3 handle.
		if (obj instanceof SecretKeyBlowfish) {
			SecretKeyBlowfish compareKey = (SecretKeyBlowfish) obj;
			return com.ibm.oti.jce.support.Util.equals(keyMaterial, compareKey.keyMaterial);
		}
		else if (obj instanceof SecretKeySpec) {
			byte[] compareKeyMaterial = ((SecretKeySpec) obj).getEncoded();
			return com.ibm.oti.jce.support.Util.equals(keyMaterial, compareKeyMaterial);
		}
		return false;
	}

	/**
	 * A constant hash stays consistent with equals, which depends only on the bytes.
	 */
	public int hashCode() {
		return 1;
	}

}
