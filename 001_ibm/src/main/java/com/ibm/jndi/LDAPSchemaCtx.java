/*
 * Holds an LDAP schema as an in-memory tree that can be read, searched and edited through the
 * DirContext interface. The tree is filled either from a server's subschema attributes or from
 * key=value text files. The objectclasses and attributetypes definitions are parsed into
 * ClassDefinition and AttributeDefinition containers, and other keys are kept as top-level leaves.
 * Lookups walk the tree by uppercased slash-separated names, and searches turn a filter string or
 * attribute set into a token vector that expressionMatch reads node by node. Edits rebuild a
 * definition string with getEntry, send it to the server's subschema entry through a lazily opened
 * LDAPCtx when server properties exist, and then store it locally; dumpSchema writes the tree back
 * in the format parseFile reads.
 */
package com.ibm.jndi;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

/**
 * Schema context; a constructor fills the tree, and every later call resolves names from top,
 * offset by root.
 */
public class LDAPSchemaCtx implements DirContext {
    /**
     * Uppercased slash path of this context's top node within the outermost schema tree, empty for
     * the outermost context; getDN puts it in front of relative names, e.g. root CLASSDEFINITION
     * and name person give CLASSDEFINITION/PERSON.
     */
    protected String root;

    /**
     * Node this context resolves names from; null after close or after removing the context's own
     * entry.
     */
    protected Node  top;
    /**
     * Environment table; each context holds its own, subcontexts start from a clone of their
     * parent's, and getEnvironment hands out a clone.
     */
    protected Hashtable env;

    protected LDAPSchemaNameParser parser;

    /**
     * DN of the server's subschema entry that modify writes definition changes to.
     */
    protected String subschemasubentry;
    /**
     * Server connection properties; null for contexts built from files, which keeps every edit
     * local.
     */
    protected Properties ctxProperties;
    /**
     * Server connection, null until the first edit that needs it and again after close.
     */
    protected LDAPCtx ctx;

    /**
     * When set, parsing, storing and searching print tracing lines to standard output.
     */
    public static boolean DEBUG = false;

    static final String IBM_1997 = "Licensed Materials - Property of IBM. (C) Copyright IBM Corp. 1997. All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Tree node: name keeps the case it was given and is used for result names, while the keys of
     * hash are uppercased names so lookups ignore case. A null hash marks a leaf, such as a single
     * definition, which locateNode cannot descend into.
     */
    protected class Node {
	protected String name;
	protected Attributes attrs;
	protected Hashtable hash;

	public Node(String nm, Attributes attrs, Hashtable hash ) {
	    name  = new String(nm);
	    this.attrs = attrs;
	    this.hash  = hash;
	}
    }

    /**
     * Builds the tree from a server's subschema attributes; props is cloned, so it must not be
     * null, and its non-null copy makes later edits go to the server too.
     */
    protected LDAPSchemaCtx(Attributes ldapSchemaAttrs,
    				String subschemasubentry,
    				Properties props) 
    	throws NamingException
    {
	root = "";
	top = new Node("", new BasicAttributes(true), new Hashtable());
	env = new Hashtable();
	parser = new LDAPSchemaNameParser();

	this.subschemasubentry = subschemasubentry;
	this.ctxProperties = (Properties)props.clone();
	this.ctx = null;

	NamingEnumeration ldapSchemaEnum = ldapSchemaAttrs.getAll();
	
	while (ldapSchemaEnum.hasMoreElements()) {
	
	    // Each objectclasses or attributetypes attribute replaces the whole container of that name
	    // with a table built from its values.
	    Attribute attrib = (Attribute)ldapSchemaEnum.next();

	    // The ids are matched ignoring case: servers send objectClasses and attributeTypes.
	    if ( attrib.getID().equalsIgnoreCase("objectclasses"))
		putClassDefinition(attrib.getAll());
	    else if ( attrib.getID().equalsIgnoreCase("attributetypes"))
		putAttributeDefinition(attrib.getAll());
	    else if ( attrib.getID().equalsIgnoreCase("cn") ||
	         attrib.getID().equalsIgnoreCase("objectclass") )
		continue;
	    else {
		// Any other attribute becomes a leaf under the top, keyed by its uppercased id, whose
		// attributes are an objectclass value naming the id plus the attribute itself; dumpSchema
		// writes such leaves back as one line per value.
		if ( DEBUG ) System.out.println("storing: "+attrib.getID());
		Attributes schemaAttr = 
		    new BasicAttributes("objectclass", attrib.getID(), true);
		schemaAttr.put(attrib);
		top.hash.put( attrib.getID().toUpperCase(), 
			      new Node(attrib.getID(), schemaAttr, null));
	    }
	}
    }

    /**
     * Makes a context rooted at subcontextName within ctx, as used by lookup and createSubcontext.
     * Hashtable.clone copies only the table, so the child Node objects are the same ones the
     * parent context holds.
     */
    protected LDAPSchemaCtx(String subcontextName, LDAPSchemaCtx ctx)
	    throws NamingException
    {

	env = (Hashtable)ctx.env.clone();
	parser = new LDAPSchemaNameParser();

	this.subschemasubentry = ctx.subschemasubentry;
	this.ctxProperties = (ctx.ctxProperties == null) ? null:
	    (Properties)ctx.ctxProperties.clone();
	this.ctx = null;

	// An empty name gives a context at the same root as ctx.
	if ( subcontextName.equals("") ) {
	    root = new String(ctx.root);
	    top = new Node( ctx.top.name,
			    (Attributes)ctx.top.attrs.clone(),
			    (Hashtable) ctx.top.hash.clone() );
	} else {
	    // Example: a parent rooted at CLASSDEFINITION and the name person give the root
	    // CLASSDEFINITION/PERSON.
	    if ( ctx.root.equals("") ) 
		root = new String( subcontextName.toUpperCase() );
	    else
		root = ctx.root+"/"+subcontextName.toUpperCase();

	    Node sc = ctx.locateNode(subcontextName.toUpperCase(), ctx.top);
	    if ( sc != null ) {
		// The new top gets an empty name so searchTree and dumpSchema build names relative to this
		// context; a leaf found here keeps its null hash, making this context a leaf too.
		top  = 
		    new Node( "", (Attributes)sc.attrs.clone(),
			      (sc.hash == null) ? null :
			      (Hashtable) sc.hash.clone() );
	    }
	    else 
		throw new NameNotFoundException(subcontextName);
	}
    }

    /**
     * Builds a local-only tree from one schema file; null properties mean edits never reach a
     * server.
     */
    public LDAPSchemaCtx(String filename) 
	throws NamingException, IOException {

	root = "";
	top = new Node("", new BasicAttributes(true), new Hashtable() );
	env = new Hashtable();
	parser = new LDAPSchemaNameParser();

	this.subschemasubentry = null;
	this.ctxProperties = null;
	this.ctx = null;

	parseFile(filename);
    }

    /**
     * Parses the files in order into one tree, so a later file adds definitions to containers an
     * earlier one created and adds values to its leaves.
     */
    public LDAPSchemaCtx(String filenames[]) 
	throws NamingException, IOException {

	root = "";
	top = new Node("", new BasicAttributes(true), new Hashtable() );
	env = new Hashtable();
	parser = new LDAPSchemaNameParser();

	this.subschemasubentry = null;
	this.ctxProperties = null;
	this.ctx = null;

	for ( int i=0; i<filenames.length; i++)
	    parseFile(filenames[i]);
    }
	
