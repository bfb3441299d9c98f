package com.ibm.ldap;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Size is counted in cached result entries, not in requests, so one request holding 300 entries
 * uses 300 of the limit.
 */
public class LDAPCache implements Serializable {

	/** constant value to turn off size limitation */
	public static final int INFINITE_SIZE = -1;
	/** default maximum cache size */
	public static final int DEFAULT_SIZE = 1000;

	/*****************************************************************************************

	 CACHE DEBUG

	 *****************************************************************************************/

	/** Main debug switch */
	public transient boolean DEBUG = false;

	/** Maximum size allowed for the cache */
	private int max_size;
	/** Current size of the cache */
	private int size = 0;

	/******************************************************************************************

	 CONSTRUCTOR

	 *******************************************************************************************/

	/**
	 * Constructor - Create a new cache with a specific maximum size
	 * 
	 * @param size
	 *            maximum size of the cache (number of entries in the cache)
	 */

	public LDAPCache(int size) {
		// force_refresh is still false here, so setting the size at construction never triggers a
		// resize of the empty cache.
		putCacheSize(size);
		// From now on every call to putCacheSize shrinks the cache at once if it exceeds the new
		// limit.
		force_refresh = true;
	}

	/**
	 * Constructor - Create a new cache using default maximum size (DEFAULT_SIZE)
	 */

	public LDAPCache() {
		this(DEFAULT_SIZE);
	}

	/** Enables resizing when the size limit is changed after construction */
	private boolean force_refresh = false;

	/*******************************************************************************************

	 INTERNAL CACHE INFORMATION

	 The cache is implemented using two data structures.
	 1. Table that maps LDAPCacheRequests onto LDAPCacheResults.
	 2. Queue that contains LDAPCacheRequests in insertion order.
	 1 .................... key--> LDAPCacheRequest
	 Hashtable
	 value--> LDAPCacheResult

	 2 .................... first_obj--> LDAPCacheRequests
	 Vector    /
	 /...
	 /
	 last_obj ->LDAPCacheRequests
	 Lookups rely on the equals and hash methods of the
	 LDAPCacheRequest object.

	 *******************************************************************************************/

	/**
	 * Hashtable to map LDAPCacheRequest objects onto LDAPCacheResult objects
	 */
	private Hashtable cache = new Hashtable();

	/**
	 * Queue containing the LDAPCacheRequests being cached in cache, oldest
	 * first
	 */
	private Vector queue = new Vector();

	/*******************************************************************

	 * Synchronized public functions

	 ******************************************************************/

	/**
	 * Store a new size limit for the cache At the time, care will be taken not
	 * to overflow the cache. If the cache overflows, some entries will be
	 * removed, oldest first, until it fits within its limits.
	 * 
	 * @param size
	 *            new maximum cache size (number of entries in the cache)
	 */
	public synchronized void putCacheSize(int size) {
		max_size = size;
		// With a new limit of 100 and 250 entries held, expired entries go first, then the oldest
		// requests, until 100 or fewer remain. INFINITE_SIZE lifts the limit and removes nothing.
		if (force_refresh && max_size != INFINITE_SIZE)
			resize_cache(0);
	}

	/**
	 * Get the current setting for the maximum on the cache
	 * 
	 * @return the cache's current maximum size
	 */
	public long getCacheSize() {
		return max_size;
	}

	/****************************************************************
	 * 
	 * INTERNAL PRIVATE CACHE UTILITIES *
	 ****************************************************************/

	/**
	 * Private LDAPCache function to remove a result from the cache
	 * 
	 * @param cache_request
	 *            - The LDAPCacheRequest used as the key of the object to be
	 *            removed from the cache
	 */

	private void remove(LDAPCacheRequest cache_request)
	{
		LDAPCacheResult cache_result = (LDAPCacheResult) cache
				.remove(cache_request);
		// The debug line dereferences cache_result before the null check below, so it expects the
		// key to be present.
		if (DEBUG)
			System.out.println("CACHE: Removing (size=" + cache_result.getSize()
					+ ") " + cache_request);

		if (cache_result != null)
			size -= cache_result.getSize();

		queue.removeElement(cache_request);
	}

	/** Flush all entries that have expired */
	private void refresh() {
		if (DEBUG)
			System.out.println("CACHE: refreshing...");

		// Removing keys while enumerating the Hashtable relies on its key enumeration tolerating
		// concurrent removal.
		for (Enumeration e = cache.keys(); e.hasMoreElements();) {
			LDAPCacheRequest req = (LDAPCacheRequest) e.nextElement();

			if (req.hasExpired())
				remove(req);
		}
	}

