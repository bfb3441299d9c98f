/*
 * Carries an event source together with an integer id, such as DONE.
 */
package com.ibm.jndi;

public class LDAPEvent extends java.util.EventObject {

	public final static int DONE = 0;
	protected int id;

	public LDAPEvent(Object b, int id) {
		super(b);
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
