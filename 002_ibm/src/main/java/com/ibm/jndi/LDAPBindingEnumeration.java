/*
 * Collects name/object pairs as Binding objects in a Vector and hands them out in insertion order
 * through both the NamingEnumeration and Enumeration methods, which share one read position.
 */
package com.ibm.jndi;

import java.util.Vector;

import javax.naming.Binding;
import javax.naming.NamingEnumeration;

public class LDAPBindingEnumeration
  implements NamingEnumeration
{ private Vector elements;
  private int position = 0;

  public LDAPBindingEnumeration ()
  { 
    elements = new Vector();
  }

  public boolean hasMore() { return elements.size() > position; }

  /**
   * Past the end elementAt throws, so check hasMore first.
   */
  public Object next() { return elements.elementAt(position++); }

  public boolean hasMoreElements() { return hasMore(); }

  public Object nextElement() { return next(); }

  public void close() { return; }

  public void add(String cn, Object o)
  { elements.addElement(new Binding(cn, o)); }
}
