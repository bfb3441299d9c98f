package com.ibm.jndi;

/**
 * Listeners hear only about successful completion; there is no failure callback.
 */
public interface LDAPEventListener extends java.util.EventListener {
	/**
	 * Called when an LDAP operation has completed successfully.
	 * 
	 * @param evt
	 *            the success event.
	 */
	public void success(LDAPEvent evt);
}
