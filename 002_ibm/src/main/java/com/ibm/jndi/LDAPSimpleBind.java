/*
 * Binds with mechanism SIMPLE in a single request; the outcome is read through getResultCode.
 */
package com.ibm.jndi;

public class LDAPSimpleBind extends LDAPSaslBind {
	public void bind(String dn, String pw) throws java.io.IOException {
		SendBindRequest("SIMPLE", dn, pw);
	}
}
