package com.ibm.rcp.jface.launcher;

import com.ibm.productivity.tools.ui.views.DefaultRichDocumentView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

/**
 * STAND-IN (office host): shows views; the host's plug-in registers one as an OSGi service.
 */
public class SwitcherService
{
  /** Shows the view by id in the window's active page, under the title given. */
  public void show(SwitcherParam param) throws PartInitException
  {
    IViewPart view = param.window.getActivePage().showView(param.viewId);
    if (param.title != null && view instanceof DefaultRichDocumentView)
      ((DefaultRichDocumentView) view).showTitle(param.title);
  }
}
