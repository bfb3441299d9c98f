package com.ibm.rcp.jface.action;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;

/** STAND-IN (office host): the host's contribution item for an action. */
public class SActionContributionItem extends ActionContributionItem
{
  public SActionContributionItem(IAction action)
  {
    super(action);
  }
}
