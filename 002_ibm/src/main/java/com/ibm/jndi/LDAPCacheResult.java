/*
 * Holds one cached search result with its time to live, fixing an absolute expiry at construction
 * from the current clock plus ttl seconds, unless ttl is INFINITE_TTL, which leaves no expiry.
 */
package com.ibm.jndi;

import java.io.Serializable;
import java.util.Calendar;

public class LDAPCacheResult
  implements Serializable
{
  private int ttl;
  private Calendar expireTime = null;
  private LDAPNamingEnumeration result;
        
  LDAPCacheResult (LDAPNamingEnumeration result, int ttl)
  { this.ttl = ttl;
    if (ttl != LDAPCacheControl.INFINITE_TTL) {
      expireTime = Calendar.getInstance ();
      // E.g. ttl 3600 set at 10:00:00 expires after 11:00:00; any other negative ttl gives a time
      // already past.
      expireTime.add (Calendar.SECOND, ttl); }
    this.result = result; }

  boolean hasExpired ()
  { if (expireTime == null) // Doesn't expire.
      return false;
    return expireTime.before (Calendar.getInstance ()); }

  Calendar getExpireTime () { return expireTime; }

  int getSize () { return result.size (); }

  LDAPNamingEnumeration getResult () {
    result.reset ();
    return result; }

  public String toString ()
  { StringBuffer buffer = new StringBuffer ();
    buffer.append ("ttl=" + ttl);
    buffer.append ("; expireTime=" +
                   ((expireTime == null)? "none": expireTime.getTime ().toString ()));
    buffer.append ("; size=" + result.size ());
    return buffer.toString (); }
}
