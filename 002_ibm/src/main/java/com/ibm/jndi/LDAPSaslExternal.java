/*
 * Binds with mechanism EXTERNAL in one request, passing pw as the credentials.
 */
package com.ibm.jndi;

public class LDAPSaslExternal extends LDAPSaslBind {
	public void bind(String dn, String pw) throws java.io.IOException {
		SendBindRequest("EXTERNAL", dn, pw);
	}
}