    /**
     * Reads lines of the form key=value, splitting at the first '=' so a value may itself contain
     * '='; lines without '=' or with an empty key or value after trimming are skipped. Example:
     * objectclasses=( 1.2 NAME 'person' SUP top ) is parsed into the ClassDefinition container
     * under the key PERSON.
     */
    protected void parseFile(String filename) 
	throws IOException, NamingException {

	BufferedReader reader = null;

	try {
	    reader = new BufferedReader(new FileReader(filename));

	    String line;

	    while ( (line = reader.readLine()) != null ) {

		int separator = line.indexOf('=');

		if ( separator != -1 ) {
		    String directoryKey = line.substring(0,separator).trim();
		    String directoryValue = line.substring(separator+1).trim();

		    if ( (directoryKey.length() == 0) || 
			 (directoryValue.length() == 0) )
			continue;

		    // 1 for attribute types, 2 for object classes, 3 for any other key, which is stored as
		    // a leaf.
		    int SchemaType;

		    if ( directoryKey.equalsIgnoreCase("attributetypes") ) {
			directoryKey = "AttributeDefinition";
			SchemaType = 1;
		    }
		    else if ( directoryKey.equalsIgnoreCase("objectclasses") ) {
			directoryKey = "ClassDefinition";
			SchemaType = 2;
		    }
		    else SchemaType = 3;

		    // A container or leaf is created only on first use; leaves (type 3) get a null table
		    // since they hold values rather than children.
		    Node schemaNode = locateNode(directoryKey.toUpperCase(),top);

		    if ( schemaNode == null ) {
			Attributes schemaAttrs = 
			    new BasicAttributes("objectclass", directoryKey, true);
			schemaNode = 
			    new Node( directoryKey, schemaAttrs, 
				      ( SchemaType == 3 ) ? null : new Hashtable() );
			top.hash.put(directoryKey.toUpperCase(), schemaNode);
		    }

		    if ( SchemaType == 1 )
			putAttributeDefinition(schemaNode.hash,
					       directoryValue);
		    else if ( SchemaType == 2 )
			putClassDefinition(schemaNode.hash,
					   directoryValue);
		    else {
			if ( DEBUG ) System.out.println("storing: "+line);
			// Repeated keys gather all their values in one multi-valued attribute on the leaf,
			// found regardless of case because the attribute set ignores case.
			Attribute schemaAttr = 
			    schemaNode.attrs.get(directoryKey);
			if ( schemaAttr == null )
			    schemaNode.attrs.put(directoryKey, directoryValue);
			else
			    schemaAttr.add(directoryValue);
		    }
		}
	    }
	} finally {
	    // Close failures are ignored so they cannot replace an exception thrown by the parse.
	    if( reader != null ) {
		try {
		    reader.close();
		} catch (IOException ie) {
		}
	    }
	}
    }

    /**
     * Closes the server connection if one was opened and drops the tree; getNameInNamespace then
     * reports an empty name.
     */
    public void close() throws NamingException {
	if (ctx != null)
	    ctx.close();
	ctx = null;
	root = null;
	top = null;
	env = null;
    }

    /**
     * Parses one attribute type definition such as ( 1.2.3 NAME 'cn' DESC 'Common Name' SUP name
     * SINGLE-VALUE ) into attributes with uppercase ids and stores a leaf node in hash. The text
     * must start with a "(" token and end with a separate ")" token; keywords are matched
     * case-insensitively.
     */
    protected void putAttributeDefinition(Hashtable hash,
    					  String definition)
    	throws NamingException
    {
	if (DEBUG) System.out.println("processing: "+definition);
	Attributes schemaAttrs = new BasicAttributes(true);

	StringTokenizer st = new StringTokenizer(definition);

	if (! st.nextToken(" ").equals("(") )
	    throw new NamingException("Illegal AttributeDefinition");

	// Until a NAME is seen, the numeric OID doubles as the node's key.
	String nameOid = st.nextToken(" ");

	schemaAttrs.put(new BasicAttribute("NUMERICOID", nameOid));

	String option = st.nextToken(" ").toUpperCase();

	while( !option.equals(")") ) {

	    if ( option.equals("NAME") ) {
		BasicAttribute newAttr = new BasicAttribute(option);
		// The first name becomes the key, e.g. NAME ( 'cn' 'commonName' ) stores the node under
		// CN; a later definition with the same key replaces this one in hash.
		String nameString = parse_qdescrs(newAttr,st);
		if ( (nameString != null) && (nameString.length() != 0) )
		    nameOid = nameString;
		schemaAttrs.put(newAttr);
	    } else if ( option.equals("DESC") ) {
		// With the delimiter switched to a quote, these three calls read the gap before the
		// opening quote, then the text between the quotes (which may contain spaces), then the
		// closing quote as a space-delimited token.
		st.nextToken("'");
		String value = st.nextToken("'");
		schemaAttrs.put(new BasicAttribute("DESC", value));
		st.nextToken(" ");
	    } else if ( option.equals("OBSOLETE") ||
			option.equals("SINGLE-VALUE") ||
			option.equals("COLLECTIVE") ||
			option.equals("NO-USER-MODIFICATION")) {
		// Flag keywords carry no value in the text and are stored with the value "true"; getEntry
		// only checks that they are present.
		schemaAttrs.put(new BasicAttribute(option,"true"));
	    } else if ( option.equals("SUP") ||
			option.equals("SYNTAX") ||
			option.equals("EQUALITY") ||
			option.equals("ORDERING") ||
			option.equals("SUBSTR")) {
		BasicAttribute newAttr = new BasicAttribute(option);
		String value = st.nextToken(" ");
		// A quoted single value such as '1.2' is stored without its quotes.
		if ( value.startsWith("'") && value.endsWith("'") )
		    value = value.substring(1,value.length()-1);
		newAttr.add(value);
		schemaAttrs.put(newAttr);
	    } else if ( option.equals("USAGE") ) {
		String value = st.nextToken(" ");
		schemaAttrs.put(new BasicAttribute("USAGE",value));
	    } else {
		// An unrecognized keyword is reported and skipped; any value it carries is then read as
		// the next keyword.
		System.out.println("Unknown ID: "+option);
	    }
	    option = st.nextToken(" ").toUpperCase();
	}
	hash.put(nameOid.toUpperCase(), new Node(nameOid, schemaAttrs, null));
    }

    /**
     * Parses every attributetypes value into a new table and installs it as the
     * ATTRIBUTEDEFINITION container, replacing any earlier one.
     */
    protected void putAttributeDefinition(Enumeration attrDef)
    	throws NamingException
    {
	Hashtable newHash = new Hashtable();

	while(attrDef.hasMoreElements()) {
	    putAttributeDefinition(newHash,(String)attrDef.nextElement());
	}

	Attributes attrTop = new BasicAttributes("objectclass", 
						 "AttributeDefinition", true);

	top.hash.put("ATTRIBUTEDEFINITION", 
		     new Node("AttributeDefinition", attrTop, newHash));
    }

