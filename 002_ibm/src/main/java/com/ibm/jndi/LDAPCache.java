package com.ibm.jndi;

import com.ibm.jndi.util.Msg;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Cache implementation for LDAP.
 * The cache is a simple hashtable. Each entry is an <LDAPCacheRequest,
 * LDAPCacheResult> pair. Each cache entry is also stored in a vector, 
 * that behaves like a FIFO queue. The queue is used to select entries 
 * to be removed from the cache whenever the new entry size plus the sum 
 * of the sizes of the existing entries exceeds the cache maximum size. 
 * Expired entries are dropped before new results are stored.
 *
 * The defined cache methods are:
 * - constructor
 * - putCacheSize() to change the cache size
 * - getCacheSize() to return the cache size
 * - toString() to dump the cache entries
 *
 * To empty the cache, use putCacheSize(0).
 **/

public class LDAPCache
  implements Serializable
{ private static final boolean DEBUG = false;
  public static final int INFINITE_SIZE = -1;
  public static final int DEFAULT_SIZE = 1000;
  private int max_size;
  private int size;
  private boolean force_refresh = false;
  private Hashtable cache = new Hashtable ();
  private Vector queue = new Vector ();
  
  public LDAPCache ()
    { this (DEFAULT_SIZE); }

  /**
   * force_refresh is still false during putCacheSize, so the constructor only records the limit
   * without trimming the empty cache.
   */
  public LDAPCache (int size)
  { this.size = 0;
    putCacheSize(size);
    force_refresh = true; }

  /**
   * A size of 0 evicts every entry; INFINITE_SIZE (-1) disables trimming altogether.
   */
  public synchronized void putCacheSize (int size) {
     max_size = size;
     
     // Only trim existing entries once construction has finished.
     if (force_refresh) {
        resize_cache (0);
     }
  }

  public long getCacheSize ()
    { return max_size; }

  /**
   * Keeps size equal to the sum of cached result sizes; the request is dropped from the queue even
   * if no result was cached.
   */
  private void remove (LDAPCacheRequest request)
  { LDAPCacheResult result = (LDAPCacheResult) cache.remove (request);
    if (result != null) {
      size -= result.getSize (); }
    queue.removeElement (request); }

  /**
   * Removing through remove() while enumerating Hashtable keys relies on Hashtable's key
   * enumeration tolerating removal.
   */
  private void refresh ()
  { Enumeration requests = cache.keys ();
    while (requests.hasMoreElements ()) {
      LDAPCacheRequest request = (LDAPCacheRequest) requests.nextElement ();
      if (request.hasExpired ()) {
        remove (request); }}
  }

  /**
   * Expired entries go first, then the oldest queued entries, until newsize more units fit; for
   * example max 1000, size 950, newsize 100 evicts until size is at most 900.
   */
  private void resize_cache (int newsize)
  { refresh ();
    if (max_size == INFINITE_SIZE || size + newsize <= max_size)
      return;
    while (queue.size () > 0) {
      remove ((LDAPCacheRequest) queue.firstElement ());
      if (size + newsize <= max_size)
        return; }}

  synchronized LDAPNamingEnumeration getSearchResult (LDAPCacheRequest key)
  { LDAPCacheResult result = (LDAPCacheResult) (cache.get (key));
    if (result == null)
    { return null; }
    if (result.hasExpired ()) {
      remove (key);
      return null; }
    return result.getResult (); }

  synchronized void putSearchResult
    (LDAPCacheRequest request, LDAPNamingEnumeration result, int ttl)
  { // A result held for an equal request is replaced: its size, queue place and key go first.
    remove (request);
    if (max_size != INFINITE_SIZE) {
      // A result bigger than the whole cache is never stored, since eviction could not make room.
      if (result.size () > max_size) { 
        return; }
      if (size + result.size () > max_size)
        resize_cache (result.size ()); }
    else
      refresh ();
    LDAPCacheResult entry = new LDAPCacheResult (result, ttl);
    // The request key carries its own expiry so refresh() can test keys without fetching results.
    request.putExpireTime (entry);
    size += result.size ();
    cache.put (request, entry);
    queue.addElement (request); }

  public synchronized String toString ()
  { StringBuffer buffer = new StringBuffer ();
    buffer.append (Msg.getString ("LDAPCache.Cache") +
                   Msg.getString ("LDAPCache.MaximumSize", max_size) +
                   Msg.getString ("LDAPCache.CurrentSize", size) + "\n");
    if (queue.size () > 0) {
      buffer.append (Msg.getString ("LDAPCache.Queue"));
      Enumeration requests = queue.elements ();
      while (requests.hasMoreElements ()) {
        LDAPCacheRequest request = (LDAPCacheRequest) requests.nextElement ();
        buffer.append ("\t" + request + "\n"); }}
    else
      buffer.append (Msg.getString ("LDAPCache.QueueEmpty"));
    return buffer.toString (); }
}
