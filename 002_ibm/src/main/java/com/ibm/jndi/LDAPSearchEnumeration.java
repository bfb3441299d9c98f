/*
 * Collects LDAP search results as SearchResult elements of a Vector and also enumerates them
 * through its own cursor. Server entries become a DN plus Attributes through addResult and
 * getAttributeSet; prebuilt Attributes and other enumerations can be added too, and every add
 * resets count to size(). When a DN or attribute type is not valid UTF-8, it is decoded again
 * after LDAPOps.replaceChars with ctx's substitution character, and the substitution count goes to
 * ctx; undecodable values keep their raw bytes.
 */
package com.ibm.jndi;

import com.ibm.jndi.ldap.ldapv3.PartialAttributeListSeq;
import com.ibm.jndi.ldap.ldapv3.SearchResultEntry;

import java.util.Enumeration;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;

class LDAPSearchEnumeration extends Vector implements NamingEnumeration {
    /**
     * hasMore compares the read position against this, so results added after reading starts still
     * become visible.
     */
    private int count = 0;
    int current = 0;
    
    private transient LDAPOps ctx;
    
    LDAPSearchEnumeration(LDAPOps ctx) {
    	this.ctx = ctx;
    	// -1 marks that no ttl value has been seen; getAttributeSet treats any negative value as
    	// unset.
    	minTTL = -1;
    }
    
    LDAPSearchEnumeration() {
	this(null);
    }
    
    /**
     * Each element of ne must be a SearchResult; a null enumeration adds nothing.
     */
    public void mergeSearchEnums(NamingEnumeration ne) throws NamingException {
	if (ne == null) return;
	while (ne.hasMoreElements())
	    addElement((SearchResult)ne.next());
	count = size();
    }
    
    public void addResult(SearchResultEntry entry, boolean markLocalEntries, boolean removeTTL)
    throws java.io.IOException {
	String dn = null;
	// Convert byte array to String
    try {
    	dn = LDAPOps.UTFstring(entry.objectName);
    } catch (java.io.IOException e) {                                                                                               
    	// Only this fallback uses ctx, so an instance built without one needs entries whose names
    	// decode cleanly.
    	ctx.putSubCount(LDAPOps.countSubChar(entry.objectName));
    	dn = LDAPOps.UTFstring(LDAPOps.replaceChars(entry.objectName, ctx.getSubChar()));                
    }   
	
	Attributes attrs = getAttributeSet(entry, markLocalEntries, removeTTL);
	addElement(new SearchResult(dn, (Object)null, attrs));
	count = size();
    }
    //
    // add results directly from attributes sets
    //
    public void addResult(Attributes attrs) {
	addElement(new SearchResult("", (Object)null, attrs));
	count = size();
    }
    //
    // Helper method to convert the PartialAttributeListSeq into an Attributes
    //
    private Attributes getAttributeSet(SearchResultEntry entry, boolean markLocalEntries, boolean removeTTL)
    throws java.io.IOException {
    	BasicAttribute adAttr;
    	byte[] value = (byte[]) null;
    	String ttlString = null;
    	int ttl = -1;
	Attributes attrs = new BasicAttributes();
	Enumeration vectorEnum = entry.attributes.elements();
	while (vectorEnum.hasMoreElements()) {
	    PartialAttributeListSeq e = (PartialAttributeListSeq)vectorEnum.nextElement();
        String attrType2 = null;
        try {
        	attrType2 = LDAPOps.UTFstring(e.type);
        } catch (java.io.IOException j) {                
        	ctx.putSubCount(LDAPOps.countSubChar(e.type));
        	ttlString = LDAPOps.UTFstring(LDAPOps.replaceChars(e.type, ctx.getSubChar()));
        	attrType2 = ttlString;
        }
	    adAttr = new BasicAttribute(attrType2);
	    Enumeration attrEnum = e.vals.elements();
	    ttlString = null;   // this attribute's own last value, if it has one
	    while (attrEnum.hasMoreElements()) {
		// Check if the attribute type takes binary value
		    if (attrType2.endsWith(";binary"))
		        adAttr.add((byte[]) attrEnum.nextElement());
		    else {
		    try {
		    	value = (byte[]) attrEnum.nextElement();
		    	ttlString = LDAPOps.UTFstring(value);            
                adAttr.add( ttlString );
            } catch (java.io.IOException j) {                
            	// keep the raw bytes if the value is not valid UTF-8
				adAttr.add(value);
            }
		}
	    }
	    // track the minimum TTL when requested
	    if (markLocalEntries && attrType2.equalsIgnoreCase("ttl")) {
		// ttlString stays null when the ttl attribute had no values or none decoded, and a
		// non-numeric value makes parseInt throw NumberFormatException. Example: entries with ttl
		// 300 and then 60 move minTTL from -1 to 300 to 60.
		if (ttlString != null) {
		    ttl = Integer.parseInt(ttlString);
		    if (minTTL < 0 || ttl < minTTL)
			minTTL = ttl;
		}
		// removeTTL takes effect only together with markLocalEntries; otherwise a ttl attribute is
		// always kept.
		if (!removeTTL)
		    attrs.put(adAttr);
	    } else
		attrs.put(adAttr);
	}
	return attrs;
    }
    public boolean hasMore() { return current < count; }
    public Object next() { return elementAt(current++); }
    public boolean hasMoreElements() { return hasMore(); }
    public Object nextElement() { return next(); }
    public void close() {}
    
    private int minTTL;
    /**
     * Returns -1 if no ttl value was parsed.
     */
    int getMinTTL() { return minTTL; }
}