    /**
     * Parses one object class definition the same way as putAttributeDefinition, with MUST, MAY
     * and SUP read as OID lists; e.g. ( 1.2 NAME 'person' SUP top STRUCTURAL MUST ( sn $ cn ) )
     * stores PERSON with MUST values sn and cn.
     */
    protected void putClassDefinition(Hashtable hash, String definition)
    	throws NamingException
    {
	if (DEBUG) System.out.println("processing: "+definition);
	Attributes schemaAttrs = new BasicAttributes(true);

	StringTokenizer st = new StringTokenizer(definition);

	if (! st.nextToken(" ").equals("(") )
	    throw new NamingException("Illegal ClassDefinition");

	String nameOid = st.nextToken(" ");

	schemaAttrs.put(new BasicAttribute("NUMERICOID", nameOid));

	String option = st.nextToken(" ").toUpperCase();

	while( !option.equals(")") ) {

	    if ( option.equals("NAME") ) {
		BasicAttribute newAttr = new BasicAttribute(option);
		String nameString = parse_qdescrs(newAttr,st);
		if ( (nameString != null) && (nameString.length() != 0) )
		    nameOid = nameString;
		schemaAttrs.put(newAttr);
	    } else if ( option.equals("DESC") ) {
		st.nextToken("'");
		String value = st.nextToken("'");
		schemaAttrs.put(new BasicAttribute("DESC", value));
		st.nextToken(" ");
	    } else if ( option.equals("OBSOLETE") ||
			option.equals("ABSTRACT") ||
			option.equals("STRUCTURAL") ||
			option.equals("AUXILIARY") ) {
		schemaAttrs.put(new BasicAttribute(option,"true"));
	    } else if ( option.equals("MUST") ||
			option.equals("MAY") ||
			option.equals("SUP")) {
		BasicAttribute newAttr = new BasicAttribute(option);
		parse_oids(newAttr,st);
		schemaAttrs.put(newAttr);
	    } else {
		System.out.println("Unknown ID: "+option);
	    }
	    option = st.nextToken(" ").toUpperCase();
	}
	hash.put(nameOid.toUpperCase(), new Node(nameOid, schemaAttrs, null));
    }

    /**
     * Parses every objectclasses value into a new table and installs it as the CLASSDEFINITION
     * container, replacing any earlier one.
     */
    protected void putClassDefinition(Enumeration classDef)
    	throws NamingException
    {
	Hashtable newHash = new Hashtable();

	while(classDef.hasMoreElements()) {
	    putClassDefinition(newHash,(String)classDef.nextElement());
	}

	Attributes attrTop = new BasicAttributes("objectclass", 
						 "ClassDefinition", true);

	top.hash.put("CLASSDEFINITION",
		     new Node("ClassDefinition", attrTop, newHash));
    }

    /**
     * Reads a NAME value, either one quoted name or a parenthesized list, adds each name without
     * quotes to rVal and returns the first. Example: ( 'cn' 'commonName' ) yields the tokens "(",
     * "'cn'", "'commonName'", ")", adds cn and commonName, and returns cn.
     */
    protected String parse_qdescrs(Attribute rVal,StringTokenizer st)
    	throws NamingException
    {
	String nameFirstVal = null;
	String subTok = st.nextToken(" ");

	// The opening parenthesis may be a token of its own or stuck to the first name, as in ('cn'.
	if ( subTok.startsWith("(") ) {
	    if ( subTok.equals("(") ) 
		subTok = st.nextToken(" ");
	    else 
		subTok = subTok.substring(1); // strip off the "("

	    boolean firstTime = true;

	    while ( !subTok.endsWith(")") ) {
		if ( subTok.startsWith("'") && subTok.endsWith("'") )
		    subTok = subTok.substring(1,subTok.length()-1);

		rVal.add(subTok);
		if ( firstTime ) {
		    firstTime = false;
		    nameFirstVal = subTok;
		}
		subTok = st.nextToken(" ");
	    }

	    // Reached when the closing parenthesis is stuck to the last name, as in 'x'); it is
	    // stripped before the quotes, leaving x.
	    if ( !subTok.equals(")") ) {
		subTok = subTok.substring(0, subTok.length() - 1); // strip
								   // off the ")

		if ( subTok.startsWith("'") && subTok.endsWith("'") )
		    subTok = subTok.substring(1,subTok.length()-1);

		rVal.add(subTok);
		if ( firstTime ) nameFirstVal = subTok;
	    }
	} else {
	    if ( subTok.startsWith("'") && subTok.endsWith("'") )
		subTok = subTok.substring(1,subTok.length()-1);

	    rVal.add(subTok);
	    nameFirstVal = subTok;
	}

	return nameFirstVal;
    }

    /**
     * Reads a single OID or a parenthesized OID list; "$" is also a delimiter, so separators
     * vanish, e.g. ( sn $ cn ) and (sn$cn) both add sn and cn to rVal.
     */
    protected void parse_oids(Attribute rVal,StringTokenizer st)
    	throws NamingException
    {
	String subTok = st.nextToken(" $");

	if ( subTok.startsWith("(") ) {
	    if ( subTok.equals("(") ) 
		subTok = st.nextToken(" $");
	    else 
		subTok = subTok.substring(1); // strip off the "("

	    while ( !subTok.endsWith(")") ) {
		if ( subTok.startsWith("'") && subTok.endsWith("'") )
		    subTok = subTok.substring(1,subTok.length()-1);

		rVal.add(subTok);

		subTok = st.nextToken(" $");
	    }

	    if ( !subTok.equals(")") ) {
		subTok = subTok.substring(0, subTok.length() - 1); // strip
								   // off the ")

		if ( subTok.startsWith("'") && subTok.endsWith("'") )
		    subTok = subTok.substring(1,subTok.length()-1);

		rVal.add(subTok);
	    }
	} else {
	    if ( subTok.startsWith("'") && subTok.endsWith("'") )
		subTok = subTok.substring(1,subTok.length()-1);

	    rVal.add(subTok);
	}

    }

    /**
     * Finds the node for an uppercased slash-separated name by looking up one component per level.
     * Example: CLASSDEFINITION/PERSON looks up CLASSDEFINITION in topme's table and then PERSON in
     * that node's table. An empty name returns topme itself; a trailing slash, a missing component
     * or a path through a leaf gives null.
     */
    protected Node locateNode(String name,Node topme) {

	if (name.length() == 0) 
	    return topme;

	if (topme == null || topme.hash == null)	// a definition leaf has no children
	    return null;

	int slashIndex;
	String nameAt;

	if ((slashIndex=name.indexOf('/')) >= 0) {
	    nameAt = name.substring(0, slashIndex);
	    name = name.substring(slashIndex + 1);
	    if (name.length() == 0)
		return null;
	} else	
	    nameAt = name;

	Node node = (Node) topme.hash.get(nameAt);

	if (node == null )
	    return null;

	if (slashIndex < 0) {
	    return node;
	} else {
	    return locateNode(name, node);
	}
    }

    /**
     * Fills peresults from ldapAttrs: with an id list, clones of just the named attributes, absent
     * ids being skipped; with a null list, the clone of the whole set. Null ldapAttrs returns
     * peresults as given.
     */
    protected Attributes buildAttributes(Attributes ldapAttrs,
    					 String[] attrid,
    					 Attributes peresults) {
	if ( ldapAttrs != null ) {
	    if ( attrid != null ) {
		for ( int i=0; i<attrid.length; i++) {
		    Attribute tmpa = ldapAttrs.get(attrid[i]);
		    if ( tmpa != null )
			peresults.put( (Attribute)tmpa.clone() );
		}

		return peresults;

	    } else
		peresults = (Attributes)ldapAttrs.clone();
	}

	return peresults;
    }

    /**
     * The name is uppercased before the walk because table keys are uppercase; an unknown name
     * raises NameNotFoundException.
     */
    public Attributes getAttributes(String name, String[] attrid)
    	throws NamingException
    {
	Node peTarget = locateNode(name.toUpperCase(),top);

	if ( peTarget == null )
	    throw new NameNotFoundException(name);

	Attributes peresults = new BasicAttributes(true);

	return buildAttributes(peTarget.attrs, attrid, peresults);
    }

    public Attributes getAttributes(Name name, String[] attrid)
    	throws NamingException
    {
	return getAttributes(name.toString(), attrid);
    }

    public Attributes getAttributes(String name) throws NamingException {
	return getAttributes(name,null);
    }

    public Attributes getAttributes(Name name) throws NamingException {
	return getAttributes(name.toString(),null);
    }

    /**
     * Turns a name relative to this context into an uppercased path from the outermost top; e.g.
     * root CLASSDEFINITION and person give CLASSDEFINITION/PERSON, and an empty name gives the
     * root itself.
     */
    private String getDN(String name) {
	if (root.length() == 0)
	    return name.toUpperCase();
	else if (name.length() == 0)
	    return new String(root);
	else
	    return root+"/"+ name.toUpperCase();
    }

