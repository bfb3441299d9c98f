package com.ibm.productivity.tools.core;

import com.ibm.rcp.jface.launcher.SwitcherService;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * STAND-IN for the office host's plug-in: its preferences, its switcher service, and the office
 * that holds the documents of the rich document views, ended with the bundle.
 */
public class SuperODCPlugin extends AbstractUIPlugin
{
  private static SuperODCPlugin instance;

  public SuperODCPlugin()
  {
    instance = this;
  }

  public static SuperODCPlugin getInstance()
  {
    return instance;
  }

  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    context.registerService(SwitcherService.class, new SwitcherService(), null);
  }

  public void stop(BundleContext context) throws Exception
  {
    Office.shutDown();
    super.stop(context);
  }
}
