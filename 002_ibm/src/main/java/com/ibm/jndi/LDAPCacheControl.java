package com.ibm.jndi;

import com.ibm.jndi.util.Msg;

/**
 * Request control when caching is activated.
 *
 * When integrated into a naming operation, this control is used to tune 
 * its behaviour with the cache.
 *
 * Defined fields (for recommended values, see constants below):
 * - ttl: number of seconds the operation result is cached.
 * - honorServerTTL: whether to take operation results requested TTL into 
 *   account.
 * - readFlag: whether to read the operation result in the cache (if any)
 * - writeFlag: whether to store the operation result in the cache.
 */

public class LDAPCacheControl
{
    public static final int INFINITE_TTL = -1;   /* cache entry last forever */
    public static final int REALTIME_TTL = 0;    /* same as no caching */
    public static final int DEFAULT_TTL = 3600;  /* cache entry last 1 hour */

    private LDAPCache cacheRef;
    private int ttl;
    private boolean honorServerTTL;
    private boolean readFlag;
    private boolean writeFlag;
    
    /**
     * Defaults are to read and write the cache with DEFAULT_TTL and to honor server TTLs.
     */
    public LDAPCacheControl(LDAPCache cacheRef) throws LDAPCacheException 
    { 
	if (cacheRef == null)
	    throw new LDAPCacheException (Msg.getString ("LDAPCacheControl.NullCacheReference"));
        this.cacheRef = cacheRef;
	this.putTTL (DEFAULT_TTL);
        this.putHonorServerTTL (true);
        this.putReadFlag (true);
        this.putWriteFlag (true);
    }

    public int getTTL()
    {
	return this.ttl;
    }
    public void putTTL(int ttl)
    {
	this.ttl = ttl;
    }

    public boolean getHonorServerTTL()
    {
	return this.honorServerTTL;
    }
    public void putHonorServerTTL(boolean honorServerTTL)
    {
	this.honorServerTTL = honorServerTTL;
    }

    public boolean getReadFlag()
    {
	return this.readFlag;
    }
    public void putReadFlag(boolean readFlag)
    {
	this.readFlag = readFlag;
    }
    
    public boolean getWriteFlag()
    {
	return this.writeFlag;
    }
    public void putWriteFlag(boolean writeFlag)
    {
	this.writeFlag = writeFlag;
    }
    
    /**
     * Returns null when reads are disabled, just as on a cache miss.
     */
    LDAPNamingEnumeration getSearchResult (LDAPCacheRequest request)
    {
        if (readFlag)
            return cacheRef.getSearchResult (request);
	else
	    return null;
    }

    void putSearchResult (LDAPCacheRequest request, LDAPNamingEnumeration result)
    { int ttl = this.ttl;

      if (!writeFlag)
         return;

      // A server minimum TTL of 0 or more overrides the configured TTL, so a server TTL of 0
      // disables caching for that result.
      if (honorServerTTL && (result.getMinTTL() >= 0))
         ttl = result.getMinTTL();

      // REALTIME_TTL means the result is never stored; INFINITE_TTL (-1) is passed on and never
      // expires.
      if (ttl != REALTIME_TTL)
         cacheRef.putSearchResult (request, result, ttl);
    }

}
