package com.ibm.ldap;

import java.util.Vector;

/**
 * Per-caller policy over a shared LDAPCache, deciding whether reads and writes reach it and with
 * which TTL.
 */
public class LDAPCacheControl {

	/** constant value to turn off TTL limitation */
	public static final int INFINITE_TTL = -1;
	/** value to turn off caching for this search entry */
	public static final int REALTIME_TTL = 0;

	/** default TTL value */
	public static final int DEFAULT_TTL = 3600;

	private LDAPCache cacheRef;

	private int ttl;
	private boolean honorServerTTL;
	private boolean readFlag;
	private boolean writeFlag;

	/**
	 * Constructor - Create a new LDAPCacheControl class with assigned cache_ref
	 * reference
	 * 
	 * @param cache_ref
	 *            cache reference attached to this cache controler
	 */
	public LDAPCacheControl(LDAPCache cache_ref) throws LDAPCacheException {
		// Rejects a null cache up front, since every cached read or write goes through cacheRef.
		if (cache_ref == null)
			throw new LDAPCacheException("null cache reference");

		cacheRef = cache_ref;
		// Defaults are one hour TTL, server TTL honoured, and both reads and writes enabled.
		putTTL(DEFAULT_TTL);
		putHonorServerTTL(true);
		putReadFlag(true);
		putWriteFlag(true);
	}

	/**
	 * Get the category TTL. It is used when storing results unless the
	 * honorServerTTL flag is true and the server has returned a TTL.
	 * 
	 * TTL can be:
	 * <UL>
	 * <LI>INFINITE_TTL -1
	 * <LI>REALTIME_TTL 0
	 * <LI>XX number of seconds to keep this cache-entry
	 * <LI>DEFAULT_TTL default ttl
	 * </UL>
	 */
	public int getTTL()
	{
		return ttl;
	}

	/*
	 * Set the category TTL.
	 * 
	 * @param ttl TTL value to use
	 */
	public void putTTL(int ttl)
	{
		this.ttl = ttl;
	}

	/**
	 * getHonorServerTTL - are we going to use the TTL server response value?
	 * 
	 * @return true - let server set TTL (dynamically adjust cache lifetime)
	 *         false - TTL local client cache value is used
	 */

	public boolean getHonorServerTTL()
	{
		return honorServerTTL;
	}

	/**
	 * put accessor for honorServerTTL
	 * 
	 * @param flag
	 *            new honorServerTTL flag value
	 */

	public void putHonorServerTTL(boolean flag) {
		honorServerTTL = flag;
	}

	/**
	 * Accessor to see if cache reads are enabled
	 * 
	 * @return true - cache reads are enabled false - cache
	 *         reads are disabled
	 */

	public boolean getReadFlag()
	{
		return readFlag;
	}

	/**
	 * Accessor to enable / disable cache reads
	 * 
	 * @param read_flag
	 *            new read flag status
	 */

	public void putReadFlag(boolean read_flag) {
		readFlag = read_flag;
	}

	/**
	 * Accessor to see if cache writes are enabled
	 * 
	 * @return true - cache writes are enabled false - cache
	 *         writes are disabled
	 */

	public boolean getWriteFlag()
	{
		return writeFlag;
	}

	/**
	 * Accessor to enable / disable cache writes
	 * 
	 * @param write_flag
	 *            new write flag status
	 */

	public void putWriteFlag(boolean write_flag) {
		writeFlag = write_flag;
	}

	/*****************************************************************************************

	 PACKAGE methods Interface between cache and client

	 *****************************************************************************************/

	/**
	 * Retrieve a results set from the cache
	 * 
	 * @param cache_request
	 *            The cache_request used to retrieve results in the cache
	 * @return Results from the cache if found, NULL otherwise
	 */

	Vector getSearchResult(LDAPCacheRequest cache_request)
	{
		// With reads disabled every lookup reports a miss, but writes may still fill the cache.
		if (readFlag)
			return cacheRef.getSearchResult(cache_request);
		else
			return null;
	}

	/**
	 * Store the result set in the cache.
	 * 
	 * @param cache_request
	 *            the cache request associated with the cache results
	 * @param results
	 *            the data to be stored
	 * @param serverTtl
	 *            ttl value returned by server
	 */

	void putSearchResult(LDAPCacheRequest cache_request, Vector results,
			int serverTtl)
	{
		int storeTTL = ttl;

		if (writeFlag == false)
			return; // nothing, cache will never be filled up

		/**
		 * DETERMINE TTL: REALTIME TTL 0 -> do not enter data into cache
		 * INFINITE_TTL -1 oo -> keep it for infinite time if honor server set
		 * the servers TTL, else keep the standard TTL (seconds)
		 */

		if (honorServerTTL && serverTtl >= 0)
			storeTTL = serverTtl;

		// A TTL of 0 (REALTIME_TTL) means the result is never stored; -1 is stored without expiry.
		if (storeTTL != 0) // we want it to be entered withing the cache
			cacheRef.putSearchResult(cache_request, results, storeTTL);
	}

	/*
	 * If the server TTL is honored and cache writes are enabled, append
	 * "ttl" to the requested attributes unless it is already present.
	 * 
	 * @param attrs Attributes being sent on search
	 * 
	 * @returns Attributes (plus "ttl" addition)
	 */

	String[] addTTL(String[] attrs)
	{
		// Null means all attributes are requested, which already covers ttl.
		if (attrs == null) // we want all atributes
			return null;

		// The ttl attribute is only worth fetching when a server TTL could actually be used to
		// store a result.
		if (honorServerTTL && writeFlag) // maybe TTL info is requested
		{
			// The match ignores case, so "TTL" already present prevents a duplicate; a null
			// element throws NullPointerException.
			for (int i = 0; i < attrs.length; i++) {
				if (attrs[i].equalsIgnoreCase("ttl"))
					return attrs;
			}
			// A new array is returned so the caller's array is left unchanged, for example {"cn"}
			// becomes {"cn","ttl"}.
			String newAttrs[] = new String[attrs.length + 1]; // make room for
			// ttl
			System.arraycopy(attrs, 0, newAttrs, 0, attrs.length);
			newAttrs[attrs.length] = "ttl";

			return newAttrs;
		}
		return attrs;
	}

} // public class LDAPCacheControl