    /**
     * Everything before the last slash, or null when there is none; e.g. A/B/C gives A/B.
     */
    private String getPrefix(String name) {
	int index;

	if ((index=name.lastIndexOf('/')) < 0)
	    return null;
	else
	    return name.substring(0,index);
    }

    /**
     * Everything after the last slash, or null when there is none; e.g. A/B/C gives C.
     */
    private String getSuffix(String name) {
	int index;

	if ((index=name.lastIndexOf('/')) < 0)
	    return null;
	else
	    return name.substring(index+1);
    }

    /**
     * Like getSuffix, but a name without a slash is returned whole, keeping its case.
     */
    private String getSuffixOrName(String name) {
	int index;

	if ((index=name.lastIndexOf('/')) < 0)
	    return new String(name);
	else
	    return name.substring(index+1);
    }

    /**
     * Accepts only the attribute type keywords getEntry can write; ids are compared
     * case-sensitively, so an id such as name in lower case is refused with
     * InvalidAttributesException.
     */
    private void validAttributeDefinition(Attributes input)
	throws NamingException 
    {
	Enumeration attrEnum = input.getAll();

	while ( attrEnum.hasMoreElements() ) {
	    Attribute newAttr = (Attribute)attrEnum.nextElement();
	    String id = newAttr.getID();

	    if ( !id.equals("NUMERICOID") && 
		 !id.equals("NAME")       &&
		 !id.equals("DESC")       &&
		 !id.equals("OBSOLETE")   &&
		 !id.equals("SUP")        &&
		 !id.equals("EQUALITY")   &&
		 !id.equals("ORDERING")   &&
		 !id.equals("SUBSTR")     &&
		 !id.equals("SYNTAX")     &&
		 !id.equals("SINGLE-VALUE") &&
		 !id.equals("COLLECTIVE") &&
		 !id.equals("NO-USER-MODIFICATION") &&
		 !id.equals("USAGE") )
		throw new InvalidAttributesException(id);
	}
    }

    /**
     * Same check for the object class keywords.
     */
    private void validClassDefinition(Attributes input)
	throws NamingException
    {
	Enumeration attrEnum = input.getAll();

	while ( attrEnum.hasMoreElements() ) {
	    Attribute newAttr = (Attribute)attrEnum.nextElement();
	    String id = newAttr.getID();

	    if ( !id.equals("NUMERICOID") && 
		 !id.equals("NAME")       &&
		 !id.equals("DESC")       &&
		 !id.equals("OBSOLETE")   &&
		 !id.equals("SUP")        &&
		 !id.equals("ABSTRACT")   &&
		 !id.equals("STRUCTURAL") &&
		 !id.equals("AUXILIARY")  &&
		 !id.equals("MUST")       &&
		 !id.equals("MAY") )
		throw new InvalidAttributesException(id);
	}
    }

    /**
     * Writes NAME values: none gives an empty string, one gives 'cn', two give ( 'cn' 'commonName'
     * ).
     */
    private String generate_qdescrs(Attribute attributes)
	throws NamingException
    {
	String value = "";

	if ( attributes.size() == 1 )
	    value = "'"+attributes.get()+"'";
	else if ( attributes.size() > 1 ) {

	    value = "(";

	    Enumeration dm = attributes.getAll();

	    while ( dm.hasMoreElements() )
		value += " '"+dm.nextElement()+"'";

	    return value + " )";
	}

	return value;
    }

    /**
     * Writes OID values: one gives top, unquoted; two give ( sn $ cn ), with " $" placed before
     * every value after the first.
     */
    private String generate_oids(Attribute attributes)
	throws NamingException
    {
	String value = "";

	if ( attributes.size() == 1 )
	    value = (String)attributes.get();
	else if ( attributes.size() > 1 ) {

	    value = "(";

	    attributes.getAll();

	    Enumeration dm = attributes.getAll();

	    int ii = 0;
	    while ( dm.hasMoreElements() ) {
		if ( ii > 0 )
		    value += " $";
		value += " "+dm.nextElement();
		ii++;
	    }

	    return value + " )";
	}

	return value;
    }

    /**
     * Rebuilds the text definition of a node under ATTRIBUTEDEFINITION or CLASSDEFINITION in the
     * form the put...Definition parsers read; any other parent is refused with
     * InvalidNameException. Example: NUMERICOID 1.2.3, NAME cn and SYNTAX with values 1.2.4 and 32
     * give ( 1.2.3 NAME 'cn' SYNTAX 1.2.4{32} ).
     */
    private String getEntry(String name, String parent,Attributes input)
	throws NamingException
    {
	StringBuffer sb = new StringBuffer();

	if ( parent.equals("ATTRIBUTEDEFINITION") ) {

	    validAttributeDefinition(input);

	    String oid;

	    oid = "attributetypes";

	    Attribute tmp;

	    if ( (tmp=input.get("NUMERICOID")) == null )
		throw new InvalidAttributesException("NUMERICOID required");

	    sb.append("( "+tmp.get());

	    if ( (tmp=input.get("NAME")) != null )
		sb.append(" NAME "+generate_qdescrs(tmp));

	    if ( (tmp=input.get("DESC")) != null )
		sb.append(" DESC '"+tmp.get()+"'");

	    if ( (tmp=input.get("OBSOLETE")) != null )
		sb.append(" OBSOLETE");

	    if ( (tmp=input.get("SUP")) != null )
		sb.append(" SUP "+tmp.get());

	    if ( (tmp=input.get("EQUALITY")) != null )
		sb.append(" EQUALITY "+tmp.get());

	    if ( (tmp=input.get("ORDERING")) != null )
		sb.append(" ORDERING "+tmp.get());

	    if ( (tmp=input.get("SUBSTR")) != null )
		sb.append(" SUBSTR "+tmp.get());

	    // The first SYNTAX value is written as the syntax OID and a second one, if present, as the
	    // length in braces; values beyond two are not written.
	    if ( (tmp=input.get("SYNTAX")) != null ) {
		sb.append(" SYNTAX "+tmp.get());
		// now write out the length, if it exists
		if ( tmp.size() > 1 ) {
		    Enumeration ve = tmp.getAll();

		    ve.nextElement();

		    String swd = "{"+ve.nextElement()+"}";

		    sb.append(swd);
		}
	    }

	    if ( (tmp=input.get("SINGLE-VALUE")) != null )
		sb.append(" SINGLE-VALUE");

	    if ( (tmp=input.get("COLLECTIVE")) != null )
		sb.append(" COLLECTIVE");

	    if ( (tmp=input.get("NO-USER-MODIFICATION")) != null )
		sb.append(" NO-USER-MODIFICATION");

	    if ( (tmp=input.get("USAGE")) != null )
		sb.append(" USAGE "+tmp.get());

	    sb.append(" )");

	} else if ( parent.equals("CLASSDEFINITION") ) {

	    String oid;

	    oid = "objectclasses";

	    validClassDefinition(input);

	    Attribute tmp;

	    if ( (tmp=input.get("NUMERICOID")) == null )
		throw new InvalidAttributesException("NUMERICOID required");

	    sb.append("( "+tmp.get());

	    if ( (tmp=input.get("NAME")) != null )
		sb.append(" NAME "+generate_qdescrs(tmp));

	    if ( (tmp=input.get("DESC")) != null )
		sb.append(" DESC '"+tmp.get()+"'");

	    if ( (tmp=input.get("OBSOLETE")) != null )
		sb.append(" OBSOLETE");

	    if ( (tmp=input.get("SUP")) != null )
		sb.append(" SUP "+generate_oids(tmp));

	    // Only one kind keyword is written, ABSTRACT taking precedence over STRUCTURAL and
	    // STRUCTURAL over AUXILIARY.
	    if ( (tmp=input.get("ABSTRACT")) != null )
		sb.append(" ABSTRACT");
	    else if ( (tmp=input.get("STRUCTURAL")) != null )
		sb.append(" STRUCTURAL");
	    else if ( (tmp=input.get("AUXILIARY")) != null )
		sb.append(" AUXILIARY");

	    if ( (tmp=input.get("MUST")) != null )
		sb.append(" MUST "+generate_oids(tmp));

	    if ( (tmp=input.get("MAY")) != null )
		sb.append(" MAY "+generate_oids(tmp));

	    sb.append(" )");

	} else 
	    throw new InvalidNameException( "unsupported schema type: "+parent);

	return sb.toString();
    }

