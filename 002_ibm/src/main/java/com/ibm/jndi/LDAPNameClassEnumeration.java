/*
 * Holds search results or plain names in the inherited Vector and hands them out as NameClassPair
 * objects in insertion order. The count field mirrors size() after each addResult call, and
 * current is the read cursor that next advances.
 */
package com.ibm.jndi;

import java.util.NoSuchElementException;
import java.util.Vector;

import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

public class LDAPNameClassEnumeration extends Vector implements
		NamingEnumeration {
	/**
	 * Only addResult refreshes this from size(), so hasMore does not see elements added through
	 * the Vector methods directly.
	 */
	private int count = 0;
	private int current = 0;
	private LDAPCtx ctx;
	private String className;

	public LDAPNameClassEnumeration(LDAPCtx ctx) {
		super();
		this.ctx = ctx;
	}

	public LDAPNameClassEnumeration(String className) {
		super();
		this.ctx = null;
		this.className = className;
	}

	/**
	 * A stored SearchResult is turned into a pair of the last component of its parsed name and the
	 * context's className. Anything else, such as the NameClassPair from addResult(String), is
	 * returned as stored.
	 */
	public Object next() {
		Object element = elementAt(current++);
		if (element instanceof SearchResult) {
			String searchName = ((SearchResult) element).getName();
			Name name;
			try {
				name = this.ctx.uParser.parse(searchName);
			} catch (NamingException e) {
				throw new NoSuchElementException(e.toString());
			}
			// A parsed name with no components gives the pair the name "".
			String lastElement = "";
			if (name.size() > 0)
				lastElement = name.get(name.size() - 1);
			return new NameClassPair(lastElement, this.ctx.className);
		} else
			return (element);
	}

	public void addResult(SearchResult result) {
		addElement(result);
		count = size();
	}

	public void addResult(String name) {
		addElement(new javax.naming.NameClassPair(name, this.className));
		count = size();
	}

	public boolean hasMore() {
		return count > current;
	}

	public boolean hasMoreElements() {
		return hasMore();
	}

	public Object nextElement() {
		return next();
	}

	public void close() {
	}
}
