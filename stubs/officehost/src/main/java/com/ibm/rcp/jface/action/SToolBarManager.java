package com.ibm.rcp.jface.action;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.SubToolBarManager;

/** STAND-IN (office host): a view's tool bar, adding to the workbench's own. */
public class SToolBarManager extends SubToolBarManager
{
  public SToolBarManager(IToolBarManager parent)
  {
    super(parent);
    setVisible(true);
  }

  public void add(IContributionItem item)
  {
    super.add(item);
    getParent().update(true);
  }
}
