package com.ibm.util.getopt;

import java.util.Vector;

/** A part of the options form that holds the fields of several options or arguments. */
public class GetOptContainer extends GetOptComponent
{
  /**
   * Kept beside the layout so each part can be reached by index, in the order it was added.
   */
  protected Vector parts = new Vector();

  public GetOptContainer()
  {
    super();
  }

  public void add(GetOptComponent comp, boolean newRow)
  {
    parts.addElement(comp);
    super.add(comp, newRow);
  }

  private GetOptComponent part(int i)
  {
    return (GetOptComponent) parts.elementAt(i);
  }

  public void reset()
  {
    for (int i = 0; i < parts.size(); i++)
      part(i).reset();
  }

  public void sync()
  {
    for (int i = 0; i < parts.size(); i++)
      part(i).sync();
  }

  public Object getState()
  {
    // One slot per part, in the order added; setState reads it back by the same index, so the
    // parts must stay the same between the two calls.
    Object[] state = new Object[parts.size()];
    for (int i = 0; i < state.length; i++)
      state[i] = part(i).getState();
    return state;
  }

  public void setState(Object state)
  {
    for (int i = 0; i < parts.size(); i++)
      part(i).setState(((Object[]) state)[i]);
  }

  /** Commits every part, so that each bad value is marked; true when all were good. */
  public boolean commit()
  {
    boolean ok = true;
    // &= does not short-circuit, so parts after a failing one still run.
    for (int i = 0; i < parts.size(); i++)
      ok &= part(i).commit();
    return ok;
  }
}
