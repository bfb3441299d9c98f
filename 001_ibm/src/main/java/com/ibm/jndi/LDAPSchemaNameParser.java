package com.ibm.jndi;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * a very simple Name Parser.
 *
 * this name parser parses names as composite names.
 *
 */


class LDAPSchemaNameParser implements NameParser {

	/**
	 * Text constant kept with the class; nothing in this class reads it.
	 */
	static final String IBM_1997 = "Licensed Materials - Property of Example Vendor. (C) Copyright Example Vendor 1997. All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * Tests this instance of LDAPSchemaNameParser with the specified object.
     * <p>Returns true if and only if specified object is a LDAPSchemaNameParser
     * and the LDAPSchemaNameParser accepts the same names as this
     * LDAPSchemaNameParser.
     * @param obj the object
     * @return true if and only if specified object is a LDAPSchemaNameParser
     * and the LDAPSchemaNameParser accepts the same names as this
     * LDAPSchemaNameParser.
     */
    public boolean equals(Object obj) {
	// This parser keeps no state, so any two instances accept the same names and compare equal.
	return ( obj instanceof LDAPSchemaNameParser );
    }

    /**
     * parsing a name string as a composite name.
     *
     * @param name The non-null string representing the name to be parsed
     * @return A non-null parsed form of the name using the naming
     *	       conventions of this parser.
     * @exception NamingException If a naming exception occurred.
     */
    public Name parse(String name) throws NamingException {

        // Names follow composite-name syntax with "/" separating components. For example, "a/b"
        // gives two components, and the empty string gives an empty name.
        return new CompositeName(name);

    }

}
