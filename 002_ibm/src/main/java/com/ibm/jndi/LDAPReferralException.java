package com.ibm.jndi;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ReferralException;

/**
 * This class hosts the interface to parse referrals.
 * 
 * @see LDAPCtxFactory
 */
public class LDAPReferralException extends ReferralException {

	private int count;
	private int current;
	private Vector referrals;
	LDAPCtxFactory lf = new LDAPCtxFactory();
	private String currUrl;

	// the following fields are set on referral to continue operation
	private Properties refProp;
	private Vector listeners;
	private Hashtable visited;
	private int depthCount;

	/**
	 * This method is used during search operations to reset the referral to the
	 * current one.
	 * 
	 * @param s
	 *            supplies the referral.
	 * @param prop
	 *            supplies the environmental properties for the originating
	 *            context.
	 * @param listeners
	 *            supplies the LDAPEventListener registered with the original
	 *            context.
	 * @param visited
	 *            supplies the referrals that are already followed during this
	 *            operation.
	 * @param depthCount
	 *            supplies the referral depth.
	 * 
	 */
	public void setReferrals(String s, Properties prop, Vector listeners,
			Hashtable visited, int depthCount) { // convert new referral to a
													// Vector
		referrals = new Vector();
		// Stored as bytes to match the vector form; one URL gives count 1.
		referrals.addElement(s.getBytes());
		currUrl = s;
		count = referrals.size();
		this.refProp = prop;
		this.listeners = listeners;
		this.visited = visited;
		this.depthCount = depthCount;
	}

	/**
	 * This method is used to reset the referral to the next one in the vector
	 * 
	 * @param ref
	 *            supplies the referral vector.
	 * @param prop
	 *            supplies the environmental properties for the originating
	 *            context.
	 * @param listeners
	 *            supplies the LDAPEventListener registered with the original
	 *            context.
	 * @param visited
	 *            supplies the referrals that are already followed during this
	 *            operation.
	 * @param depthCount
	 *            supplies the referral depth.
	 * 
	 */
	public void setReferrals(Vector ref, Properties prop, Vector listeners,
			Hashtable visited, int depthCount) {
		this.referrals = ref;
		this.count = ref.size();
		// Reads at the current index, which a new vector does not reset.
		this.currUrl = new String((byte[]) referrals.elementAt(current));
		this.refProp = prop;
		this.listeners = listeners;
		this.visited = visited;
		this.depthCount = depthCount;
	}

	/**
	 * Creates the context for the next referral not yet visited, using an
	 * LDAPCtxFactory.
	 * 
	 * @return a new LDAPCtx instance if additional referrals are available,
	 *         null otherwise.
	 * @exception NamingException
	 *                If a naming exception occurs.
	 * 
	 */
	public Context getReferralContext() throws NamingException {
		// Skips referrals already followed in this operation, so referral loops end; null once all
		// are tried.
		do {
			if (current >= count) {
				return null;
			}
			currUrl = new String((byte[]) referrals.elementAt(current++));
		} while (visited.containsKey(currUrl));

		setupReferral(currUrl);

		// Marked visited before connecting, so a failing referral is not tried again.
		visited.put(currUrl, currUrl);
		try {
			return (LDAPCtx) lf.getObjectInstance(refProp, listeners, visited,
					depthCount);
		} catch (Exception e) {
			System.out.println(e.getMessage());

			throw new NamingException(e.getMessage());
		}
	}

	/**
	 * Updates the referral properties with host, port and URL of the referral.
	 * 
	 * @param s
	 *            supplies the referral to follow.
	 * @exception NamingException
	 *                if the referral URL cannot be parsed.
	 * 
	 */
	private void setupReferral(String s) throws NamingException {
		LDAPNameParser p = null;
		p = new LDAPNameParser();
		// A non-URL string keeps localhost and port 389.
		p.parse(s);
		// Host, port and URL come from the referral, and principal and credentials are set empty
		// for the referred server.
		refProp.remove("jndi.service.host");
		refProp.remove("jndi.service.port");
		refProp.remove("java.naming.security.principal");
		refProp.remove("java.naming.security.credentials");
		refProp.remove(Context.PROVIDER_URL);
		refProp.put("jndi.service.host", p.getHost());
		refProp.put("jndi.service.port", Integer.toString(p.getPort()));
		refProp.put(Context.PROVIDER_URL, s);
		refProp.put("java.naming.security.principal", "");
		refProp.put("java.naming.security.credentials", "");
	}

	/**
	 * Returns information about the referral currently being processed.
	 * 
	 * @return a string containing the current referral.
	 * 
	 */
	public Object getReferralInfo() {
		return currUrl;
	}

	/**
	 * @return all the referrals followed by far.
	 */
	public Hashtable getVisited() {
		return visited;
	}

	public void retryReferral() {
	}

	public boolean skipReferral() {
		return false;
	}

	public Context getReferralContext(Hashtable env) {
		return null;
	}
}