	/**
	 * Resize the cache to the maximum allowed size. The cache hashtable and the
	 * queue if necessary
	 */
	private void resize_cache(int size_needed) {
		// Expired entries are dropped first so that live entries are evicted only when still
		// needed.
		refresh();

		if (DEBUG)
			System.out.println("CACHE: resizing (current size=" + size
					+ ", need=" + size_needed + ")...");

		// size_needed reserves room for an incoming result, for example 40 held, 70 needed and a
		// maximum of 100 forces eviction of at least 10.
		if (size + size_needed <= max_size) // Resize not necessary
			return;

		// Eviction is oldest first in insertion order; if the queue empties before the sum fits,
		// the method returns without reaching the limit.
		while (queue.size() > 0) {
			remove((LDAPCacheRequest) queue.firstElement()); // remove the
			// first
			// key stored

			if (size + size_needed <= max_size) // check now ...
			{
				if (DEBUG)
					System.out.println("CACHE: resized to " + size);
				return; // it fits the maximum requirement
			}
		}
	}

	/**
	 * Search the cache for a LDAPCacheResult object matching the specified
	 * Cache Request
	 * 
	 * @param cache_request
	 *            The request (key) to check for
	 * @return NULL - if no valid entry found in cache, otherwise the cached
	 *         result vector
	 */

	synchronized Vector getSearchResult(LDAPCacheRequest cache_request) {
		LDAPCacheResult cache_result = (LDAPCacheResult) cache
				.get(cache_request);
		if (cache_result == null)
			return null;

		if (DEBUG) {
			System.out.println("CACHE: Found " + cache_request);
			System.out.println("CACHE: Found Value " + cache_result);
		}

		// Expiry is checked lazily on lookup, and a stale hit is removed so it stops counting
		// toward the size.
		if (cache_result.hasExpired()) {
			if (DEBUG)
				System.out.println("CACHE: Item has expired");
			remove(cache_request);

			return null;
		}

		// The stored Vector itself is returned, so callers share it with the cache.
		return cache_result.getResult();
	}

	/**
	 * Add a result set to the cache synchronized
	 * 
	 * @param request
	 *            LDAPCacheRequest identifying this entry
	 * @param result_vec
	 *            result entries to be entered in cache
	 * @param ttl
	 *            time-to-live in seconds, specifies life time of an object in
	 *            cache
	 */

	synchronized void putSearchResult(LDAPCacheRequest request,
			Vector result_vec, int ttl) {
		if (DEBUG)
			System.out.println("CACHE: Adding (size=" + result_vec.size()
					+ ", ttl=" + ttl + ") ");

		// A result held for an equal request is replaced: its size, queue place and key go first.
		if (cache.containsKey(request))
			remove(request);

		// With INFINITE_SIZE (-1) only expired entries are ever purged and the cache can grow
		// without bound.
		if (max_size != INFINITE_SIZE) {
			// finite cache size
			if (result_vec.size() > max_size) {
				if (DEBUG)
					System.out.println("CACHE: Too many entries in result set");
				return; // to many elements for a maxsize cache
			}
			if (size + result_vec.size() > max_size)
				resize_cache(result_vec.size());
		}
		// infinite cache size
		else
			refresh();

		LDAPCacheResult result = new LDAPCacheResult(result_vec, ttl);
		// The expiry is copied onto the key so that refresh can test keys without looking up
		// results.
		request.putExpireTime(result);

		if (DEBUG)
			System.out.println("CACHE: Adding " + request);

		size += result_vec.size();
		cache.put(request, result);
		queue.addElement(request);
	}

	/**
	 * Debug : produce a string representation of the cache
	 */
	public synchronized String toString() {
		StringBuffer out = new StringBuffer();
		out.append("Cache:\n" + "\tMaximum Size: " + max_size + "\n"
				+ "\tCurrent Size: " + size + "\n");

		if (queue.size() > 0) {
			out.append("\nQueue:\n");
			for (Enumeration e = queue.elements(); e.hasMoreElements();) {
				LDAPCacheRequest request = (LDAPCacheRequest) e.nextElement();
				out.append("\t" + request + "\n");
			}
		} else
			out.append("\nQueue: empty\n");

		return out.toString();
	}
}	// public class LDAPCache
