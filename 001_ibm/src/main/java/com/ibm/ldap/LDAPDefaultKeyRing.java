/*
 * Hands SSLight its key ring data from one static string shared by all instances.
 */
package com.ibm.ldap;

import com.ibm.sslight.SSLightKeyRing;

public class LDAPDefaultKeyRing implements SSLightKeyRing {
    public static String keyRingData = "";

    public LDAPDefaultKeyRing() {
    }

    public String getKeyRingData() {
        // Reads the static field, so later assignments reach every existing instance.
        return LDAPDefaultKeyRing.keyRingData;
    }
}
