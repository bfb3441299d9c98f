/*
 * Parses every schema name as a JNDI CompositeName; any two instances of this parser compare
 * equal, since equality checks only the class.
 */
package com.ibm.jndi;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

class LDAPSchemaNameParser implements NameParser { // name parser for all schemas
    public boolean equals(Object schemaName) {
	return (schemaName instanceof LDAPSchemaNameParser);
    }
    
    public Name parse(String schemaName) throws NamingException {
	return new CompositeName(schemaName);
    }
}