    /**
     * Applies an add, replace or remove of one definition: getEntry checks and renders it first,
     * then the server is updated if properties exist, and only then the local tree, so a failure
     * in either earlier step leaves the tree unchanged. The full path must be a container followed
     * by one leaf, the container being ATTRIBUTEDEFINITION or CLASSDEFINITION, e.g.
     * ClassDefinition/person from the outermost context.
     */
    private void modify(String name, int modOP, Attributes schemaEntry)
	throws NamingException 
    {
	String fullname = getDN(name);

	String parent;

	if ( (parent = getPrefix(fullname)) == null )
	    throw new InvalidNameException(name);

	String leaf = getSuffix(fullname);

	if ( (leaf == null) || (leaf.length() == 0) )
	    throw new InvalidNameException(name);

	String ldapString = 
	    getEntry(leaf,parent,schemaEntry);

	// if CtxProperties exist than also apply it to the backend server.
	if ( ctxProperties != null ) {
	    // The server connection is opened lazily and kept until close().
	    // It writes the subschema entry by its DN as it is, so it has no base DN of its own.
	    if ( ctx == null ) {
		ctx = new LDAPCtx(ctxProperties);
		ctx.dn = null;
	    }

	    // The server receives the whole rendered definition as one value of attributetypes or
	    // objectclasses, with the same modification code.
	    ctx.modifyAttributes( subschemasubentry, modOP,
				  new BasicAttributes(parent.equals("ATTRIBUTEDEFINITION") ?
				      "attributetypes" : "objectclasses", ldapString));
	}

	// now apply it to the object model

	if ( (modOP == DirContext.ADD_ATTRIBUTE) ||
	     (modOP == DirContext.REPLACE_ATTRIBUTE) ) {

	    // An empty name passes the checks above only when this context was looked up on a
	    // definition itself, e.g. root ATTRIBUTEDEFINITION/CN; its own entry is then replaced.
	    if ( name.length() == 0 ) {
		top.attrs = schemaEntry;
		return;
	    }

	    Node up;

	    // Local changes use the name relative to this context's top, not the full path; the node
	    // keeps the last component in its given case under an uppercased key.
	    if (getPrefix(name.toUpperCase()) != null)
		up = locateNode(getPrefix(name.toUpperCase()), top);
	    else
		up = top;

	    String nodeName = getSuffixOrName(name);

	    up.hash.put(nodeName.toUpperCase(), 
			new Node(nodeName,schemaEntry, null));

	} else if ( modOP == DirContext.REMOVE_ATTRIBUTE ) {
	    // Removing this context's own entry drops its whole tree.
	    if ( name.length() == 0 ) {
		top    = null;
		root   = "";
		return;
	    }

	    Node up;

	    if (getPrefix(name.toUpperCase()) != null)
		up = locateNode(getPrefix(name.toUpperCase()), top);
	    else
		up = top;

	    up.hash.remove(getSuffixOrName(name).toUpperCase());
	}
    }

    /**
     * Adds a new definition; attributes come from attrs or, when that is null, from a DirContext
     * passed as obj, and a name that already resolves is refused.
     */
    public void bind(String name, Object obj, Attributes attrs)
    	    throws NamingException
    {

	Node sc = locateNode(name.toUpperCase(), top);

	if (sc != null) {
	    throw new NameAlreadyBoundException(name);
	}

	if ( (attrs == null) && (obj instanceof DirContext) )
	    attrs = ((DirContext)obj).getAttributes("");

	if (attrs == null)
	    throw new InvalidAttributesException("operation requires attributes");

	modify(name,DirContext.ADD_ATTRIBUTE,attrs);
    }

    public void bind(Name name, Object obj, Attributes attrs)
    	throws NamingException 
    {
	bind(name.toString(), obj, attrs);
    }

    public void bind(String name, Object obj) throws NamingException {
	bind(name,obj,null);

    }

    public void bind(Name name, Object obj) throws NamingException {
	bind(name.toString(), obj, null);
    }

    /**
     * A missing name whose parent exists is not an error, following the JNDI unbind rule; only a
     * missing parent raises NameNotFoundException. The entry is fetched first because modify
     * renders it for the server's remove.
     */
    public void unbind(String name) throws NamingException {

	Attributes schemaEntry;

	try {
	    schemaEntry = getAttributes(name);
	} catch (NameNotFoundException ne) {
	    String parentString = getPrefix(name);
	    // a name without a parent lives directly under the root, which always exists
	    if (parentString == null)
		return;
	    Node sc = 
		locateNode(parentString.toUpperCase(), top);
	    if (sc == null) 
		throw new NameNotFoundException(parentString);
	    else
		return;
	}

	modify(name,DirContext.REMOVE_ATTRIBUTE,schemaEntry);
    }

    public void unbind(Name name) throws NamingException {
	unbind(name.toString());
    }

    /**
     * Adds when the name is unbound and replaces otherwise; both end in the same local store,
     * differing only in the operation sent to the server.
     */
    public void rebind(String name, Object obj, Attributes attrs)
	    throws NamingException 
    {

	int modOP;

	if ( (attrs == null) && (obj instanceof DirContext) )
	    attrs = ((DirContext)obj).getAttributes("");

	if (attrs == null)
	    throw new InvalidAttributesException("operation requires attributes");

	Node sc = locateNode(name.toUpperCase(), top);

	if (sc == null) 
	    modOP = DirContext.ADD_ATTRIBUTE;
	else 
	    modOP = DirContext.REPLACE_ATTRIBUTE;

	modify(name,modOP,attrs);
    }

    public void rebind(Name name, Object obj, Attributes attrs)
	    throws NamingException {
	rebind(name.toString(),obj,attrs);
    }

    public void rebind(String name, Object obj) throws NamingException {
	rebind(name,obj,null);

    }

    public void rebind(Name name, Object obj) throws NamingException {
	rebind(name.toString(),obj,null);
    }

    /**
     * Binds the new definition, then returns a context rooted at it; the new node is a leaf, so
     * the returned context has no children to list.
     */
    public DirContext createSubcontext(String name, Attributes attrs)
	throws NamingException 
    {
	bind( name, null, attrs);
	return new LDAPSchemaCtx(name,this);

    }

    public DirContext createSubcontext(Name name,Attributes attrs) 
    throws NamingException { 
	return createSubcontext(name.toString(),attrs);
    }

    /**
     * Without attributes no definition can be rendered, so the attribute-less forms always refuse.
     */
    public Context createSubcontext(Name name) throws NamingException {
	throw new InvalidAttributesException("operation requires attributes");
    }

    public Context createSubcontext(String name) throws NamingException {
	throw new InvalidAttributesException("operation requires attributes");
    }

    /**
     * Removing a subcontext is the same as unbinding its definition.
     */
    public void destroySubcontext(String name)
	throws NamingException { 
	unbind(name); 
    }

    public void destroySubcontext(Name name)
	    throws NamingException {
	unbind(name.toString()); 
    }

