package com.ibm.ldap;

import com.ibm.ldap.ldapv3.ExtendedResponse;

import java.io.IOException;

/**
 * Contains identifiers and arguments passed to an extended operation.
 * An extended operation is identified by an OID and may carry
 * an optional value.
 * <P>
 * Use an extended operation to exchange data between the client and
 * Directory Server that is not part of the standard Directory Services
 * API.
 */
public class LDAPExtendedOperation
{
  private String oid;
  private byte[] value=null;

  
  /**
    * Contruct a new extended operation request.
    *
    * @param oid the OID used to identify the extended operation
    * @param value   the data associated with the extended operation, or null if there is no data required for this operation
    */
  public LDAPExtendedOperation(String oid,byte[] value)
  {
	// A null oid throws NullPointerException here, while the response constructor allows a null
	// OID.
	this.oid = new String(oid);
	this.value = value == null ? null : value.clone();
  }

  LDAPExtendedOperation(ExtendedResponse respLDAP)
    throws IOException
  {
	// Response name bytes are decoded as UTF-8.
	oid = respLDAP.responseName == null ? null : new String(respLDAP.responseName, "UTF8");
	// The response bytes are copied so this object does not share the decoder's array.
	value = respLDAP.response == null ? null : respLDAP.response.clone();
  }

  /**
   * Returns the Object Identifier (OID) of the result of this extended operation.
   *
   * @return the object identifier for this extended operation.
   */
  public String getOID()
  {
	if (oid==null) return null;
	return new String(oid);
  }

  /**
   * Returns the value of the result of this extended operation. 
   * 
   * @return the value of the result of this extended operation.
   */
  public byte[] getValue()
  {
	if (value==null) return null;
	return value.clone();
  }

}
