package com.ibm.rcp.jface.launcher;

import org.eclipse.ui.IWorkbenchWindow;

/** STAND-IN (office host): what the switcher service is to show, and where. */
public class SwitcherParam
{
  final IWorkbenchWindow window;
  int mode;
  String viewId, title;

  public SwitcherParam(IWorkbenchWindow window)
  {
    this.window = window;
  }

  /** How the host shows it; the stand-in shows every view the same way. */
  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public void setViewId(String viewId)
  {
    this.viewId = viewId;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }
}