    public void modifyAttributes(String name, ModificationItem[] mods)
	throws NamingException { 

	// fetch the current entry
	Attributes schemaEntry = getAttributes(name);

	// apply the modifications locally, then write the whole entry back
	for ( int i=0; i<mods.length; i++) {
	    // ADD and REPLACE both put the whole attribute, so an add replaces any existing values of
	    // that id instead of joining them; REMOVE drops the id whatever values were given.
	    if ( mods[i].getModificationOp() == DirContext.ADD_ATTRIBUTE )
		schemaEntry.put(mods[i].getAttribute());
	    else if ( mods[i].getModificationOp() == DirContext.REPLACE_ATTRIBUTE )
		schemaEntry.put(mods[i].getAttribute());
	    else if ( mods[i].getModificationOp() == DirContext.REMOVE_ATTRIBUTE )
		schemaEntry.remove(mods[i].getAttribute().getID());
	}

	// The edited set is written as a replace, so the server receives the full rebuilt definition
	// rather than the single changes.
	modify(name,DirContext.REPLACE_ATTRIBUTE,schemaEntry);
    }

    public void modifyAttributes(Name name, ModificationItem[] mods)
	throws NamingException 
    {
	modifyAttributes(name.toString(),mods);
    }

    /**
     * Wraps each attribute of attrs as a modification with the same code and applies them through
     * the array form; an empty set still rewrites the entry.
     */
    public void modifyAttributes(String name, int modOp,
				 Attributes attrs) 
    	throws NamingException 
    {
	Enumeration schemaModAttrs = attrs.getAll();

	ModificationItem[] mods = new ModificationItem[attrs.size()];

	int index = 0;

	while( schemaModAttrs.hasMoreElements() ) {

	    mods[index] = 
		new ModificationItem(modOp, 
				     (Attribute) schemaModAttrs.nextElement());

	    index++;
	}

	modifyAttributes(name, mods);
    }

    public void modifyAttributes(Name name, int modOp,
				 Attributes attrs) 
    	throws NamingException 
    {
	modifyAttributes(name.toString(),modOp,attrs);
    }

    /**
     * Moves a definition within its parent: newName must be a single component and the new path
     * must be free; the entry is then unbound, its NAME set to newName alone, and bound under the
     * new path. Example: renaming ClassDefinition/person to human binds ClassDefinition/human with
     * NAME human.
     */
    public void rename(String oldName, String newName)
	    throws NamingException 
    {
	if (getPrefix(newName) != null)
	    throw new InvalidNameException(
		       newName+": rename must be relative");

	String newDirName;

	String parent =  getPrefix(oldName);

	if (parent != null)
	    newDirName = parent+'/'+newName;
	else
	    newDirName = newName;

	Node sc = locateNode(newDirName.toUpperCase(), top);
	if (sc != null)
	    throw new NameAlreadyBoundException(newName);

	Attributes attrs = getAttributes(oldName);

	unbind(oldName); //remove old
	attrs.put("NAME", newName);
	bind(newDirName, null, attrs);
    }

    public void rename(Name name, Name name2)
	    throws NamingException {
	rename(name.toString(), name2.toString());
    }

    public DirContext getSchema(Name name) throws NamingException {
	throw new OperationNotSupportedException();
    }

