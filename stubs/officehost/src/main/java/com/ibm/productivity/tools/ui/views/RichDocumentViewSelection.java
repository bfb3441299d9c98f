package com.ibm.productivity.tools.ui.views;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;

/**
 * STAND-IN (office host): the selection a rich document view publishes through its site; it
 * adapts to this class, whose getView() is the view.
 */
public class RichDocumentViewSelection implements ISelection, IAdaptable
{
  private final RichDocumentView view;

  public RichDocumentViewSelection(RichDocumentView view)
  {
    this.view = view;
  }

  public RichDocumentView getView()
  {
    return view;
  }

  public boolean isEmpty()
  {
    return false;
  }

  public <T> T getAdapter(Class<T> adapter)
  {
    return adapter.isInstance(this) ? adapter.cast(this) : null;
  }
}
