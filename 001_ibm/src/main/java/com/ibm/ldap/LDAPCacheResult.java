package com.ibm.ldap;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Vector;

/**
 * One cached search result; its size is the number of entries in the results Vector.
 */
public class LDAPCacheResult implements Serializable {

	/** ttl in seconds for an entry to live in cache */
	private int ttl;
	/** absolute time when an entry expires */
	private Calendar expireTime;
	/** results to be cached */
	private Vector results;

	/**
	 * Constructor - Create a new LDAPCacheResult object
	 * 
	 * @param results
	 *            analyzed search entries for this cache entry
	 * @param ttl
	 *            time to live for this entry in seconds this could also be
	 *            REALTIME_TTL: 0 INFINITE_TTL: -1
	 */

	LDAPCacheResult(Vector results, int ttl)
	{
		this.ttl = ttl;

		/** create a expiration time if necessary* */

		if (ttl != LDAPCacheControl.INFINITE_TTL) {
			expireTime = Calendar.getInstance();
			// For example a TTL of 3600 set at 10:00:00 expires at 11:00:00.
			expireTime.add(Calendar.SECOND, ttl);
		}

		// The Vector is kept by reference, not copied.
		this.results = results;
	}

	/**
	 * hasExpired
	 * 
	 * @return true - result has expired false - result is still valid
	 */

	boolean hasExpired() {
		// the normal way
		if (expireTime == null)
			return false;
		return expireTime.before(Calendar.getInstance());
	}

	/**
	 * getExpireTime
	 * 
	 * @return expire time
	 */

	Calendar getExpireTime()
	{
		return expireTime;
	}

	/**
	 * getSize
	 * 
	 * @return Size of results Vector (this determine an LDAPCacheResult's size)
	 */
	int getSize() {
		return results.size();
	}

	/**
	 * get the the actual search result
	 * 
	 * @return result set
	 */

	Vector getResult()
	{
		return results;
	}

	/** views a complete LDAP entry instance as a string* */

	public String toString()
	{
		StringBuffer out = new StringBuffer();
		out.append("ttl=" + ttl);
		out.append("; expireTime=" + (expireTime == null ? "none" : expireTime.getTime().toString()));
		out.append("; size=" + results.size());
		return out.toString();
	}
}