    public DirContext getSchema(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public DirContext getSchemaClassDefinition(Name name)
	    throws NamingException {
        throw new OperationNotSupportedException();
    }

    public DirContext getSchemaClassDefinition(String name)
	    throws NamingException {
        throw new OperationNotSupportedException();
    }

    /**
     * Turns an LDAP-style filter string into prefix tokens appended to rVal. Example:
     * (&(cn=a)(sup>=b)) gives &, =, cn, a, >=, sup, b, &END. "&" and "|" need at least two
     * operands and get a closing END token; "!" takes exactly one and gets none.
     */
    protected Vector parseFilter(String filter, Vector rVal)
	throws NamingException 
    {
	filter = filter.trim();

	if (! (filter.startsWith("(") && filter.endsWith(")")) )
	    throw new InvalidSearchFilterException();

	filter = filter.substring(1,filter.length() - 1).trim();

	String operandChar = filter.substring(0,1);

	if ( operandChar.equals("&") ||
	     operandChar.equals("|") ||
	     operandChar.equals("!") ) {

	    rVal.addElement(operandChar);

	    filter = filter.substring(1);

	    int inc = 0;

	    while( filter.length() > 0 ) {
		if ( filter.charAt(0) != '(' )
		    throw new InvalidSearchFilterException();

		// Scans to the parenthesis that closes this operand by counting depth, so nested operands
		// are passed whole to the recursive call.
		int next = 1;
		int open = 1;
		while( open > 0 ) {
		    char letter = filter.charAt(next);
		    if ( letter == '(' )
			open++;
		    else if (letter == ')' )
			open--;
		    next++;
		}

		parseFilter(filter.substring(0,next),rVal);

		filter = filter.substring(next).trim();

		inc++;
	    }

	    if ( operandChar.equals("&") || operandChar.equals("|") ) {
		if ( inc <= 1 )
		    throw new InvalidSearchFilterException();
		else
		    rVal.addElement( (operandChar + "END") );
	    }

	    if ( operandChar.equals("!") && (inc != 1) )
		throw new InvalidSearchFilterException();

	} else {
	    // Two-character operators are tried first so that the "=" inside ">=" or "<=" is not taken
	    // as plain equality; a match at position 0, which leaves no attribute id, does not count.
	    String tfList2[] = { "<=", ">=", "~=", "=" };

	    int tindex = -1;

	    int ii;

	    for ( ii=0; ii<tfList2.length; ii++) {
		tindex = filter.indexOf(tfList2[ii]);
		if ( tindex > 0 )
		    break;
	    }

	    if ( tindex <= 0 ) 
		throw new InvalidSearchFilterException();

	    rVal.addElement(tfList2[ii]);

	    rVal.addElement(filter.substring(0,tindex).trim());

	    rVal.addElement(filter.substring(tindex + tfList2[ii].length()).trim());

	}
	return rVal;
    }

    /**
     * Builds tokens that AND one equality test per attribute value, e.g. NAME=cn gives &, =, NAME,
     * cn, &END; a null or empty set gives no tokens, which filterMatch treats as matching
     * everything.
     */
    protected Vector buildFilter(Attributes filter) 
	throws NamingException 
    {
	Vector fvect = new Vector();

	if (filter == null)
	    return fvect;

	if (filter.size() == 0)
	    return fvect;

	NamingEnumeration atEnum = filter.getAll();

	fvect.addElement("&");

	while (atEnum.hasMoreElements()) {
	    Attribute attr = (Attribute) atEnum.next();
	    Enumeration vEnum = attr.getAll();
	    while (vEnum.hasMoreElements()) {
		fvect.addElement("=");
		fvect.addElement(attr.getID());
		fvect.addElement((String)vEnum.nextElement());
	    }
	}

	fvect.addElement("&END");

	return fvect;
    }

    /**
     * Evaluates one expression whose operator is operandChar, reading its operands from the shared
     * fvalue stream so the stream ends just past this expression for the caller. Values are
     * compared in upper case, so matching ignores case; ">=" and "<=" compare strings, so 10
     * counts as less than 9.
     */
    protected boolean expressionMatch(Attributes subEntryAttrs,
    				      String operandChar,
    				      Enumeration fvalue)
    	throws NamingException
    {

	if ( operandChar.equals("=") || operandChar.equals("~=")) {

	    String _id     = (String) fvalue.nextElement();
	    String _value = ((String) fvalue.nextElement()).toUpperCase();

	    Attribute tattr = subEntryAttrs.get(_id);

	    if ( tattr == null )
		return false;

	    // "~=" is treated as a substring test: abc becomes *ABC*.
	    if ( operandChar.equals("~=") )
		_value = "*"+_value+"*";

	    // A lone "*" only tests that the attribute is present.
	    if ( _value.equals("*") )
		return true;
	    else if ( _value.indexOf('*') >= 0 ) {

		// Matches the wildcard pattern piece by piece against each value. Example: *AB*CD against
		// XXABYYCD finds AB at 2, moves the position to 4, then checks that YYCD ends with CD,
		// giving true.
		Enumeration tenum = tattr.getAll();

		while( tenum.hasMoreElements() ) {
		    // position reached in the attribute value
		    int sindex = 0;
		    String sattr = ((String) tenum.nextElement()).toUpperCase();
		    // position reached in the filter pattern
		    int index1 = 0;
		    String tfilter = _value;
		    int index2;
		    if ( tfilter.charAt(0) == '*' ) {
			index1 = 1;
			index2 = tfilter.indexOf('*',1);
		    } else
			index2 = tfilter.indexOf('*',1);

		    while (true) {
			// The last piece, after the final "*", only has to end the rest of the value; for a
			// pattern ending in "*" it is empty and always matches.
			if ( index2 == -1 ) {
			    String lend = tfilter.substring(index1);
			    if ( sattr.substring(sindex).endsWith(lend) )
				return true;
			    else
				break;
			} else {
			    // A pattern not starting with "*" must match its first piece at the start of the
			    // value; index2 is that piece's length, so AB* moves the position past 2
			    // characters.
			    if ( index1 == 0 ) {
				if ( sattr.startsWith(tfilter.substring(0,index2)) )
				    sindex = index2;
				else
				    break;
			    } else {
				// Each middle piece is searched from the current position, which then moves past
				// it, so pieces must appear in pattern order.
				int tindx = sattr.indexOf(tfilter.substring(index1,index2),sindex);
				if ( tindx < 0 )
				    break;
				sindex = tindx + (index2 - index1);
			    }
			}
			index1 = index2 + 1;
			index2 = tfilter.indexOf('*',index1);
		    }
		}

		return false;

	    } else {

		Enumeration tenum = tattr.getAll();

		while( tenum.hasMoreElements() ) {
		    String sattr = ((String) tenum.nextElement()).toUpperCase();
		    if ( sattr.compareTo(_value) == 0 )
			return true;
		}

		return false;

	    }
	} else if ( operandChar.equals(">=" ) ) {

	    String _id     = (String) fvalue.nextElement();
	    String _value = ((String) fvalue.nextElement()).toUpperCase();

	    Attribute tattr = subEntryAttrs.get(_id);

	    if ( tattr == null )
		return false;

	    Enumeration tenum = tattr.getAll();

	    while( tenum.hasMoreElements() ) {
		String sattr = ((String)tenum.nextElement()).toUpperCase();
		if ( sattr.compareTo(_value) >= 0 ) 
		    return true;
	    }

	    return false;

	} else if ( operandChar.equals("<=" ) ) {
	    String _id     = (String) fvalue.nextElement();
	    String _value = ((String) fvalue.nextElement()).toUpperCase();

	    Attribute tattr = subEntryAttrs.get(_id);

	    if ( tattr == null )
		return false;

	    Enumeration tenum = tattr.getAll();

	    while( tenum.hasMoreElements() ) {
		String sattr = ((String)tenum.nextElement()).toUpperCase();
		if ( sattr.compareTo(_value) <= 0 ) 
		    return true;
	    }

	    return false;

	} else if ( operandChar.equals("&") ) {

	    // Every operand is read even after a mismatch, so the stream stays positioned after &END.
	    boolean rStat = true;

	    while( true ) {
		String nextC = (String) fvalue.nextElement();

		if ( nextC.equals("&END") )
		    break;
		else if (! expressionMatch(subEntryAttrs, nextC, fvalue) )
		    rStat = false;
	    }

	    return rStat;
	} else if ( operandChar.equals("|") ) {

	    boolean rStat = false;

	    // Every operand is read even after a match, for the same stream-position reason as for
	    // "&".
	    while( true ) {
		String nextC = (String) fvalue.nextElement();

		if ( nextC.equals("|END") )
		    break;
		else if ( expressionMatch(subEntryAttrs, nextC, fvalue) )
		    rStat = true;
	    }

	    return rStat;
	} else if ( operandChar.equals("!") ) {
	    // "!" evaluates its single operand and inverts the result; no END token follows it.
	    String option = (String) fvalue.nextElement();

	    if ( expressionMatch(subEntryAttrs, option, fvalue) )
		return false;
	    return true;
	} else
	    throw new InvalidSearchFilterException();
    }

    /**
     * Checks that each top-level expression in the token stream matches; an empty stream matches,
     * and a null attribute set never does.
     */
    protected boolean filterMatch(Attributes ldapAttrs, Enumeration filter) 
	throws NamingException 
    {
	if (ldapAttrs == null)
	    return false;

	while( filter.hasMoreElements() ) {
	    String operandChar = (String) filter.nextElement();

	    if (! expressionMatch(ldapAttrs, operandChar, filter) )
		return false;
	}

	return true;
    }

    /**
     * Walks the tree from topme and adds each matching node to lenum under a name built from the
     * nodes' own names, e.g. ClassDefinition/person when the search starts at the ClassDefinition
     * container.
     */
    protected void searchTree(String target,Node topme,
    			      Vector filter,
    			      SearchControls cons,
    			      LDAPSchemaEnumeration lenum) 
    throws NamingException {
	Attributes t_attrs = null;
	String scname = (target.length() == 0) ? new String(topme.name) :
	    target+"/"+topme.name;

	// Object scope tests only topme and subtree scope tests every node below. With one-level scope
	// topme is skipped and the scope is then set to object scope for the children, so they are
	// tested but not descended into; this changes cons itself, which is why callers pass their own
	// copy.
	if ((cons.getSearchScope() != SearchControls.ONELEVEL_SCOPE) &&
			(filterMatch(topme.attrs, filter.elements()))) {

	    // The returning type set by the caller selects attribute building: search sets 2 and gets
	    // the requested attributes, while list (0) and listBindings (1) pass null.
	    if ( lenum.getReturningType()  == 2 ) {
		t_attrs =
		    buildAttributes(topme.attrs,
			            cons.getReturningAttributes(),
			            new BasicAttributes(true)
			 );
	    }

	    lenum.addSchema(this,scname,t_attrs);
	}

	if ( cons.getSearchScope() == SearchControls.OBJECT_SCOPE )
	    return;

	if ( topme.hash == null )
	    return;

	if ( cons.getSearchScope() == SearchControls.ONELEVEL_SCOPE )
	    cons.setSearchScope(SearchControls.OBJECT_SCOPE);

	Enumeration childEnum = topme.hash.elements();

	while(childEnum.hasMoreElements())
	    searchTree(scname,
	    	       (Node)childEnum.nextElement(), 
	    	       filter, 
	    	       cons,
	    	       lenum);
    }

    /**
     * Copies the caller's controls because searchTree may change the scope. A name that does not
     * resolve gives an empty enumeration rather than an exception, and the filter is parsed only
     * once the target exists.
     */
    public NamingEnumeration search(String name, String filter,
				    SearchControls origCons)
	    throws NamingException 
    {
	SearchControls newCons =
		(origCons == null) ? new SearchControls() :
		new SearchControls( origCons.getSearchScope(),
				    origCons.getCountLimit(),
				    origCons.getTimeLimit(),
				    origCons.getReturningAttributes(),
				    origCons.getReturningObjFlag(),
					    origCons.getDerefLinkFlag() );

	LDAPSchemaEnumeration lenum =
	    new LDAPSchemaEnumeration(newCons, parser.parse(name));

	lenum.putReturningType((byte) 2);

	Node searchTarget = locateNode(name.toUpperCase(), top);

	if ( searchTarget == null )
	    return lenum;

	if ( DEBUG ) System.out.println(filter);

	Vector filterVector = 
	    parseFilter(filter,new Vector());

	if ( DEBUG ) {
	    for ( int i=0; i<filterVector.size(); i++)
		System.out.println(filterVector.elementAt(i));
	}

	searchTree("", searchTarget, filterVector, newCons, lenum);

	return lenum;
    }

    public NamingEnumeration search(Name name, String filter,
    	SearchControls cons) throws NamingException {
        return search(name.toString(), filter, cons);
    }

    /**
     * Default SearchControls use one-level scope, so this form tests only the direct children of
     * name.
     */
    public NamingEnumeration search(String name, Attributes attrs, 
    				    String[] attrids)
	    throws NamingException 
    {
	SearchControls newCons = new SearchControls();

	if ( attrids != null )
	    newCons.setReturningAttributes(attrids);

	LDAPSchemaEnumeration lenum =
	    new LDAPSchemaEnumeration(newCons, parser.parse(name));

	lenum.putReturningType((byte) 2);

	Node searchTarget = locateNode(name.toUpperCase(), top);

	if (searchTarget == null)
	    return lenum;
	 
	Vector filterVector = buildFilter(attrs);

	if ( DEBUG ) {
	    for ( int i=0; i<filterVector.size(); i++)
		System.out.println(filterVector.elementAt(i));
	}

	searchTree("", searchTarget, filterVector, newCons, lenum);

	return lenum;
    }

    public NamingEnumeration search(Name name, Attributes attrs,
    				    String[] attrids) throws NamingException {
        return search(name.toString(), attrs, attrids);
    }

    public NamingEnumeration search(String name, Attributes attrs) 
    	    throws NamingException {
        return search(name, attrs, null);
    }

    public NamingEnumeration search(Name name, Attributes attrs) 
    	    throws NamingException {
        return search(name.toString(), attrs, null);
    }

    public NamingEnumeration search(Name name, String filter, Object[] filterArgs,
				    SearchControls cons)
	    throws NamingException {
        throw new OperationNotSupportedException();
    }

    public NamingEnumeration search(String name, String filter,
				    Object[] filterArgs, SearchControls cons)
	    throws NamingException {
        throw new OperationNotSupportedException();
    }

    /**
     * Returns a new context rooted at the named node, whose top is built from clones of that
     * node's attribute set and child table; an unknown name raises NameNotFoundException from the
     * constructor.
     */
    public Object lookup(String name) throws NamingException { 
	return new LDAPSchemaCtx(name,this);
    }

    public Object lookup(Name name) throws NamingException {
        return lookup(name.toString());
    }

    /**
     * Lists the direct children of name through a one-level search with an empty filter, which
     * matches every child.
     */
    public NamingEnumeration list(String name) throws NamingException {

	SearchControls newCons = new SearchControls();
	newCons.setSearchScope(SearchControls.ONELEVEL_SCOPE);

	LDAPSchemaEnumeration lenum =
	    new LDAPSchemaEnumeration(newCons,parser.parse(name));

	lenum.putReturningType((byte) 0);

	Node targetNode = locateNode(name.toUpperCase(),top);

	if ( targetNode == null )
	    return lenum;

	searchTree("", targetNode, new Vector(), newCons, lenum);

	return lenum;
    }

    public NamingEnumeration list(Name name) throws NamingException {
        return list(name.toString());
    }

    /**
     * Same as list, but asks for objects to be returned and marks the enumeration with type 1.
     */
    public NamingEnumeration listBindings(String name)
	    throws NamingException {

	SearchControls newCons = new SearchControls();
	newCons.setReturningObjFlag(true);
	newCons.setSearchScope(SearchControls.ONELEVEL_SCOPE);

	LDAPSchemaEnumeration lenum =
	    new LDAPSchemaEnumeration(newCons,parser.parse(name));

	lenum.putReturningType((byte) 1);

	Node targetNode = locateNode(name.toUpperCase(),top);

	if ( targetNode == null )
	    return lenum;

	searchTree("", targetNode, new Vector(), newCons, lenum);

	return lenum;
    }

    public NamingEnumeration listBindings(Name name)
	    throws NamingException {
        return listBindings(name.toString());
    }

    public Object lookupLink(String name) throws NamingException {
        return lookup(name);
    }

    public Object lookupLink(Name name) throws NamingException {
        return lookup(name.toString());
    }

    public NameParser getNameParser(String name) throws NamingException {
        return new LDAPSchemaNameParser();
    }

    public NameParser getNameParser(Name name) throws NamingException {
        return new LDAPSchemaNameParser();
    }

    /**
     * Joins the trimmed parts with a slash, e.g. person and ClassDefinition give
     * ClassDefinition/person; an empty name returns the trimmed prefix alone.
     */
    public String composeName(String name, String prefix)
	    throws NamingException 
    {
	String aname = new String(prefix.trim());

	if ( name.trim().length() == 0 )
	    return aname;

	if ( aname.length() != 0 )
	    aname += "/"+name.trim();
	else
	    aname = new String(name.trim());

	return aname;
    }

    public String getNameInNamespace() throws NamingException
    {
	return root == null ? "" : root;
    }

    public Name composeName(Name name, Name prefix)
	    throws NamingException 
    {
	CompositeName aname = new CompositeName();
	aname.addAll(prefix);
	aname.addAll(name);
	return aname;
    }

    public Object addToEnvironment(String propName, Object propVal)
	    throws NamingException 
    {
	return env.put(propName,propVal);
    }

    public Object removeFromEnvironment(String propName)
	    throws NamingException {
        return env.remove(propName);
    }

    public Hashtable getEnvironment() throws NamingException {
        return (Hashtable)env.clone();
    }

    /**
     * Writes the leaves below tNode as lines parseFile can read. A leaf directly under the
     * outermost top writes one key=value line per value of its attribute; definitions under the
     * two containers are rebuilt by getEntry as attributetypes= or objectclasses= lines; leaves
     * anywhere else are not written.
     */
    protected void dumpSchema(String me, Node tNode, PrintWriter out)
    	throws NamingException
    {
	me = (me.length() == 0 ? tNode.name : me+"/"+tNode.name);

	if ( tNode.hash == null ) {

	    // getDN adds this context's root, so a context rooted at CLASSDEFINITION still sees its
	    // leaves' parent as CLASSDEFINITION.
	    String name = getDN(me);

	    String parent = getPrefix(name);

	    name = getSuffixOrName(name);

	    if ( parent == null ) {
		Attribute ldapAttr = tNode.attrs.get(name);
		Enumeration ale = ldapAttr.getAll();
		while ( ale.hasMoreElements() )
		    out.println(tNode.name+"="+ale.nextElement());
	    } else if ( parent.equals("ATTRIBUTEDEFINITION") )
		out.println("attributetypes="+getEntry(name,parent,tNode.attrs));
	    else if ( parent.equals("CLASSDEFINITION") )
		out.println("objectclasses="+getEntry(name,parent,tNode.attrs));
	    return;
	}

	Enumeration tenum = tNode.hash.elements();

	while( tenum.hasMoreElements() )
	    dumpSchema(me,(Node)tenum.nextElement(),out);
    }

    /**
     * Writes the whole tree of this context to outfile; a closed or emptied context gives an empty
     * file.
     */
    public void dumpSchema(String outfile) 
	throws NamingException, IOException
    {
	PrintWriter out = null;
	try {
	    out = new PrintWriter(new FileOutputStream(outfile));
	    if (top != null) 
		dumpSchema("",top,out);
	} finally {
	    if ( out != null )
		out.close();
	}
    }
}
