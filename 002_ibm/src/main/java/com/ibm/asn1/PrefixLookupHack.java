/*
 * Tests whether an ASN1OID starts with the nValid components in ids; hashCode returns the stored
 * field as is.
 */
package com.ibm.asn1;

class PrefixLookupHack {
    int ids[];
    int nValid;
    
    int hashCode;

    public int hashCode() { return hashCode; }

    public boolean equals (Object other) {
        if (!(other instanceof ASN1OID))
            return false;
        ASN1OID two = (ASN1OID) other;
        int len = two.level();
        // Longer OIDs still match; only shorter ones fail.
        if (len < nValid)
            return false;
        for (int i = 0; i < nValid; ++i)
            if (ids[i] != two.nthComponent(i))
                return false;
        return true;
    }
}
