package com.ibm.jndi;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * A LDAP SchemaEnumeration object.
 *
 * its Superclass is java.lang.Object
 *
 */

class LDAPSchemaEnumeration implements NamingEnumeration, Serializable {

	/**
	 * Text constant kept with the class; nothing in this class reads it.
	 */
	static final String IBM_1998 = "Licensed Materials - Property of Example Vendor. (C) Copyright Example Vendor 1998. All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    private int position = 0; // Position of next search result
    private boolean returningObjFlag;
    private byte returningType;

    static final byte NAME_CLASS_PAIR = 0;
    static final byte BINDING = 1;
    static final byte SEARCH_RESULT = 2;

    //Search results collected for this enumeration
    private Vector elements = new Vector();
    //Track the name of the starting context for this enumeration
    private Name dn;

    /**
     * Starts in SEARCH_RESULT mode; putReturningType can switch the kind of object next() builds.
     * The flag is read once here, so later changes to controls have no effect.
     */
    LDAPSchemaEnumeration(SearchControls controls, Name dn) {
	this.returningType = SEARCH_RESULT;
	this.returningObjFlag = controls.getReturningObjFlag();
	this.dn = dn;
    }

    /**
     * True while position points at an added element; stays false once every element added so far
     * has been returned.
     */
    public boolean hasMore() {
        if (elements.size() <= position) {
            return false;
		} else {
            return true;
		}
    }

    public void close() {
	position = elements.size();
    }

    public boolean hasMoreElements() {
        return hasMore();
    }

    /**
     * Each call consumes one element, so a result is handed out once. Running past the end throws
     * NoSuchElementException, not NamingException.
     */
    public Object next() throws NamingException {
        if ( !hasMore() ) {
            throw new NoSuchElementException();
		}
        java.lang.Object obj;
        // Only SearchResult objects are ever added, so this cast holds.
        SearchResult result = (SearchResult) elements.elementAt(position++);
        if (returningType == NAME_CLASS_PAIR) {
            NameClassPair nameClassPair =
                new NameClassPair
                (result.getName(), result.getClassName(), result.isRelative());
            obj = nameClassPair;
		} else if (returningType == BINDING) {
            Binding binding =
                new Binding(result.getName(), result.getClassName(),
                            result.getObject(), result.isRelative());
            obj = binding;
		} else {
            Attributes attrs = result.getAttributes();
            // Without the returning-object flag the class name is left null. The stored object is
            // already null in that case, set by addSchema.
            SearchResult nextResult =
                new SearchResult(result.getName(),
                                 (returningObjFlag) ? result.getClassName()
                                                    :null,
                                 result.getObject(), attrs,
                                 result.isRelative());
            obj = nextResult;
		}

        return obj;
    }

    /**
     * Enumeration cannot throw checked exceptions, so a NamingException is rethrown as
     * NoSuchElementException with its text.
     */
    public Object nextElement() {
        try {
            return next();
		}
        catch( NamingException e ) {
            throw new NoSuchElementException(e.toString());
		}
    }

    /**
     * Adds the object and its attributes that satisfy the search
     * constraints to this enumeration.
     *
     * @param context The context where this object is found.
     * @param name The name of this object
     * @param attrs The attributes of this object
     */
    void addSchema(LDAPSchemaCtx context, String name, Attributes attrs)
	    throws NamingException {

        /*
         * The name returned is the relative name with respect to the
         * starting context of this enumeration.
         */
        String newName = context.parser.parse(name)
            .getSuffix(dn.size()).toString();
        // The class name is the context's own runtime class. A child context is built only when
        // objects were asked for, which saves building one per entry.
        SearchResult si =
            new SearchResult(newName, context.getClass().getName(),
                             (returningObjFlag) ?  new LDAPSchemaCtx(name,
                                                                     context)
                                                :null,
                             attrs);
        // Results are returned in the order they are added.
        elements.addElement(si);

        return;
    }

    void putReturningType(byte returningType) {
        this.returningType = returningType;
    }

    byte getReturningType() {
        return this.returningType;
    }
}
