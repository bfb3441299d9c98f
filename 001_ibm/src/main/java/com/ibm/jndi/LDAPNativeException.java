package com.ibm.jndi;

/**
 * Package-private checked exception that carries only an optional detail message.
 */
class LDAPNativeException extends Exception {

	/**
	 * Constructs the LDAPNativeException
	 *  
	 */
	public LDAPNativeException() {
		super();
	}

	/**
	 * Constructs the LDAPNativeException
	 * 
	 * @param x
	 *            the detailed message.
	 */
	public LDAPNativeException(String x) {
		super(x);
	}
}
