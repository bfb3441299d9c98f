package com.ibm.ldap;

import com.ibm.ldap.ldapv3.LDAPResult;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A referral exception thrown by the LDAP client, carrying the LDAP URLs
 * of the referrals returned by the server.
 */
public class LDAPReferralException extends LDAPException
{
  private Vector			referrals;

  LDAPReferralException(LDAPResult decodeLDAP)
    throws IOException
  {	
	super(decodeLDAP);

	Enumeration enu=decodeLDAP.referral.elements();
	// Each referral arrives as UTF-8 bytes and is parsed into an LDAPURLParser.
	referrals=new Vector();
	while (enu.hasMoreElements()) referrals.addElement(new LDAPURLParser(new String((byte[])enu.nextElement(),"UTF8")));
  }

  LDAPReferralException(String fromResult, LDAPResult decodeLDAP)
    throws IOException
  { 
	super(decodeLDAP);
	referrals = new Vector();
	referrals.addElement(new LDAPURLParser(fromResult));
  }

  LDAPReferralException(LDAPReferralException pexc, String fullDN)
  { 
	super(pexc, fullDN);
	// The Vector is shared with the source exception rather than copied.
	referrals =pexc.referrals;
  }
  
  LDAPReferralException(LDAPSearchReference decodeRef)
    throws IOException
  {	
	// 10 is the LDAP referral result code, since a search reference has no result of its own.
	super(10);	// referral result code
	referrals=new Vector();
	Enumeration enu=decodeRef.getElements();
	while (enu.hasMoreElements()) referrals.addElement(new LDAPURLParser((String)enu.nextElement()));  
  }

  /**
   * Returns the referral information from the exception.
   * This enumeration contains a list of objects, one for each referral.
   *    
   * @return an enumeration of LDAP Referrals. 
   */
  public Enumeration getReferrals()
  {
	// Enumerates the live Vector, while getReferralVector returns a shallow copy.
	return referrals.elements();
  }

  /**
   * Returns the referral information from the exception.
   * Each element in this Vector is an LDAPURLParser holding the
   * LDAP URL for a referral.
   *    
   * @return a Vector of LDAP Referrals. 
   */
  public Vector getReferralVector()
  {
	return (Vector)referrals.clone();
  }

}
