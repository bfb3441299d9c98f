package com.ibm.ldap;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
* This class contains the references that are returned by the server
* as a result of performing a search request.
* @see LDAPSearchEnumeration
*/
public class LDAPSearchReference implements Serializable {
  private Vector searchRef;

  LDAPSearchReference(Enumeration e) throws IOException {
    searchRef = new Vector();
    for (; e.hasMoreElements(); ) searchRef.addElement(new String((byte[])e.nextElement(), "UTF8"));
  }

  /**
   * Returns an enumeration of the references (String) stored in this object.
   * @return An enumeration of the references.
   */

  public Enumeration getElements() { return searchRef.elements(); }

  /**
   * Returns an vector of the references (String) stored in this object.
   * @return An vector of the references.<br>
   *         This method returns a "new" vector, so setting the return
   *         value to null will not affect the internal state of the
   *         LDAPSearchReference.
   */

  public Vector getVector() { return (Vector)searchRef.clone(); }

  /**
   * Returns a string representation of the objects stored in this object.
   * @return A string representation of the references.<br>
   *         The string will contain a space-delimited list of references
   *         stored in this object.
   */

  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i=0, size=searchRef.size(); i<size; ++i) {
      if (i > 0) sb.append(" ");
      sb.append((String)searchRef.elementAt(i));
    }
    return sb.toString();
  }
}
